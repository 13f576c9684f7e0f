/*
 * Holds one voucher history entry; Gson fills storyline from the JSON key "Storyline".
 */
package vn.talritix.veltania.model

import com.google.gson.annotations.SerializedName

/**
 * Only statusType is non-null, and storyline may be left out because it defaults to null.
 */
data class VoucherHistoryModel(
    var voucherId: String?,
    var code: String?,
    var accountId: String?,
    var date: String?,
    var description: String?,
    var status: String?,
    var statusType: Int,
    var accountName: String?,
    @SerializedName("Storyline")
    var storyline: NewsContentDetail? = null
)

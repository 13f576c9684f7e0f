package vn.talritix.veltania.model

import com.google.gson.annotations.SerializedName

/**
 * Status holds text and StatusType an Int. Only Storyline has a default, null.
 */
data class VoucherHistoryModel(
    var VoucherId: String?,
    var Code: String?,
    var AccountId: String?,
    var Date: String?,
    var Description: String?,
    var Status: String?,
    var StatusType: Int,
    var AccountName: String?,
    @SerializedName("Storyline")
    var Storyline: NewsContentDetail? = null
)

package vn.talritix.veltania.model

import android.text.TextUtils

/**
 * The body properties below are outside the constructor, so equals, hashCode, toString and copy
 * ignore them.
 */
data class VoucherModel (
        var Voucher_Card_Id: String?,
        var PinCode: String?,
        var VoucherCode: String?,
        var Unit: String?,
        var CardTypeName: String?,
        var ConditionOfUse: String?,
        var UnitPrice: Int = 0,
        var StartDate: String?,
        var EndDate: String?,
        var DateOfStatus: String?,
        var Status: Int = 0,
        var StatusName: String?,
        var CustomerId: String?,
        var CustomerCard: String?,
        var VoucherId: String? = null,
        var VoucherStatus: Int = 0,
        var ExpirationDate: String?,
        var ActivationDate: String?,
        var Description: String?,
        var IsAssigned: Boolean?,
        var VoucherType: String?,
        var IsSell: Boolean?,
        var Storyline: Storyline?,
        var IsAvaiableForGift: Boolean?
)
{
        // Falls back to the storyline title when no voucher name is set
        var VoucherName: String? = null
        get() {
                // isEmpty treats null and an empty string alike, so both trigger the fallback.
                if (TextUtils.isEmpty(field)) {
                        // Yields null when Storyline is also null.
                        return Storyline?.tieu_de
                } else
                        return field
        }

        var VoucherPackageName: String? = null

        var StorylineContent: String? =null

}

/*
 * Holds one voucher's codes, price, dates, statuses, customer and storyline as mutable fields,
 * where the Int fields default to 0 and voucherId to null, so callers may leave those out.
 */
package vn.talritix.veltania.model

import android.text.TextUtils

data class VoucherModel (
        var voucher_Card_Id: String?,
        var PinCode: String?,
        var voucherCode: String?,
        var Unit: String?,
        var CardTypeName: String?,
        var ConditionOfUse: String?,
        var UnitPrice: Int = 0,
        var startDate: String?,
        var endDate: String?,
        var DateOfStatus: String?,
        var status: Int = 0,
        var statusName: String?,
        var customerId: String?,
        var customerCard: String?,
        var voucherId: String? = null,
        var VoucherStatus: Int = 0,
        var expirationDate: String?,
        var ActivationDate: String?,
        var description: String?,
        var IsAssigned: Boolean?,
        var VoucherType: String?,
        var isSell: Boolean?,
        var storyline: Storyline?,
        var isAvaiableForGift: Boolean?
)
{
        // Falls back to the storyline title when no voucher name is set
        var voucherName: String? = null
        get() {
                // TextUtils.isEmpty is true for both null and "", so either one falls back.
                if (TextUtils.isEmpty(field)) {
                        // Yields null when storyline itself is null.
                        return storyline?.tieu_de
                } else
                        return field
        }

        /**
         * Body properties like this one, voucherName and StorylineContent are outside the
         * constructor, so copy, equals, hashCode and toString ignore them.
         */
        var voucherPackageName: String? = null

        var StorylineContent: String? =null

}

/*
 * Holds one card's fields, all nullable, so any value can be missing.
 */
package vn.talritix.veltania.model

import vn.talritix.veltania.app.App

class CardModel {
    var CardId: String? = null
    var CardTypeId: String? = null
    var cardNumber: String? = null
    var expirationDate: String? = null
    var IsSuspendCard: Boolean? = null
    var AllocationReasonId: String? = null
    var CreatedByUserId: String? = null
    var createdOnDate: String? = null
    var LastModifiedByUserId: String? = null
    var description: String? = null
    var ApplicationId: String? = null
    var LastModifiedOnDate: String? = null
    var DateEntered: String? = null
    /**
     * The getter returns ClassNameF instead of the stored value only when App.shared().isLangVi()
     * is false and ClassNameF is non-null; otherwise it returns the stored value.
     */
    var className: String? = null
        get() {
            if (!App.shared().isLangVi()) {
                return if (ClassNameF != null) ClassNameF else field
            }
            return field
        }

    var ClassNameF: String? = null

    var IsCreateOnline: Boolean? = null
    var status:Int?=null
}

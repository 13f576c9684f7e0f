/*
 * Holds one account's profile, address, card and loyalty-point fields as mutable properties, with
 * no behaviour of its own. Almost every property is nullable and starts as null, so callers must
 * allow for missing values. Only userId, quantityOfVoucher and almostExpiredPoint start with a
 * value.
 */
package vn.talritix.veltania.model

class UserModel {
    var accountId: String? = null
    /**
     * Property names keep their mixed initial case exactly as declared, so any lookup by name must
     * match that case.
     */
    var AccountTypeId: String? = null
    var birthDate: String? = null
    var email: String? = null
    var fullName: String? = null
    var totalAccumulatedPoints: Int? = null
    var totalBillPayment: Int? = null
    var token: String? = null
    var gender: Int? = null
    var addressCityId: String? = null
    var AccountTypeName: String? = null
    var addressDistrictId: String? = null
    var addressStreet: String? = null
    var CardId: String? = null
    var cardNumber: String? = null
    var classCode: String? = null
    var classId: String? = null
    var IsReceiveEmail: Boolean? = null
    var IsReceiveSMS: Boolean? = null
    var totalPoint: Int? = null
    /**
     * Unlike the other identifiers, userId is a non-null String with a default, so reading it
     * never gives null even if it was never assigned.
     */
    var userId: String = "1"
    var personalId: String? = null
    var status: Int? = null
    var FirstName: String? = null
    var LastName: String? = null
    var ApplicationId: String? = null
    var RegisterPlaceId: String? = null
    var picture: String? = null
    var description: String? = null
    var RegisterPlaceName: String? = null
    var RegisterSiteId: String? = null
    var RegisterSiteName: String? = null
    var OnlineId: String? = null
    var code: String? = null
    var EnterpriseId: String? = null
    var TeamId: String? = null
    var Rating: Int? = null
    /**
     * The type is inferred as non-null Int from the zero initialiser, so an unset count reads as 0
     * rather than null.
     */
    var quantityOfVoucher = 0
    var addressCity: String? = null
    var addressDistrict: String? = null
    var BillingAddressCity: String? = null
    var BillingAddressDistrict: String? = null
    var BillingAddressStreet: String? = null
    var CreatedByUserId: String? = null
    var createdOnDate: String? = null
    var IsDeleted: Boolean? = null
    var IsInvalidEmail: Boolean? = null
    var isUpdatedFacebookPassword: Boolean? = null
    var LastModifiedByUserId: String? = null
    var LastModifiedOnDate: String? = null
    var ShippingAddressCity: String? = null
    var ShippingAddressDistrict: String? = null
    var ShippingAddressStreet: String? = null
    var ReferenceAccountId: String? = null
    var referenceCode: String? = null
    var referenceAccountRefCode: String? = null
    var availablePoint: Int? = null
    /**
     * Defaults to 0 like quantityOfVoucher, while the matching date below stays null until it is
     * set.
     */
    var almostExpiredPoint = 0
    var almostExpiredPointDate: String? = null
    var className: String? = null
    var PersonalIncomeTaxCode: String? = null
    var phoneOffice: String? = null
    /**
     * This is the only Double property; the point and bill totals above are Int.
     */
    var totalRemainingBillsToUpgradeClass: Double? = null
}

package vn.talritix.veltania.model

/**
 * Every property is mutable, and all but three are nullable with null as the default. A new
 * instance therefore holds no data rather than empty values.
 */
class UserModel {
    var AccountId: String? = null
    var AccountTypeId: String? = null
    var BirthDate: String? = null
    var Email: String? = null
    var FullName: String? = null
    var TotalAccumulatedPoints: Int? = null
    var TotalBillPayment: Int? = null
    var Token: String? = null
    var Gender: Int? = null
    var AddressCityId: String? = null
    var AccountTypeName: String? = null
    var AddressDistrictId: String? = null
    var AddressStreet: String? = null
    var CardId: String? = null
    var CardNumber: String? = null
    var ClassCode: String? = null
    var ClassId: String? = null
    var IsReceiveEmail: Boolean? = null
    var IsReceiveSMS: Boolean? = null
    var TotalPoint: Int? = null
    /**
     * Never null and starts as "1", so a missing id reads the same as an actual id of "1".
     */
    var UserId: String = "1"
    var PersonalId: String? = null
    var Status: Int? = null
    var FirstName: String? = null
    var LastName: String? = null
    var ApplicationId: String? = null
    var RegisterPlaceId: String? = null
    var Picture: String? = null
    var Description: String? = null
    var RegisterPlaceName: String? = null
    var RegisterSiteId: String? = null
    var RegisterSiteName: String? = null
    var OnlineId: String? = null
    var Code: String? = null
    var EnterpriseId: String? = null
    var TeamId: String? = null
    var Rating: Int? = null
    /**
     * Non-null and defaulting to 0, so absent and zero read the same. AlmostExpiredPoint follows
     * the same rule, unlike the nullable point totals.
     */
    var QuantityOfVoucher = 0
    var AddressCity: String? = null
    var AddressDistrict: String? = null
    var BillingAddressCity: String? = null
    var BillingAddressDistrict: String? = null
    var BillingAddressStreet: String? = null
    var CreatedByUserId: String? = null
    var CreatedOnDate: String? = null
    var IsDeleted: Boolean? = null
    var IsInvalidEmail: Boolean? = null
    var IsUpdatedFacebookPassword: Boolean? = null
    var LastModifiedByUserId: String? = null
    var LastModifiedOnDate: String? = null
    var ShippingAddressCity: String? = null
    var ShippingAddressDistrict: String? = null
    var ShippingAddressStreet: String? = null
    var ReferenceAccountId: String? = null
    var ReferenceCode: String? = null
    var ReferenceAccountRefCode: String? = null
    var AvailablePoint: Int? = null
    var AlmostExpiredPoint = 0
    var AlmostExpiredPointDate: String? = null
    var ClassName: String? = null
    var PersonalIncomeTaxCode: String? = null
    var PhoneOffice: String? = null
    /**
     * This is the only fractional amount here; the other totals are Int?.
     */
    var TotalRemainingBillsToUpgradeClass: Double? = null
}

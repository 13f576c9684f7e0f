package vn.talritix.veltania.model.RequestModel

import vn.talritix.veltania.model.UserModel

data class RegisterModel(
    var FullName: String = "",
    var FirstName: String = "",
    var LastName: String = "",
    var Email: String = "",
    var Password: String = "",
    var PhoneOffice: String = "",
    var PersonalId: String = "",
    var BirthDate: String = "",
    var Gender: String? = null,
    var AddressCity: String? = null,
    var AddressCityId: String? = null,
    var AddressDistrict: String? = null,
    var AddressDistrictId: String? = null,
    var AddressStreet: String? = null,
    var ReCaptchaToken: String? = null
){
    /**
     * Overwrites the profile fields from currentUser. A null String field becomes "" (fullName
     * null gives FullName ""), while the nullable address fields stay null. FirstName, LastName,
     * Password and ReCaptchaToken keep their existing values.
     */
    fun insertData(currentUser : UserModel){
        FullName = currentUser.fullName ?: ""
        Email = currentUser.email ?: ""
        PhoneOffice = currentUser.phoneOffice ?: ""
        PersonalId = currentUser.personalId ?: ""
        BirthDate = currentUser.birthDate ?: ""
        // Gender is stored as text whatever its source type, and stays null when absent.
        Gender = currentUser.gender?.toString() ?: null
        AddressCity = currentUser.addressCity ?: null
        AddressCityId = currentUser.addressCityId ?: null
        AddressDistrict = currentUser.addressDistrict ?: null
        AddressDistrictId = currentUser.addressDistrictId ?: null
        AddressStreet = currentUser.addressStreet ?: null
    }
}

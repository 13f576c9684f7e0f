/*
 * Holds registration fields: required text defaults to empty strings and optional fields to null.
 * insertData can refill most of them from an existing UserModel.
 */
package vn.talritix.veltania.model.RequestModel

import vn.talritix.veltania.model.UserModel

data class RegisterModel(
    var fullName: String = "",
    var FirstName: String = "",
    var LastName: String = "",
    var email: String = "",
    var password: String = "",
    var phoneOffice: String = "",
    var personalId: String = "",
    var birthDate: String = "",
    var gender: String? = null,
    var addressCity: String? = null,
    var addressCityId: String? = null,
    var addressDistrict: String? = null,
    var addressDistrictId: String? = null,
    var addressStreet: String? = null,
    var reCaptchaToken: String? = null
){
    /**
     * Copies profile fields from currentUser, turning null text into empty strings for the
     * non-null fields. FirstName, LastName, password and reCaptchaToken keep their current values.
     */
    fun insertData(currentUser : UserModel){
        fullName = currentUser.fullName ?: ""
        email = currentUser.email ?: ""
        phoneOffice = currentUser.phoneOffice ?: ""
        personalId = currentUser.personalId ?: ""
        birthDate = currentUser.birthDate ?: ""
        // The safe call keeps a null gender as null instead of turning it into the text "null".
        gender = currentUser.gender?.toString()
        addressCity = currentUser.addressCity
        addressCityId = currentUser.addressCityId
        addressDistrict = currentUser.addressDistrict
        addressDistrictId = currentUser.addressDistrictId
        addressStreet = currentUser.addressStreet
    }
}

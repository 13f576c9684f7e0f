/*
 * Holds credentials and a reCaptcha token; deviceId defaults to "TestID" when omitted.
 */
package vn.talritix.veltania.model.RequestModel

data class LoginModel(
    var UserName: String,
    var PassWord: String,
    var reCaptchaToken: String,
    var deviceId: String? = "TestID",
)

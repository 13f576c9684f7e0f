/*
 * Contract between the password screen and its presenter. The presenter runs a normal password
 * change or a Facebook-account update, which needs no old password, and reports through the view
 * callbacks.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface ChangePasswordContractor {
    interface View : IBaseView {
        fun changePasswordSuccess(message: String)
        fun changePasswordError(message: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun changePassword(oldPass: String, newPass: String, confirmPass: String)
        fun updateFacebookPassword(newPass: String, confirmPass: String)
    }
}

/*
 * Pairs the login screen's view with its presenter. The presenter receives the user's actions,
 * with each login carrying a captcha token, and drives the screen only through the view's
 * navigation and error callbacks. viewContext may be null.
 */
package vn.talritix.veltania.view.auth

import android.content.Context

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface LoginContractor {
    interface View : IBaseView {
        val viewContext: Context?
        fun showHome()
        fun showForgotPassword(email: String?)
        fun showRegister()
        fun showLoginError(error: String)
        fun showUpdateFBPassword()
    }

    interface Presenter : IBasePresenter<View> {
        fun login(email: String, password: String, captchaToken: String)
        fun forgotPassword(email: String?)
        fun register()
        fun loginFacebook(fbId: String, token: String, captchaToken: String)
        fun registerFCMToken(token: String)
    }
}

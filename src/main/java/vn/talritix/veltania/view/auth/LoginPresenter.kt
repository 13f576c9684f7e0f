/*
 * Runs email and Facebook sign-in for a view that it holds only weakly. Each login call shows
 * loading, sends the request and passes the reply to processResponse. On success, processResponse
 * stores the user in Global, fetches the profile and sends the view to either the
 * Facebook-password update screen or home. Every failure path shows an error and then hides
 * loading. attachView must run first for the view to get callbacks, and detachView disposes the
 * last stored subscription and drops the view.
 */
package vn.talritix.veltania.view.auth

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.app.App
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.DeviceHelper
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.RequestModel.LoginModel
import vn.talritix.veltania.model.UserModel

class LoginPresenter: LoginContractor.Presenter {

    /**
     * Held weakly so the presenter does not keep a finished view alive; every callback goes
     * through view?.get(), so it does nothing once the view is cleared.
     */
    private var view: WeakReference<LoginContractor.View>? = null
    /**
     * Holds only the latest subscription: processResponse overwrites the login subscription with
     * the profile one.
     */
    private var disposable: Disposable? = null

    override fun attachView(view: LoginContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        this.view = null
    }

    override fun login(email: String, password: String, captchaToken: String) {
        Tracking.share().authBegin(view?.get()?.viewContext, "email")
        val model = LoginModel(email, password, captchaToken)
        // The device id is set on the model after it is built and before it is sent.
        model.deviceId = DeviceHelper.shared.deviceId()
        this.view?.get()?.showLoading()

        this.disposable = APIClient.shared.accountAPI.login(model).applyOn().subscribe({ reponse ->
            processResponse(reponse)
        }, {
            // A thrown error shows the generic LOGIN_FAILED text here, whereas loginFacebook shows
            // the error's own message.
            this.view?.get()?.showLoginError(getString(R.string.LOGIN_FAILED))
            this.view?.get()?.hideLoading()
        })
    }

    private fun processResponse(response: DDKCReponse<UserModel>) {
        if (response.isSuccess) {
            // accountId is filled from userId, so the null check below really tests whether the
            // reply carried a userId.
            response.data?.accountId = response.data?.userId
            // The login user is stored before the profile request, so it stays in Global even if
            // that request fails.
            Global.share().user = response.data

            // A successful reply with no data or no userId falls to the else branch and shows the
            // server message.
            if (response.data?.accountId != null) {
                this.disposable = APIClient.shared.accountAPI.getProfile(response.data!!.accountId!!).applyOn().subscribe({ reponse ->

                    if (reponse.isSuccess) {
                        // The token in Global is copied onto the profile user before that user
                        // replaces the stored one.
                        reponse.data?.token =  Global.share().token
                        Global.share().user = reponse.data
                        App.shared().registerFCMDevice()

                        Tracking.share().authComplete(view?.get()?.viewContext, "email")
                        // Only an explicit false leads to the update screen; true or null goes
                        // home.
                        if (reponse.data?.isUpdatedFacebookPassword == false) {
                            this.view?.get()?.hideLoading()
                            this.view?.get()?.showUpdateFBPassword()
                        }
                        else {
                            this.view?.get()?.hideLoading()
                            this.view?.get()?.showHome()
                        }
                    }
                    else {
                        // The server's message wins, and LOGIN_FAILED is used only when it is
                        // null.
                        this.view?.get()?.showLoginError(reponse.message ?: getString(R.string.LOGIN_FAILED))
                        this.view?.get()?.hideLoading()
                    }
                }, {
                    this.view?.get()?.showLoginError(getString(R.string.LOGIN_FAILED))
                    this.view?.get()?.hideLoading()
                })
            }
            else {
                this.view?.get()?.showLoginError(response.message ?: getString(R.string.LOGIN_FAILED))
                this.view?.get()?.hideLoading()
            }
        }
        else {
            this.view?.get()?.showLoginError(response.message ?: getString(R.string.LOGIN_FAILED))
            this.view?.get()?.hideLoading()
        }
    }

    /**
     * Navigation is left to the view; the email may be null.
     */
    override fun forgotPassword(email: String?) {
        this.view?.get()?.showForgotPassword(email)
    }

    override fun register() {
        this.view?.get()?.showRegister()
    }

    override fun loginFacebook(fbId: String, token: String, captchaToken: String) {
        this.view?.get()?.showLoading()
        // Only the token and captcha are sent under these keys; fbId is not included in the
        // request.
        this.disposable = APIClient.shared.accountAPI.loginFacebook(mapOf("Token" to token,
            "ReCaptchaToken" to captchaToken)).applyOn().subscribe({ reponse ->
            processResponse(reponse)
        }, {
            // Falls back to an empty string when the error has no message.
            this.view?.get()?.showLoginError(it.message ?: "")
            this.view?.get()?.hideLoading()
        })
    }

    override fun registerFCMToken(token: String) {
    }
}

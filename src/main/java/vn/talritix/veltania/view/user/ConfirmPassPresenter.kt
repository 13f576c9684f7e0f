/*
 * Checks a typed password against the server for the stored user's email and reports the outcome
 * to a weakly held view. confirmPassword shows loading and sends a LoginModel carrying the device
 * id, then calls confirmSuccess or showError and hides loading. attachView must run first for any
 * feedback to reach the view, and detachView disposes the pending request and drops the view.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.DeviceHelper
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.model.RequestModel.LoginModel

class ConfirmPassPresenter: ConfirmPassContractor.Presenter {
    /**
     * Held weakly so the presenter does not keep the view alive; every call goes through get() and
     * does nothing once the view is collected or detached.
     */
    private var view: WeakReference<ConfirmPassContractor.View>? = null
    private  var disposable : Disposable? = null
    override fun confirmPassword(password: String) {
        if (password.isNotEmpty()) {
            view?.get()?.showLoading()
            // With no stored user the email becomes empty and the request is still sent.
            val email = Global.share().user?.email ?: ""

            val model = LoginModel(UserName = email,PassWord = password,reCaptchaToken = "")
            model.deviceId = DeviceHelper.shared.deviceId()

            disposable = APIClient.shared.accountAPI.confirmPassword(model)
                    .applyOn()
                    .subscribe({reponse ->
                        val result = reponse.data
                        // Success needs non-null data with its result flag true; a null data
                        // counts as failure and shows the server message or the default
                        // incorrect-password text.
                        if (result != null && result.result) {
                            view?.get()?.confirmSuccess()
                        } else {
                            view?.get()?.showError(reponse.message ?: getString(R.string.PASSWORD_INCORRECT), false)
                        }
                        view?.get()?.hideLoading()
                    }) {
                        // Any thrown error is shown as the incorrect-password text, whatever its
                        // cause.
                        view?.get()?.showError(getString(R.string.PASSWORD_INCORRECT), false)
                        view?.get()?.hideLoading()
                    }
        } else {
            // An empty password never reaches the network, so no loading is shown here; a
            // whitespace-only password counts as non-empty.
            view?.get()?.showError(getString(R.string.password_not_valid))
        }
    }
    
    override fun attachView(view: ConfirmPassContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

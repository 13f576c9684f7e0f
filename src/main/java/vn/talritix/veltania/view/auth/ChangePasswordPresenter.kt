/*
 * Sends password change and Facebook-password update requests to the account API and reports
 * results to a weakly held view. Each method silently does nothing when a field is empty or the
 * two new passwords differ. Otherwise it shows loading, sends the current user's email, the
 * passwords and the device id, then shows a success or error message and hides loading on both
 * paths. detachView disposes the most recent request and drops the view.
 */
package vn.talritix.veltania.view.auth

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.DeviceHelper
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class ChangePasswordPresenter : ChangePasswordContractor.Presenter {
    /**
     * A weak reference, so the presenter does not keep the view alive. Once the view is cleared,
     * every view call becomes a no-op.
     */
    private var view: WeakReference<ChangePasswordContractor.View>? = null
    /**
     * Only the latest request is held. A second call overwrites it, and detachView then disposes
     * just that one.
     */
    private var disposable: Disposable? = null

    override fun attachView(view: ChangePasswordContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null

    }

    override fun changePassword(oldPass: String, newPass: String, confirmPass: String) {
        // Failing this guard returns without any loading state or message.
        if (oldPass.isNotEmpty() && newPass.isNotEmpty() && confirmPass.isNotEmpty()) {
            if (newPass == confirmPass) {
                view?.get()?.showLoading()
                // When no user is stored, the user name is sent as an empty string.
                val parram = mapOf(
                    "UserName" to (Global.share().user?.email ?: ""),
                    "OldPassWord" to oldPass,
                    "PassWord" to newPass,
                    "DeviceId" to DeviceHelper.shared.deviceId()
                )
                disposable = APIClient.shared.accountAPI.changePassword(parram)
                    .applyOn()
                    .subscribe({ response ->
                        if (response.data?.result == true) {
                            // Success requires data.result to be exactly true. A null data or
                            // result falls to the else branch.
                            view?.get()?.changePasswordSuccess(getString(R.string.change_password_success))
                        } else {
                            // The server's message takes priority, and the local error text is
                            // used only when it is null.
                            view?.get()?.showAlert(response.message ?: getString(R.string.change_password_error))
                        }
                        view?.get()?.hideLoading()
                    }, {
                        // On a stream error the generic error text is shown, and no server message
                        // is available.
                        view?.get()?.showAlert(getString(R.string.change_password_error))
                        view?.get()?.hideLoading()
                    })
            }
        }
    }

    /**
     * Same flow as changePassword, but without an old password and with update-specific messages.
     */
    override fun updateFacebookPassword(newPass: String, confirmPass: String) {
        if (newPass.isNotEmpty() && confirmPass.isNotEmpty()) {
            if (newPass == confirmPass) {
                view?.get()?.showLoading()
                val parram = mapOf(
                    "UserName" to (Global.share().user?.email ?: ""),
                    "PassWord" to newPass,
                    "DeviceId" to DeviceHelper.shared.deviceId()
                )
                disposable = APIClient.shared.accountAPI.updateFacebookPassword(parram)
                    .applyOn()
                    .subscribe({ response ->
                        if (response.data?.result == true) {
                            // Reuses the change-success callback, so the view also navigates back
                            // after this notice.
                            view?.get()?.changePasswordSuccess(getString(R.string.update_password_success))
                        } else {
                            view?.get()?.showAlert(response.message ?: getString(R.string.update_password_error))
                        }
                        view?.get()?.hideLoading()
                    }, {
                        view?.get()?.showAlert(getString(R.string.update_password_error))
                        view?.get()?.hideLoading()
                    })
            }
        }
    }
}

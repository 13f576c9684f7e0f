/*
 * Handles the member screen's requests and reports their results to a weakly held view. An avatar
 * upload runs in two stages: the file is decoded, compressed to JPEG at quality 80 and
 * Base64-encoded inside an Observable, then the encoded string is sent to the upload request. A
 * profile refresh stores the new user in Global and keeps the current token. The avatar, profile
 * and token requests share one disposable field, so each new request overwrites the previous
 * handle; card classes keep their own field.
 */
package vn.talritix.veltania.view.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.DeviceHelper
import vn.talritix.veltania.helper.extension.PreferencesHelper
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class MemberPresenter : MemberContractor.Presenter {

    private var view: WeakReference<MemberContractor.View>? = null
    private var disposable: Disposable? = null
    private var disposableCardClass: Disposable? = null

    override fun uploadAvatar(fileImage: String, accountId: String) {
        view?.get()?.showLoading()
        // Any exception thrown inside create, for example from compress when decodeFile returns
        // null, is delivered to the error handler below as the upload error alert.
        disposable = Observable.create<String> {
            val bm = BitmapFactory.decodeFile(fileImage)
            val baos = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            val b = baos.toByteArray()
            val encodedImage = Base64.encodeToString(b, Base64.DEFAULT)
            it.onNext(encodedImage)
            it.onComplete()
        }.applyOn().subscribe({ image ->
            disposable = APIClient.shared.accountAPI.uploadAvatar(hashMapOf("ImageBase64" to image, "Extension" to ".jpg"), accountId).applyOn()
                .subscribe({ reponse ->
                    view?.get()?.hideLoading()
                    // updateAvatarSuccess is called only when both data and avatarUrl are present.
                    // Otherwise loading is hidden and nothing else happens.
                    if (reponse.isSuccess) {
                        reponse.data?.run {
                            avatarUrl?.run {
                                view?.get()?.updateAvatarSuccess(this, fileImage)
                            }
                        }
                    } else {
                        // The server's message is used when it has one. If not, the generic upload
                        // error text is shown.
                        view?.get()?.showAlert(reponse.message ?: getString(R.string.upload_avatar_error))
                    }
                }, {
                    view?.get()?.hideLoading()
                    view?.get()?.showAlert(getString(R.string.upload_avatar_error))
                })
        }, {
            view?.get()?.hideLoading()
            view?.get()?.showAlert(getString(R.string.upload_avatar_error))
        })
    }

    /**
     * No loading indicator is shown, and errors are ignored.
     */
    override fun getUserProfile(accountId: String) {
        disposable = APIClient.shared.accountAPI.getProfile(accountId).applyOn()
            .subscribe({ reponse ->
                if (reponse.isSuccess) {
                    // The current global token is copied into the new profile before it replaces
                    // the stored user, so the stored user keeps the token Global already holds.
                    reponse.data?.token = Global.share().token
                    Global.share().user = reponse.data
                    // Only an explicit false shows the password prompt. A null or true value does
                    // nothing.
                    if (reponse.data?.isUpdatedFacebookPassword == false) {
                        view?.get()?.showUpdateFBPassword()
                    }
                }
            }, {

            })
    }

    override fun getCardClass() {
        // Uses its own handle so that a later avatar, profile or token request cannot overwrite
        // it.
        disposableCardClass = APIClient.shared.accountAPI.getCardClass().applyOn().subscribe({ reponse ->
            reponse.data?.run {
                view?.get()?.updateListCard(this)
            }
        }, {
            // Shows the error's own message, or the generic server error text if there is none.
            view?.get()?.showError(it.message ?: getString(R.string.error_server))
        })
    }

    override fun unregisterFCMToken(token: String) {
        val deviceId = DeviceHelper.shared.deviceId()
        disposable = APIClient.shared.accountAPI.unregisterFCMToken(
            mapOf(
                "DeviceId" to deviceId,
                "AccountId" to (Global.share().user?.accountId ?: ""),
                "DeviceToken" to token,
                "DeviceType" to "android"
            )
        ).applyOn().subscribe({
            // The registration flag is cleared only on success. logoutSuccess is called on both
            // outcomes, so logout goes ahead even when unregistering fails.
            PreferencesHelper.shared.putValue("isRegisterToken", false)
            view?.get()?.logoutSuccess()
        }, {
            view?.get()?.logoutSuccess()
        })
    }

    override fun attachView(view: MemberContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Disposing both handles stops pending callbacks before the view reference is cleared.
        disposable?.dispose()
        disposableCardClass?.dispose()
        view?.clear()
        view = null
    }

}

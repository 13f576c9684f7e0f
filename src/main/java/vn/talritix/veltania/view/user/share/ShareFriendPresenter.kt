/*
 * Sends a referral code to the account API and routes the result back to a weakly held view, which
 * shows loading while the request runs. attachView must come before registerCode, because with no
 * view attached nothing is shown. detachView disposes the pending request and drops the view.
 */
package vn.talritix.veltania.view.user.share

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn

class ShareFriendPresenter : ShareFriendContractor.Presenter {

    private var view: WeakReference<ShareFriendContractor.View>? = null
    private var dispoable: Disposable? = null

    override fun registerCode(code: String) {
        view?.get()?.showLoading()
        // Only the latest subscription is kept; a second call overwrites it, so detachView
        // disposes only that one.
        dispoable = APIClient.shared.accountAPI.registerReferCode(code)
            .applyOn()
            .subscribe({ reponse ->
                view?.get()?.hideLoading()
                if (reponse.isSuccess) {
                    view?.get()?.registerCodeSuccess(reponse.message?:"")
                } else {
                    reponse.message?.let { view?.get()?.showAlert(it) }
                }
            }, { error ->
                error.message?.let { view?.get()?.showAlert(it) }
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: ShareFriendContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        dispoable?.dispose()
        this.view?.clear()
        this.view = null
    }
}

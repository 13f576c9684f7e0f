/*
 * Loads an account's member cards and passes them to a weakly held view. getMemberCard shows
 * loading and subscribes to the card request. On success, failure or error it passes on the data
 * or the message, then hides loading. detachView cancels the request and drops the view, after
 * which the callbacks do nothing.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn

class MemberCardPresenter : MemberCardContractor.Presenter {

    /**
     * A weak reference, so the presenter does not keep the fragment alive.
     */
    private var view: WeakReference<MemberCardContractor.View>? = null
    private var disposable: Disposable? = null

    override fun getMemberCard(accountId: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.accountAPI.getListCardMember(accountId)
            .applyOn()
            .subscribe({ reponse ->
                if (reponse.isSuccess) {
                    // A successful response with null data shows nothing, but loading is still
                    // hidden.
                    reponse.data?.run { view?.get()?.showMemberCard(this) }
                } else {
                    reponse.message?.run { view?.get()?.showError(this, false) }
                }
                view?.get()?.hideLoading()
            }, {
                it.message?.run { view?.get()?.showError(this, false) }
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: MemberCardContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

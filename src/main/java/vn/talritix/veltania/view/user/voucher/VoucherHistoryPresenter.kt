/*
 * Loads the user's voucher history through the account API and passes either the list or an error
 * message to a weakly held view. attachView must come before getUserVoucherHitories, or the
 * results have nowhere to go. detachView disposes the subscription and drops the view.
 */
package vn.talritix.veltania.view.user.voucher

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class VoucherHistoryPresenter : VoucherHistoryContractor.Presenter {

    /**
     * The weak reference lets the fragment be collected while a request is pending. Each callback
     * goes through get(), so results are dropped once the view is gone.
     */
    private var view: WeakReference<VoucherHistoryContractor.View>? = null
    private var disposable: Disposable? = null

    override fun attachView(view: VoucherHistoryContractor.View) {
        this.view = WeakReference(view)
    }

    override fun getUserVoucherHitories() {
        disposable = APIClient.shared.accountAPI.getUsedVoucherHistories().applyOn()
                .subscribe({ reponse ->
                    if (reponse.isSuccess) {
                        // A null data field is shown as an empty list.
                        this.view?.get()?.showUseVoucherHistories(reponse.data ?: emptyList())
                    }else{
                        // Uses the server's message when it has one, otherwise a local error
                        // string.
                        this.view?.get()?.showAlert(reponse.message ?: R.string.get_payment_history_error.getString())
                    }
                    this.view?.get()?.hideLoading()
                }, { e ->
                    this.view?.get()?.showAlert(e.message ?: R.string.get_payment_history_error.getString())
                    this.view?.get()?.hideLoading()
                })
    }

    override fun detachView() {
        // Disposing stops callbacks from reaching a view that is being torn down.
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

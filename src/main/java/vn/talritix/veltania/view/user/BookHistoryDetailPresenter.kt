/*
 * Loads one payment history detail for the signed-in account and passes it to a weakly held view.
 * attachView must run before getDetails so that loading, alerts and results reach the view.
 * detachView disposes the pending request and drops the view.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class BookHistoryDetailPresenter : BookHistoryDetailContractor.Presenter {
    private var view: WeakReference<BookHistoryDetailContractor.View>? = null
    private var disposable : Disposable? = null

    override fun getDetails(id : String) {
        // With no signed-in user, nothing is requested and no loading is shown.
        val accountId = Global.share().user?.accountId ?: return
        view?.get()?.showLoading()
        disposable = APIClient.shared.transactionAPI.getPaymentHistoryDetail(accountId, id)
                .applyOn()
                .subscribe({
                    // A successful response with null data still hides loading but fills nothing;
                    // a failed one shows the server message or a fallback string.
                    if (it.isSuccess) {
                        it.data?.let {
                            view?.get()?.onGetDetailSuccess(it)
                        }
                    } else {
                        view?.get()?.showAlert(it.message ?: getString(R.string.get_payment_history_error))
                    }

                    view?.get()?.hideLoading()
                }, {
                    // Network or parse errors take the same alert path and also hide loading.
                    view?.get()?.showAlert(it.message ?: getString(R.string.get_payment_history_error))
                    view?.get()?.hideLoading()
                })
    }

    override fun attachView(view: BookHistoryDetailContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Disposing stops callbacks from arriving after the view is gone.
        this.disposable?.dispose()
        this.view?.clear()
        this.view = null
    }
}

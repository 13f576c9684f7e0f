/*
 * Loads an account's payment history from the transaction API and reports it to a weakly held
 * view. The request's callbacks read the view at delivery time, so a view that is detached or
 * collected by then simply gets nothing.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class BookHistoryPresenter : BookHistoryContractor.Presenter {
    /**
     * Held weakly so a pending request does not keep the fragment alive.
     */
    private var view : WeakReference<BookHistoryContractor.View>? = null
    private var disposable: Disposable? = null

    override fun attachView(view: BookHistoryContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Cancels the stored request so its callbacks no longer reach the view.
        disposable?.dispose()
        view?.clear()
        view = null
    }

    override fun getPaymentHistory(accountId: String) {
        // Each call overwrites the stored subscription with the new one.
        disposable = APIClient.shared.transactionAPI.getPaymentHistory(accountId)
                .applyOn()
                .subscribe(
                        { reponse ->
                            val view = view?.get()
                            if (reponse.isSuccess) {
                                // A successful response with null data shows an empty list.
                                view?.showPaymentHistory(reponse.data ?: listOf())
                            }
                            else {
                                // Falls back to the string resource when the response has no
                                // message.
                                view?.showAlert(reponse.message ?: getString(R.string.get_payment_history_error))
                            }
                            // Loading is hidden on every outcome, success or failure.
                            view?.hideLoading()
                        },
                        { e ->
                            val view = view?.get()
                            view?.showAlert(e.message ?: getString(R.string.get_payment_history_error))
                            view?.hideLoading()
                        }
                )
    }
}

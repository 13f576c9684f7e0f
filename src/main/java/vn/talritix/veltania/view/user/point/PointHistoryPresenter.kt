/*
 * Fetches the used-point history and sends either the list or an alert to a weakly held view.
 * attachView must come before getUsedPointHistories, and detachView disposes the latest request.
 */
package vn.talritix.veltania.view.user.point

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString

class PointHistoryPresenter : PointHistoryContractor.Presenter {

    private var view: WeakReference<PointHistoryContractor.View>? = null

    /**
     * Overwritten on each call, so detachView disposes only the most recent request.
     */
    private var disposable: Disposable? = null

    override fun getUsedPointHistories() {
        disposable = APIClient.shared.accountAPI.getUsedPointHistories().applyOn().subscribe({
            if (it.isSuccess) {
                // Null data is shown as an empty list, leaving only the notice row.
                view?.get()?.showUsedPointHistories(it.data ?: emptyList())
            } else {
                // Prefers the server message, falling back to the get_payment_history_error
                // string.
                view?.get()?.showAlert(it.message ?: getString(R.string.get_payment_history_error))
            }
            view?.get()?.hideLoading()
        }, {
            view?.get()?.showAlert(it.message ?: getString(R.string.get_payment_history_error))
            // hideLoading runs on every outcome.
            view?.get()?.hideLoading()
        })
    }

    override fun attachView(view: PointHistoryContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }

}

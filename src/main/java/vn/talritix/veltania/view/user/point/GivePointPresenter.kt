/*
 * Loads a user's point totals, searches users by keyword, and sends points or vouchers, passing
 * each network result to a weakly held view. Every request goes through APIClient's accountAPI,
 * then applyOn(), then subscribe, and both the success and error paths end in view callbacks.
 * attachView must run first, or results are silently dropped because the view is null. Searches
 * keep their own subscription, while give requests collect theirs in a list that detachView
 * disposes.
 */
package vn.talritix.veltania.view.user.point

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn

class GivePointPresenter : GivePointContractor.Presenter {

    /**
     * Held weakly so the presenter does not keep the view alive; every callback goes through
     * view?.get(), so a collected or detached view turns results into no-ops.
     */
    private var view: WeakReference<GivePointContractor.View>? = null
    private var disposable : Disposable? = null
    private var searchDisposable: Disposable? = null
    /**
     * Collects the subscriptions from giveVoucher and givePoint so detachView can dispose them
     * together.
     */
    private val disposables = ArrayList<Disposable>()
    override fun getBetaPoint(accountId: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.accountAPI.getBetaPoint(accountId).applyOn().subscribe({
            if (it.isSuccess) {
                // Each missing total falls back to 0.
                view?.get()?.showPoints(it.data?.totalAccumulatedPoints ?: 0, it.data?.totalSpentPoints ?: 0, it.data?.totalPoint ?: 0)
            }
            // hideLoading runs for both successful and unsuccessful responses, and the error path
            // below also calls it.
            view?.get()?.hideLoading()
        }, {
            view?.get()?.hideLoading()
        })
    }

    override fun searchUser(keyword: String) {
        // Disposing the earlier search first keeps a slower, older result from overwriting the
        // results for the newest keyword.
        searchDisposable?.dispose()
        searchDisposable = APIClient.shared.accountAPI.searchUser(keyword).applyOn().subscribe({
            if (it.isSuccess) {
                view?.get()?.showUserSearched(it.data ?: emptyList())
            } else {
                // Unsuccessful responses and errors both show an empty list, clearing earlier
                // results instead of raising an alert.
                view?.get()?.showUserSearched(emptyList())
            }
        }, {
            view?.get()?.showUserSearched(emptyList())
        })
    }

    override fun giveVoucher(id: String, userId: String) {
        val params = mapOf(
            "VoucherId" to id,
            "Email" to userId
        )
        val disposable = APIClient.shared.accountAPI.giveVoucher(params).applyOn().subscribe({
            // The text shown prefers data, then message, then an empty string.
            view?.get()?.giveVoucherFinished(it.isSuccess, it.data ?: it.message ?: "")
        }, {
            view?.get()?.giveVoucherFinished(false, it.message ?: "")
        })
        disposables.add(disposable)
    }

    override fun givePoint(point: Int, userId: String) {
        val params = mapOf(
                "Point" to point.toString(),
                "Email" to userId
        )
        val disposable = APIClient.shared.accountAPI.givePoint(params).applyOn().subscribe({
            view?.get()?.givePointFinished(it.isSuccess, it.data ?: it.message ?: "")
        }, {
            view?.get()?.givePointFinished(false, it.message ?: "")
        })
        disposables.add(disposable)
    }

    override fun attachView(view: GivePointContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposables.forEach {
            it.dispose()
        }
        view?.clear()
        view = null
    }

}

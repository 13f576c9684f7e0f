/*
 * Loads point totals for an account and passes them to a weakly held view, showing loading around
 * the request. detachView clears the view reference.
 */
package vn.talritix.veltania.view.user.point

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn

class BetaPointPresenter: BetaPointContractor.Presenter {
    private var disposable: Disposable? = null
    private var view: WeakReference<BetaPointContractor.View>? = null

    override fun getBetaPoint(accountId: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.accountAPI.getBetaPoint(accountId)
            .applyOn()
            .subscribe ({
                // Missing fields default to 0 or an empty date. totalPoint fills the accumulation
                // slot, totalSpentPoints the used slot and totalAccumulatedPoints the available
                // slot. An unsuccessful response shows nothing.
                if (it.isSuccess) view?.get()?.showPoints(it.data?.totalPoint ?: 0, it.data?.totalSpentPoints ?: 0, it.data?.totalAccumulatedPoints ?: 0, it.data?.almostExpiredPoint ?: 0, it.data?.almostExpiredPointDate ?: "")
                view?.get()?.hideLoading()
            }, {
                // Request errors only hide loading; no message is shown.
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: BetaPointContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        this.view = null
    }
}

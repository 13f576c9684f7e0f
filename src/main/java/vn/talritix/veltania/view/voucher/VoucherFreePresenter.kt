/*
 * Loads the public voucher list for the voucher fragment and reports either the list or an error
 * message back to it. The view is held only through a WeakReference set by attachView, so every
 * callback is skipped once the view is gone or detachView has run. detachView also cancels any
 * pending request.
 */
package vn.talritix.veltania.view.voucher

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.NewsModel

class VoucherFreePresenter : VoucherFreeContractor.Presenter {

    private var view: WeakReference<VoucherFreeContractor.View>? = null
    private var disposable: Disposable? = null

    override fun getPublicVoucher(page: Int) {
        view?.get()?.showLoading()
        // Asks for up to 1000 vouchers in one page. A request still pending is given up first.
        disposable?.dispose()
        disposable = APIClient.shared
            .ecmAPI
            .getPublicVouchers(page, 1000)
            .applyOn()
            .subscribe({ reponse: DDKCReponse<ArrayList<NewsModel>> ->
                if (reponse.isSuccess) {
                    // A success with no data shows an empty list and does not keep the old rows.
                    view?.get()?.showVoucher(reponse.data ?: emptyList())
                }else {
                    view?.get()?.showAlert(reponse.message ?: getString(R.string.error_server))
                }
                // Loading is hidden on both the success and the error path, matching the
                // showLoading call made before the request.
                view?.get()?.hideLoading()
            }, { e: Throwable ->
                view?.get()?.showAlert(e.message ?: getString(R.string.error_server))
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: VoucherFreeContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

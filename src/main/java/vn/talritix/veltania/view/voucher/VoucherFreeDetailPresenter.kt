/*
 * Loads voucher detail and codes from the API for a detail view that it holds through a weak
 * reference, so a view that has been collected simply receives nothing. Each request shows loading
 * first and hides it once the reply or an error arrives.
 */
package vn.talritix.veltania.view.voucher

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.NewsModel

class VoucherFreeDetailPresenter: VoucherFreeDetailContractor.Presenter{

    private var view: WeakReference<VoucherFreeDetailContractor.View>? = null
    private var disposable: Disposable? = null

    override fun getVoucherDetail(id: String) {
        view?.get()?.showLoading()
        // Non-null data goes to showVoucherDetail and null data goes to dataNull; loading is
        // hidden after either.
        disposable = APIClient.shared.ecmAPI.getNewWithId(id).applyOn()
            .subscribe({
                if (it.data != null) {
                    view?.get()?.showVoucherDetail(it.data as NewsModel)
                } else {
                    view?.get()?.dataNull()
                }
                view?.get()?.hideLoading()
            }, {
                // On error, loading is hidden and the error is shown.
                view?.get()?.hideLoading()
                view?.get()?.showError(it.message ?: getString(R.string.error_server))
            })
    }

    override fun getCode(id: String) {
        view?.get()?.showLoading()
        // A reply with null data and any error only hide loading, so the user sees no message.
        disposable = APIClient.shared.ecmAPI.getVoucherCode(id).applyOn()
            .subscribe({
                if (it.data != null) {
                    view?.get()?.showCode(it.data)
                }
                view?.get()?.hideLoading()
            }, {
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: VoucherFreeDetailContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Each request overwrites disposable, so only the most recent subscription is disposed
        // here.
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

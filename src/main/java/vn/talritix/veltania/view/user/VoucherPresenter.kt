/*
 * Presenter for the voucher screen. It fetches a voucher list and registers a voucher code through
 * the account API, and reports loading, results and error messages to a weakly held view. The view
 * receives nothing until attachView is called. detachView disposes the latest request and drops
 * the view.
 */
package vn.talritix.veltania.view.user

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.VoucherModel

class VoucherPresenter: VoucherContractor.Presenter {

    /**
     * Held weakly so a pending request does not keep the view alive. Every callback goes through
     * get() and does nothing once the reference is cleared.
     */
    private var view: WeakReference<VoucherContractor.View>? = null
    /**
     * Only the most recent subscription is kept. Starting another request overwrites it, so
     * detachView disposes just that one.
     */
    private var disposable: Disposable? = null

    override fun getListVoucher(accountId: String, cardTypeName: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.accountAPI.getListVoucher()
            .applyOn()
            .subscribe ({
                // On success with null data nothing is shown. On failure the server message is
                // shown as an alert if there is one. Loading is hidden in both cases.
                if (it.isSuccess) it.data?.let { vouchers ->
                    view?.get()?.showListVoucher(vouchers)
                } else it.message?.let { message -> view?.get()?.showAlert(message = message) }
                view?.get()?.hideLoading()
            }, {
                it.message?.let { message -> view?.get()?.showAlert(message = message) }
                view?.get()?.hideLoading()
            })
    }

    override fun registerVoucher(code: String, pin: String) {
        view?.get()?.showLoading()

        // A missing user or field becomes an empty string and is sent as it is.
        val accountId = Global.share().user?.accountId ?: ""
        val cardNumber = Global.share().user?.cardNumber ?: ""

        val params = mapOf(
            "CustomerId" to accountId,
            "CustomerCard" to cardNumber,
            "PinCode" to pin,
            "VoucherCode" to code,
            "CardTypeName" to "Voucher"
        )

        disposable = APIClient.shared.accountAPI.registerVoucher(params)
            .applyOn()
            .subscribe ({
                // On success with data, registerVoucherSuccess is called and the lambda returns
                // early, which skips hideLoading below. Success with null data falls through to
                // hideLoading.
                if (it.isSuccess) {
                    it.data?.let {
                        view?.get()?.registerVoucherSuccess()
                        return@subscribe
                    }
                } else it.message?.let { message -> view?.get()?.showAlert(message = message) }
                view?.get()?.hideLoading()
            }, {
                // Errors from the request itself show the throwable's message when it has one,
                // then hide loading.
                it.message?.let { message -> view?.get()?.showAlert(message = message) }
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: VoucherContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        this.view = null
    }
}

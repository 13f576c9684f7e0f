/*
 * Registers a voucher with the account API, sending the code and PIN along with the current user's
 * account ID and card number. The view is held weakly, and the subscription is kept so detachView
 * can dispose it and drop the view. Loading is shown at the start and hidden on every outcome
 * except a successful response carrying data, which calls showAddVoucherSuccess instead.
 */
package vn.talritix.veltania.view.user.voucher

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn

class AddVoucherPresenter : AddVoucherContractor.Presenter {

    private var view: WeakReference<AddVoucherContractor.View>? = null
    private var disposable: Disposable? = null

    override fun registerVoucher(code: String, pin: String) {
        view?.get()?.showLoading()

        // If there is no current user, CustomerId and CustomerCard are sent as empty strings
        // rather than failing.
        val params: Map<String, String?> = mapOf(
            "CustomerId" to (Global.share().user?.accountId ?: ""),
            "CustomerCard" to (Global.share().user?.cardNumber ?: ""),
            "PinCode" to pin,
            "VoucherCode" to code,
            "CardTypeName" to "Voucher"
        )

        disposable = APIClient.shared.accountAPI.registerVoucher(params)
            .applyOn()
            .subscribe({ reponse ->
                if (reponse.isSuccess) {
                    val voucher = reponse.data
                    if (voucher != null) {
                        view?.get()?.showAddVoucherSuccess()
                        // Returns before hideLoading, so on this path the loading indicator stays
                        // up.
                        return@subscribe
                    }
                } else {
                    reponse.message?.let { view?.get()?.showAlert(it) }
                }
                view?.get()?.hideLoading()
            }, { e ->
                e.message?.let { view?.get()?.showAlert(it) }
                view?.get()?.hideLoading()
            })
    }
    override fun attachView(view: AddVoucherContractor.View) {
        this.view = WeakReference(view)
    }


    override fun detachView() {
        // Disposing stops further callbacks from reaching a view that is going away.
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

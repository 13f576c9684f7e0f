/*
 * Loads an account's coupons and registers new ones, passing results to a weakly held view. Both
 * requests store their subscription in one field, so a newer request replaces the older reference
 * and detachView disposes only the latest. registerCoupon builds its parameter map from the stored
 * user's account id and card number plus the entered code and PIN.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn

class CouponPresenter : CouponContractor.Presenter {

    private var view: WeakReference<CouponContractor.View>? = null
    private var dispoable: Disposable? = null
    override fun getListCoupon(accountId: String) {
        view?.get()?.showLoading()
        // The "Coupon" type literal matches the CardTypeName sent in registerCoupon.
        dispoable = APIClient.shared.accountAPI.getListVoucher(accountId,"Coupon")
                .applyOn()
                .subscribe({ reponse ->
                    view?.get()?.hideLoading()
                    // An unsuccessful response or null data leaves the shown list unchanged and
                    // reports nothing.
                    if (reponse.isSuccess) {
                        reponse.data?.let {
                            view?.get()?.showListCoupon(it)
                        }
                    }
                }) {
                    view?.get()?.hideLoading()
                    // Falls back to the generic server-error text when the error has no message.
                    view?.get()?.showError(it.message ?: getString(R.string.error_server))
                }

    }

    override fun registerCoupon(code: String, pin: String) {
        // Missing user data is sent as empty strings rather than skipping the request.
        val accountId = Global.share().user?.accountId ?: ""
        val cardNumber = Global.share().user?.cardNumber ?: ""

        val params = mapOf(
                Pair("CustomerId", accountId),
                Pair("CustomerCard", cardNumber),
                Pair("PinCode", pin),
                Pair("VoucherCode", code),
                Pair("CardTypeName", "Coupon")
        )
        dispoable = APIClient.shared.accountAPI.registerVoucher(params)
                .applyOn()
                .subscribe({ reponse ->
                    if (reponse.isSuccess) {
                        val model = reponse.data
                        // Returns before hideLoading; on this path the fragment's reload through
                        // getListCoupon shows and then hides loading itself.
                        if (model != null) {
                            view?.get()?.registerCouponSuccess()
                            return@subscribe
                        }
                    } else {
                        // A failed response without a message shows no alert and only hides
                        // loading.
                        reponse.message?.let {
                            view?.get()?.showAlert(it)
                        }
                    }
                    view?.get()?.hideLoading()
                }) {
                    // An error without a message only hides loading, with no alert.
                    it.message?.let {
                        view?.get()?.showAlert(it)
                    }
                    view?.get()?.hideLoading()
                }

    }

    override fun attachView(view: CouponContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        dispoable?.dispose()
        view?.clear()
        view = null
    }

}

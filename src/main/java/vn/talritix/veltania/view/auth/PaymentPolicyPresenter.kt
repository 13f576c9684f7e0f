/*
 * Loads the payment policy in two chained requests. The first looks up a configuration parameter
 * keyed by the current app language. The second fetches the news item whose id that parameter
 * holds and gives it to the view. Errors from either request show the error's message or a generic
 * server-error text.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class PaymentPolicyPresenter: PaymentPolicyContractor.Presenter {

    private var view: WeakReference<PaymentPolicyContractor.View>? = null
    private var disposable: Disposable? = null

    override fun getPaymentPolicy() {
        view?.get()?.showLoading()
        val language = App.shared().currentLang
        // The key ends with the current language, so for example "vi" gives
        // "mobile:app:dieukhoan-thanhtoan:vi".
        disposable = APIClient.shared.ecmAPI.getPaymentPolicyId("mobile:app:dieukhoan-thanhtoan:$language").applyOn().subscribe({
                reponse ->
            if (reponse.isSuccess) {
                val id = reponse.data?.parameterValue
                // If the reply fails or has no id, no policy is shown, but loading is still hidden
                // below.
                if (id != null) {
                    APIClient.shared.ecmAPI.getNewWithId(id).applyOn().subscribe({ reponse ->
                        val data = reponse.data
                        // A reply without data is ignored without any message.
                        if (data != null) {
                            this.view?.get()?.showPaymentPolicy(data)
                        }
                    }, {
                        this.view?.get()?.showError(it.message ?: getString(R.string.error_server))
                    })
                }
            }

            // This runs for every reply of the first request, right after the second request is
            // started rather than when it finishes.
            this.view?.get()?.hideLoading()
        }, {
            this.view?.get()?.showError(it.message ?: getString(R.string.error_server))
            this.view?.get()?.hideLoading()
        })
    }

    override fun attachView(view: PaymentPolicyContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        this.view = null
    }
}

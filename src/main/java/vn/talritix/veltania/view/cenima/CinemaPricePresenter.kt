/*
 * Fetches the ticket price article for a weakly held view. Given an id, it loads that article
 * directly. Otherwise it first looks up the article id in a language-keyed setting, then loads it
 * through getPrice. Every failure path hides loading.
 */
package vn.talritix.veltania.view.cenima

import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class CinemaPricePresenter : CinemaPriceContractor.Presenter {

    private var view: WeakReference<CinemaPriceContractor.View>? = null

    override fun getTicketPrice(newId: String?) {
        val lang = App.shared().currentLang
        view?.get()?.showLoading()
        if (newId == null) {
            // The key embeds the current language, so lang "en" requests "mobile:app:giave:en".
            APIClient.shared.ecmAPI.getSecurityId(id = "mobile:app:giave:${lang}")
                .applyOn()
                .subscribe({ rp ->
                    if (rp.isSuccess) {
                        // A missing parameterValue falls through to the elvis operator and only
                        // hides loading.
                        rp.data?.parameterValue?.also { id ->
                            getPrice(id)
                        } ?: view?.get()?.hideLoading()
                    } else view?.get()?.hideLoading()
                }, {
                    view?.get()?.hideLoading()
                })
        } else {
            getPrice(newId)
        }

    }

    /**
     * Shared by both branches of getTicketPrice. It hides loading first, then shows the article
     * only when data is present.
     */
    private fun getPrice(id: String) {
        APIClient.shared.ecmAPI.getNewWithId(id)
            .applyOn()
            .subscribe({ rp ->
                view?.get()?.hideLoading()
                if (rp.data != null) {
                    view?.get()?.showTicketPrice(rp.data!!)
                }
            }, {
                view?.get()?.hideLoading()
            })
    }

    override fun attachView(view: CinemaPriceContractor.View) {
        this.view = WeakReference(view)
    }

    /**
     * No subscription is kept, so in-flight responses still arrive later; finding no view, they do
     * nothing.
     */
    override fun detachView() {
        view?.clear()
        view = null
    }
}

package vn.talritix.veltania.view.auth

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class PrivacyPolicyPresenter: PrivacyPolicyContractor.Presenter {

    private var view: WeakReference<PrivacyPolicyContractor.View>? = null

    override fun getPrivacyPolicy() {
        val lang = App.shared().currentLang
        // Two requests in sequence: the language-keyed key resolves to an object id, then the
        // article is fetched by that id. An empty result at either step is silently dropped; a
        // failed request shows its error.
        APIClient.shared.ecmAPI.getSecurityId("mobile:app:dieukhoan-baomat:$lang")
            .applyOn()
            .subscribe({ reponse ->
                if (reponse.isSuccess.not()) return@subscribe
                val objectId = reponse.data?.parameterValue ?: return@subscribe
                APIClient.shared.ecmAPI.getNewWithId(objectId)
                .applyOn()
                .subscribe({ reponse ->

                    if (reponse.data == null) return@subscribe
                    // The view is held weakly, so a result that arrives after detach or collection
                    // is discarded.
                    view?.get()?.showPrivacyPolicy(reponse.data!!)

                }, {
                    view?.get()?.showError(it.message ?: getString(R.string.error_server))
                })
            }, {
                view?.get()?.showError(it.message ?: getString(R.string.error_server))
            })
    }

    override fun attachView(view: PrivacyPolicyContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        this.view?.clear()
        this.view = null
    }
}

/*
 * Fetches the terms through two chained requests: a parameter keyed by the current language yields
 * an id, and that id loads the NewsModel sent to the view. Neither subscription is stored, so
 * detachView only drops the view and late results are ignored.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class TermPresenter : TermContractor.Presenter {
    private var view: WeakReference<TermContractor.View>? = null

    override fun getTerm() {
        val language = App.shared().currentLang

        // For example, language en gives the key mobile:app:dieukhoan:en.
        APIClient.shared.ecmAPI.getTermId("mobile:app:dieukhoan:$language")
            .applyOn()
            .subscribe({ reponse ->
                reponse.takeIf { it.isSuccess }?.data?.parameterValue?.let { id ->
                    APIClient.shared.ecmAPI.getNewWithId(id)
                        .applyOn()
                        .subscribe({ reponse ->
                            reponse.data?.let {profile ->
                                view?.get()?.showTerm(profile)
                            }
                        }, {
                            // Uses the throwable's message and falls back to error_server when it
                            // has none.
                            view?.get()?.showError(it.message ?: getString(R.string.error_server))
                        })
                }
            }, {
                view?.get()?.showError(it.message ?: getString(R.string.error_server))
            })
    }

    override fun attachView(view: TermContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null
    }
}

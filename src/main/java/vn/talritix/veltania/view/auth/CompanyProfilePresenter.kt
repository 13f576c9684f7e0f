/*
 * Fetches the company profile article for the app's current language and hands it to the attached
 * view. getCompanyProfile chains two requests: the first maps a language-keyed parameter to an
 * object id, and the second fetches the article by that id. The view is held weakly, so an answer
 * arriving after detachView is dropped.
 */
package vn.talritix.veltania.view.auth

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn

class CompanyProfilePresenter : CompanyProfileContractor.Presenter {

    private var view: WeakReference<CompanyProfileContractor.View>? = null

    override fun getCompanyProfile() {
        val lang = App.shared().currentLang
        // The language-keyed key resolves to an article id, then the article is fetched by it.
        APIClient.shared.ecmAPI.getCompanyProfileId("mobile:app:gioithieu:$lang")
            .applyOn()
            .subscribe({ reponse ->
                val objectId = reponse.takeIf { it.isSuccess }?.data?.parameterValue ?: return@subscribe
                // Reached only when the first answer succeeds and has a parameter value. Errors
                // from either request are swallowed, so on failure the view is told nothing.
                APIClient.shared.ecmAPI.getNewWithId(objectId)
                    .applyOn()
                    .subscribe({ news ->
                        news.data?.let { view?.get()?.showCompanyProfile(it) }
                    }, {})
            }, {})
    }

    override fun attachView(view: CompanyProfileContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        this.view?.clear()
        this.view = null
    }
}

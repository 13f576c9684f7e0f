/*
 * Loads the event news list for the current language and passes it to a view that is held weakly.
 * attachView must run before getListNewsCategories, or the loading indicator and results reach no
 * screen. After detachView, every callback finds no view and does nothing.
 */
package vn.talritix.veltania.view.event

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.NewModel

class EventPresenter : EventContractor.Presenter {
    private var view: WeakReference<EventContractor.View>? = null
    override fun getListNewsCategories() {
        view?.get()?.showLoading()
        // Only English is passed on as "en"; any other current language sends an empty string.
        val currentLang = App.shared().currentLang
        APIClient.shared.ecmAPI
            .getNewEvent(if (currentLang == "en") currentLang else "")
            .applyOn()
            .subscribe({ reponse: DDKCReponse<ArrayList<NewModel>> ->
                view?.get()?.hideLoading()
                // Copies the response into a new ArrayList without null entries, so [a, null, b]
                // becomes [a, b]. A null data field gives null.
                val data = reponse.data?.mapNotNullTo(ArrayList()) { it }
                // Null or empty data leaves the view unchanged, and loading is already hidden.
                if (data != null && data.size > 0) {
                    view?.get()?.showListNewsCategories(data)
                }
            }) { throwable: Throwable? -> view?.get()?.hideLoading() }
    }

    override fun attachView(view: EventContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null
    }
}

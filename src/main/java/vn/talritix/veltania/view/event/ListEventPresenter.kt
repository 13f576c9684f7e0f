/*
 * Fetches one page of news for a category id and hands the list to a weakly held view. It shows
 * loading before the request and hides it after a success or a failure. A call made while no view
 * is attached still runs the request, but the results are dropped.
 */
package vn.talritix.veltania.view.event

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.model.DDKCReponse
import vn.talritix.veltania.model.NewsModel

class ListEventPresenter : ListEventContractor.Presenter {
    private var view: WeakReference<ListEventContractor.View>? = null
    override fun getListEvent(id: String, page: Int) {
        view?.get()?.showLoading()
        APIClient.shared.ecmAPI
            .getNewForCategory(id,1000,page)
            .applyOn()
            .subscribe({ reponse: DDKCReponse<ArrayList<NewsModel>> ->
                if ((reponse.data?.size ?: 0) > 0) {
                    view?.get()?.showListEvents(reponse.data!!)
                }
                view?.get()?.hideLoading()
            }) { throwable: Throwable? ->
                view?.get()?.hideLoading()
            }
    }

    override fun attachView(view: ListEventContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null
    }
}

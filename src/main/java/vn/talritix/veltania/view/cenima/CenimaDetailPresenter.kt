/*
 * Loads a cinema's detail and its event list for a view held through a weak reference.
 * getCinemaDetail shows loading, fetches the cinema and hides loading on both success and error.
 * getListEventOfCinema chains two calls: it fetches event categories for the current language,
 * then the news of the first category, and hands them over only while a view is attached.
 * attachView must come first, or results reach nothing.
 */
package vn.talritix.veltania.view.cenima

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD

class CenimaDetailPresenter: CenimaDetailContractor.Presenter {

    /**
     * A weak reference lets the view be garbage collected while requests are in flight, so every
     * callback rechecks get().
     */
    private var view: WeakReference<CenimaDetailContractor.View>? = null

    /**
     * Holds only the detail request; detachView disposes this one.
     */
    var disposable: Disposable?= null

    override fun getCinemaDetail(id: String) {
        view?.get()?.showLoading()
        disposable =  APIClient.shared.cinemaAPI.getCinemaDetail(id).applyOn()
            .subscribe({ response ->
                response.data?.let { data ->
                    view?.get()?.showCinemaDetail(data)
                }
                // Runs even when data is null, so loading never stays visible on an empty
                // response.
                view?.get()?.hideLoading()
            }, {
                view?.get()?.hideLoading()
            })
    }

    override fun getListEventOfCinema(id: String) {
        // Only "en" is passed on; any other language sends an empty value
        val lang = App.shared().currentLang.let { if (it == "en") it else "" }
        APIClient.shared.ecmAPI.getNewEvent(lang).applyOn().subscribe({ data ->
            val listCategory = data.data?.mapNotNull { it }
            // A null or empty category list ends here without a second request.
            if ((listCategory?.size ?: 0) > 0) {
                val category = listCategory!![0]
                category.categoryId?.also { id ->
                    APIClient.shared.ecmAPI.getNewForCategory(id, 3, 0)
                        .applyOn().subscribe({ response ->
                            if (null == view?.get())
                            {
                                // The view detached or was collected while the request ran, so the
                                // result is dropped.
                                return@subscribe
                            }
                            // A null list returns early without calling the view.
                            view?.get()?.showListEvent(response.data ?: return@subscribe)
                        },{
                            logD(it.localizedMessage)
                        })
                }
            }
        }, {
        })
    }

    override fun attachView(view: CenimaDetailContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

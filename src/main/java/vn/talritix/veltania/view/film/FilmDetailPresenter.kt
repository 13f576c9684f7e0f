/*
 * Loads one film's details and a short list of events for the film screen, and hands the results
 * to a view held only through a weak reference. attachView must run first, because every callback
 * reaches the view through that reference and does nothing while it is null or cleared. Both
 * requests keep their subscription in a field so that detachView can dispose of them.
 */
package vn.talritix.veltania.view.film

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.model.FilmModel

class FilmDetailPresenter : FilmDetailContractor.Presenter {

    override fun getFilmDetail(id: String) {
        // Data, when present, is shown even on a failed response, and the message is then shown as
        // an alert as well. A stream error shows its own message, or the generic server error text
        // if it has none.
        filmDisposable = APIClient.shared.filmAPI.filmDetail(id)
                .applyOn()
                .subscribe({ response ->
                    response.data?.let {
                        view?.get()?.showFilmDetail(it)
                    }

                    if (!response.isSuccess) {
                        response.message?.let { view?.get()?.showAlert(it) }
                    }
                }, { e ->
                    view?.get()?.showAlert(e.message ?: getString(R.string.error_server))
                })
    }

    override fun getListEventOfFilm(film: FilmModel) {
        val lang = App.shared().currentLang
        // Only "en" is sent as is; any other language sends an empty string. The first non-null
        // event's categoryId drives a second request. That nested subscription replaces
        // eventDisposable, so detachView disposes whichever request came last.
        eventDisposable = APIClient.shared.ecmAPI.getNewEvent(if (lang == "en") lang else "")
                .applyOn()
                .subscribe({ response ->
                    response.data
                            ?.filterNotNull()
                            ?.takeIf { it.isNotEmpty() }
                            ?.get(0)
                            ?.let {
                                it.categoryId?.let {
                                    eventDisposable = APIClient.shared.ecmAPI.getNewForCategory(it, 3, 0)
                                            .applyOn()
                                            .subscribe({ eventResponse ->
                                                eventResponse.data?.let { view?.get()?.showListEvent(it) }
                                            }, {
                                                logD(it.localizedMessage)
                                            })
                                }
                            }
                }, {
                    logD(it.localizedMessage)
                })
    }

    private var filmDisposable: Disposable? = null
    private var eventDisposable: Disposable? = null
    private var view: WeakReference<FilmDetailContractor.View>? = null
    override fun attachView(view: FilmDetailContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        filmDisposable?.dispose()
        eventDisposable?.dispose()
        view?.clear()
        view = null
    }

}

/*
 * Fetches a cinema's detail, its show dates and its films for a date from the cinema API, and
 * pushes each result to a weakly held view. Each request shows loading first and hides it on
 * success or error. Each kind of request keeps its own Disposable. detachView disposes all three
 * before it drops the view, so pending requests end when the screen goes away.
 */
package vn.talritix.veltania.view.film

import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Calendar
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.toCalendar
import vn.talritix.veltania.helper.extension.toStringFormat

class BookByCinemaPresenter : BookByCinemaContractor.Presenter {

    /**
     * Held weakly so the presenter does not keep a finished screen alive. Every callback goes
     * through view?.get() and does nothing once the reference is cleared.
     */
    private var view: WeakReference<BookByCinemaContractor.View>? = null

    private var disposable: Disposable? = null
    private var disposableFilms: Disposable? = null
    var disposableCinema: Disposable? = null

    override fun getCinemaDetail(id: String) {
        view?.get()?.showLoading()
        disposableCinema = APIClient.shared.cinemaAPI.getCinemaDetail(id)
                .applyOn().subscribe({ response->
                    val cinema = response.data
                    if(cinema != null) {
                        view?.get()?.showCinemaDetail(cinema)
                    }
                    view?.get()?.hideLoading()
                },{
                    view?.get()?.hideLoading()
                })
    }

    override fun getListFilm(date: Calendar, cinemaId: String) {
        view?.get()?.showLoading()
        val cinemaAPI = APIClient.shared.cinemaAPI
        // Only the day is sent, in yyyy-MM-dd form, so the time part of the Calendar has no effect
        // on which shows are returned.
        val dateShow = date.toStringFormat("yyyy-MM-dd") ?: return
        // A request for an earlier date is given up, so its answer cannot replace this one.
        disposableFilms?.dispose()
        disposableFilms = cinemaAPI.getShows(cinemaId,dateShow).applyOn().subscribe({ response ->
            val data = response?.data
            if(data != null) {
                view?.get()?.showListFilm(data)
            }
            view?.get()?.hideLoading()
        },{
            view?.get()?.hideLoading()
            // The error is shown only when the throwable has a localized message. Otherwise the
            // callback returns right after hiding loading.
            view?.get()?.showError(it.localizedMessage ?: return@subscribe)
        })
    }

    override fun getShowDate(cinemaId: String) {
        view?.get()?.showLoading()
        disposable = APIClient.shared.cinemaAPI.getShowDates(cinemaId).applyOn().subscribe({ response ->
            view?.get()?.hideLoading()
            val data = response.data
            if(data != null) {
                // Each date string is parsed to a Calendar. An entry that fails to parse becomes
                // the current moment rather than being dropped, so the list keeps the same length
                // as the response.
                view?.get()?.showShowDates(data.map { it.toCalendar() ?: Calendar.getInstance() })
            }
        },{
            view?.get()?.hideLoading()
            view?.get()?.showError(it.localizedMessage ?: return@subscribe)
        })
    }

    override fun attachView(view: BookByCinemaContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        disposableFilms?.dispose()
        disposableCinema?.dispose()
        view?.clear()
        view = null
    }

}

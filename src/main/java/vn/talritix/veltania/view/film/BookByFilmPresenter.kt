/*
 * Loads a film's detail, its show dates and its show times grouped by cinema from the film API,
 * and passes them to a weakly held view. Each call turns on the loading indicator before its
 * request and hides it in both outcomes. Errors are reported through showError, using the server
 * error string when the throwable has no message. There are three Disposables, one per request
 * kind, and detachView disposes them before it drops the view reference.
 */
package vn.talritix.veltania.view.film

import android.location.Location
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Calendar
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.toCalendar
import vn.talritix.veltania.helper.extension.toStringFormat
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.GroupFilmBooking

class BookByFilmPresenter : BookByFilmContractor.Presenter {

    private var disposable: Disposable? = null
    private var disposableFilm: Disposable? = null
    private var disposableDates: Disposable? = null

    private var view: WeakReference<BookByFilmContractor.View>? = null

    override fun getTimeBooking(film: FilmModel, date: Calendar, location: Location?) {
        view?.get()?.showLoading()
        // The map step turns each cinema entry of the response into a GroupFilmBooking. A missing
        // film group id is sent as an empty string.
        disposable = APIClient.shared.filmAPI.getShowsV2(film.filmGroupId.orEmpty(),date.toStringFormat("yyyy-MM-dd") ?: return).map({response ->
            response.data?.map { GroupFilmBooking(it.cinemaId,it.cinemaName,it.cinemaName_F,it.latitude,it.longtitude,it.listFilm) } as ArrayList<GroupFilmBooking>?
        }).applyOn().subscribe({ listGroup ->
            listGroup?.run {
                // Sorts the list in place, ascending by getDistanceToCurrentLocation(location).
                // Lists with zero or one entry are left as they are.
                if(size > 1) {
                    sortBy { it.getDistanceToCurrentLocation(location) }
                }
            }
            listGroup?.run{
                view?.get()?.showTimeBooking(listGroup)
            }
            view?.get()?.hideLoading()
        },{
            view?.get()?.showError(it.message ?: getString(R.string.error_server))
            view?.get()?.hideLoading()
        })
    }

    override fun getShowDates(filmId: String) {
        view?.get()?.showLoading()
        disposableDates = APIClient.shared.filmAPI.getShowDatesV2(filmId).applyOn().subscribe({ response ->
            view?.get()?.hideLoading()
            // When the response has no data, the callback returns before showShowDates, so the
            // view only gets hideLoading. A date that cannot be parsed becomes the current moment.
            view?.get()?.showShowDates(response.data?.map {
                it.toCalendar() ?: Calendar.getInstance()
            } ?: return@subscribe)
        },{
            view?.get()?.showError(it.localizedMessage ?: getString(R.string.error_server))
            view?.get()?.hideLoading()
        })
    }

    override fun getFilmModel(filmId: String) {
        view?.get()?.showLoading()
        // Stored in disposableFilm, apart from show dates and show times; detachView disposes all.
        disposableFilm = APIClient.shared.filmAPI.filmDetail(filmId).applyOn().subscribe({ response ->
            response.data?.run {
                view?.get()?.showFilmModel(this)
            }
            view?.get()?.hideLoading()
        },{
            view?.get()?.showError(it.message ?: getString(R.string.error_server))
            view?.get()?.hideLoading()
        })
    }

    override fun attachView(view: BookByFilmContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        disposable?.dispose()
        disposableFilm?.dispose()
        disposableDates?.dispose()
        view?.clear()
        view = null
    }

}

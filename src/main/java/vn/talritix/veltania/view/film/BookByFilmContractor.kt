/*
 * Declares the view and presenter pair for booking by film. The presenter loads the film, its show
 * dates and its show times grouped by cinema.
 */
package vn.talritix.veltania.view.film

import android.location.Location
import java.util.Calendar
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.GroupFilmBooking

interface BookByFilmContractor {
    interface View : IBaseView {
        fun showFilmModel(film: FilmModel)
        fun showShowDates(dates: List<Calendar>)
        fun showTimeBooking(listTime: List<GroupFilmBooking>)
    }
    interface Presenter : IBasePresenter<View> {
        fun getFilmModel(filmId: String)
        /**
         * Location may be null. It is only passed on to order the cinemas.
         */
        fun getTimeBooking(film: FilmModel, date: Calendar, location: Location?)
        fun getShowDates(filmId :String)
    }

}

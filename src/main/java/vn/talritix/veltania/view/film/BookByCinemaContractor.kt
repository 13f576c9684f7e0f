/*
 * Declares the view and presenter pair for booking at one cinema. The presenter fetches the show
 * dates, the films for a date and the cinema detail, and hands each result to the matching show
 * method on the view.
 */
package vn.talritix.veltania.view.film

import android.content.Context
import java.util.Calendar
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.FilmModel

interface BookByCinemaContractor {

    interface View : IBaseView {
        fun getViewContext(): Context?
        fun showListFilm(films: List<FilmModel>)
        fun showShowDates(dates: List<Calendar>)
        fun showCinemaDetail(cinema: CinemaModel)
    }

    interface Presenter : IBasePresenter<View> {
        fun getShowDate(cinemaId: String)
        /**
         * The date defaults to the moment of the call, so callers can leave it out to ask for
         * today.
         */
        fun getListFilm(date: Calendar = Calendar.getInstance(), cinemaId: String)
        fun getCinemaDetail(cinemaId: String)
    }

}

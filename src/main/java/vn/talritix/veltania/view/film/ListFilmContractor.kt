/*
 * Pairs a film list view with a presenter that fetches a list by integer type and returns it
 * through showListFilm.
 */
package vn.talritix.veltania.view.film

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.FilmModel

interface ListFilmContractor {
    interface View : IBaseView {
        fun showListFilm(films: List<FilmModel>)
    }

    interface Presenter : IBasePresenter<View> {
        fun getListFilm(type: Int)
    }
}

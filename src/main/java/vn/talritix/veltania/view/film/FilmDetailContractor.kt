/*
 * Pairs the film detail screen's view, which displays a film and its related news, with its
 * presenter.
 */
package vn.talritix.veltania.view.film

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.NewsModel

interface FilmDetailContractor{
    interface View: IBaseView{
        fun showFilmDetail(film: FilmModel)
        fun showListEvent(listEvents: List<NewsModel>)
    }

    /**
     * The presenter is typed to this View through IBasePresenter.
     */
    interface Presenter: IBasePresenter<View>{
        fun getFilmDetail(id: String)
        fun getListEventOfFilm(film: FilmModel)
    }
}

/*
 * Defines the contract for the home screen: the presenter fetches the nearby cinema, films,
 * events, banners and app parameters, and the view displays them and opens cinema, film and event
 * screens.
 */
package vn.talritix.veltania.view.home

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.AppParamsModel
import vn.talritix.veltania.model.BannerModel
import vn.talritix.veltania.model.Cinema
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.NewsModel

interface HomeContractor {

    interface View : IBaseView {
        fun openAllCinema()
        fun openCinema(cinema: Cinema)
        fun openFilm(film: FilmModel)
        fun openAllEvents()
        fun openEvent(event: NewsModel)
        fun showNearCinema(cinema: Cinema)
        fun showListFilm(listFilms: List<FilmModel>)
        fun showListEvent(listEvents: List<NewsModel>)
        fun showBanner(banners: List<BannerModel>)
        fun showAppParams(params: List<AppParamsModel>)

        /**
         * Only delegates to the IBaseView default, so implementers get the base alert behaviour.
         */
        override fun showAlert(message: String) {
            super.showAlert(message)

        }
    }

    interface Presenter : IBasePresenter<View> {
        fun getNearCinema()
        /**
         * isReselect defaults to false, so callers may pass only type.
         */
        fun fetchListMovie(type: Int, isReselect: Boolean = false)
        fun fetchListEvent()
        fun getBanner()
        fun getAppParams()
    }
}

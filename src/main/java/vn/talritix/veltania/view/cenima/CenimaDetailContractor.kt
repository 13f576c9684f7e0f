/*
 * Defines the contract for the cinema detail screen. The presenter loads one cinema by id and,
 * separately, its events, and each result reaches the view through its own callback.
 */
package vn.talritix.veltania.view.cenima

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.NewsModel

interface CenimaDetailContractor {

    interface View : IBaseView {
        fun showCinemaDetail(cinema: CinemaModel)

        fun showListEvent(listEvents: List<NewsModel>)
        override fun showAlert(message: String) {
            super.showAlert(message)
        }
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * The id is passed unchanged to the detail endpoint.
         */
        fun getCinemaDetail(id:String)

        fun getListEventOfCinema(id: String)
    }
}

/*
 * Defines the contract for the cinema list screen. The presenter takes an optional device
 * location, and the view receives a list of nearby cinemas plus cinemas grouped by province.
 */
package vn.talritix.veltania.view.cenima

import android.location.Location
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.CinemaProvinceModel

interface CenimaContractor {

    interface View : IBaseView {
        fun showListCinema(listNear: List<CinemaModel>, listArea: List<CinemaProvinceModel>)
        /**
         * Only delegates to the IBaseView default, so implementers inherit the base alert
         * behaviour.
         */
        override fun showAlert(message: String) {
            super.showAlert(message)
        }
    }

    interface Presenter : IBasePresenter<View> {
        fun getCinema(currentLocation: Location?)
    }
}

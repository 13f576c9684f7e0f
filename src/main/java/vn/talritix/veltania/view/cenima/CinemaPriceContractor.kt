/*
 * Defines the contract for the ticket price page, which is a single news item that the view
 * renders.
 */
package vn.talritix.veltania.view.cenima

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface CinemaPriceContractor {

    interface View : IBaseView {
        fun showTicketPrice(profile: NewsModel)
        override fun showAlert(message: String) {
            super.showAlert(message)
        }
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * The null default lets callers omit the id and let the presenter resolve one.
         */
        fun getTicketPrice(newId: String? = null)
    }
}

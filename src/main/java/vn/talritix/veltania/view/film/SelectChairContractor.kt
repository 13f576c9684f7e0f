/*
 * Contract for the seat-selection screen: the presenter loads seats for a show and counts down to
 * an expiry date, while the view shows the show time and remaining time and reports its SignalR
 * connection.
 */
package vn.talritix.veltania.view.film

import java.util.Date

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.ShowTimeModel

interface SelectChairContractor {
    interface View: IBaseView {
        fun showShowTime(showTime: ShowTimeModel)
        fun isConnectedSignalR(): Boolean
        fun showCountDownTime(remainingTime: Long)
    }

    interface Presenter: IBasePresenter<View> {
        fun getListSeat(showId: String)
        fun countDownTime(expiredTime: Date)
    }
}

/*
 * Contract for the used-point history screen: the presenter fetches the histories, and the view
 * receives the list to display.
 */
package vn.talritix.veltania.view.user.point

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.PointHistoryModel

interface PointHistoryContractor {
    interface Presenter : IBasePresenter<View> {
        fun getUsedPointHistories()
    }

    interface View : IBaseView {
        fun showUsedPointHistories(histories: List<PointHistoryModel>)
    }

}

/*
 * Pairs the point screen with its presenter: load points for an account, then show four counts and
 * an expiry date.
 */
package vn.talritix.veltania.view.user.point

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface BetaPointContractor {
    interface View: IBaseView {
        fun showPoints(accumulation: Int, used: Int, available: Int, remain: Int, expiredOn: String)
    }

    interface Presenter: IBasePresenter<View> {
        fun getBetaPoint(accountId: String)
    }
}

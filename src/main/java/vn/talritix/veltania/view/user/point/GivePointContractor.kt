/*
 * Contract for a give-point screen. The presenter loads points, searches users and gives points or
 * a voucher to a user. The view gets the totals, the matching users, and a success flag with a
 * message for each give.
 */
package vn.talritix.veltania.view.user.point

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.UserModel

interface GivePointContractor {
    interface View: IBaseView {
        fun showPoints(accumulation: Int, used: Int, available: Int)
        fun showUserSearched(users: List<UserModel>)
        fun givePointFinished(isSuccess: Boolean, message: String)
        fun giveVoucherFinished(isSuccess: Boolean, message: String)
    }

    interface Presenter: IBasePresenter<View> {
        fun getBetaPoint(accountId: String)
        fun searchUser(keyword: String)
        fun givePoint(point: Int, userId: String)
        fun giveVoucher(id: String, userId: String)
    }
}

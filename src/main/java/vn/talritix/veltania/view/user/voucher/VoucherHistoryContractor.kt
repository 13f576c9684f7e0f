/*
 * Pairs a voucher-history screen with a presenter that fetches the user's voucher usage history
 * and passes the list to the view.
 */
package vn.talritix.veltania.view.user.voucher

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.VoucherHistoryModel

interface VoucherHistoryContractor {
    interface View : IBaseView {
        fun showUseVoucherHistories(historis : List<VoucherHistoryModel>)
    }

    interface Presenter : IBasePresenter<View>{
        fun getUserVoucherHitories()
    }
}

/*
 * Pairs a voucher view with its presenter: the presenter fetches vouchers by account and card type
 * or registers a code and pin, then answers through the view callbacks.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.VoucherModel

interface VoucherContractor {
    interface View : IBaseView {
        fun showListVoucher(vouchers: List<VoucherModel>)
        fun registerVoucherSuccess()
    }

    interface Presenter : IBasePresenter<View> {
        fun getListVoucher(accountId: String, cardTypeName: String)
        fun registerVoucher(code: String, pin: String)
    }
}

/*
 * Pairs the add-voucher screen with its presenter: the presenter registers a code and PIN, and the
 * view reports success.
 */
package vn.talritix.veltania.view.user.voucher

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface AddVoucherContractor {
    interface View : IBaseView{
        fun showAddVoucherSuccess()
    }

    interface Presenter : IBasePresenter<View>{
        fun registerVoucher(code: String, pin: String)
    }
}

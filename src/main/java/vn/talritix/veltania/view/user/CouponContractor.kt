package vn.talritix.veltania.view.user

import vn.talritix.veltania.model.VoucherModel

/**
 * Contract between the coupon list screen and its presenter.
 */
interface CouponContractor{
    interface View : vn.talritix.veltania.base.IBaseView {
        fun showListCoupon(items : List<VoucherModel>)
        fun registerCouponSuccess()
    }

    interface Presenter : vn.talritix.veltania.base.IBasePresenter<View> {
        fun getListCoupon(accountId : String)
        /**
         * The fragment calls this only when both code and PIN are non-blank after trimming.
         */
        fun registerCoupon(code : String, pin : String)
    }
}

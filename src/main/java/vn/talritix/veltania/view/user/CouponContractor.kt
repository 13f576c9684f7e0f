/*
 * Contract for the coupon screen: the presenter loads an account's coupons and registers one by
 * code and PIN, and the view gets the list or a success signal.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.VoucherModel

interface CouponContractor{
    interface View : IBaseView {
        fun showListCoupon(items : List<VoucherModel>)
        fun registerCouponSuccess()
    }

    interface Presenter : IBasePresenter<View> {
        fun getListCoupon(accountId : String)
        fun registerCoupon(code : String, pin : String)
    }
}

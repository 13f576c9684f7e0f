/*
 * Declares an empty view and presenter pair that only inherits the base view and presenter
 * contracts.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface VoucherCouponContractor {

    interface  View: IBaseView {
    }

    interface Presenter: IBasePresenter<View> {
    }

}

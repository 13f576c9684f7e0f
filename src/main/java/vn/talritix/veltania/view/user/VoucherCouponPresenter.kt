/*
 * Holds its view weakly from attachView until detachView, which clears and then drops the
 * reference.
 */
package vn.talritix.veltania.view.user

import java.lang.ref.WeakReference

class VoucherCouponPresenter : VoucherCouponContractor.Presenter{

    private var view: WeakReference<VoucherCouponContractor.View>? = null

    override fun attachView(view: VoucherCouponContractor.View) {
        this.view =  WeakReference(view)
    }

    override fun detachView() {
        view?.clear()
        view = null;
    }
}

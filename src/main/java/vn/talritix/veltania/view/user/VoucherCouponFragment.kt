/*
 * Shows a toolbar-less screen with two cards, one opening a coupon fragment and one a voucher
 * fragment. The fragment owns its presenter and hands it to the base fragment through
 * getPresenter.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import androidx.cardview.widget.CardView
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

class VoucherCouponFragment : BaseFragment(), VoucherCouponContractor.View {

    private val presenter = VoucherCouponPresenter()

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // The check always passes because the presenter contract extends the base presenter; the
        // cast then widens its view type for the base fragment.
        if (presenter is IBasePresenter<*>) {
            return presenter as (IBasePresenter<IBaseView>)
        }
        return null
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_vouchercoupon
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView succeeds here because onViewCreated runs only after the view exists; each
        // tap opens a fresh fragment instance.
        requireView().findViewById<CardView>(R.id.coupon).setOnClickListener {
            this.openFragment(CouponFragment())
        }
        requireView().findViewById<CardView>(R.id.voucher).setOnClickListener {
            this.openFragment(VoucherFragment())
        }
    }
}

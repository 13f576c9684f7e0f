/*
 * Shows a voucher's ID both as text and as a QR code. The ID is read from the arguments that
 * getInstance sets, and a missing argument becomes an empty string. The screen has no presenter
 * and no toolbar.
 */
package vn.talritix.veltania.view.user.voucher

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import vn.talritix.veltania.helper.extension.showQRcode
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

class UseVoucherFragment : BaseFragment() {
    companion object {
        /**
         * voucherId lives in the arguments, so a fragment recreated by the framework keeps it.
         */
        fun getInstance(voucherId: String): UseVoucherFragment {
            val fragment = UseVoucherFragment()
            fragment.arguments = Bundle().apply { putString("voucherId", voucherId) }
            return fragment
        }
    }
    /**
     * The ID is read from the arguments on every access rather than cached; a fragment built
     * without getInstance gets an empty string, so both the text and the QR code are empty.
     */
    private val voucherId get() = arguments?.getString("voucherId").orEmpty()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.tvVoucherId).text = voucherId
        requireView().findViewById<AppCompatImageView>(R.id.cardNumberBarcode).showQRcode(voucherId)
    }
    override fun getLayoutRes(): Int = R.layout.fragment_user_voucher

    override fun getPresenter(): IBasePresenter<IBaseView>? = null

    override fun isShowToolbar(): Boolean = false
}

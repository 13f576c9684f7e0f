/*
 * Shows one voucher's detail and lets a logged-in user claim its code. The fragment is built from
 * an id or from a preloaded voucher. onViewCreated always requests fresh detail and draws any
 * preloaded voucher at once. Presenter callbacks store the reply and redraw through updateUi, go
 * back when data is missing, or show the claimed code.
 */
package vn.talritix.veltania.view.voucher

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_voucher_free_detail.view.*
import vn.talritix.veltania.helper.extension.load
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.loadBetaHtml
import vn.talritix.veltania.helper.extension.showGetVoucherSuccess
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.VoucherCodeModel

class VoucherFreeDetailFragment: BaseFragment(), VoucherFreeDetailContractor.View {
    companion object {
        /**
         * With only an id, the claim button does nothing until showVoucherDetail delivers a
         * voucher.
         */
        fun getInstance(voucherId: String, showButtonGetVoucher: Boolean = true): VoucherFreeDetailFragment {
            return VoucherFreeDetailFragment().also {
                it.voucherId = voucherId
                it.showButtonGetVoucher = showButtonGetVoucher
            }
        }
        fun getInstance(voucher: NewsModel): VoucherFreeDetailFragment {
            return VoucherFreeDetailFragment().also {
                it.voucher = voucher
            }
        }
    }

    private val presenter = VoucherFreeDetailPresenter()

    /**
     * Type arguments are erased at runtime, so this as? checks only the presenter class, not its
     * View parameter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_voucher_free_detail
    }
    private var voucherId: String? = null
    private var voucher: NewsModel? = null
    private var code: VoucherCodeModel? = null
    private var showButtonGetVoucher = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefers the explicit id, then the preloaded voucher's storylineID, and sends an empty
        // string if neither is set.
        presenter.getVoucherDetail(voucherId ?: voucher?.storylineID ?: "")

        view.btnBack.click {
            back()
        }
        view.btnGetVoucher.click {
            if (voucher != null) {
                presenter.getCode(voucher?.storylineID ?: "")
            }
        }
        if (voucher != null) {
            updateUi()
        }
    }

    private fun updateUi() {
        // Shown only when the caller allowed it, the user is logged in and the voucher reports an
        // existing code; a null flag counts as false.
        requireView().btnGetVoucher.visible(showButtonGetVoucher && Global.share().isLogin() && voucher?.isExistVoucherCode == true)
        requireView().tvTitle.text = voucher?.tieu_de
        // Full content wins over the summary; if both are null, the web view loads an empty
        // string.
        val content: String? = voucher?.fullContent ?: voucher?.tom_tat_noi_dung
        requireView().webView.loadBetaHtml(content ?: "", textColor = "#FFFFFF", fontSize = "20px")
        requireView().webView.setLinkListener {
            provideAppLink(it)
        }
        requireView().ivVoucher.load(voucher?.duong_dan_anh_dai_dien?.toImageUrl())
    }

    override fun isShowToolbar(): Boolean{
        return false
    }

    override fun showVoucherDetail(voucher: NewsModel) {
        // Keep the title already shown, if any
        val title = this.voucher?.tieu_de
        this.voucher = voucher
        // For example, a title A already shown from the preloaded voucher replaces a fetched title
        // B; with no earlier voucher, B is kept.
        voucher.tieu_de = title ?: voucher.tieu_de
        updateUi()
    }

    override fun dataNull() {
        back()
    }

    override fun showCode(code: VoucherCodeModel?) {
        // Status 1 disables the button. A null code returns on the next line, so no dialog is
        // shown and the stored code stays unchanged.
        if (code?.status == 1) {
            requireView().btnGetVoucher.isEnabled = false
        }
        context?.showGetVoucherSuccess(code ?: return) {
            requireView().btnGetVoucher.gone()
        }
        this.code = code
    }

}

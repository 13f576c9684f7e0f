/*
 * Shows the payment policy in a WebView. Once its view exists it asks its own
 * PaymentPolicyPresenter for the policy, and the NewsModel that the presenter delivers is rendered
 * as HTML.
 */
package vn.talritix.veltania.view.auth

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.loadBetaHtml
import vn.talritix.veltania.model.NewsModel

class PaymentPolicyFragment : BaseFragment(), PaymentPolicyContractor.View {

    override fun showPaymentPolicy(profile: NewsModel) {
        // The WebView work is posted to the UI thread; with no activity attached, nothing is
        // shown.
        activity?.runOnUiThread {
            // fullContent is preferred and tom_tat_noi_dung is used only when it is null; if both
            // are null the WebView is left as it was.
            var html = profile.fullContent
            if (html == null)
                html = profile.tom_tat_noi_dung
            if (html != null) {
                view?.findViewById<WebView>(R.id.webView)?.loadBetaHtml(html)
            }
        }
    }

    private val presenter = PaymentPolicyPresenter()

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return  presenter as? IBasePresenter<IBaseView>
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_paymentpolicy
    }

    override fun isShowToolbar(): Boolean
    {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts after super so the layout and WebView exist before a reply can
        // arrive.
        presenter.getPaymentPolicy()
    }
}

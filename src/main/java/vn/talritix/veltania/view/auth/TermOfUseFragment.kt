/*
 * Shows the terms of use in a WebView: once its view exists, the fragment asks its own
 * TermPresenter for the terms, and showTerm renders whatever content comes back.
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

class TermOfUseFragment: BaseFragment(), TermContractor.View {
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>
    override fun getLayoutRes(): Int = R.layout.fragment_term
    override fun isShowToolbar(): Boolean = false
    private val presenter = TermPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.getTerm()
    }

    override fun showTerm(profile: NewsModel) {
        // The WebView is touched on the UI thread whichever thread delivers the result;
        // fullContent wins over tom_tat_noi_dung, and nothing loads if both are null.
        activity?.runOnUiThread {

            (profile.fullContent?: profile.tom_tat_noi_dung)?.let {content ->
                requireView().findViewById<WebView>(R.id.webView)?.loadBetaHtml(content)
            }

        }
    }
}

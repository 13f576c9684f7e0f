/*
 * Fragment that shows the ticket price page in a WebView. On view creation it asks its presenter
 * for the page, passing the optional newId from its arguments, and configures the WebView for
 * wide, zoomed content. showTicketPrice renders the article HTML on the UI thread. getInstance is
 * the intended constructor, since it stores newId in the arguments.
 */
package vn.talritix.veltania.view.cenima

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.loadBetaHtml
import vn.talritix.veltania.model.NewsModel

class CinemaPriceFragment : BaseFragment(), CinemaPriceContractor.View {

    override fun isUsingViewBase(): Boolean {
        return isUsingViewBase
    }

    /**
     * Always false here, so the fragment opts out of the base view handling.
     */
    private var isUsingViewBase = false

    override fun showTicketPrice(profile: NewsModel) {
        // If the fragment is detached, activity is null and the result is silently dropped.
        activity?.runOnUiThread {
            (profile.fullContent ?: profile.tom_tat_noi_dung)?.also {
                requireView().findViewById<WebView>(R.id.webView)?.loadBetaHtml(html = it, keepSpace = true)
            }
        }
    }

    /**
     * A getter, so the arguments are read on each access instead of being cached.
     */
    private val newId get() = arguments?.getString("newId")

    // Presenter
    private val presenter = CinemaPricePresenter()

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    companion object {

        /**
         * newId is kept in the arguments; null lets the presenter resolve the page by language.
         */
        fun getInstance(newId: String?): CinemaPriceFragment {
            val instance = CinemaPriceFragment()
            instance.arguments = Bundle().apply { putString("newId", newId) }
            return instance
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the request before the WebView settings below are applied; the settings still
        // precede any HTML load on the UI thread.
        presenter.getTicketPrice(newId)
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).scrollBarStyle =
            WebView.SCROLLBARS_OUTSIDE_OVERLAY
        requireView().findViewById<WebView>(R.id.webView).isScrollbarFadingEnabled = false
        // WebView textZoom is a percentage, so 200 doubles the text size.
        requireView().findViewById<WebView>(R.id.webView).settings.textZoom = 200
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_price
    }

    override fun isShowToolbar(): Boolean {
        return false
    }
}

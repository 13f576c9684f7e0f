/*
 * Shows the company profile in a WebView. The profile is requested from the presenter when the
 * view is created and rendered as HTML when showCompanyProfile is called.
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

class CompanyProfileFragment: BaseFragment(), CompanyProfileContractor.View {
    private val presenter = CompanyProfilePresenter()

    override fun showCompanyProfile(profile: NewsModel) {
        // The rendering is posted to the UI thread. If the fragment has no activity, the update is
        // dropped.
        activity?.runOnUiThread {
            // Full content is preferred and the summary is the fallback. If both are null, nothing
            // is loaded.
            val content = profile.fullContent ?: profile.tom_tat_noi_dung
            content?.let {
                requireView().findViewById<WebView>(R.id.webView)?.loadBetaHtml(it)
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_companyprofile
    override fun isShowToolbar(): Boolean = false
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request is made on every view creation, so the profile is fetched again whenever the
        // view is rebuilt.
        presenter.getCompanyProfile()
    }


}

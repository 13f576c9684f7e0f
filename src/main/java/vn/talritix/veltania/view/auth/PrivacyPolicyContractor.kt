/*
 * Pairs a presenter that fetches the privacy policy with a view that renders it as a NewsModel, on
 * top of the base presenter and view contracts.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface PrivacyPolicyContractor {
    interface Presenter: IBasePresenter<View> {
        fun getPrivacyPolicy()
    }

    interface View: IBaseView {
        fun showPrivacyPolicy(profile: NewsModel)

        override fun showAlert(message: String) {
            super.showAlert(message)
        }
    }
}

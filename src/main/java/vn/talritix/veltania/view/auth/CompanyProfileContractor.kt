/*
 * Contract for the company profile screen. The presenter fetches the profile and passes it to the
 * view as a NewsModel.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface CompanyProfileContractor {
    interface View : IBaseView {
        fun showCompanyProfile(profile: NewsModel)
    }

    interface Presenter : IBasePresenter<View> {
        fun getCompanyProfile()
    }
}

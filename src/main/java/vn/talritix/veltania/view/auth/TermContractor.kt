/*
 * Pairs the terms screen with its presenter: the presenter fetches the terms and the view shows
 * one NewsModel.
 */
package vn.talritix.veltania.view.auth

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface TermContractor {
    interface View: IBaseView {
        fun showTerm(profile: NewsModel)
    }

    interface Presenter: IBasePresenter<View>  {
        fun getTerm()
    }
}

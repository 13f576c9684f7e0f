/*
 * Declares the contract between the event category list screen and its presenter: the presenter
 * loads the news categories and hands the list to the view.
 */
package vn.talritix.veltania.view.event

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewModel

interface EventContractor {
    interface Presenter : IBasePresenter<View> {
        fun getListNewsCategories()
    }

    interface View : IBaseView {
        fun showListNewsCategories(list:List<NewModel>)
    }
}

/*
 * Pairs the event list screen, which shows and opens events, with a presenter that fetches one
 * page of events for an id.
 */
package vn.talritix.veltania.view.event

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface ListEventContractor {
    interface View : IBaseView {
        fun showListEvents(listEvents: List<NewsModel>)
        fun openEvent(event: NewsModel)
    }

    interface Presenter : IBasePresenter<View> {
        fun getListEvent(id:String, page:Int)
    }
}

/*
 * Declares the contract for the event detail screen. The presenter can load an event by string id,
 * load a notification by numeric id, or mark a notification as read. The view receives either an
 * event or a notification detail.
 */
package vn.talritix.veltania.view.event

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.NotificationDetail

interface EventDetailContractor {
    interface Presenter : IBasePresenter<View> {
        fun getEventDetails(id: String)
        fun getNotificationDetails(id: Int)
        fun readNotification(id: Int)
    }

    interface View : IBaseView {
        fun showEventDetail(event: NewsModel)
        fun showNotification(noti: NotificationDetail)
    }
}

/*
 * Pairs the notification screen's view, which receives a list of notifications, with its
 * presenter, which loads a page of notifications and marks one as read.
 */
package vn.talritix.veltania.view.notification

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.Notification

interface NotificationContractor {
    interface View : IBaseView {
        fun showListNotifications(notifes: List<Notification>)
    }

    interface Presenter : IBasePresenter<View> {
        fun getListNotification(page: Int)
        fun readNotification(id: Int, screenCode: Int)
    }
}

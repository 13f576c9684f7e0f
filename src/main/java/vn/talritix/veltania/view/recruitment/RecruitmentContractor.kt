/*
 * Defines the contract between the recruitment screen, which displays a notification list, and the
 * presenter that loads it by page.
 */
package vn.talritix.veltania.view.recruitment

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.Notification

interface RecruitmentContractor {
    interface View: IBaseView {
        fun showListNotifications(notifes: List<Notification>)
    }

    interface Presenter: IBasePresenter<View> {
        fun getListNotification(page: Int)
    }
}

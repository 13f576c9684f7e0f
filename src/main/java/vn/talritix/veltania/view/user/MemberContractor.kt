/*
 * Declares the two sides of the member screen. The presenter uploads the avatar, refreshes the
 * profile, loads card classes and unregisters the push token. It reports the results back through
 * the View callbacks.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CardClass

interface MemberContractor {

    interface View : IBaseView {
        fun updateAvatarSuccess(url: String, fileImage: String)
        fun updateListCard(cards: List<CardClass>)
        fun logoutSuccess()
        fun showUpdateFBPassword()
    }

    interface Presenter : IBasePresenter<View> {
        fun uploadAvatar(fileImage: String, accountId: String)
        fun getUserProfile(accountId: String)
        fun getCardClass()
        fun unregisterFCMToken(token: String)
    }
}

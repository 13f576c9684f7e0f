/*
 * Contract for the member-card screen: the presenter fetches an account's cards and hands the list
 * to the view's showMemberCard.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.CardModel

interface MemberCardContractor {
    interface View : IBaseView {
        fun showMemberCard(cards : List<CardModel>)
    }

    interface Presenter : IBasePresenter<View> {
        fun getMemberCard(accountId : String)
    }
}

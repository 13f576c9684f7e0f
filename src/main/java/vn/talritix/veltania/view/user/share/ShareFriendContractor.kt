/*
 * Pairs a view that is told when a referral code registers with a presenter that submits that
 * code.
 */
package vn.talritix.veltania.view.user.share

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface ShareFriendContractor {

    interface View: IBaseView{

        fun registerCodeSuccess(message: String)
    }

    interface Presenter: IBasePresenter<View> {

        fun registerCode(code:String)
    }
}

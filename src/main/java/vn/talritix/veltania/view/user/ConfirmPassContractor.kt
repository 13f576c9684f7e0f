/*
 * Contract for confirming a password: the presenter checks it and the view gets success or an
 * error message.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView

interface ConfirmPassContractor {
    interface View: IBaseView {
        fun confirmSuccess()
        fun confirmError(message: String)
    }

    interface Presenter: IBasePresenter<View> {
        fun confirmPassword(password: String)
    }
}

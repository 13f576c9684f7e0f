/*
 * Contract pairing a view that displays a list of payment history entries with a presenter that
 * loads them for an account id.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.PaymentHistory

interface BookHistoryContractor {

    interface View : IBaseView {
        fun showPaymentHistory(historis: List<PaymentHistory>)
    }

    interface Presenter : IBasePresenter<View> {
        fun getPaymentHistory(accountId : String)
    }
}

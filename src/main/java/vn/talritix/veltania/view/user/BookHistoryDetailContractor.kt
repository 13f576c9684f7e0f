/*
 * Contract pairing a view that receives one payment history detail model with a presenter that
 * fetches that detail by id.
 */
package vn.talritix.veltania.view.user

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.PaymentHistoryDetailModel

interface BookHistoryDetailContractor {

    interface View : IBaseView {
        fun onGetDetailSuccess(model: PaymentHistoryDetailModel)
    }

    interface Presenter : IBasePresenter<View> {
        fun getDetails(id: String)
    }
}

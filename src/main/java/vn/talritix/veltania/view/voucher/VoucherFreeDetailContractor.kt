/*
 * The presenter fetches a voucher's detail or its code by id, and answers through the view with
 * the detail, a missing-data signal, or a code that may be null.
 */
package vn.talritix.veltania.view.voucher

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.VoucherCodeModel

interface VoucherFreeDetailContractor{
    interface View: IBaseView{
        fun showVoucherDetail(voucher: NewsModel)

        fun dataNull()

        fun showCode(code: VoucherCodeModel?)
    }

    interface Presenter : IBasePresenter<View>{
        fun getVoucherDetail(id: String)

        fun getCode(id: String)
    }
}

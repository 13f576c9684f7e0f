/*
 * Pairs a view that shows a possibly null voucher list with a presenter that requests public
 * vouchers one page at a time.
 */
package vn.talritix.veltania.view.voucher

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

interface VoucherFreeContractor{
    interface View: IBaseView{
        fun showVoucher(vouchers: List<NewsModel>?)
    }

    interface Presenter : IBasePresenter<View>{
        fun getPublicVoucher(page: Int)
    }
}

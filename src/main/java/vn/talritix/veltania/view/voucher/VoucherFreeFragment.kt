/*
 * Shows a scrolling list of free vouchers that the presenter fetches, and opens a voucher's detail
 * screen when it is tapped. On view creation and on pull-to-refresh the fragment asks for page 1.
 * The presenter answers through showVoucher, which fills the shared vouchers field that the inner
 * Adapter reads for its count and rows.
 */
package vn.talritix.veltania.view.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_voucher_free.*
import kotlinx.android.synthetic.main.item_voucher_free.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.NewsModel

class VoucherFreeFragment : BaseFragment(), VoucherFreeContractor.View {

    private val presenter = VoucherFreePresenter()
    private var page = 1
    /**
     * Stays null until the first successful load, and the adapter counts null as zero rows.
     */
    private var vouchers: List<NewsModel>? = null

    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    override fun getLayoutRes(): Int = R.layout.fragment_voucher_free

    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = Adapter()
        presenter.getPublicVoucher(page)
    }

    /**
     * Replaces the whole list and redraws every row, so each response replaces the previous rows
     * instead of being added to them.
     */
    override fun showVoucher(vouchers: List<NewsModel>?) {
        this.vouchers = vouchers
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        super.onRefresh()
        page = 1
        // The refresh indicator is closed at once, before the reload ends, and the presenter's
        // loading calls cover the wait.
        refreshView?.finishRefreshing()
        presenter.getPublicVoucher(page)
    }

    inner class Adapter : RecyclerView.Adapter<Holder>() {

        override fun getItemCount(): Int = vouchers?.size ?: 0

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val view = holder.itemView
            // The non-null assertion holds because getItemCount reports 0 while vouchers is null,
            // so no row is bound then.
            val model = vouchers!![position]

            view.ivBanner.load(model.duong_dan_anh_dai_dien?.toImageUrl())

            // Only an explicit "no codes left" marks the voucher as out of stock
            view.rlOutOfVoucher.visible(model.isExistVoucherCode == false)

            view.tvTitle.text = model.tieu_de

            view.click {
                // A null flag neither shows the out-of-stock overlay nor opens the detail screen,
                // and only true opens it.
                if (model.isExistVoucherCode == true) {
                    openFragment(VoucherFreeDetailFragment.getInstance(model))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_free, parent, false)
            return Holder(itemView)
        }

        override fun getItemViewType(position: Int): Int {
            // Each position gets its own view type, so a holder is never reused for another
            // position.
            return position
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

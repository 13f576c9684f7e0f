/*
 * Shows the user's voucher history as a list whose first row is a fixed notice and whose remaining
 * rows each render one VoucherHistoryModel. When the view is created, the list gets its layout
 * manager and an empty Adapter, and then the presenter is asked to load. The presenter hands
 * results back through showUseVoucherHistories, which swaps the adapter's list and redraws it.
 * Because of the header row, adapter positions are offset by one from the list indexes.
 */
package vn.talritix.veltania.view.user.voucher

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_voucher_history.view.*
import kotlinx.android.synthetic.main.item_notice_book_history.view.*
import kotlinx.android.synthetic.main.item_voucher_history.view.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.setTextWithSpecialText
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.VoucherHistoryModel

class VoucherHistoryFragment: BaseFragment(), VoucherHistoryContractor.View {

    private val presenter = VoucherHistoryPresenter()

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = Adapter()
        // The adapter is attached before loading starts, so the callback that delivers results
        // always finds an Adapter to fill.
        presenter.getUserVoucherHitories()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_voucher_history

    override fun isShowToolbar(): Boolean = false

    /**
     * The safe casts make this a no-op if the adapter is not this class. Otherwise it replaces the
     * whole list and refreshes every row, including the header.
     */
    override fun showUseVoucherHistories(historis: List<VoucherHistoryModel>) {
        (requireView().recyclerView.adapter as? Adapter)?.useVoucherHistories = historis
        (requireView().recyclerView.adapter as? Adapter)?.notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class Adapter(var useVoucherHistories: List<VoucherHistoryModel> = emptyList()): RecyclerView.Adapter<Holder>(){
        override fun getItemViewType(position: Int): Int {
            return position
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // getItemViewType returns the position, so only the header at position 0 inflates the
            // notice layout.
            if (viewType == 0){
                return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_book_history, parent, false))
            }
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_history, parent, false))
        }

        override fun getItemCount(): Int {
            // With 3 histories this gives 4 rows. An empty list still shows the header.
            return useVoucherHistories.size + 1 //Plus row header
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position == 0){
                // Styles the "last 3 months" part of the notice. The lambda matches its colour to
                // the surrounding text and removes the underline, so only the bold font sets it
                // apart.
                holder.itemView.tvNotice.setTextWithSpecialText(
                    getString(R.string.voucher_history_notice),
                    getString(R.string.the_last_3_months)){
                    it.isUnderlineText = false
                    // The typeface becomes null if the fragment has no context.
                    it.typeface = context?.let { ctx -> ResourcesCompat.getFont(ctx, R.font.sanspro_bold) }
                    it.color = holder.itemView.tvNotice.currentTextColor
                    it.linkColor = holder.itemView.tvNotice.currentTextColor
                }
            }else {
                // Skips the header row: position 1 reads index 0, and the last position reads the
                // last element.
                val model = useVoucherHistories[position - 1]
                holder.itemView.run {
                    // Input is expected to be an ISO-like UTC timestamp, which is shown as
                    // day/month/year and time. A null date leaves the text null.
                    tvTime.text = model.date?.dateConvertFormat(currentFormat = "yyyy-MM-dd'T'HH:mm:ss.S'Z'", newFormat = "dd/MM/yyyy,HH:mm")
                    // Empty or null account names hide the label instead of showing "()".
                    if (TextUtils.isEmpty(model.accountName)){
                        tvUserGive.gone()
                    }else{
                        tvUserGive.text = "(${model.accountName})"
                        tvUserGive.visible()
                    }
                    tvUseId.text = model.code
                    tvStatus.text = model.status
                    tvDescription.text = model.description
                    // Any statusType other than 2, 3 or 4 gets the same colour as type 1.
                    tvStatus.setTextColor(Color.parseColor(when (model.statusType){
                        1 -> "#3fb7f9"
                        2 -> "#fd2802"
                        3 -> "#fd7c02"
                        4 -> "#7ed321"
                        else -> "#3fb7f9"
                    }))
                    // Fall back to the server status text when no local label exists
                    val statusText = when(model.statusType){
                        1 -> R.string.used
                        2 -> R.string.expired
                        3 -> R.string.donated
                        4 -> R.string.received
                        else -> R.string.empty
                    }.getString()
                    tvStatus.text = if (TextUtils.isEmpty(statusText)) model.status else statusText
                }
            }
        }
    }
}

/*
 * Shows point history in a RecyclerView. When the view is created, it installs the inner Adapter,
 * sets the title and asks the presenter for histories. The presenter answers through
 * showUsedPointHistories, which swaps the adapter's list and redraws. Row 0 is always a notice
 * text, and each later row shows one history entry, shifted back by one index.
 */
package vn.talritix.veltania.view.user.point

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_voucher_history.*
import kotlinx.android.synthetic.main.item_notice_book_history.view.*
import kotlinx.android.synthetic.main.item_point_history.view.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.setTextWithSpecialText
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.PointHistoryModel

class PointHistoryFragment : BaseFragment(), PointHistoryContractor.View {
    /**
     * Shares the voucher history layout, which provides recyclerView and tvTitle.
     */
    override fun getLayoutRes(): Int = R.layout.fragment_voucher_history

    override fun isShowToolbar(): Boolean = false

    private val presenter = PointHistoryPresenter()

    /**
     * Exposes the presenter to BaseFragment through the base interface types.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with an empty list, so only the notice row shows until data arrives.
        recyclerView.adapter = Adapter()
        tvTitle.text = getString(R.string.used_points_histories)
        // The request is made each time the view is created.
        presenter.getUsedPointHistories()
    }

    override fun showUsedPointHistories(histories: List<PointHistoryModel>) {
        (recyclerView.adapter as? Adapter)?.apply {
            // The whole list is replaced, and the notifyDataSetChanged call after it redraws every
            // row, including the notice.
            pointHistories = histories
        }
        (recyclerView.adapter as? Adapter)?.notifyDataSetChanged()
    }

    inner class Adapter(var pointHistories: List<PointHistoryModel> = emptyList()): RecyclerView.Adapter<Holder>() {
        // Each position is its own view type so that position 0 can use the notice layout
        override fun getItemViewType(position: Int) = position
        /**
         * The extra item is the notice row, so an empty history still gives a count of 1.
         */
        override fun getItemCount(): Int = pointHistories.size + 1

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position == 0) {
                // Renders point_history_notice with the the_last_3_months phrase in bold, with no
                // underline and in the same colour as the surrounding text.
                holder.itemView.tvNotice.setTextWithSpecialText(getString(R.string.point_history_notice), getString(R.string.the_last_3_months)) {
                    it.isUnderlineText = false
                    it.typeface = context?.let { ctx -> ResourcesCompat.getFont(ctx, R.font.sanspro_bold) }
                    it.color = holder.itemView.tvNotice.currentTextColor
                    it.linkColor = holder.itemView.tvNotice.currentTextColor
                }
            } else {
                // Position 1 maps to index 0, because the notice occupies position 0.
                val data = pointHistories[position - 1]
                holder.itemView.apply {
                    // Reformats the server timestamp pattern into day/month/year followed by
                    // hour:minute.
                    tvTime.text = data.date?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", "dd/MM/yyyy,HH:mm")
                    // A null or empty name hides the label, so empty parentheses never show.
                    if (TextUtils.isEmpty(data.accountName)) {
                        tvUserGive.gone()
                    } else {
                        tvUserGive.text = "(" + data.accountName + ")"
                        tvUserGive.visible()
                    }
                    // Positive values get an explicit plus sign: 50 becomes "+50", -20 stays
                    // "-20", and 0 shows as "0".
                    tvUsedPoint.text = "${if (data.point > 0) "+" else ""}${data.point}"
                    // Types 2, 3 and 4 share one colour, 5 and 6 each have their own, and every
                    // other type, including 1, uses the default.
                    tvPointStatus.setTextColor(Color.parseColor(when (data.statusType) {
                        2, 3, 4 -> "#fd2802"
                        5 -> "#fd7c02"
                        6 -> "#7ed321"
                        else -> "#3fb7f9"
                    }))
                    // Any status type outside 1 to 6 maps to R.string.empty.
                    val strId: Int = when (data.statusType) {
                        1 -> R.string.earn_points
                        2 -> R.string.spend_points
                        3, 4 -> R.string.transaction_cancel
                        5 -> R.string.give_point
                        6 -> R.string.receive_point
                        else -> R.string.empty
                    }
                    val text = vn.talritix.veltania.helper.extension.getString(strId)
                    // When the resolved text is empty, the status name supplied by the server is
                    // shown instead.
                    tvPointStatus.text = if (TextUtils.isEmpty(text)) data.statusName else text
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Because the view type equals the position, type 0 occurs only at position 0 and gets
            // the notice layout.
            return if (viewType == 0)
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_book_history, parent, false))
            else
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_history, parent, false))
        }

    }

    /**
     * A plain holder; binding reads child views from itemView through synthetic ids.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

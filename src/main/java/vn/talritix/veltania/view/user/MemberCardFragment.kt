/*
 * Shows the signed-in account's member cards in a list that has a fixed header row. When the view
 * is created it sets up a vertical list, then asks the presenter for the cards of the current
 * account id. The presenter's callback replaces the card list on the UI thread and refreshes the
 * adapter. The adapter reads the fragment's card list directly, so every row past position zero
 * maps to card index position minus one.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_member_card.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.CardModel

class MemberCardFragment : BaseFragment(), MemberCardContractor.View {

    private val presenter = MemberCardPresenter()
    /**
     * Backing data read by the adapter. It is always replaced as a whole and never changed in
     * place, so swapping the reference and calling notifyDataSetChanged is enough.
     */
    private var listCard = listOf<CardModel>()

    /**
     * The swap runs on the UI thread so the adapter only sees changes there. If the activity is
     * null, the update is dropped. An empty result clears the list, which leaves only the header
     * row.
     */
    override fun showMemberCard(cards: List<CardModel>) {
        activity?.runOnUiThread {
            if (cards.isEmpty()) {
                listCard = listOf()
                recyclerView?.adapter?.notifyDataSetChanged()
            } else {
                listCard = cards
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Generic types are erased at runtime, so as? only checks the raw IBasePresenter type and
     * cannot check its view type argument.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager and adapter are set before the request is sent, so a later result has
        // an adapter to notify.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = Adapter()
        // If there is no user or no account id, no request is made and the list shows only the
        // header.
        Global.share().user?.accountId?.let { presenter.getMemberCard(it) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_member_card
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    /**
     * A plain holder: rows look up their child views by id on every bind.
     */
    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        /**
         * Row 0 uses TYPE_HEADER and every other row uses TYPE_EVENT.
         */
        private val TYPE_EVENT = 1
        private var TYPE_HEADER = 0
        override fun getItemCount(): Int {
            // The extra row is the header, so an empty card list still gives one item.
            return listCard.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return TYPE_HEADER
            }
            return TYPE_EVENT
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Position 0 is the header, so cards are offset by one
            if (getItemViewType(position) == TYPE_EVENT) {
                // Only the last row shows its bottom line. With 3 cards, itemCount is 4, so
                // position 3 shows the line and positions 1 and 2 hide it.
                if (position != itemCount - 1) {
                    holder.itemView.findViewById<View>(R.id.bottomLine).gone()
                } else {
                    holder.itemView.findViewById<View>(R.id.bottomLine).visible()
                }
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvName).text = listCard[position - 1].className
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvNumber).text = listCard[position - 1].cardNumber
                // The creation timestamp is reformatted from a date-time pattern with milliseconds
                // to day/month/year. A null date sets the text to null.
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).text = listCard[position - 1].createdOnDate?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", "dd/MM/yyyy")
                // Both branches set the colors and the visibility of tvUsing, so a recycled row
                // never keeps the styling of the card it showed before. Status 1 is drawn in the
                // primary color with tvUsing shown.
                if (listCard[position - 1].status == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvName).setTextColor(getColor(R.color.colorPrimary))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvNumber).setTextColor(getColor(R.color.colorPrimary))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setTextColor(getColor(R.color.colorPrimary))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvUsing).visible()

                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvUsing).gone()
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvName).setTextColor(getColor(R.color.black))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvNumber).setTextColor(getColor(R.color.black))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setTextColor(getColor(R.color.black))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // The header row is inflated from its own layout, and onBindViewHolder never fills it
            // with data.
            if(viewType == TYPE_HEADER){
                return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_member_card_header, parent, false))
            }
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_member_card, parent, false))
        }
    }
}

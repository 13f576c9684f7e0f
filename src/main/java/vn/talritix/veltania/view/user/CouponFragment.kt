/*
 * Shows the user's coupons in a list headed by a form for registering a new coupon. On view
 * creation it sets up the RecyclerView and asks the presenter for the current account's coupons.
 * showListCoupon stores them sorted by end date, newest first, and redraws the list; a successful
 * registration triggers a fresh load. The adapter reads the fragment's items field directly, so
 * position 0 is always the header and position n shows items[n-1].
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.talritix.veltania.helper.extension.showBarcode
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.helper.extension.toast
import vn.talritix.veltania.model.VoucherModel

class CouponFragment : BaseFragment(), CouponContractor.View {

    /**
     * Read by the adapter on every bind; only ever replaced with a new list, never changed in
     * place.
     */
    private var items : List<VoucherModel> = emptyList()
    /**
     * Returns the same CouponPresenter instance under the generic base presenter type.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    private val presenter = CouponPresenter()

    override fun showListCoupon(items: List<VoucherModel>) {
        // Coupons whose sort key is null end up last, because descending order puts nulls after
        // all dates.
        this.items = items.sortedByDescending {
            it.endDate?.toDate("yyyy-MM-dd'T'HH:mm:ss")
        }
        // Redraw is posted to the UI thread; with no activity attached the list is stored but not
        // redrawn.
        activity?.runOnUiThread {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? Adapter)?.notifyDataSetChanged()
        }
    }

    override fun registerCouponSuccess() {
        activity?.runOnUiThread {
            getString(R.string.add_new_success).toast()
        }
        // Reloads so the new coupon shows up; skipped when there is no stored user or account id.
        Global.share().user?.accountId?.let { presenter.getListCoupon(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = Adapter()
        // The first load happens here, after the adapter exists, so the result has an adapter to
        // notify.
        Global.share().user?.accountId?.let { presenter.getListCoupon(it) }
    }

    private inner class Holder(itemView : View) : RecyclerView.ViewHolder(itemView)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {

        private var TYPE_HEADER = 0
        private val TYPE_EVENT = 1

        override fun getItemCount(): Int {
            // One extra row for the header, so an empty list still shows the registration form.
            return items.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_HEADER else TYPE_EVENT
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {
                // The listener is set again on each header bind and reads both fields only when
                // clicked, trimmed of surrounding spaces.
                holder.itemView.findViewById<AppCompatButton>(R.id.btnRegister).setOnClickListener {
                    val code = holder.itemView.findViewById<AppCompatEditText>(R.id.edtCouponCode).text.toString().trim()
                    val pin = holder.itemView.findViewById<AppCompatEditText>(R.id.edtCouponPin).text.toString().trim()
                    // Both code and PIN must be non-blank after trimming; otherwise a notice is
                    // shown and no request is made.
                    if (code.isNotEmpty() && pin.isNotEmpty()) {
                        presenter.registerCoupon(code, pin)
                    } else {
                        showNotice("Mã Coupon và mã PIN không được bỏ trống")
                    }
                }
            } else {
                // Shifts by one for the header, e.g. position 3 shows items[2].
                val item = items[position-1]
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvCardType).text = item.voucherPackageName
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvCardNumber).text = item.voucherCode
                // Reformats the server timestamp pattern into day/month/year; a null endDate
                // leaves the text null.
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeExpire).text = item.endDate?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss","dd/MM/yyyy")
                // Draws a barcode of the card id, or of a fixed fallback string when the id is
                // null.
                holder.itemView.findViewById<AppCompatImageView>(R.id.cardNumberBarcode).showBarcode(item.voucher_Card_Id ?:"9999")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // The header and coupon rows use separate layouts, chosen by the view type from
            // getItemViewType.
            return if (viewType == TYPE_HEADER) {
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_header, parent, false))
            } else {
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_coupon, parent, false))
            }
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_coupon
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

}

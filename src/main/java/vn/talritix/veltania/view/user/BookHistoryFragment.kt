/*
 * Shows the signed-in account's payment history in a list whose first row is a fixed notice header
 * and whose other rows are payments. The fragment asks BookHistoryPresenter for the history by
 * account id when its view is created and again on every resume. The presenter answers through
 * showPaymentHistory, which swaps the adapter's list and redraws it. Tapping a row opens a detail
 * screen for a finished payment, or the payment's landing link while it is still waiting.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_bookhistory.*
import kotlinx.android.synthetic.main.item_book_history.view.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.toVNDCurrency
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.PaymentHistory
import vn.talritix.veltania.view.HomeActivity

class BookHistoryFragment : BaseFragment(), BookHistoryContractor.View {
    private val presenter = BookHistoryPresenter()

    companion object {
        // The flag lives in a plain field rather than in the fragment arguments, so only this
        // instance carries it.
        fun getInstance(isShowAirpayAwaiting: Boolean = false) : BookHistoryFragment {
            val fragment = BookHistoryFragment()
            fragment.isShowAirpayAwaiting = isShowAirpayAwaiting
            return fragment
        }
    }
    private var isShowAirpayAwaiting: Boolean = false
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>
    override fun getLayoutRes(): Int = R.layout.fragment_bookhistory
    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = Adapter()
        // Nothing is requested when there is no user or account id, and the list then shows only
        // the header row.
        Global.share().user?.accountId?.let { presenter.getPaymentHistory(accountId = it) }
    }
    override fun showPaymentHistory(historis: List<PaymentHistory>) {
        // runOnUiThread lets the presenter call this from any thread; without an attached activity
        // the update is skipped.
        activity?.runOnUiThread {
            (recyclerView.adapter as? Adapter)?.paymentHistories = historis
            (recyclerView.adapter as? Adapter)?.notifyDataSetChanged()
        }
    }

    override fun back() {
        // Opened with isShowAirpayAwaiting true, back returns to the home screen through
        // HomeActivity instead of the usual back step; if the activity is not a HomeActivity,
        // nothing happens.
        if (isShowAirpayAwaiting) {
            (activity as? HomeActivity)?.backToHome()
        }
        else {
            super.back()
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, so a status that changed while another screen was
        // on top shows on return.
        Global.share().user?.accountId?.let { presenter.getPaymentHistory(accountId = it) }
    }

    private inner class Adapter(var paymentHistories: List<PaymentHistory> = listOf()) : RecyclerView.Adapter<Holder>() {
        // Position 0 is the notice header, so each position gets its own view type
        override fun getItemViewType(position: Int): Int = position
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // View type equals position, so only position 0 gets the notice layout.
            if (viewType == 0) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notice_book_history, parent, false)
                return Holder(view)
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book_history, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            // One extra row for the header: 3 payments give 4 rows, and an empty list still shows
            // the header.
            return paymentHistories.size + 1
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position > 0) {
                with(holder.itemView) {
                    // Shifted by one for the header, so position 2 reads paymentHistories[1].
                    val history = paymentHistories[position - 1]
                    tvFilmName.text = history.filmName
                    // Reformats the server timestamp to day/month/year and hour:minute; a null
                    // showTime leaves the text null.
                    tvTime.text = history.showTime?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy | HH:mm")
                    tvCinemaName.text = history.cinemaName
                    tvPrice.text = history.totalPayment.toVNDCurrency()

                    tvDiemTichLuy.text = history.quantityPoint.toString()
                    tvDateExpiredPoint.text = history.dateExpiredPoint?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S", "dd/MM/yyyy")

                    // A payment with no airpay, momo or zalo landing URL counts as finished and
                    // shows its points; any non-empty URL means it is waiting, so the waiting
                    // block replaces the points fields.
                    if (history.airpayLandingUrl.isNullOrEmpty() && history.momoLandingUrl.isNullOrEmpty() && history.zaloLandingUrl.isNullOrEmpty()) {
                        textView5.visible()
                        tvDiemTichLuy.visible()
                        textView6.visible()
                        tvDateExpiredPoint.visible()
                        llWaitingProcess.gone()
                    }
                    else {
                        llWaitingProcess.visible()
                        textView5.gone()
                        tvDiemTichLuy.gone()
                        textView6.gone()
                        tvDateExpiredPoint.gone()
                    }

                    setOnClickListener {
                        // Finished payments open the detail screen; otherwise the first non-empty
                        // URL is opened, checked in the order airpay, momo, zalo.
                        if (history.airpayLandingUrl.isNullOrEmpty() && history.momoLandingUrl.isNullOrEmpty() && history.zaloLandingUrl.isNullOrEmpty()) {
                            openFragment(BookHistoryDetailFragment.getInstance(history))
                        }
                        else if (!history.airpayLandingUrl.isNullOrEmpty()) {
                            openLink(history.airpayLandingUrl!!)
                        }
                        else if (!history.momoLandingUrl.isNullOrEmpty()) {
                            openLink(history.momoLandingUrl!!)
                        }
                        else if (!history.zaloLandingUrl.isNullOrEmpty()) {
                            openLink(history.zaloLandingUrl!!)
                        }

                    }
                }
            }
        }
    }

    /**
     * Plain holder; rows are bound through the synthetic view accessors on itemView.
     */
    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Shows the details of one ticket transaction: film, cinema, showtime, screen, payment breakdown,
 * seats, combos, totals, points and a barcode. One of the two factories must set either a
 * PaymentHistory or a transaction id before the view is created. onViewCreated passes whichever id
 * is present to the presenter, which calls back onGetDetailSuccess, and fillData then writes the
 * views on the UI thread. setupNotice styles the notice text separately from the request, and
 * isPaymentSuccess decides where back() goes.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import vn.talritix.veltania.helper.extension.showBarcode
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getString as getResString
import vn.talritix.veltania.helper.extension.toVNDCurrency
import vn.talritix.veltania.model.PaymentHistory
import vn.talritix.veltania.model.PaymentHistoryDetailModel
import vn.talritix.veltania.model.PaymentType
import vn.talritix.veltania.view.HomeActivity

class BookHistoryDetailFragment : BaseFragment(), BookHistoryDetailContractor.View {

    /**
     * Set only by the PaymentHistory factory; its invoice_Id takes priority over transactionId
     * when details are requested.
     */
    private var paymentHistory: PaymentHistory? = null
    private var transactionId: String? = null
    private val presenter = BookHistoryDetailPresenter()
    /**
     * True only when the fragment is built from a transaction id; back() then goes to the home
     * screen instead of the default back behaviour.
     */
    var isPaymentSuccess = false

    companion object {
        fun getInstance(paymentHistory: PaymentHistory):BookHistoryDetailFragment {
            val instance = BookHistoryDetailFragment()
            instance.paymentHistory = paymentHistory
            return instance
        }

        /**
         * Builds the fragment from a bare transaction id and sets isPaymentSuccess, so leaving
         * this screen returns home.
         */
        fun getInstance(transactionId: String?):BookHistoryDetailFragment {
            val instance = BookHistoryDetailFragment()
            instance.transactionId = transactionId
            instance.isPaymentSuccess = true
            return instance
        }
    }

    /**
     * Because of generic erasure, the as? cast checks only the raw IBasePresenter type; null is
     * returned if the presenter does not implement it.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_bookhistorydetail
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is invoice_Id first, then transactionId; if both are null, the method returns
        // here, so no request is made and setupNotice never runs, leaving the note unstyled.
        presenter.getDetails(paymentHistory?.invoice_Id ?: transactionId ?: return)
        setupNotice()
    }

    override fun onGetDetailSuccess(model: PaymentHistoryDetailModel) {
        // Views are written on the UI thread whatever thread delivers the result; if the fragment
        // is detached, activity is null and nothing is filled.
        activity?.runOnUiThread { fillData(model) }
    }

    override fun back() {
        if (isPaymentSuccess) {
            (activity as? HomeActivity)?.backToHome()
        } else super.back()
    }

    private fun fillData(model: PaymentHistoryDetailModel) {
        requireView().findViewById<AppCompatTextView>(R.id.tvFilmName).text =
            model.getFilmModel()?.name
        // Missing film fields become empty strings and a missing duration becomes 0, so with no
        // film model the text is " |  -  | 0 " followed by the minute string.
        requireView().findViewById<AppCompatTextView>(R.id.tvTypeFile).text =
            "${model.getFilmModel()?.restrictAge ?: ""} | ${model.getFilmModel()?.filmFormatName ?: ""} - ${
                model.getFilmModel()?.dubbingCode ?: ""
            } | ${model.getFilmModel()?.duration ?: 0} ${getResString(R.string.minute)}"
        requireView().findViewById<AppCompatTextView>(R.id.tvRapChieu).text =
            model.getCinemaName()
        // getShowDateTime is a pair: first is shown as the date, second as the time.
        requireView().findViewById<AppCompatTextView>(R.id.tvNgayChieu).text =
            model.getShowDateTime().first
        requireView().findViewById<AppCompatTextView>(R.id.tvGioChieu).text =
            model.getShowDateTime().second
        requireView().findViewById<AppCompatTextView>(R.id.tvPhongChieu).text =
            model.getScreenName()

        // Each payment row is filled only when its amount is positive; zero or less hides the
        // whole row with GONE. No branch makes a row visible again.
        if (model.paymentValue(PaymentType.CASH) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPrice).text =
                model.paymentValue(PaymentType.CASH).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llCash).visibility = View.GONE
        }

        if (model.paymentValue(PaymentType.VOUCHER) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvVoucher).text =
                model.paymentValue(PaymentType.VOUCHER).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llVoucher).visibility = View.GONE
        }

        // The points row shows the spent point count, then its money value, e.g. "50 - " followed
        // by the formatted amount.
        if (model.paymentValue(PaymentType.BETAID) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPoint).text =
                "${model.getSpendingPoint()} - ${model.paymentValue(PaymentType.BETAID).toVNDCurrency()}"
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llPoint).visibility = View.GONE
        }

        if (model.paymentValue(PaymentType.CARD) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvCard).text =
                model.paymentValue(PaymentType.CARD).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llCard).visibility = View.GONE
        }

        if (model.paymentValue(PaymentType.SHOPEEPAY_ONLINE) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvShopeePay).text =
                model.paymentValue(PaymentType.SHOPEEPAY_ONLINE).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llShopeePay).visibility = View.GONE
        }

        if (model.paymentValue(PaymentType.MOMO) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvMomo).text =
                model.paymentValue(PaymentType.MOMO).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llMomo).visibility = View.GONE
        }

        if (model.paymentValue(PaymentType.ZALOPAY) > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvZaloPay).text =
                model.paymentValue(PaymentType.ZALOPAY).toVNDCurrency()
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.llZaloPay).visibility = View.GONE
        }

        // The seat count (first of the pair) is appended to the title's current text, e.g. a title
        // "Seats" with count 2 becomes "Seats (2)"; second holds the seat names.
        requireView().findViewById<AppCompatTextView>(R.id.tvSeatTitle).text =
            "${requireView().findViewById<AppCompatTextView>(R.id.tvSeatTitle).text} (${model.getSeatName().first})"

        requireView().findViewById<AppCompatTextView>(R.id.tvSeats).text =
            model.getSeatName().second

        // Same pattern as the seat title: the combo count goes in brackets after the existing
        // title, and second holds the combo text.
        requireView().findViewById<AppCompatTextView>(R.id.tvComboTitle).text =
            "${requireView().findViewById<AppCompatTextView>(R.id.tvComboTitle).text} (${model.getCombos().first})"

        requireView().findViewById<AppCompatTextView>(R.id.tvCombo).text =
            model.getCombos().second

        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
            model.getTotalPayment().toVNDCurrency()

        requireView().findViewById<AppCompatTextView>(R.id.tvDiemTichLuy).text =
            model.getQuantityPoint().toString()

        // The expiry date is parsed with a single-digit fraction of seconds and shown as
        // day/month/year; a null date leaves the text null.
        requireView().findViewById<AppCompatTextView>(R.id.tvDateExpiredPoint).text =
            model.getDateExpiredPoint()?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S", "dd/MM/yyyy")

        // Barcode and code text are set only when a number exists; otherwise the layout's defaults
        // stay.
        model.getNo()?.let {
            requireView().findViewById<AppCompatImageView>(R.id.ivCode).showBarcode(it)
            requireView().findViewById<AppCompatTextView>(R.id.tvCode).text = it
        }
    }

    /**
     * Colours the Note word inside the notice text red, without an underline.
     */
    private fun setupNotice() {
        val notice = getResString(R.string.Note)
        val totalString = getResString(R.string.TransactionDetail_NoticeText)
        val spanText = Spannable.Factory.getInstance().newSpannable(totalString)

        // Precondition: the notice text must contain the Note string, because indexOf returns -1
        // otherwise and the span would start before the text.
        val noticeStart = totalString.indexOf(notice)
        // A ClickableSpan is used so that updateDrawState can restyle the matched range; the
        // colour comes from the textRed resource.
        spanText.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = getColor(R.color.textRed)
                ds.isUnderlineText = false
            }

            // The span only highlights the note; clicking does nothing.
            override fun onClick(widget: View) {
            }
        }, noticeStart, noticeStart + notice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The safe call skips the text if the layout has no tvNote view.
        requireView().findViewById<AppCompatTextView>(R.id.tvNote)?.setText(spanText)
    }
}

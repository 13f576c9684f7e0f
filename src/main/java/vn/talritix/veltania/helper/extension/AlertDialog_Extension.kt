package vn.talritix.veltania.helper.extension

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_confirm_with_highlight.view.*
import kotlinx.android.synthetic.main.layout_dialog_success.view.*
import kotlinx.android.synthetic.main.layout_get_voucher_success.view.*
import kotlinx.android.synthetic.main.layout_register_success.view.*
import kotlinx.android.synthetic.main.layout_select_point_donate.view.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.model.Cinema
import vn.talritix.veltania.model.CityModel
import vn.talritix.veltania.model.SeatScreenModel
import vn.talritix.veltania.model.VoucherCodeModel
import vn.talritix.veltania.view.auth.PaymentPolicyFragment

/**
 * Hiển thị thông báo xác nhận
 *
 * @param title Tiêu đề thông báo
 * @param content Nội dung thông báo xác nhận
 * @param rightButtonTitle chuỗi label của nút đồng ý, default "Đồng ý"
 * @param rightButtonClickHandler hàm xử lý khi người dùng xác nhận nội dung thông báo
 */
fun Context.showConfirm(
    title: String? = null,
    content: String,
    rightButtonTitle: String = "Đồng ý",
    leftButtonTitle: String? = null,
    rightButtonClickHandler: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null,
    cancelable: Boolean = true
) {
    val context = this
    val builder = AlertDialog.Builder(context)

    builder.setCancelable(cancelable)
    // Set once the dialog is confirmed or cancelled, so the dismissal after it tells no one
    var answered = false

    builder.setPositiveButton(rightButtonTitle) { di, _ ->
        answered = true
        di.dismiss()
        rightButtonClickHandler?.invoke()
    }

    title?.let {
        builder.setTitle(it)
    }


    leftButtonTitle?.let {
        builder.setNegativeButton(it) { di, _ ->
            di.dismiss()
        }
    }

    // cancelListener runs once when the dialog closes without being confirmed: on back, an
    // outside tap or the left button.
    builder.setOnCancelListener {
        answered = true
        cancelListener?.invoke()
    }
    // A cancel is itself followed by a dismissal, which then tells no one.
    builder.setOnDismissListener {
        if (!answered) cancelListener?.invoke()
    }

    builder.setMessage(content)
    val alert = builder.create()
    alert.show()
}

/**
 * Hiện thị lựa chọn Tỉnh / Thành
 *
 * @param title Tiêu đề
 * @param listCity Danh sách lựa chọn
 * @param selectedListener hàm xử lý khi người dùng lựa chọn
 */
fun Context.showCitiSelection(
    title: String? = null,
    listCity: ArrayList<CityModel>,
    selectedListener: (CityModel) -> Unit
) {
    val context = this
    val builder = AlertDialog.Builder(context)

    builder.setCancelable(true)

    builder.setPositiveButton(R.string.close) { di, _ ->
        di.dismiss()
    }

    title?.let {
        builder.setTitle(it)
    }

    val adapter = ArrayAdapter<CityModel>(context, android.R.layout.select_dialog_item)

    adapter.addAll(listCity)

    // which indexes listCity directly. This works because the adapter was filled from the same
    // list in the same order.
    builder.setAdapter(adapter) { di, which ->
        val selected = listCity[which]
        selectedListener.invoke(selected)
        di.dismiss()
    }

    builder.create().show()
}

/**
 * Hiện thị list danh sách lựa chọn gender
 *
 * @param title Tiêu đề
 * @param selectedListener hàm xử lý khi người dùng chọn
 */
fun Context.showGenderSelection(
    title: String?,
    selectedListener: (Int, String) -> Unit
) {
    val context = this
    val builder = AlertDialog.Builder(context)

    builder.setCancelable(true)

    builder.setPositiveButton(R.string.close) { di, _ ->
        di.dismiss()
    }

    title?.let {
        builder.setTitle(it)
    }
    val adapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_item)
    context.resources.getStringArray(R.array.gender_array).forEach {
        adapter.add(it)
    }

    builder.setAdapter(adapter) { di, which ->
        val selected = if (which > 3) 0 else which + 1
        selectedListener.invoke(selected, adapter.getItem(which) ?: "")
        di.dismiss()
    }

    builder.create().show()
}

/**
 * Hiển thị danh sách ghế đã chọn
 *
 * @param listSeats Danh sách ghế đã chọn
 */
fun Context.showListSeatSelected(listSeats: List<SeatScreenModel>) {
    val context = this
    val builder = AlertDialog.Builder(context)

    builder.setCancelable(true)

    builder.setPositiveButton(R.string.close) { di, _ ->
        di.dismiss()
    }

    builder.setTitle(R.string.seat_selected)
    val grid = GridView(context)
    // Seat names are laid out four per row. item_seat_selected must contain a view with id
    // android.R.id.text1 for the adapter to bind.
    grid.numColumns = 4
    val adapter = ArrayAdapter<String>(
        context,
        R.layout.item_seat_selected,
        android.R.id.text1
    )
    adapter.addAll(listSeats.map { it.seatName })

    grid.adapter = adapter
    builder.setView(grid)

    builder.show()
}


/**
 * Hiển thị bảng giá vé
 *
 * @param cinema Rạp chiếu
 */
fun showTicketPrice(context: Context, cinema: Cinema) {
    val builder = AlertDialog.Builder(context)

    builder.setCancelable(true)

    builder.setPositiveButton(R.string.close) { di, _ ->
        di.dismiss()
    }

    builder.setTitle(R.string.ticket_price)
    val webView = WebView(context)
    webView.loadUrl("http://dev.cinema.example/gia-ve/gia-ve-d.htm")
    builder.setView(webView)

    builder.show()
}

/**
 * Hiển thị thông báo về độ tuổi khách hàng đặt vé
 *
 * @param ageNumber Độ tuổi tối thiểu
 * @param agree Hàm xử lý khi người dùng đồng ý
 */
fun BaseFragment.showNoticeAge(ageNumber: Int, agree: () -> Unit) {
    val builder = AlertDialog.Builder(context)
    // dlog is declared before the spans so the terms link can close the dialog. It is assigned
    // before show(), so it is set by the time a user can tap.
    var dlog: AlertDialog? = null

    builder.setCancelable(true)

    builder.setPositiveButton(R.string.agree) { di, _ ->
        agree()
        di.dismiss()
    }

    builder.setNegativeButton(R.string.cancel) { di, _ ->
        di.dismiss()
    }

    val text = AppCompatTextView(requireContext())

    context?.let {
        text.typeface = ResourcesCompat.getFont(it, R.font.sanspro_regular)
    }

    // This is fully qualified so it calls the top-level helper rather than the fragment's own
    // getString. For example 18 becomes "18 " followed by the age_above text.
    val ageNumberStr = "$ageNumber ${vn.talritix.veltania.helper.extension.getString(R.string.age_above)}"
    val termOfUse = getString(R.string.term_in_notice_age)

    val noticeFull = getString(R.string.notice_age_booking, ageNumberStr, termOfUse)

    val spannable: Spannable = Spannable.Factory.getInstance().newSpannable(noticeFull)

    // notice_age_booking must contain ageNumberStr verbatim. Otherwise indexOf returns -1 and
    // setSpan throws. The same holds for termOfUse below.
    val boldRange = noticeFull.indexOf(ageNumberStr)
    // A ClickableSpan is used here only to restyle the age text. Its onClick does nothing.
    spannable.setSpan(object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = getColor(R.color.textBlack)
            ds.linkColor = getColor(R.color.textBlack)
            context?.let {
                ds.typeface = ResourcesCompat.getFont(it, R.font.sanspro_bold)
            }
            ds.isUnderlineText = false
        }

        override fun onClick(ab: View) {
        }
    }, boldRange, boldRange + ageNumberStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    // set termOfUse color
    val linkColorRange = noticeFull.indexOf(termOfUse)

    spannable.setSpan(object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = getColor(R.color.colorPrimaryDark)
            ds.linkColor = getColor(R.color.colorPrimaryDark)
            ds.isUnderlineText = true
        }


        override fun onClick(ab: View) {
            openFragment(PaymentPolicyFragment())
            dlog?.dismiss()
        }
    }, linkColorRange, linkColorRange + termOfUse.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    val strBuilder = SpannableStringBuilder(spannable)
    val urls = strBuilder.getSpans(0, noticeFull.length, URLSpan::class.java)

    for (span in urls) {
        span.makeLinkClickable(strBuilder) {
            openFragment(PaymentPolicyFragment())
            dlog?.dismiss()
        }
    }

    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

    // Without LinkMovementMethod, taps on a ClickableSpan never reach onClick.
    text.movementMethod = LinkMovementMethod.getInstance()
    text.setLinkTextColor(getColor(R.color.colorPrimary))
    text.text = spannable
    val p = dp2Px(16)
    text.setPadding(p, p, p, 0)
    builder.setView(text)

    dlog = builder.create()

    dlog?.show()
}

fun URLSpan.makeLinkClickable(
    strBuilder: SpannableStringBuilder,
    click: () -> Unit
) {
    // Start, end and flags must be read before removeSpan. Once the URLSpan is gone, these lookups
    // return -1.
    val start = strBuilder.getSpanStart(this)
    val end = strBuilder.getSpanEnd(this)
    val flags = strBuilder.getSpanFlags(this)
    val clickable = object : ClickableSpan() {
        override fun onClick(view: View) {
            click()
        }
    }
    // The new span covers the same range with the same flags, so a tap runs click instead of
    // opening the URL.
    strBuilder.setSpan(clickable, start, end, flags)
    strBuilder.removeSpan(this)
}

/**
 * Hiện thị dialog khi đăng ký thẻ thành viên thành công
 *
 * @param cardNumber Số thẻ kèm theo
 * @param finish Hàm hủy dialog
 */
fun Context.showDialogRegisterSuccess(
    cardNumber: String,
    finish: () -> Unit
) {
    val context = this
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_register_success, null, false)
    // Số thẻ

    view.tvCardNumber.text = cardNumber

    // Button
    view.btnOk.setOnClickListener {
        dlog?.dismiss()
        finish()
    }

    builder.setView(view)

    // The button lambdas read dlog when clicked, not when created, so assigning it from show()
    // here is enough.
    dlog = builder.show()
}

/**
 * Hiện thị dialog thông báo thành công
 *
 * @param title tiêu đề
 * @param firstContent nội dung 1
 * @param centerContent nội dung ở giữa nếu có
 * @param secondContent nội dung 2 nếu có
 * @param finish Hàm hủy dialog
 */
fun showDialogSuccess(
    context: Context,
    title: String,
    firstContent: String,
    centerContent: String? = null,
    secondContent: String? = null,
    finish: () -> Unit
) {
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_dialog_success, null, false)

    // Tiêu đề
    view.tvTitle.text = title

    // Nội dung 1
    view.tvFirstContent.text = firstContent

    // Nội dung ở giữa
    if (centerContent != null) {
        // Only null hides this view. An empty string still shows an empty line.
        view.tvCenterContent.visible()
        view.tvCenterContent.text = centerContent
    } else {
        view.tvCenterContent.gone()
    }

    // Nội dung 2
    if (secondContent != null) {
        view.tvSecondContent.text = secondContent
        view.tvSecondContent.visible()
    } else {
        view.tvSecondContent.gone()
    }


    // Button
    view.btnOkSuccess.click {
        // finish runs before the dialog is dismissed.
        finish()
        dlog?.dismiss()
    }

    builder.setView(view)

    dlog = builder.show()
}


/**
 * Hiện thị dialog xác nhận tặng điểm
 *
 * @param point điểm tặng
 * @param name tên người nhận điểm
 * @param email email người nhận điểm
 * @param finish hàm xử lý cho khi xác dịnh tặng điểm
 */
fun showConfirmGivePoint(context: Context, point: Int, name: String, email: String, finish: (Boolean) -> Unit) {
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_confirm_with_highlight, null, false)

    val tvTitle = view.tvHighlightContent

    val contentStr = getStringFormat(R.string.confirm_give_point_content, point)

    // The highlight only lands if pointText appears exactly inside contentStr. For example point
    // 50 gives "50 " plus the lowercased point label.
    val pointText = "$point ${getString(R.string.point).toLowerCase()}"

    tvTitle.setTextWithSpecialText(contentStr, pointText) {
        it.isUnderlineText = false
        it.typeface = ResourcesCompat.getFont(context, R.font.sanspro_bold)
        it.color = getColor(R.color.textBlack)
        it.linkColor = getColor(R.color.textBlack)
    }

    view.tvHighlightEmail.text = "($email)"
    view.tvHighlightUser.text = name


    // Button
    view.btnHighlightOk.click {
        // finish(true) is the only result delivered. The cancel button just closes without calling
        // finish.
        dlog?.dismiss()
        finish(true)
    }

    view.btnHighlightCancel.click {
        dlog?.dismiss()
    }

    builder.setView(view)

    dlog = builder.show()
}


/**
 * Hiện thị dialog xác nhận tặng voucher
 *
 * @param voucherName tên voucher tặng
 * @param name tên người nhận voucher
 * @param email email người nhận voucher
 * @param finish hàm xử lý cho khi xác dịnh tặng voucher
 */
fun showConfirmDonateVoucher(
    context: Context,
    voucherName: String,
    name: String,
    email: String,
    finish: (Boolean) -> Unit
) {
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_confirm_with_highlight, null, false)

    val tvTitle = view.tvHighlightContent

    // voucherName is highlighted only where it appears inside the formatted confirmation text.
    tvTitle.setTextWithSpecialText(
        getStringFormat(R.string.confirm_donate_voucher_content, voucherName),
        voucherName
    ) {
        it.isUnderlineText = false
        it.typeface = ResourcesCompat.getFont(context, R.font.sanspro_bold)
        it.color = getColor(R.color.textBlack)
        it.linkColor = getColor(R.color.textBlack)
    }

    view.tvHighlightEmail.text = "($email)"
    view.tvHighlightUser.text = name


    // Button
    view.btnHighlightOk.click {
        dlog?.dismiss()
        finish(true)
    }

    view.btnHighlightCancel.click {
        dlog?.dismiss()
    }

    builder.setView(view)

    dlog = builder.show()
}


/**
 * Hiện thị dialog lựa chọn điểm tặng
 *
 * @param name người nhận tặng điểm
 * @param email email người nhận điểm
 * @param finish Hàm xử lý điểm tặng
 */
fun showDialogSelectPoint(
    context: Context,
    name: String,
    email: String,
    finish: (Int) -> Unit
) {
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null
    var disposable: Disposable? = null

    val listPointItem = listOf("5", "10", "20", "30", "100")

    // Chọn điểm
    var point = 20
    var isUseSelect = true

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_select_point_donate, null, false)

    view.tvDonateEmail.text = "($email)"
    view.tvDonateUser.text = name


    val listViewPoints = listOf(
        view.tv5Points, view.tv10Points,
        view.tv20Points, view.tv30Points,
        view.tv100Points
    )

    listViewPoints.forEach {
        // Tapping a chip first resets all chips to the unselected style, then marks the tapped one
        // and takes its point value.
        it.click { tv ->
            listViewPoints.forEach { tv ->
                tv.setBackgroundResource(R.drawable.border_gray_radius)
                tv.setTextColor(getColor(R.color.black))
            }

            tv?.let {
                val textView = it as TextView
                textView.setBackgroundResource(R.drawable.shape_primary_radius)
                textView.setTextColor(getColor(R.color.white))
                // Each chip's tag must be a numeric string, or toInt throws here.
                point = (textView.tag as String).toInt()
            }
        }
    }

    // Lắng nghe thay đổi trên ô input
    disposable = view.edtInputPoint.textChanges()
        .applyOn()
        .subscribe {
            if (TextUtils.isEmpty(it)) {
                if (!isUseSelect) {
                    point = 0
                }
                isUseSelect = true
            } else {
                // The chips are reset only once, on the first non-empty input, and not on every
                // keystroke.
                if (isUseSelect) {
                    isUseSelect = false
                    listViewPoints.forEach { tv ->
                        tv.setBackgroundResource(R.drawable.border_gray_radius)
                        tv.setTextColor(getColor(R.color.black))
                    }
                }
                // Text that doesn't parse becomes 0, so the OK button refuses it. For example
                // "abc", or "99999999999", which overflows Int.
                point = try {
                    it.toInt()
                } catch (ex: Exception) {
                    0
                }
            }
        }


    // Button
    view.btnDonateOk.click {
        // A non-positive point only shows a message, and this dialog stays open for another try.
        if (point <= 0) {
            context.showConfirm(null, "Điểm tặng phải lớn hơn 0")
        } else {
            // The chosen point is delivered before the dialog closes, and the subscription is then
            // disposed by the dismiss listener.
            finish(point)
            dlog?.dismiss()
        }
    }

    view.btnDonateCancel.click {
        // Disposing here is also covered by the dismiss listener. Disposing twice has no further
        // effect.
        disposable?.dispose()
        dlog?.dismiss()
    }


    builder.setView(view)

    dlog = builder.show()

    // This is set after show() so every close path disposes the input subscription, including back
    // press, outside touch and the OK button.
    dlog?.setOnDismissListener {
        disposable?.dispose()
    }
}


fun showConfirmWithHighlight(
    context: Context,
    content: String,
    highlight: String,
    cancelable: Boolean = true,
    rightButtonTitle: String = "Đồng ý",
    leftButtonTitle: String? = null,
    rightButtonClickHandler: ((dialogInterface: DialogInterface) -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    val builder = AlertDialog.Builder(context)
    builder.setCancelable(cancelable)
    builder.setPositiveButton(rightButtonTitle) { di, _ ->
        if (cancelable == true) {
            di.dismiss()
        }
        rightButtonClickHandler?.invoke(di)
    }

    leftButtonTitle?.let {
        builder.setNegativeButton(it) { di, _ ->
            di.dismiss()
        }
    }

    builder.setOnCancelListener {
        cancelListener?.invoke()
    }

    builder.setOnDismissListener {
        cancelListener?.invoke()
    }

    if (!isEmpty(content) && !isEmpty(highlight)) {
        // Only the first occurrence of highlight is styled. If it is absent, the plain message is
        // shown.
        val indexStart = content.indexOf(highlight)


        if (indexStart < 0) {
            builder.setMessage(content)
        } else {
            val spannableString = SpannableString(content)

            // Đây là style cho text bold
            val colorSpan =
                object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)

                        ds.isUnderlineText = false

                        ds.typeface =
                            ResourcesCompat.getFont(context, R.font.sanspro_bold)
                        ds.color = getColor(R.color.textBlack)
                        ds.linkColor = getColor(R.color.textBlack)
                    }

                    // This span exists only for the bold styling. Tapping it does nothing.
                    override fun onClick(widget: View) {}
                }

            spannableString.setSpan(
                colorSpan,
                indexStart,
                indexStart + highlight.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            builder.setMessage(spannableString)
        }
    } else {
        builder.setMessage(content)
    }

    val alert = builder.create()
    alert.show()
}

fun Context.showGetVoucherSuccess(voucherCode: VoucherCodeModel, finish: () -> Unit) {
    val context = this
    val builder = AlertDialog.Builder(context)
    var dlog: AlertDialog? = null

    builder.setCancelable(true)
    builder.setTitle("")

    val view = LayoutInflater.from(context)
        .inflate(R.layout.layout_get_voucher_success, null, false)

    // Tên Voucher
    view.tvVoucherName.setTextWithSpecialText(
        voucherCode.firstMessage ?: "",
        voucherCode.firstMessageHighLight ?: ""
    ) {
        it.isUnderlineText = false
        it.typeface = ResourcesCompat.getFont(context, R.font.sanspro_bold)
        it.color = getColor(R.color.textBlack)
        it.linkColor = getColor(R.color.textBlack)
    }

    // Nội dung hiển thị mã Voucher code
    view.tvVoucherCodeGot.setTextWithSpecialText(
        voucherCode.secondMessage ?: "",
        voucherCode.secondMessageHighLight ?: ""
    ) {
        it.isUnderlineText = false
        it.typeface = ResourcesCompat.getFont(context, R.font.sanspro_bold)
        it.color = getColor(R.color.textBlack)
        it.linkColor = getColor(R.color.textBlack)
    }

    // Button
    view.btnVoucherOK.click {
        dlog?.dismiss()
        finish()
    }


    builder.setView(view)

    dlog = builder.show()
}

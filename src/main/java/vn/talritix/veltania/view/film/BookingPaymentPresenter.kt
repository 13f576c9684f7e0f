/*
 * Posts a booking request and hands the returned HTML to the view, then reads the rendered payment
 * page back from the web view to collect figures for payment tracking events. trackingConfirm
 * fills the shared fields with film, showtime, seat, money and combo data and sends a confirm
 * event. trackingPaySuccess and trackingPayFail resend the same fields, so they carry page values
 * only after a trackingConfirm callback has run. attachView must come first for any call to reach
 * the view, and detachView cancels the request and drops the view.
 */
package vn.talritix.veltania.view.film

import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.model.RequestModel.CreateBookingModel

class BookingPaymentPresenter : BookingPaymentContractor.Presenter {
    private var disposable: Disposable? = null
    /**
     * Held weakly and always read through view?.get(), so once the view is collected or detached,
     * each view call becomes a no-op.
     */
    private var view: WeakReference<BookingPaymentContractor.View>? = null
    /**
     * Cleared by trackingConfirm and set only through setOrderId; success and fail events send
     * whatever value was set last.
     */
    private var orderId: String? = null
    private var cinemaId: String? = null
    private var cinemaName: String? = null
    private var movieId: String? = null
    private var movieName: String? = null
    private var date: Date? = null
    private var time: Date? = null
    private var screen: String? = null
    private var normalSeats: Int? = null
    private var vipSeats: Int? = null
    private var doubleSeats: Int? = null
    private var totalSeats: Int? = null
    private var totalAmount: Int? = null
    private var discountAmount: Int? = null
    private var paymentAmount: Int? = null
    private var redeemVouchers: Int? = null
    private var redeemPoints: Int? = null
    private var totalCombos: Int? = null
    private var totalComboAmount: Int? = null
    private var paymentMethod: String? = null

    override fun getBookingPayment(booking: CreateBookingModel) {
        view?.get()?.showLoading()
        // The whole booking model is serialized by Gson into the JSON request body.
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(booking))
        val bookingAPI = APIClient.shared.bookingAPI
        // Only the most recent subscription is kept here, and that is the one detachView disposes.
        disposable = bookingAPI.createBooking(body)
            .applyOn()
            .subscribe({
                // The response body is read as a string and passed on as HTML; loading is hidden
                // only after the view has it.
                view?.get()?.showHtmlBooking(it.string())
                view?.get()?.hideLoading()
            },  {
                view?.get()?.hideLoading()
                // An error with no message hides loading but shows nothing.
                it.message?.let { message -> view?.get()?.showError(message) }
            })

    }

    override fun trackingConfirm(method: String) {
        paymentMethod = method
        // Cleared so that the confirm event never carries an order id left over from an earlier
        // payment.
        orderId = null
        // The callback runs later with a JSON-encoded string, so markup arrives escaped; if it is
        // null or empty, nothing is tracked and all fields keep their previous values.
        view?.get()?.getWebView()?.evaluateJavascript("document.documentElement.innerHTML.toString()") {
            if (it.isNullOrEmpty().not()) {
                // Restores escaped '<' so the tag-scanning helpers can find element boundaries;
                // escaped quotes stay and are handled in getComboByHtml.
                val content = it.replace("\\u003C", "<")
                cinemaId = view?.get()?.getFilmModel()?.cinemaId
                cinemaName = view?.get()?.getFilmModel()?.cinemaName
                movieId = view?.get()?.getFilmModel()?.filmId
                movieName = view?.get()?.getFilmModel()?.name
                // date and time are parsed from the same showtime string with the same pattern, so
                // both hold the same Date.
                date = view?.get()?.getShowTimeModel()?.gioChieu?.toDate("yyyy-MM-dd'T'HH:mm:ss")
                time = view?.get()?.getShowTimeModel()?.gioChieu?.toDate("yyyy-MM-dd'T'HH:mm:ss")
                screen = view?.get()?.getShowTimeModel()?.phongChieu
                // Seats are counted by exact seatType match; seats of any other type are left out
                // of every bucket and of the total.
                normalSeats = view?.get()?.getCreateBookingModel()?.seats?.count { it.seatType == "NORMAL" }
                vipSeats = view?.get()?.getCreateBookingModel()?.seats?.count { it.seatType == "VIP" }
                doubleSeats = view?.get()?.getCreateBookingModel()?.seats?.count { it.seatType == "DOUBLE" }
                // Null counts add as 0, so totalSeats is 0 rather than null when there is no
                // booking model.
                totalSeats = (normalSeats ?: 0) + (vipSeats ?: 0) + (doubleSeats ?: 0)
                // Thousand separators and the currency sign are stripped, e.g. "125,000đ" becomes
                // 125000; any other leftover character, such as whitespace, makes toIntOrNull
                // return null.
                totalAmount = getElementByClassName(content, "total-money-name")?.replace(",", "")?.replace("đ", "")?.toIntOrNull()
                discountAmount = getElementByClassName(content, "coupon-discount")?.replace(",", "")?.replace("đ", "")?.toIntOrNull()
                paymentAmount = getElementByClassName(content, "money-need-pay")?.replace(",", "")?.replace("đ", "")?.toIntOrNull()
                redeemVouchers = getElementByClassName(content, "beta-voucher-value")?.replace(",", "")?.replace("đ", "")?.toIntOrNull()
                redeemPoints = getElementByClassName(content, "beta-point-value")?.replace(",", "")?.replace("đ", "")?.toIntOrNull()

                val comboInfo = getComboByHtml(content)
                // The helper always returns two entries: combo quantity first, combo amount
                // second.
                totalCombos = comboInfo.first()
                totalComboAmount = comboInfo.last()

                Tracking.share().confirmPayment(
                    view?.get()?.viewContext,
                    cinemaId,
                    cinemaName,
                    movieId,
                    movieName,
                    date,
                    time,
                    screen,
                    normalSeats,
                    vipSeats,
                    doubleSeats,
                    totalSeats,
                    totalAmount,
                    discountAmount,
                    paymentAmount,
                    totalCombos,
                    totalComboAmount,
                    redeemVouchers,
                    redeemPoints,
                    paymentMethod,
                    orderId,
                    "Mobile App"
                )
            }
        }
    }

    /**
     * Sends the fields exactly as the last trackingConfirm callback left them, plus the current
     * orderId.
     */
    override fun trackingPaySuccess() {
        Tracking.share().paySuccess(
            view?.get()?.viewContext,
            cinemaId,
            cinemaName,
            movieId,
            movieName,
            date,
            time,
            screen,
            normalSeats,
            vipSeats,
            doubleSeats,
            totalSeats,
            totalAmount,
            discountAmount,
            paymentAmount,
            totalCombos,
            totalComboAmount,
            redeemVouchers,
            redeemPoints,
            paymentMethod,
            orderId,
            "Mobile App"
        )
    }

    /**
     * Same payload as the success event, with the error code and message appended.
     */
    override fun trackingPayFail(errorCode: String?, errorMsg: String?) {
        Tracking.share().payFail(
            view?.get()?.viewContext,
            cinemaId,
            cinemaName,
            movieId,
            movieName,
            date,
            time,
            screen,
            normalSeats,
            vipSeats,
            doubleSeats,
            totalSeats,
            totalAmount,
            discountAmount,
            paymentAmount,
            totalCombos,
            totalComboAmount,
            redeemVouchers,
            redeemPoints,
            paymentMethod,
            orderId,
            "Mobile App",
            errorCode,
            errorMsg
        )
    }

    // Returns the text content of the first element after the given class name in the page HTML
    private fun getElementByClassName(content: String, key: String): String? {
        // The key is matched anywhere in the text, not only inside a class attribute, and only its
        // first occurrence is used.
        var index = content.indexOf(key)
        if (index != -1) {
            val afterKey = content.substring(index + key.length)
            index = afterKey.indexOf(">")
            if (index != -1) {
                // For `class="total-money-name">90,000đ</span>`, the text after '>' is
                // `90,000đ</span>` and the result is `90,000đ`.
                val elementText = afterKey.substring(index + 1)
                index = elementText.indexOf("<")
                return if (index != -1) {
                    val result = elementText.substring(0, index)
                    // Writes the extracted text to standard output.
                    System.out.print(result)
                    result
                } else null
            } else return null
        } else return null
    }

    // Returns [total combo quantity, total combo amount] parsed from the page's combo list script
    private fun getComboByHtml(content: String): Array<Int?> {
        var listCombos: JSONArray? = null
        val index = content.indexOf("var listCombo = JSON.parse(")
        if (index != -1) {
            // 27 is the length of the marker "var listCombo = JSON.parse(", so the substring
            // starts at the argument.
            val afterParse = content.substring(index + 27)
            val jsonEnd = afterParse.indexOf(");")
            if (jsonEnd != -1) {
                var json = afterParse.substring(0, jsonEnd)
                // Removes the quotes around the JavaScript string and unescapes inner quotes, e.g.
                // `'[{\"Combo\":{}}]'` becomes `[{"Combo":{}}]`.
                json = json.replace("'", "")
                json = json.replace("\\\"", "\"")
                try {
                    listCombos = JSONArray(json)
                } catch (e: JSONException) {
                    System.out.print(e)
                }
            }
        }
        var quantity: Int? = null
        var totalAmount: Int? = null
        if (listCombos != null) {
            val array: JSONArray = listCombos
            val combos = Array(array.length()) { array.getJSONObject(it) }
            for (combo in combos) {
                try {
                    val name = combo.getJSONObject("Combo").getString("Name")
                    val price = combo.getJSONObject("Combo").getInt("PriceAfterVAT")
                    // The first occurrence of the combo name in the page is taken, then the first
                    // "combo-quantity" (14 characters) after it, and the text between the next '>'
                    // and '<' is read as the count.
                    val nameIndex = content.indexOf(name)
                    if (nameIndex != -1) {
                        val afterName = content.substring(nameIndex + name.length)
                        val quantityIndex = afterName.indexOf("combo-quantity")
                        if (quantityIndex != -1) {
                            val afterQuantity = afterName.substring(quantityIndex + 14)
                            val tagEnd = afterQuantity.indexOf(">")
                            if (tagEnd != -1) {
                                val quantityText = afterQuantity.substring(tagEnd + 1)
                                val textEnd = quantityText.indexOf("<")
                                if (textEnd != -1) {
                                    val count = quantityText.substring(0, textEnd).toIntOrNull()
                                    count?.let {
                                        // Totals stay null until at least one count parses, so a
                                        // page with no readable combos gives nulls, not zeros;
                                        // e.g. count 2 at price 45000 adds 2 and 90000.
                                        quantity = (quantity ?: 0) + count
                                        totalAmount = (totalAmount ?: 0) + count * price
                                    }
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    System.out.print(e)
                }
            }
        }
        return arrayOf(quantity, totalAmount)
    }

    override fun setOrderId(id: String?) {
        orderId = id
    }

    override fun attachView(view: BookingPaymentContractor.View) {
        this.view = WeakReference(view)
    }

    override fun detachView() {
        // Disposing stops a pending booking request from calling back into the view after it is
        // detached.
        disposable?.dispose()
        view?.clear()
        view = null
    }
}

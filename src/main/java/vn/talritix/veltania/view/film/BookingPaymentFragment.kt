/*
 * Hosts a booking checkout page in a WebView. The presenter fetches the page for the booking model
 * and returns it through showHtmlBooking, and onPageFinished then calls page functions to pass in
 * the film, show time, price and customer data. The page calls back through the "androidkit"
 * JavaScript interface. Wallet links leave through openLink, and their results come back either as
 * broadcasts to receiver or, for the airpay flow, as a status check in onResume that uses the
 * saved order id. Back presses ask the page for screenType, so sub-screens return to the page's
 * main view before the fragment itself pops.
 */
package vn.talritix.veltania.view.film

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.fragment_booking_payment.*

import java.lang.ref.WeakReference

import org.json.JSONException

import vn.talritix.veltania.R
import vn.talritix.veltania.app.App
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.RequestModel.CreateBookingModel
import vn.talritix.veltania.model.ShowTimeModel
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.PaymentPolicyFragment
import vn.talritix.veltania.view.user.BookHistoryDetailFragment
import vn.talritix.veltania.view.user.BookHistoryFragment

class BookingPaymentFragment : BaseFragment(), BookingPaymentContractor.View {

    private val presenter = BookingPaymentPresenter()
    private var createBookingModel: CreateBookingModel? = null
    private var showTimeModel: ShowTimeModel? = null
    private var totalPrice: Int = 0
    private var filmModel: FilmModel? = null
    private var filmCombo: String = ""
    /**
     * Order id parsed from the outgoing airpay link. onResume re-checks it on every return to the
     * fragment until showTransactionDetail clears it after a transaction id is found.
     */
    private var airPayOrderId: String? = null
    /**
     * Held weakly, so the callback may already be gone when a payment finishes; in that case get()
     * is null and the invoke is skipped.
     */
    private var resetDataListener: WeakReference<(() -> Unit)?> = WeakReference(null)

    companion object {
        // The values are set directly on the new instance rather than through an arguments Bundle,
        // so they live only in this object.
        fun getInstance(createBookingModel: CreateBookingModel, showTimeModel: ShowTimeModel, filmModel: FilmModel?, totalPrice: Int, filmCombo: String, resetDataListener: (() -> Unit)? = null): BookingPaymentFragment {
            val result = BookingPaymentFragment()
            result.createBookingModel = createBookingModel
            result.showTimeModel = showTimeModel
            result.totalPrice = totalPrice
            result.filmModel = filmModel
            result.filmCombo = filmCombo
            result.resetDataListener = WeakReference(resetDataListener)

            return result
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_booking_payment
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // JavaScript and DOM storage are on because the booking page runs its own logic and calls
        // back into the androidkit interface.
        webView?.settings?.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView?.settings?.domStorageEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        webView?.webChromeClient = BetaChromeClient()
        webView?.webViewClient = BetaWebViewClient()
        // Exposes this fragment to the page under the name androidkit; only the
        // @JavascriptInterface methods (postPaymentSuccess, postMessage) can be called from
        // JavaScript.
        webView.addJavascriptInterface(this, "androidkit")
        // Without a booking model nothing is loaded and no receiver is registered, and the check
        // in onDestroyView depends on this early return.
        val createBookingModel = createBookingModel ?: return

        presenter.getBookingPayment(createBookingModel)

        val momoFilter = IntentFilter()
        momoFilter.addAction("com.solrelix.veltania.momo")
        // Both actions are registered on the same receiver, which tells them apart by intent
        // action.
        registerAppReceiver(momoFilter)

        val zaloPayFilter = IntentFilter()
        zaloPayFilter.addAction("com.solrelix.veltania.zalopay")
        registerAppReceiver(zaloPayFilter)
    }

    // Registers the payment result receiver so that only broadcasts from this app reach it
    private fun registerAppReceiver(filter: IntentFilter) {
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. Older versions use the overload with
        // no permission and a null handler, so onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= 33) {
            activity?.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(receiver, filter, null, null)
        }
    }

    override fun showHtmlBooking(content: String) {
        // WebView calls are moved to the UI thread because WebView must be used from the thread
        // that created it.
        activity?.runOnUiThread {
            webView?.clearCache(true)
            // The base URL matters here: onPageFinished only injects booking data when the
            // finished URL starts with this same prefix.
            webView?.loadDataWithBaseURL("https://api.betacorp.vn/Booking", content, "text/html", "utf-8", null)
        }
    }

    override fun getWebView(): WebView {
        return webView
    }

    override val viewContext: Context?
        get() = context

    override fun getCreateBookingModel(): CreateBookingModel? {
        return createBookingModel
    }

    override fun getShowTimeModel(): ShowTimeModel? {
        return showTimeModel
    }

    override fun getFilmModel(): FilmModel? {
        return filmModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registrations made in onViewCreated, which need a booking model.
        if (createBookingModel != null) activity?.unregisterReceiver(receiver)
        // The WebView is destroyed after the receivers are released, so later broadcasts can no
        // longer reach loadJs through this receiver.
        webView?.destroy()
    }

    override fun back() {
        // Calls getCurrentType with no handler, so the screen the page reports decides whether
        // back stays inside the page or pops the fragment.
        getCurrentType()
    }

    override fun onResume() {
        // Re-checking on every resume covers the user returning from the external airpay app.
        // While airPayOrderId is null, nothing is sent to the page.
        checkAirPayOrderStatus(airPayOrderId)
        super.onResume()
    }

    private fun checkAirPayOrderStatus(orderId: String?) {
        if (orderId != null) {
            loadJs("checkShopeePayTransactionStatus('${jsEscape(orderId)}');")
        }
    }

    private fun getAirPayOrderId(url: String?) {
        if (url == null) return
        // For a link whose query holds order_id=123, orderId is "123". If the parameter is absent,
        // null is stored and onResume stops checking.
        val uri = Uri.parse(url)
        val orderId = uri.getQueryParameter("order_id")
        airPayOrderId = orderId
        presenter.setOrderId(orderId)
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun jsEscape(value: String?): String {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example it's becomes it\'s. A null value turns into the text
        // null, because toString on a null receiver returns "null".
        return value.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
    }

    /**
     * Receives payment results for the two wallet actions and hands them to the page's
     * status-check functions.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.solrelix.veltania.momo") {
                // A missing or empty orderId skips this branch. The zalopay check below then fails
                // on the action, so the broadcast is ignored.
                val orderId = intent.getStringExtra("orderId") ?: ""
                if (orderId.isNotEmpty()) {
                    val orderId = intent.getStringExtra("orderId")
                    val resultCode = intent.getStringExtra("resultCode")
                    val requestId = intent.getStringExtra("requestId")
                    val transId = intent.getStringExtra("transId")
                    val message = intent.getStringExtra("message")
                    val responseTime = intent.getStringExtra("responseTime")
                    val payType = intent.getStringExtra("payType")
                    val extraData = intent.getStringExtra("extraData")
                    val partnerCode = intent.getStringExtra("partnerCode")

                    // The presenter gets the wallet's order id before the page is asked to verify
                    // the transaction.
                    presenter.setOrderId(orderId)
                    // Every extra goes through jsEscape because it is placed inside a
                    // single-quoted JavaScript literal; the arguments are passed by position in
                    // the order shown.
                    loadJs("checkMomoTransactionStatus('${jsEscape(orderId)}', '${jsEscape(resultCode)}', '${jsEscape(requestId)}', '${jsEscape(transId)}', '${jsEscape(message)}', '${jsEscape(responseTime)}', '${jsEscape(payType)}', '${jsEscape(extraData)}', '${jsEscape(partnerCode)}');")
                    return
                }
            }

            if (intent?.action == "com.solrelix.veltania.zalopay") {
                // apptransid serves as both the presence check and the order id given to the
                // presenter.
                val orderId = intent.getStringExtra("apptransid") ?: ""
                if (orderId.isNotEmpty()) {
                    val appId = intent.getStringExtra("appid")
                    val appTransId = intent.getStringExtra("apptransid")
                    val pmcId = intent.getStringExtra("pmcid")
                    val bankCode = intent.getStringExtra("bankcode")
                    val amount = intent.getStringExtra("amount")
                    val discountAmount = intent.getStringExtra("discountamount")
                    val rStatus = intent.getStringExtra("status")
                    val checkSum = intent.getStringExtra("checksum")

                    presenter.setOrderId(appTransId)
                    loadJs("checkZaloPayTransactionStatus('${jsEscape(appId)}', '${jsEscape(appTransId)}', '${jsEscape(pmcId)}', '${jsEscape(bankCode)}', '${jsEscape(amount)}', '${jsEscape(discountAmount)}', '${jsEscape(rStatus)}', '${jsEscape(checkSum)}');")
                }
            }
        }
    }

    private fun loadJs(js: String) {
        // The script runs asynchronously and its result is discarded.
        webView.evaluateJavascript(js, null)
    }

    // Asks the page which screen it shows; without a handler, navigates back from that screen
    private fun getCurrentType(handler: ((String) -> Unit)? = null) {
        // evaluateJavascript returns the value JSON-encoded, so a string arrives with quotes, for
        // example "coupon" with its quotes; the quotes are stripped before matching.
        webView.evaluateJavascript("screenType") {
            if (handler != null) {
                handler(it)
            } else {
                val type = it?.replace("\"", "")
                when (type) {
                    "payment" -> {
                        // The payment screen is the page's root, so back leaves the fragment.
                        super.back()
                        return@evaluateJavascript
                    }
                    "coupon" -> {
                        // coupon, voucher and beta-point are sub-screens inside the page, so back
                        // returns to the page's main view instead of popping the fragment.
                        loadJs("backToMain();")
                        return@evaluateJavascript
                    }
                    "voucher" -> {
                        loadJs("backToMain();")
                        return@evaluateJavascript
                    }
                    "beta-point" -> {
                        loadJs("backToMain();")
                        return@evaluateJavascript
                    }
                }

                // For any other screen, web history is walked back first and the countdown is
                // restarted; only when there is no history does the fragment itself go back.
                if (webView?.canGoBack() == true) {
                    (activity as? HomeActivity)?.startCountdown()
                    webView?.goBack()
                } else {
                    super.back()
                }
            }
        }
    }

    fun showTransactionDetail() {
        // Asks the page for the transaction id; the result comes back quoted and is unquoted
        // before use.
        webView.evaluateJavascript("getTransactionId();") {
            val transactionId = it?.replace("\"", "")

            if (transactionId != null && transactionId.isNotEmpty()) {
                // Clearing the airpay id stops onResume from re-checking a transaction that is
                // already settled.
                airPayOrderId = null
                openFragment(BookHistoryDetailFragment.getInstance(transactionId))
            } else {
                // With no transaction id, the fragment pops and the activity returns to home.
                super.back()
                (activity as? HomeActivity)?.backToHome()
            }
        }
    }

    @JavascriptInterface
    fun postPaymentSuccess(value: String?) {
        if (value == null) return
        showPaymentSuccess(value)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value: String?) {
        // Messages are matched after quote removal, and each label must equal the page's text
        // exactly, including the spelling payment_susccess. Unknown messages are ignored.
        when (value?.replace("\"", "")) {
            "payment_susccess" -> {
                presenter.trackingPaySuccess()
                showPaymentSuccess()
            }
            "awaiting_payment" -> {
                showPaymentAwaiting()
            }
            "timeout" -> {
                (activity as? HomeActivity)?.checkCountDown()
            }
            "policy" -> {
                openFragment(PaymentPolicyFragment())
            }
            "payment_failed" -> {
                (activity as? HomeActivity)?.stopCountdown()
                // Both failure cases show the same notice and leave the same way, and differ only
                // in the label sent to tracking.
                presenter.trackingPayFail("payment_failed", getString(R.string.payment_failed))
                showNotice(getString(R.string.payment_failed)) {
                    super@BookingPaymentFragment.back()
                    (activity as? HomeActivity)?.backToHome()
                }
            }
            "booking_seat_failed" -> {
                (activity as? HomeActivity)?.stopCountdown()
                presenter.trackingPayFail("booking_seat_failed", getString(R.string.payment_failed))
                showNotice(getString(R.string.payment_failed)) {
                    super@BookingPaymentFragment.back()
                    (activity as? HomeActivity)?.backToHome()
                }
            }
        }
    }

    private fun showPaymentSuccess(transactionId: String? = null) {
        // Booking state is reset and the countdown stopped before the notice is shown, so both
        // happen even if the user never confirms.
        resetDataListener.get()?.invoke()
        (activity as? HomeActivity)?.stopCountdown()
        showNoticeWithCancelable(getString(R.string.payment_success), {
            // Refreshes the account info after a successful payment, when a user is signed in.
            Global.share().user?.accountId?.let { App.shared().updateUserInfo(it) }
            // Uses the id the page supplied; otherwise showTransactionDetail asks the page for it.
            if (transactionId != null) {
                openFragment(BookHistoryDetailFragment.getInstance(transactionId))
            } else {
                showTransactionDetail()
            }
        }, false)
    }

    private fun showPaymentAwaiting() {
        resetDataListener.get()?.invoke()
        (activity as? HomeActivity)?.stopCountdown()
        showNotice(getString(R.string.payment_awaiting)) {
            super@BookingPaymentFragment.back()
            (activity as? HomeActivity)?.backToHome(BookHistoryFragment.getInstance(true))
        }
    }

    inner class BetaWebViewClient : WebViewClient() {

        /**
         * Wallet hosts are matched by substring, so any host containing the name matches.
         * Returning true keeps the WebView from loading the link and opens it outside through
         * openLink.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.url?.host?.contains("airpay.vn") == true) {
                // Only the airpay link carries an order id that is saved for the onResume check;
                // momo and zalopay results arrive later as broadcasts.
                getAirPayOrderId(request.url.toString())
                presenter.trackingConfirm("airpay")
                openLink("${request.url}")
                return true
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.url?.host?.contains("momo.vn") == true) {
                presenter.trackingConfirm("momo")
                openLink("${request.url}")
                return true
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.url?.host?.contains("gateway.zalopay.vn") == true) {
                presenter.trackingConfirm("zalopay")
                openLink("${request.url}")
                return true
            }

            // The two card-gateway paths are only tracked, noidia and quocte; they still load
            // inside the WebView through the default handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.url?.toString()?.contains("mtf.onepay.vn/paygate/vpcpay.op") == true) {
                presenter.trackingConfirm("noidia")
                return super.shouldOverrideUrlLoading(view, request)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.url?.toString()?.contains("mtf.onepay.vn/promotion/vpcpost.op") == true) {
                presenter.trackingConfirm("quocte")
                return super.shouldOverrideUrlLoading(view, request)
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url?.contains("airpay.vn") == true) {
                getAirPayOrderId(url)
                presenter.trackingConfirm("airpay")
                openLink("$url")
                return true
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url?.contains("momo.vn") == true) {
                presenter.trackingConfirm("momo")
                openLink("$url")
                return true
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url?.contains("gateway.zalopay.vn") == true) {
                presenter.trackingConfirm("zalopay")
                openLink("$url")
                return true
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url?.contains("mtf.onepay.vn/paygate/vpcpay.op") == true) {
                presenter.trackingConfirm("noidia")
                return super.shouldOverrideUrlLoading(view, url)
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url?.contains("mtf.onepay.vn/promotion/vpcpost.op") == true) {
                presenter.trackingConfirm("quocte")
                return super.shouldOverrideUrlLoading(view, url)
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Data is injected only after the booking page itself has finished loading, not after
            // wallet or gateway pages.
            if (url?.startsWith("https://api.betacorp.vn/Booking") == true) {
                // Builds a bookingIf object and passes it to getBookingInfo. Dates are reformatted
                // from the server pattern to dd/MM/yyyy and HH:mm. FilmInfo reads like 2D | Action
                // |120 followed by the minute text. The poster falls back from the film to the
                // show time and then to an empty string. TotalMoney is put in unquoted as a
                // number.
                val js = "var bookingIf = {}; bookingIf.FilmName = \"${showTimeModel?.filmName ?: ""}\";\n" +
                        "    bookingIf.FilmInfo = \"${showTimeModel?.filmFormatName ?: ""} | ${filmModel?.filmGenreName} |${filmModel?.duration ?: 0} ${R.string.minute.getString()}\";\n" +
                        "    bookingIf.CinemaName = \"${showTimeModel?.tenRap ?: ""}\";\n" +
                        "    bookingIf.DateShow = \"${showTimeModel?.ngayChieu?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy") ?: ""}\";\n" +
                        "    bookingIf.ShowTime = \"${showTimeModel?.gioChieu?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "HH:mm") ?: ""}\";\n" +
                        "    bookingIf.Combo = \"${filmCombo}\";\n" +
                        "    bookingIf.TotalMoney = ${totalPrice};\n" +
                        "    bookingIf.Screen = \"${showTimeModel?.screen?.code ?: ""}\";\n" +
                        "    bookingIf.FilmPoster = \"${filmModel?.mainPosterUrl?.toImageUrl() ?: (showTimeModel?.mainPosterUrl?.toImageUrl() ?: "")}\";getBookingInfo(bookingIf);"

                loadJs(js)

                // Customer id and card number go into single-quoted literals and are empty when no
                // user is signed in.
                val customerJs = "var cusI = {};cusI.customerId = '${Global.share().user?.accountId ?: ""}';\n" +
                        "    cusI.customerCard = '${Global.share().user?.cardNumber ?: ""}';getCustomerInfo(cusI);"

                loadJs(customerJs)
            }
        }
    }

    inner class BetaChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            // The page title becomes the fragment's header text.
            tvTitle.text = title
            // 200 ms after the title changes, the page is asked for its screen type. The handler
            // returns early for the three sub-screen types and takes no action for the others.
            tvTitle?.postDelayed({
                getCurrentType {
                    when (it.replace("\"", "")) {
                        "coupon" -> {
                            return@getCurrentType
                        }
                        "voucher" -> {
                            return@getCurrentType
                        }
                        "beta-point" -> {
                            return@getCurrentType
                        }
                    }
                }
            }, 200)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            val message = consoleMessage.message()
            // Page console output is sent to the debug log.
            logD(message)

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Each dialog is cancelled at once so the page does not wait, and its message is shown
            // as a native notice. Cancelling makes confirm return false and prompt return null in
            // the page.
            result?.cancel()
            if (message != null) showNotice(message)
            return true
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            result?.cancel()
            if (message != null) showNotice(message)
            return true
        }

        override fun onJsPrompt(view: WebView?, url: String?, message: String?, default: String?, result: JsPromptResult?): Boolean {
            result?.cancel()
            if (message != null) showNotice(message)
            return true
        }
    }
}

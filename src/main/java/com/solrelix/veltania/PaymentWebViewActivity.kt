/*
 * Runs a checkout screen in a WebView. onCreate decodes booking data from the launching intent,
 * posts it as JSON to the booking endpoint, and loads the returned HTML with that endpoint as its
 * base URL. When the page reports a title, the chrome client reads the page's screenType and, on
 * the payment screen, pushes booking and customer details into page scripts through loadJs. The
 * page answers through the 'androidkit' bridge, and those calls set the activity result and
 * usually finish the screen, but only while the WebView is on the booking endpoint's scheme and
 * authority. Links to the three matched payment hosts are handed to an external app instead.
 */
package com.solrelix.veltania

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class PaymentWebViewActivity : Activity() {

    private lateinit var webView: WebView
    /**
     * Stays null when the extra is missing or Gson throws. createBookingModel then sends an empty
     * ShowId, no seats and TotalMoney 0, and executeGetBookingInfo does nothing.
     */
    private var bookingData: BookingData? = null

    companion object {
        const val TAG = "PaymentWebViewActivity"
        const val EXTRA_BOOKING_DATA = "booking_data"
        /**
         * Evaluated once, when the companion loads. A base taken from the system property must end
         * in '/' because 'Booking' is appended directly: a base ending in '/' gives
         * '<base>Booking'.
         */
        val BOOKING_ENDPOINT = (System.getProperty("veltania.server") ?: "https://api.cinema.example/") + "Booking"

        /**
         * Unlike BOOKING_ENDPOINT, this stays fixed even when the system property is set. It is
         * only sent as ImageHost.
         */
        const val BASE_URL = "https://api.cinema.example/"
        /**
         * These strings are the values put in the 'result' extra. For success and failure they are
         * also the exact messages that postMessage matches.
         */
        const val RESULT_PAYMENT_SUCCESS = "payment_success"
        const val RESULT_PAYMENT_WAITING = "payment_waiting"
        const val RESULT_PAYMENT_FAILED = "payment_failed"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The WebView is built in code and is the whole content view. It must exist before
        // setupWebView runs and before any callback touches it.
        webView = WebView(this)
        setContentView(webView)

        Log.d(TAG, "🔗 Native Android WebView Activity created")

        // Extract booking data from intent
        val bookingDataJson = intent.getStringExtra(EXTRA_BOOKING_DATA)
        // A missing extra skips parsing without logging. A malformed one is logged and leaves
        // bookingData null, and the screen still goes on to send the request.
        bookingDataJson?.let { json ->
            try {
                val gson = Gson()
                bookingData = gson.fromJson(json, BookingData::class.java)
                Log.d(TAG, "📱 Received booking data: ${bookingData?.filmName}")

                // Debug customer data
                Log.d(TAG, "📊 Native: Customer ID: ${bookingData?.customerId}")
                Log.d(TAG, "💳 Native: Customer Card: ${bookingData?.customerCard}")
                Log.d(TAG, "🪑 Native: Selected seats: ${bookingData?.selectedSeats?.size}")

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error parsing booking data: $e")
                Log.e(TAG, "📄 Raw JSON: $json")
            }
        }

        // setupWebView must run first so the clients and the bridge are in place before the
        // asynchronous response loads its HTML.
        setupWebView()
        getBookingPayment()
    }

    private fun setupWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false

        webView.webChromeClient = BetaChromeClient()
        webView.webViewClient = BetaWebViewClient()

        // Add JavaScript interface for communication
        webView.addJavascriptInterface(this, "androidkit")

        Log.d(TAG, "✅ Native WebView JavaScript interface 'androidkit' added")
    }

    /**
     * Sends the booking model and shows the server's HTML. On a network error or a non-2xx status
     * it shows a toast and finishes, so the screen does not stay open blank after a failed
     * request.
     */
    private fun getBookingPayment() {
        Log.d(TAG, "🔧 Native: Calling createBooking API...")

        val bookingModel = createBookingModel()
        val gson = Gson()
        val jsonBody = gson.toJson(bookingModel)

        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = jsonBody.toRequestBody(mediaType)

        // Extract user info from booking data
        val userId = bookingData?.customerId ?: ""
        // The header value is 'Bearer ' followed by getAuthToken's result. The log below compares
        // against that bare prefix to tell whether anything was appended.
        val token = "Bearer ${getAuthToken()}"

        Log.d(TAG, "🔧 Native: Preparing API headers...")
        Log.d(TAG, "   - User ID: ${if (userId.isNotEmpty()) "✅ $userId" else "❌ EMPTY"}")
        Log.d(TAG, "   - Token: ${if (token != "Bearer ") "✅ Available" else "❌ EMPTY"}")

        val request = Request.Builder()
            .url(BOOKING_ENDPOINT)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "text/html")
            .addHeader("X-User", userId) // Add user ID
            .addHeader("Authorization", token) // Add token
            .build()

        // enqueue runs the call on OkHttp's background threads. Each callback therefore switches
        // to the main thread with runOnUiThread before touching the WebView or showing a toast.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "❌ Native: API call failed", e)
                runOnUiThread {
                    Toast.makeText(this@PaymentWebViewActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // The body is read here, off the main thread. string() consumes and closes it,
                    // so it can be read only once. A missing body loads as an empty page.
                    val htmlContent = response.body?.string()
                    Log.d(TAG, "✅ Native: HTML content received from server")

                    runOnUiThread {
                        webView.clearCache(true)
                        // Using the endpoint as the base URL makes relative links resolve against
                        // it and gives the page the scheme and authority that onBookingPage
                        // checks.
                        webView.loadDataWithBaseURL(
                            BOOKING_ENDPOINT,
                            htmlContent ?: "",
                            "text/html",
                            "utf-8",
                            BOOKING_ENDPOINT
                        )
                    }
                } else {
                    Log.e(TAG, "❌ Native: API call failed with status ${response.code}")
                    // The failed response is closed here. Its status code stays readable
                    // afterwards for the toast.
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@PaymentWebViewActivity, "Server error: ${response.code}", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Builds the request body as nested maps for Gson, one map per seat. A missing seat list
     * becomes [] and null fields default to 0 or ''. For example, a VIP seat with index 5 and no
     * price gives SeatIndex 5, SeatType 'VIP' and Price 0.
     */
    private fun createBookingModel(): Map<String, Any> {
        // Create booking model sent as the request body
        val seats = bookingData?.selectedSeats?.map { seat ->
            mapOf(
                "SeatIndex" to (seat.seatIndex ?: 0),
                "SeatName" to (seat.seatNumber ?: ""),
                "SeatType" to getSeatType(seat),
                "TicketTypeId" to (seat.ticketTypeId ?: ""),
                "Price" to (seat.price ?: 0)
            )
        } ?: emptyList()

        // CountDown uses the /Date(epoch milliseconds)/ form: a clock reading of 1000 ms yields
        // /Date(601000)/. FilmFormatCode defaults to '2d' when absent.
        return mapOf(
            "ShowId" to (bookingData?.showId ?: ""),
            "Seats" to seats,
            "CountDown" to "/Date(${System.currentTimeMillis() + 600000})/", // 10 minutes from now
            "ImageHost" to BASE_URL,
            "TotalMoney" to (bookingData?.totalPrice ?: 0),
            "FilmFormatCode" to (bookingData?.filmFormatCode ?: "2d")
        )
    }

    /**
     * VIP wins when both flags are true. A null flag counts as false, so seats with neither flag
     * set fall to the default type string.
     */
    private fun getSeatType(seat: SeatData): String {
        return when {
            seat.isVip == true -> "VIP"
            seat.isCouple == true -> "DOUBLE"
            else -> "STARDAR"
        }
    }

    /**
     * Pushes booking data into the loaded page as four scripts queued in order: dataBooking, then
     * bookingInfor and paymentInfor, then getBookingInfo, then getCustomerInfo. Each later script
     * reads globals that earlier ones created, so the order must stay. Nothing runs when
     * bookingData is null.
     */
    private fun executeGetBookingInfo() {
        Log.d(TAG, "🔧 Native: Executing getBookingInfo...")

        bookingData?.let { booking ->
            Log.d(TAG, "📊 Native: Customer ID: ${booking.customerId}")
            Log.d(TAG, "💳 Native: Customer Card: ${booking.customerCard}")

            // Initialize dataBooking first with proper format
            val seatsJson = booking.selectedSeats?.joinToString(",") { seat ->
                val seatIndex = seat.seatIndex ?: 0
                // Seat strings are escaped before being spliced into literal JSON text, while
                // numbers go in raw. Two seats give '{...},{...}', which the next script wraps in
                // brackets; a null seat list gives an empty array.
                val seatName = escapeString(seat.seatNumber ?: "")
                val seatType = getSeatType(seat)
                val ticketTypeId = escapeString(seat.ticketTypeId ?: "")
                val price = seat.price ?: 0

                """{"SeatIndex":${seatIndex},"SeatName":"${seatName}","SeatType":"${seatType}","TicketTypeId":"${ticketTypeId}","Price":${price}}"""
            } ?: ""

            // Because dataBooking is declared with var at the top level of the script, it becomes
            // a global that later evaluateJavascript calls can read.
            loadJs("""
                var dataBooking = {
                    "ShowId": "${escapeString(booking.showId ?: "")}",
                    "Seats": [${seatsJson}],
                    "CountDown": "/Date(${System.currentTimeMillis() + 600000})/",
                    "ImageHost": "${BASE_URL}"
                };
                console.log('📊 Native: dataBooking initialized:', dataBooking);
            """.trimIndent())

            // Initialize bookingInfor
            loadJs("""
                if (typeof bookingInfor === 'undefined') { 
                    var bookingInfor = {}; 
                }
                if (typeof paymentInfor === 'undefined') { 
                    var paymentInfor = {}; 
                }
                bookingInfor.seats = dataBooking.Seats;
                bookingInfor.ShowId = dataBooking.ShowId;
                console.log('📋 Native: bookingInfor initialized:', bookingInfor);
            """.trimIndent())

            // Each string field is escaped before it is placed inside a double-quoted JavaScript
            // literal. TotalMoney goes in unquoted as a number and defaults to 0.
            val filmNameEscaped = escapeString(booking.filmName ?: "")
            val filmInfoEscaped = escapeString(booking.filmInfo ?: "")
            val cinemaNameEscaped = escapeString(booking.cinemaName ?: "")
            val dateShowEscaped = escapeString(booking.dateShow ?: "")
            val showTimeEscaped = escapeString(booking.showTime ?: "")
            val comboEscaped = escapeString(booking.combo ?: "")
            val screenEscaped = escapeString(booking.screen ?: "")

            // getBookingInfo and getCustomerInfo must be defined by the loaded page. No result
            // callback is passed, so any script error is seen only through the page's console
            // output.
            loadJs("""
                var bookingIf = {};
                bookingIf.FilmName = "$filmNameEscaped";
                bookingIf.FilmInfo = "$filmInfoEscaped";
                bookingIf.CinemaName = "$cinemaNameEscaped";
                bookingIf.DateShow = "$dateShowEscaped";
                bookingIf.ShowTime = "$showTimeEscaped";
                bookingIf.Combo = "$comboEscaped";
                bookingIf.TotalMoney = ${booking.totalPrice ?: 0};
                bookingIf.Screen = "$screenEscaped";
                bookingIf.FilmPoster = "${escapeString(booking.filmPoster ?: "")}";
                console.log('📱 Native: Calling getBookingInfo with:', bookingIf);
                getBookingInfo(bookingIf);
            """.trimIndent())

            // Pass customer info to the page
            val customerId = escapeString(booking.customerId ?: "")
            // These values go inside single-quoted literals, which escapeString also covers by
            // escaping apostrophes.
            val customerCard = escapeString(booking.customerCard ?: "")

            loadJs("""
                var cusI = {};
                cusI.customerId = '$customerId';
                cusI.customerCard = '$customerCard';
                console.log('👤 Native: Calling getCustomerInfo with:', cusI);
                getCustomerInfo(cusI);
            """.trimIndent())

            Log.d(TAG, "✅ Native: getBookingInfo executed successfully")
        }
    }

    /**
     * Posts each script to the main thread, so scripts queued in one call run in the order they
     * were posted. Their results are discarded.
     */
    private fun loadJs(js: String) {
        runOnUiThread {
            webView.evaluateJavascript(js, null)
        }
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and control characters are
     * not escaped a second time. For example, the text a'b becomes a\'b, and a tab becomes the two
     * characters \t.
     */
    private fun escapeString(input: String): String {
        return input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }

    private fun getAuthToken(): String {
        return ""
    }

    // Only the booking endpoint's pages may report a payment
    private fun onBookingPage(): Boolean {
        // A null URL parses to a Uri with no scheme or authority, so it never matches and bridge
        // calls are ignored. Only scheme and authority are compared, so any path on the endpoint's
        // host passes, but the same host over a different scheme does not.
        val page = Uri.parse(webView.url ?: "")
        val booking = Uri.parse(BOOKING_ENDPOINT)
        return page.scheme == booking.scheme && page.authority == booking.authority
    }

    // JavaScript interface methods
    @JavascriptInterface
    fun postPaymentSuccess(data: String?) {
        // Bridge methods are called on a WebView background thread. The origin check reads
        // webView.url, so it runs on the main thread. A success sets RESULT_OK with the raw data
        // and closes the screen.
        Log.d(TAG, "✅ Native: Payment success: $data")
        runOnUiThread {
            if (!onBookingPage()) return@runOnUiThread
            val resultIntent = Intent()
            resultIntent.putExtra("result", RESULT_PAYMENT_SUCCESS)
            resultIntent.putExtra("data", data)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    @JavascriptInterface
    fun postMessage(data: String?) {
        // All double quotes are stripped, so a JSON-encoded "payment_success" matches the same as
        // the bare word. A null message becomes '' and falls to the unknown branch.
        val cleanedData = data?.replace("\"", "") ?: ""
        Log.d(TAG, "📱 Native: Received message: $cleanedData")

        runOnUiThread {
            if (!onBookingPage()) return@runOnUiThread
            when (cleanedData) {
                "awaiting_payment" -> {
                    // The waiting case sets the result but leaves the screen open. A later success
                    // or failure message replaces that result; if the user leaves first, the
                    // caller receives waiting.
                    Log.d(TAG, "⏳ Native: Payment awaiting")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_WAITING)
                    resultIntent.putExtra("data", cleanedData)
                    setResult(Activity.RESULT_OK, resultIntent)
                }
                RESULT_PAYMENT_SUCCESS -> {
                    Log.d(TAG, "✅ Native: Payment success")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_SUCCESS)
                    resultIntent.putExtra("data", cleanedData)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
                RESULT_PAYMENT_FAILED -> {
                    Log.d(TAG, "❌ Native: Payment failed")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_FAILED)
                    resultIntent.putExtra("data", cleanedData)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
                else -> {
                    Log.d(TAG, "🔍 Native: Unknown message: $cleanedData")
                }
            }
        }
    }

    /**
     * evaluateJavascript delivers the value JSON-encoded on the main thread. A string therefore
     * arrives quoted, like "coupon", while a missing or null variable arrives as the text 'null',
     * which maps to 'payment'.
     */
    private fun getCurrentType(callback: ((String) -> Unit)? = null) {
        // Reads the page's screenType variable
        webView.evaluateJavascript("screenType") { result ->
            val screenType = result?.takeUnless { it == "null" } ?: "payment"
            Log.d(TAG, "📱 Native: Current screen type: $screenType")
            callback?.invoke(screenType)
        }
    }

    inner class BetaChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Log.d(TAG, "📱 Native WebView title: $title")

            // The read is deferred by 200 ms after the title arrives. It repeats for every title
            // the page reports, so booking info can be pushed more than once.
            view?.postDelayed({
                getCurrentType { type ->
                    val cleanType = type.replace("\"", "")
                    when {
                        cleanType == "coupon" ||
                        cleanType == "voucher" ||
                        cleanType == "beta-point" -> {
                            // Nothing to do for these screens
                        }
                        // Quotes are stripped before comparing, and an empty type also takes the
                        // payment branch. Any other value matches no branch and does nothing.
                        cleanType == "payment" || type.isEmpty() -> {
                            executeGetBookingInfo()
                        }
                    }
                }
            }, 200)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.d(TAG, "📱 Native JS Console: ${consoleMessage.message()}")
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * Cancelling the result and returning true means no dialog is shown; the alert text only
         * reaches the log.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            Log.d(TAG, "🚨 Native JS Alert: $message")
            result?.cancel()
            return true
        }
    }

    inner class BetaWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "✅ Native WebView page finished: $url")
        }

        /**
         * Matching looks for each substring anywhere in the URL, checked in the order listed.
         * Returning true stops the WebView from loading that URL itself, and any other URL gets
         * the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            Log.d(TAG, "🔗 Native WebView URL loading: $url")

            url?.let {
                when {
                    it.contains("momo.vn") -> {
                        Log.d(TAG, "💳 Native: MoMo payment detected")
                        return handleExternalPayment(it, "momo")
                    }
                    it.contains("zalopay.vn") -> {
                        Log.d(TAG, "💳 Native: ZaloPay payment detected")
                        return handleExternalPayment(it, "zalopay")
                    }
                    it.contains("airpay") -> {
                        Log.d(TAG, "💳 Native: AirPay payment detected")
                        return handleExternalPayment(it, "airpay")
                    }
                    else -> {}
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Returns true only when startActivity accepts the view intent. If it throws, for example when
     * no app handles the URL, it returns false and the WebView loads the URL itself.
     */
    private fun handleExternalPayment(url: String, paymentMethod: String): Boolean {
        return try {
            Log.d(TAG, "🔗 Native: Opening external payment: $paymentMethod")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ Native: Error opening external payment: $e")
            false
        }
    }
}

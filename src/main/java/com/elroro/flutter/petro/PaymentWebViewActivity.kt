/*
 * Runs a payment page for one booking. onCreate decodes the booking JSON passed in the intent,
 * installs the WebView clients and the "androidkit" bridge, then posts a booking model to
 * BOOKING_ENDPOINT with OkHttp and loads the returned HTML under that endpoint's URL. When the
 * page reports a title, the Chrome client reads the page's screenType. On the payment screen it
 * injects the booking and customer data as JavaScript and calls the page's getBookingInfo and
 * getCustomerInfo. The page answers through postPaymentSuccess or postMessage, which set the
 * activity result and usually finish; network and HTTP errors show a toast and finish without
 * setting a result.
 */
package com.elroro.flutter.petro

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

/**
 * Native Android activity that hosts the payment WebView
 */
class PaymentWebViewActivity : Activity() {
    
    /**
     * Assigned at the start of onCreate, before any other method reads it; every later method
     * assumes it is initialized.
     */
    private lateinit var webView: WebView
    /**
     * Stays null when the intent has no booking extra or Gson cannot parse it; the request body
     * then falls back to empty or zero defaults and executeGetBookingInfo does nothing.
     */
    private var bookingData: BookingData? = null
    
    companion object {
        const val TAG = "PaymentWebViewActivity"
        const val EXTRA_BOOKING_DATA = "booking_data"
        /**
         * RESULT_PAYMENT_SUCCESS and RESULT_PAYMENT_FAILED are also the exact messages postMessage
         * matches from the page, while RESULT_PAYMENT_WAITING is only returned, as the answer to
         * the page's "awaiting_payment".
         */
        const val RESULT_PAYMENT_SUCCESS = "payment_success"
        const val RESULT_PAYMENT_FAILED = "payment_failed"
        const val RESULT_PAYMENT_WAITING = "payment_waiting"
        
        val BOOKING_ENDPOINT = (System.getProperty("veltania.server") ?: "https://api.booking.example/") + "Booking"
        /**
         * Sent as ImageHost in both the request body and the injected dataBooking; unlike
         * BOOKING_ENDPOINT it ignores the system property.
         */
        const val BASE_URL = "https://api.booking.example/"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Create views programmatically
        webView = WebView(this)
        setContentView(webView)
        
        Log.d(TAG, "🔗 Native Android WebView Activity created")
        
        // Get booking data from intent
        intent.getStringExtra(EXTRA_BOOKING_DATA)?.let { jsonData ->
            try {
                val gson = Gson()
                // Gson fills fields by matching JSON keys; malformed input lands in the catch
                // below and leaves bookingData null.
                bookingData = gson.fromJson(jsonData, BookingData::class.java)
                Log.d(TAG, "📱 Received booking data: ${bookingData?.filmName}")
                Log.d(TAG, "📊 Native: Customer ID: ${bookingData?.customerId}")
                Log.d(TAG, "💳 Native: Customer Card: ${bookingData?.customerCard}")
                Log.d(TAG, "🪑 Native: Selected seats: ${bookingData?.selectedSeats?.size}")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error parsing booking data: $e")
                Log.e(TAG, "📄 Raw JSON: $jsonData")
            }
        }
        
        // The clients and bridge must be installed before getBookingPayment loads HTML, so that
        // the page's first events and bridge calls reach this activity.
        setupWebView()
        // Starts an asynchronous request; onCreate returns before the page arrives.
        getBookingPayment()
    }
    
    private fun setupWebView() {
        webView.settings.apply {
            // JavaScript must be enabled for the scripts injected by executeGetBookingInfo and for
            // reading screenType.
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
        }
        
        // Scrollbars overlay the content and do not fade out
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        
        // Add Chrome client for console and alerts
        webView.webChromeClient = BetaChromeClient()
        
        // Add WebViewClient for URL handling
        webView.webViewClient = BetaWebViewClient()
        
        // Add JavaScript interface for receiving messages from Web
        webView.addJavascriptInterface(this, "androidkit")
        
        // Only methods annotated with @JavascriptInterface are callable from page scripts as
        // androidkit.<name>; here those are postPaymentSuccess and postMessage.
        Log.d(TAG, "✅ Native WebView JavaScript interface 'androidkit' added")
    }
    
    /**
     * Posts the booking model and loads the returned payment page
     */
    private fun getBookingPayment() {
        Log.d(TAG, "🔧 Native: Calling createBooking API...")
        
        // The body is built as a map so that Gson emits the server's capitalized key names
        // directly.
        val bookingModel = createBookingModel()
        val requestBodyJson = Gson().toJson(bookingModel)
        
        // A new client is created per call; this activity makes one request, from onCreate.
        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = requestBodyJson.toRequestBody(mediaType)
        
        // With no booking data the X-User header is sent as an empty string.
        val userId = bookingData?.customerId ?: ""
        val authToken = "Bearer ${getAuthToken()}"
        
        // Debug log headers
        Log.d(TAG, "🔧 Native: Preparing API headers...")
        Log.d(TAG, "   - User ID: ${if (userId.isNotEmpty()) "✅ $userId" else "❌ EMPTY"}")
        // The token counts as empty when the header is exactly "Bearer ", i.e. getAuthToken
        // returned "".
        Log.d(TAG, "   - Token: ${if (authToken != "Bearer ") "✅ Available" else "❌ EMPTY"}")
        
        val request = Request.Builder()
            .url(BOOKING_ENDPOINT)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "text/html")
            .addHeader("X-User", userId)
            .addHeader("Authorization", authToken)
            .build()
        
        // enqueue runs the call off the main thread and invokes both callbacks on an OkHttp worker
        // thread, so every view or activity call is wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "❌ Native: API call failed", e)
                runOnUiThread {
                    Toast.makeText(this@PaymentWebViewActivity, 
                        "Network error: ${e.message}", 
                        Toast.LENGTH_LONG).show()
                    // Finishing without setResult hands the caller Activity.RESULT_CANCELED, the
                    // default result.
                    finish()
                }
            }
            
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the whole body into memory and closes it; a missing body is
                    // loaded as an empty page.
                    val htmlString = response.body?.string()
                    Log.d(TAG, "✅ Native: HTML content received from server")
                    
                    // Loading with BOOKING_ENDPOINT as base and history URL makes webView.url
                    // report that endpoint, which is what onBookingPage checks before accepting
                    // bridge calls; relative links in the HTML also resolve against it.
                    runOnUiThread {
                        // Clear cache for fresh content
                        webView.clearCache(true)
                        
                        // Load HTML string with baseURL
                        webView.loadDataWithBaseURL(
                            BOOKING_ENDPOINT, // baseURL for cookies and headers
                            htmlString ?: "", // HTML content from server
                            "text/html",      // MIME type
                            "utf-8",          // Encoding
                            BOOKING_ENDPOINT  // history URL: the page the bridge answers
                        )
                    }
                } else {
                    // Any non-2xx status ends here; the status code is still readable after close.
                    Log.e(TAG, "❌ Native: API call failed with status ${response.code}")
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@PaymentWebViewActivity, 
                            "Server error: ${response.code}", 
                            Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            }
        })
    }
    
    /**
     * Create booking model sent to the booking endpoint
     */
    private fun createBookingModel(): Map<String, Any> {
        // Each seat becomes a map with server key names, and null fields get defaults: a seat with
        // no index and no price is sent as SeatIndex 0, Price 0. No booking data or no seats gives
        // an empty Seats list.
        val seats = bookingData?.selectedSeats?.map { seat ->
            mapOf(
                "SeatIndex" to (seat.seatIndex ?: 0),
                "SeatName" to (seat.seatNumber ?: ""),
                "SeatType" to getSeatType(seat),
                "TicketTypeId" to (seat.ticketTypeId ?: ""),
                "Price" to (seat.price ?: 0)
            )
        } ?: emptyList()
        
        // CountDown uses the "/Date(ms)/" form with a time 600000 ms (ten minutes) after now.
        // TotalMoney defaults to 0 and FilmFormatCode to "2d".
        return mapOf(
            "ShowId" to (bookingData?.showId ?: ""),
            "Seats" to seats,
            "CountDown" to "/Date(${(System.currentTimeMillis() + 600000)})/",
            "ImageHost" to BASE_URL,
            "TotalMoney" to (bookingData?.totalPrice ?: 0),
            "FilmFormatCode" to (bookingData?.filmFormatCode ?: "2d")
        )
    }
    
    /**
     * Get seat type
     */
    private fun getSeatType(seat: SeatData): String {
        // VIP is checked first, so a seat flagged as both VIP and couple is sent as "VIP"; null
        // flags count as false and fall through to the default type.
        return when {
            seat.isVip == true -> "VIP"
            seat.isCouple == true -> "DOUBLE" 
            else -> "STARDAR"
        }
    }
    
    /**
     * Execute getBookingInfo JavaScript function
     */
    private fun executeGetBookingInfo() {
        // Called from BetaChromeClient.onReceivedTitle on the UI thread; it injects four scripts,
        // each relying on variables set by the earlier ones.
        Log.d(TAG, "🔧 Native: Executing getBookingInfo...")
        
        // Without booking data nothing is injected, and the page's getBookingInfo is never called.
        val data = bookingData ?: return
        
        Log.d(TAG, "📊 Native: Customer ID: ${data.customerId}")
        Log.d(TAG, "💳 Native: Customer Card: ${data.customerCard}")
        
        // 1. Create dataBooking
        val dataBookingCreate = """
            var dataBooking = {"ShowId":"${escapeString(data.showId ?: "")}","Seats":[${
                data.selectedSeats?.map { seat ->
                    """{"SeatIndex":${seat.seatIndex ?: 0},"SeatName":"${escapeString(seat.seatNumber ?: "")}","SeatType":"${getSeatType(seat)}","TicketTypeId":"${escapeString(seat.ticketTypeId ?: "")}","Price":${seat.price ?: 0}}"""
                }?.joinToString(",") ?: ""
            }],"CountDown":"/Date(${(System.currentTimeMillis() + 600000)})/","ImageHost":"${BASE_URL}"};console.log('📊 Native: dataBooking initialized:', dataBooking);
        """.trimIndent()
        
        // Carries the same seat data as createBookingModel, but as a JavaScript literal: string
        // fields pass through escapeString and numbers are inserted raw. dataBooking must exist
        // before the next script reads dataBooking.Seats.
        loadJs(dataBookingCreate)
        
        // 2. Initialize bookingInfor and paymentInfor
        val dataBookingON = """
            if (typeof bookingInfor === 'undefined') { var bookingInfor = {}; }if (typeof paymentInfor === 'undefined') { var paymentInfor = {}; }bookingInfor.seats = dataBooking.Seats;bookingInfor.ShowId = dataBooking.ShowId;console.log('📋 Native: bookingInfor initialized:', bookingInfor);
        """.trimIndent()
        // Creates bookingInfor and paymentInfor only when the page has not defined them, so
        // existing page state is kept and only seats and ShowId are overwritten.
        loadJs(dataBookingON)
        
        // 3. Create bookingIf from parameters
        val bookingIf = "var bookingIf = {}; " +
                "bookingIf.FilmName = \"${escapeString(data.filmName ?: "")}\"; " +
                "bookingIf.FilmInfo = \"${escapeString(data.filmInfo ?: "")}\"; " +
                "bookingIf.CinemaName = \"${escapeString(data.cinemaName ?: "")}\"; " +
                "bookingIf.DateShow = \"${escapeString(data.dateShow ?: "")}\"; " +
                "bookingIf.ShowTime = \"${escapeString(data.showTime ?: "")}\"; " +
                "bookingIf.Combo = \"${escapeString(data.combo ?: "")}\"; " +
                "bookingIf.TotalMoney = ${data.totalPrice ?: 0}; " +
                "bookingIf.Screen = \"${escapeString(data.screen ?: "")}\"; " +
                "bookingIf.FilmPoster = \"${escapeString(data.filmPoster ?: "")}\";console.log('📱 Native: Calling getBookingInfo with:', bookingIf);getBookingInfo(bookingIf);"
        // Strings go in double quotes and TotalMoney as a bare number; the final statement calls
        // getBookingInfo, which the loaded HTML must define.
        loadJs(bookingIf)
        
        // 4. Create cusI from customer data from Flutter
        val cusI = "var cusI = {};cusI.customerId = '${escapeString(data.customerId ?: "")}';" +
                "cusI.customerCard = '${escapeString(data.customerCard ?: "")}';" +
                "console.log('👤 Native: Calling getCustomerInfo with:', cusI);getCustomerInfo(cusI);"
        // These values sit in single quotes, which escapeString also escapes, so an apostrophe in
        // a value stays inside its literal.
        loadJs(cusI)
        
        Log.d(TAG, "✅ Native: getBookingInfo executed successfully")
    }
    
    /**
     * Helper to run JavaScript in the WebView on the UI thread
     */
    private fun loadJs(script: String) {
        // evaluateJavascript has to run on the UI thread; posting through runOnUiThread keeps the
        // scripts in call order.
        runOnUiThread {
            webView.evaluateJavascript(script, null)
        }
    }
    
    /**
     * Escape string for JavaScript
     */
    private fun escapeString(input: String): String {
        // The backslash is replaced first so that backslashes added by later replacements are not
        // doubled. For example, He said "hi" becomes He said \"hi\", and a newline becomes the two
        // characters \n.
        return input.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }
    
    /**
     * WebViewClient implementation for the payment WebView
     */
    inner class BetaWebViewClient : WebViewClient() {
        
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "✅ Native WebView page finished: $url")
        }
        
        /**
         * Handle URL loading; payment provider URLs are opened externally
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request yields a null url, which matches no case and goes to the default
            // handling.
            val url = request?.url?.toString()
            
            // Matching is a substring test on the whole URL, so a host, path or query containing
            // one of the fragments is sent to an external app, and the first match wins; anything
            // else goes to the default implementation, which lets the WebView load it.
            Log.d(TAG, "🔗 Native WebView URL loading: $url")
            
            // Handle specific payment URLs
            return when {
                // MoMo payment
                url?.contains("momo.vn") == true -> {
                    Log.d(TAG, "💳 Native: MoMo payment detected")
                    handleExternalPayment(url, "momo")
                }
                
                // ZaloPay payment
                url?.contains("zalopay.vn") == true -> {
                    Log.d(TAG, "💳 Native: ZaloPay payment detected")
                    handleExternalPayment(url, "zalopay")
                }
                
                // AirPay payment
                url?.contains("airpay") == true -> {
                    Log.d(TAG, "💳 Native: AirPay payment detected")
                    handleExternalPayment(url, "airpay")
                }
                
                // Allow all other URLs to load normally
                else -> super.shouldOverrideUrlLoading(view, request)
            }
        }
        
        /**
         * Open an external payment app for the given URL
         */
        private fun handleExternalPayment(url: String, paymentMethod: String): Boolean {
            return try {
                Log.d(TAG, "🔗 Native: Opening external payment: $paymentMethod")
                
                // Try to open payment URL
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no installed app handles the URL, startActivity throws and the catch returns
                // false, so the WebView tries to load the URL itself.
                startActivity(intent)
                
                true // We handled it, block default WebView loading
                
            } catch (e: Exception) {
                Log.e(TAG, "❌ Native: Error opening external payment: $e")
                false // Let WebView handle it
            }
        }
    }
    
    /**
     * WebChromeClient for console logging and alert handling
     */
    inner class BetaChromeClient : WebChromeClient() {
        
        /**
         * Fires whenever the page reports a title, so injection can run more than once per load.
         * After 200 ms it reads screenType: the payment screen or an empty type triggers
         * executeGetBookingInfo, while coupon, voucher, beta-point and any other value leave the
         * page alone.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Log.d(TAG, "📱 Native WebView title: $title")
            view?.postDelayed({
                getCurrentType { type ->
                    when {
                        // evaluateJavascript returns JSON, so a string arrives quoted, e.g.
                        // "\"payment\""; the quotes are stripped before comparing.
                        type.replace("\"", "") in listOf("coupon", "voucher", "beta-point") -> {
                            // No action for these screens
                        }
                        type.replace("\"", "") == "payment" || type.isEmpty() -> {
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
         * cancel() closes the alert without a dialog, and returning true stops the WebView from
         * showing its own.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            Log.d(TAG, "🚨 Native JS Alert: $message")
            // Dismiss alerts
            result?.cancel()
            return true // We handled it
        }
    }
    
    /**
     * Get current screen type from the page
     */
    private fun getCurrentType(handler: ((String) -> Unit)? = null) {
        // The callback gets the JSON encoding of the value; a literal "null", as when screenType
        // is null or undefined, is mapped to "payment", so such pages are treated as the payment
        // screen.
        webView.evaluateJavascript("screenType") { result ->
            val type = result?.takeUnless { it == "null" } ?: "payment"
            Log.d(TAG, "📱 Native: Current screen type: $type")
            handler?.invoke(type)
        }
    }
    
    /**
     * Auth token sent with the booking request; currently always empty
     */
    private fun getAuthToken(): String {
        return ""
    }
    
    /**
     * Whether the page shown is the booking endpoint's: only its pages may report a payment
     */
    private fun onBookingPage(): Boolean {
        // webView.url must be read on the UI thread, which is why both bridge methods call this
        // inside runOnUiThread. With no page loaded, the URI is empty and has a null scheme, so
        // the check fails.
        val page = Uri.parse(webView.url ?: "")
        val booking = Uri.parse(BOOKING_ENDPOINT)
        return page.scheme == booking.scheme && page.authority == booking.authority
    }
    
    /**
     * JavaScript Interface for receiving messages from Web
     */
    @JavascriptInterface
    fun postPaymentSuccess(value: String?) {
        // Bridge methods run on a WebView background thread, so the check and the activity calls
        // are posted to the UI thread; the value is returned unchanged as the "data" extra.
        Log.d(TAG, "✅ Native: Payment success: $value")
        
        runOnUiThread {
            // Calls that arrive while a page from another origin is shown are dropped without
            // setting a result.
            if (!onBookingPage()) return@runOnUiThread
            val resultIntent = Intent()
            resultIntent.putExtra("result", RESULT_PAYMENT_SUCCESS)
            resultIntent.putExtra("data", value)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }
    
    /**
     * Receives status strings from page scripts as androidkit.postMessage; only three values
     * change the result.
     */
    @JavascriptInterface
    fun postMessage(value: String?) {
        // All double quotes are stripped, so "\"payment_success\"" and payment_success match the
        // same case.
        val cleanValue = value?.replace("\"", "") ?: ""
        Log.d(TAG, "📱 Native: Received message: $cleanValue")
        
        runOnUiThread {
            if (!onBookingPage()) return@runOnUiThread
            // Success and failure both return RESULT_OK; callers tell them apart by the "result"
            // extra, which holds one of the RESULT_ constants.
            when (cleanValue) {
                RESULT_PAYMENT_FAILED -> {
                    Log.d(TAG, "❌ Native: Payment failed")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_FAILED)
                    resultIntent.putExtra("data", cleanValue)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
                RESULT_PAYMENT_SUCCESS -> {
                    Log.d(TAG, "✅ Native: Payment success")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_SUCCESS)
                    resultIntent.putExtra("data", cleanValue)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
                "awaiting_payment" -> {
                    Log.d(TAG, "⏳ Native: Payment awaiting")
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", RESULT_PAYMENT_WAITING)
                    resultIntent.putExtra("data", cleanValue)
                    // Sets a waiting result but keeps the page open. A later success or failure
                    // message replaces it, and if the user leaves first, the caller receives
                    // RESULT_PAYMENT_WAITING.
                    setResult(Activity.RESULT_OK, resultIntent)
                    // Don't finish - keep WebView open
                }
                else -> {
                    // Unrecognized messages are only logged and leave any result already set
                    // unchanged.
                    Log.d(TAG, "🔍 Native: Unknown message: $cleanValue")
                }
            }
        }
    }
}

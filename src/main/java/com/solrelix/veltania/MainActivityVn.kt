/*
 * Hosts the Flutter UI in an activity that registers a plugin and two method channels on the
 * engine, and forwards payment-return links from intents to Dart. configureFlutterEngine creates
 * the channels and keeps the deep-link one in a field that handleDeepLink uses later. A link that
 * cold-started the activity waits in a field from onCreate to onStart, while links sent to a
 * running instance are handled at once in onNewIntent. handleDeepLink checks the URI's shape, then
 * chooses one Dart method by host and passes the query parameters as a map of nullable strings.
 */
package com.solrelix.veltania

import android.content.Intent
import android.os.Bundle

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivityVn : FlutterActivity() {
    /**
     * Dart must call through a channel with this same name for the handler below to receive the
     * calls.
     */
    private val CHANNEL = "com.solrelix.veltania/payment"
    private val DEEP_LINK_CHANNEL = "com.solrelix.veltania/deeplink"
    /**
     * Null until configureFlutterEngine runs; each invokeMethod below uses ?., so a link handled
     * earlier is silently dropped.
     */
    private var deepLinkMethodChannel: MethodChannel? = null
    /**
     * Keeps the launch intent between onCreate and onStart so the link reaches Dart only after it
     * has started.
     */
    private var coldStartLink: Intent? = null
    
    /**
     * FlutterActivity calls this while the activity is being created, before onStart, so the
     * deep-link channel exists when the stored launch link is sent.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        
        // Register the SignalR plugin
        flutterEngine.plugins.add(com.veltania.SignalRPlugin())
        
        // Payment WebView channel
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "launchPaymentWebView" -> {
                        // Null when the key is missing; launchPaymentWebView then answers with
                        // INVALID_ARGUMENT.
                        val bookingData = call.argument<String>("bookingData")
                        launchPaymentWebView(bookingData, result)
                    }
                    else -> result.notImplemented()
                }
            }
        
        // Deep link channel
        deepLinkMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEEP_LINK_CHANNEL)
    }
    
    // Native WebView is no longer available; Flutter WebView is used instead
    private fun launchPaymentWebView(bookingData: String?, result: MethodChannel.Result) {
        // A missing argument has its own error code, distinct from the unavailable path below.
        if (bookingData == null) {
            result.error("INVALID_ARGUMENT", "Booking data is required", null)
            return
        }
        
        // Native WebView removed - Flutter now handles WebView directly
        // This method is kept for compatibility and always reports an error
        android.util.Log.d("MainActivityVn", "🚫 PaymentWebViewActivity removed - using Flutter WebView instead")
        // Every call with booking data ends here, so the call's future in Dart fails with a
        // PlatformException carrying this code.
        result.error("NATIVE_WEBVIEW_UNAVAILABLE", "Native WebView removed, use Flutter WebView instead", null)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Dart entrypoint runs in super.onStart; a link that cold-started the activity is
        // handed on after it, as Dart drops what reaches it earlier.
        coldStartLink = intent
    }

    /**
     * Runs again on every return from the background; coldStartLink is null by then, so
     * handleDeepLink returns without doing anything.
     */
    override fun onStart() {
        super.onStart()
        handleDeepLink(coldStartLink)
        // Clearing ensures a launch link is delivered at most once across repeated onStart calls.
        coldStartLink = null
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this link instead of the one that launched
        // the activity.
        setIntent(intent)
        // Dart is already running in an existing instance, so the link goes through now instead of
        // waiting for onStart.
        handleDeepLink(intent)
    }
    
    private fun handleDeepLink(intent: Intent?) {
        // An intent with no data URI, or a null coldStartLink, leaves without logging anything.
        intent?.data?.let { uri ->
            android.util.Log.d("MainActivityVn", "🔗 Deep link received: $uri")
            android.util.Log.d("MainActivityVn", "🔗 Scheme: ${uri.scheme}, Host: ${uri.host}")
            android.util.Log.d("MainActivityVn", "🔗 Full URI: $uri")
            
            // Validate URI format
            if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
                android.util.Log.e("MainActivityVn", "❌ Invalid deep link format - missing scheme or host")
                return
            }
            
            // Reject malformed URLs
            val uriString = uri.toString()
            // Any URI whose string form holds a space, or the listed prefix with a space before
            // ://, is rejected here.
            if (uriString.contains(" ") || uriString.contains("veltania ://")) {
                android.util.Log.e("MainActivityVn", "❌ Malformed deep link URL detected: $uriString")
                return
            }
            
            // Handle payment return deep links
            if (uri.scheme == "betacineplexx") {
                when (uri.host) {
                    "zalopay" -> {
                        android.util.Log.d("MainActivityVn", "💳 ZaloPay payment return detected")
                        val appTransId = uri.getQueryParameter("apptransid")
                        val status = uri.getQueryParameter("status")
                        val amount = uri.getQueryParameter("amount")
                        
                        android.util.Log.d("MainActivityVn", "📱 ZaloPay parameters:")
                        android.util.Log.d("MainActivityVn", "   - appTransId: $appTransId")
                        android.util.Log.d("MainActivityVn", "   - status: $status")
                        
                        // No result callback is passed, so neither Dart's reply nor a missing Dart
                        // handler is noticed here.
                        deepLinkMethodChannel?.invokeMethod("onZaloPayPaymentReturn", mapOf(
                            "appTransId" to appTransId,
                            "status" to status,
                            "amount" to amount
                        ))
                    }
                    "momo" -> {
                        android.util.Log.d("MainActivityVn", "💳 MoMo payment return detected")
                        val orderId = uri.getQueryParameter("orderId")
                        val resultCode = uri.getQueryParameter("resultCode")
                        val requestId = uri.getQueryParameter("requestId")
                        val transId = uri.getQueryParameter("transId")
                        val message = uri.getQueryParameter("message")
                        val responseTime = uri.getQueryParameter("responseTime")
                        val payType = uri.getQueryParameter("payType")
                        val extraData = uri.getQueryParameter("extraData")
                        val partnerCode = uri.getQueryParameter("partnerCode")
                        
                        android.util.Log.d("MainActivityVn", "📱 MoMo parameters:")
                        android.util.Log.d("MainActivityVn", "   - orderId: $orderId")
                        android.util.Log.d("MainActivityVn", "   - resultCode: $resultCode")
                        android.util.Log.d("MainActivityVn", "   - transId: $transId")
                        
                        // Only this branch catches exceptions from invokeMethod. Elsewhere they
                        // propagate out of onStart or onNewIntent.
                        try {
                            deepLinkMethodChannel?.invokeMethod("onMoMoPaymentReturn", mapOf(
                                "orderId" to orderId,
                                "resultCode" to resultCode,
                                "requestId" to requestId,
                                "transId" to transId,
                                "message" to message,
                                "responseTime" to responseTime,
                                "payType" to payType,
                                "extraData" to extraData,
                                "partnerCode" to partnerCode
                            ))
                            android.util.Log.d("MainActivityVn", "✅ MoMo payment data sent to Flutter successfully")
                        } catch (e: Exception) {
                            android.util.Log.e("MainActivityVn", "❌ Error sending MoMo payment data to Flutter: $e")
                        }
                    }
                    "airpay" -> {
                        android.util.Log.d("MainActivityVn", "💳 AirPay payment return detected")
                        // This host reads order_id with an underscore, unlike the "momo" branch,
                        // though Dart still receives it under the key orderId.
                        val orderId = uri.getQueryParameter("order_id")
                        val status = uri.getQueryParameter("status")
                        
                        android.util.Log.d("MainActivityVn", "📱 AirPay parameters:")
                        android.util.Log.d("MainActivityVn", "   - orderId: $orderId")
                        android.util.Log.d("MainActivityVn", "   - status: $status")
                        
                        deepLinkMethodChannel?.invokeMethod("onAirPayPaymentReturn", mapOf(
                            "orderId" to orderId,
                            "status" to status
                        ))
                    }
                    "shopeepay" -> {
                        android.util.Log.d("MainActivityVn", "💳 ShopeePay payment return detected")
                        // Accepts either spelling; orderId takes priority when both exist, and an
                        // empty orderId value is kept because only null falls back to order_id.
                        val orderId = uri.getQueryParameter("orderId") ?: uri.getQueryParameter("order_id")
                        val status = uri.getQueryParameter("status")
                        val amount = uri.getQueryParameter("amount")
                        
                        android.util.Log.d("MainActivityVn", "📱 ShopeePay parameters:")
                        android.util.Log.d("MainActivityVn", "   - orderId: $orderId")
                        android.util.Log.d("MainActivityVn", "   - status: $status")
                        android.util.Log.d("MainActivityVn", "   - amount: $amount")
                        
                        deepLinkMethodChannel?.invokeMethod("onShopeePayPaymentReturn", mapOf(
                            "orderId" to orderId,
                            "status" to status,
                            "amount" to amount
                        ))
                    }
                    else -> {
                        // Hosts not listed above are only logged, and Dart is not told.
                        android.util.Log.d("MainActivityVn", "❓ Unknown deep link host: ${uri.host}")
                    }
                }
            }
        }
    }
}

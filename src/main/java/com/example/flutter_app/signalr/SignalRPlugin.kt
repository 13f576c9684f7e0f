/*
 * Bridges Flutter and the shared SignalRService singleton. A method channel turns Dart calls named
 * connect, disconnect, invoke, on, off and isConnected into service calls. An event channel pushes
 * connection-state changes and parsed hub messages back to Dart. Listeners are registered with the
 * service only from onListen until onCancel or detach. The connect reply and each event are posted
 * to the main looper before reaching Flutter. onAttachedToEngine must run before any other method,
 * because it creates the lateinit channels.
 */
package com.example.flutter_app.signalr

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Plugin for handling SignalR communication from Flutter
 */
class SignalRPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Assigned in onAttachedToEngine; reading it before then throws.
     */
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Null while Dart is not listening, so any queued event posted after that is dropped by the
     * safe call.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * getInstance returns one shared service, so stopping it here ends the connection for every
     * caller of that singleton.
     */
    private val signalRService = SignalRService.getInstance()
    private var context: Context? = null
    /**
     * Kept so onCancel can remove the same lambda instances it added.
     */
    private var connectionListener: ((SignalRService.ConnectionState) -> Unit)? = null
    private var messageListener: ((String, String, Int, Int) -> Unit)? = null

    companion object {
        /**
         * Both names must match the channel names used on the Dart side.
         */
        private const val METHOD_CHANNEL_NAME = "com.betacinemas.signalr/methods"
        private const val EVENT_CHANNEL_NAME = "com.betacinemas.signalr/events"
        private const val TAG = "SignalRPlugin"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL_NAME)
        methodChannel.setMethodCallHandler(this)

        eventChannel = EventChannel(binding.binaryMessenger, EVENT_CHANNEL_NAME)
        eventChannel.setStreamHandler(this)

        Log.d(TAG, "SignalR plugin attached to engine")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        // Detaching stops the connection and runs onCancel itself, so the service holds no
        // listeners that point at a released sink.
        signalRService.stop()
        onCancel(null)
        Log.d(TAG, "SignalR plugin detached from engine")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "connect" -> {
                val url = call.argument<String>("url")
                // The hub name falls back to chooseSeatHub when Dart omits it; the token may be
                // absent, and the service then connects without a header.
                val hubName = call.argument<String>("hubName") ?: "chooseSeatHub"
                val token = call.argument<String>("token")

                if (url == null) {
                    result.error("INVALID_ARGUMENT", "URL is required", null)
                    return
                }

                // On success Dart receives a map whose connectionId is the hub-assigned id. On
                // failure the client's message goes in the error details. The client tells the
                // outcome on its own thread; Dart is answered on the main thread.
                signalRService.startSignalR(url, hubName, token) { success, message ->
                    Handler(Looper.getMainLooper()).post {
                        if (success) {
                            val response = HashMap<String, Any?>()
                            response["connectionId"] = message

                            result.success(response)
                        } else {
                            result.error("CONNECTION_FAILED", "Failed to connect to SignalR hub", message)
                        }
                    }
                }
            }
            "disconnect" -> {
                signalRService.stop()
                result.success(null)
            }
            "invoke" -> {
                val method = call.argument<String>("method")
                // The service forwards only one to four arguments to the hub; with any other count
                // it logs and sends nothing.
                val arguments = call.argument<List<Any>>("arguments") ?: emptyList()

                if (method == null) {
                    result.error("INVALID_ARGUMENT", "Method is required", null)
                    return
                }

                // If connect has never run, the service's hub proxy is null and the call does
                // nothing; only exceptions become INVOKE_FAILED.
                try {
                    signalRService.invoke(method, arguments)
                    result.success(null)
                } catch (e: Exception) {
                    result.error("INVOKE_FAILED", "Failed to invoke method: ${e.message}", null)
                }
            }
            "on" -> {
                // Register to listen for a method on the hub
                val method = call.argument<String>("method")

                if (method == null) {
                    result.error("INVALID_ARGUMENT", "Method is required", null)
                    return
                }

                try {
                    // Delivery to Dart does not depend on this name: the message listener gets
                    // every frame whose "A" array has at least four items.
                    signalRService.subscribe(method)
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SUBSCRIBE_FAILED", "Failed to subscribe to method: ${e.message}", null)
                }
            }
            "off" -> {
                // Unregister from listening for a method on the hub
                val method = call.argument<String>("method")

                if (method == null) {
                    result.error("INVALID_ARGUMENT", "Method is required", null)
                    return
                }

                try {
                    signalRService.unsubscribe(method)
                    result.success(null)
                } catch (e: Exception) {
                    result.error("UNSUBSCRIBE_FAILED", "Failed to unsubscribe from method: ${e.message}", null)
                }
            }
            "isConnected" -> {
                // This reports the service's last recorded state from its connected, closed and
                // error callbacks; it does not query the socket.
                result.success(signalRService.isConnected())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events

        // Register connection state listener
        connectionListener = { state ->
            val statePayload = HashMap<String, Any?>()
            statePayload["event"] = "connectionState"
            statePayload["connected"] = (state == SignalRService.ConnectionState.CONNECTED)
            statePayload["connectionId"] = signalRService.connectionId()

            // Run on UI thread
            Handler(Looper.getMainLooper()).post {
                eventSink?.success(statePayload)
            }
        }
        // addConnectionListener calls the listener at once with the current state, so Dart gets a
        // connectionState event as soon as it starts listening.
        signalRService.addConnectionListener(connectionListener!!)

        // Register message listener
        messageListener = { connectionId, showId, seatId, statusId ->
            val messagePayload = HashMap<String, Any?>()
            messagePayload["event"] = "hubMethod"
            messagePayload["method"] = "broadcastMessage"
            messagePayload["arguments"] = listOf(connectionId, showId, seatId, statusId)

            // Run on UI thread
            Handler(Looper.getMainLooper()).post {
                eventSink?.success(messagePayload)
            }
        }
        signalRService.addMessageListener(messageListener!!)
    }

    override fun onCancel(arguments: Any?) {
        // Clearing the sink first turns posts that are already queued into no-ops.
        eventSink = null
        // The fields are not cleared, so a later onCancel from detach removes these same lambdas
        // again and finds nothing.
        connectionListener?.let { signalRService.removeConnectionListener(it) }
        messageListener?.let { signalRService.removeMessageListener(it) }
    }
}

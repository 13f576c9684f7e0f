package com.example.flutter_app.signalr

import android.os.Handler
import android.os.Looper
import android.util.Log
import microsoft.aspnet.signalr.client.Action
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport

/**
 * Singleton that manages the SignalR hub connection and its listeners
 */
class SignalRService {
    companion object {
        private const val TAG = "SignalRService"
        private var instance: SignalRService? = null

        /**
         * The instance is created lazily on first use and the same one is returned for the rest of
         * the process.
         */
        fun getInstance(): SignalRService {
            if (instance == null) {
                instance = SignalRService()
            }
            return instance!!
        }
    }

    private var hubConnection: HubConnection? = null
    private var hubProxy: HubProxy? = null
    /**
     * Both closed and error map to DISCONNECTED.
     */
    private var connectionState = ConnectionState.DISCONNECTED

    // Listeners for connection state changes and messages
    private val connectionListeners = java.util.concurrent.CopyOnWriteArrayList<(ConnectionState) -> Unit>()
    private val messageListeners = java.util.concurrent.CopyOnWriteArrayList<(String, String, Int, Int) -> Unit>()

    // Handler for reconnection
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This reschedules itself every 5 seconds until stop() removes it. It reconnects only when the
     * client library reports Disconnected.
     */
    private val reconnectRunnable = object : Runnable {
        override fun run() {
            // This is the client library's ConnectionState, not this class's two-value enum.
            if (hubConnection?.state == microsoft.aspnet.signalr.client.ConnectionState.Disconnected) {
                reconnect()
            }
            handler.postDelayed(this, 5000) // try to reconnect every 5 seconds if disconnected
        }
    }

    enum class ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Start the SignalR connection
     */
    fun startSignalR(
        serverUrl: String,
        hubName: String,
        token: String?,
        callback: (Boolean, String?) -> Unit
    ) {
        // Load the Android platform component
        Platform.loadPlatformComponent(AndroidPlatformComponent())

        // Set up server URL with appropriate format
        val finalUrl = if (serverUrl.endsWith("/signalr/hubs")) {
            serverUrl
        } else {
            val baseUrl = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/"
            "${baseUrl}signalr/hubs"
        }

        Log.d(TAG, "Connecting to SignalR at $finalUrl")

        // A connection that an earlier start made is ended before it is replaced
        hubConnection?.stop()
        // The callback is told the outcome of this start once; a reconnect does not tell it again
        var startCallback: ((Boolean, String?) -> Unit)? = callback

        // Create connection with appropriate headers if token is provided
        hubConnection = if (token.isNullOrEmpty()) {
            HubConnection(finalUrl, null, true) { message, logLevel ->
                Log.d(TAG, message)
            }
        } else {
            HubConnection(finalUrl, "Bearer=$token", true) { message, logLevel ->
                Log.d(TAG, message)
            }
        }

        // Create hub proxy
        hubProxy = hubConnection?.createHubProxy(hubName)

        // Setup SSE transport
        val sseTransport = ServerSentEventsTransport(hubConnection?.logger)

        // Start the connection
        val connectionFuture = hubConnection?.start(sseTransport)

        // Subscribe to broadcast method
        hubConnection?.received { element ->
            if (element.isJsonObject && element.asJsonObject.has("A")) {
                val args = element.asJsonObject.getAsJsonArray("A")
                try {
                    if (args.size() >= 4) {
                        val connId = args[0].asString
                        val showId = args[1].asString
                        val seatId = args[2].asInt
                        val statusId = args[3].asInt

                        // Notify all listeners
                        messageListeners.forEach { listener ->
                            listener(connId, showId, seatId, statusId)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing message: ${e.message}")
                }
            }
        }

        // Setup connection callbacks
        hubConnection?.connected {
            Log.d(TAG, "SignalR connected with ID: ${hubConnection?.connectionId}")
            connectionState = ConnectionState.CONNECTED
            // Keep a single periodic check scheduled across reconnects
            handler.removeCallbacks(reconnectRunnable)
            handler.post(reconnectRunnable)

            connectionListeners.forEach { listener ->
                listener(connectionState)
            }

            // Call the callback with success
            startCallback?.invoke(true, hubConnection?.connectionId)
            startCallback = null
        }

        hubConnection?.closed {
            Log.d(TAG, "SignalR connection closed")
            connectionState = ConnectionState.DISCONNECTED

            connectionListeners.forEach { listener ->
                listener(connectionState)
            }
        }

        hubConnection?.error { error ->
            Log.e(TAG, "SignalR error: ${error?.message}")
            connectionState = ConnectionState.DISCONNECTED

            connectionListeners.forEach { listener ->
                listener(connectionState)
            }
        }

        hubConnection?.stateChanged { oldState, newState ->
            if (newState == microsoft.aspnet.signalr.client.ConnectionState.Disconnected) {
                Log.d(TAG, "SignalR state changed to disconnected")
            }
        }

        // Handle connection future completion
        if (connectionFuture != null) {
            try {
                // A failed start reaches the callback through onError. An exception thrown while
                // wiring the future also reports false with its message.
                val future = connectionFuture.done(Action<Void?> { Log.d(TAG, "SignalR connection done") })
                if (future != null) {
                    future.onError { error ->
                        Log.e(TAG, "SignalR connection error: ${error.message}")
                        callback(false, error.message)
                    }
                }
            }
            catch (e: Exception){
                Log.e(TAG, "Error starting SignalR: ${e.message}")
                callback(false, e.message)
            }
        }
    }

    /**
     * Reconnect to the SignalR server
     */
    fun reconnect() {
        try {
            hubConnection?.stop()
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping connection for reconnect: ${e.message}")
        }

        // Restart connection after 1 second
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                hubConnection?.start()
            } catch (e: Exception) {
                Log.e(TAG, "Error reconnecting: ${e.message}")
            }
        }, 1000)
    }

    /**
     * Subscribe to an event on the hub
     */
    fun subscribe(event: String) {
        // The returned subscription is not kept. Hub messages reach listeners through the
        // connection-wide received handler.
        hubProxy?.subscribe(event)
    }

    /**
     * Unsubscribe from an event on the hub
     */
    fun unsubscribe(event: String) {
        hubProxy?.removeSubscription(event)
    }

    /**
     * Invoke a method on the hub
     */
    fun invoke(event: String, args: List<Any>) {
        // Only one to four arguments are forwarded. Zero or more than four are logged and no call
        // is made, and no exception is thrown.
        when (args.size) {
            1 -> hubProxy?.invoke(event, args[0])
            2 -> hubProxy?.invoke(event, args[0], args[1])
            3 -> hubProxy?.invoke(event, args[0], args[1], args[2])
            4 -> hubProxy?.invoke(event, args[0], args[1], args[2], args[3])
            else -> Log.e(TAG, "Unsupported number of arguments: ${args.size}")
        }
    }

    /**
     * Stop the SignalR connection
     */
    fun stop() {
        try {
            // The reconnect loop is removed first so it cannot restart the connection after it is
            // stopped.
            handler.removeCallbacks(reconnectRunnable)
            hubConnection?.stop()
            // The state stays unchanged if stop() throws.
            connectionState = ConnectionState.DISCONNECTED
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping SignalR: ${e.message}")
        }
    }

    /**
     * Get the connection ID
     */
    fun connectionId(): String {
        // Empty string before startSignalR has created a connection.
        return hubConnection?.connectionId ?: ""
    }

    /**
     * Add a connection state listener
     */
    fun addConnectionListener(listener: (ConnectionState) -> Unit) {
        connectionListeners.add(listener)

        // Immediately call with current state
        listener(connectionState)
    }

    /**
     * Remove a connection state listener
     */
    fun removeConnectionListener(listener: (ConnectionState) -> Unit) {
        connectionListeners.remove(listener)
    }

    /**
     * Add a message listener
     */
    fun addMessageListener(listener: (String, String, Int, Int) -> Unit) {
        messageListeners.add(listener)
    }

    /**
     * Remove a message listener
     */
    fun removeMessageListener(listener: (String, String, Int, Int) -> Unit) {
        messageListeners.remove(listener)
    }

    /**
     * Check if connected
     */
    fun isConnected(): Boolean {
        return connectionState == ConnectionState.CONNECTED
    }
}

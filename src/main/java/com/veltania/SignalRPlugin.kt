/*
 * Bridges a Flutter app to a SignalR hub over three platform channels: a method channel takes
 * commands, and two event channels push connection state and seat data back to Dart. A start call
 * stops any earlier connection, builds a HubConnection and HubProxy for the given URL and hub,
 * starts it over server-sent events and wires the connection's callbacks. It answers the Dart call
 * once, with success, failure, cancel, exception or a 30 second timeout. Once connected, a
 * self-repeating check on the main looper restarts the connection whenever it reports
 * Disconnected, until stop removes it. notifyStateChange tracks state in currentState and reports
 * it as an integer code from 0 to 4. Incoming seat messages become maps with connectionId, showId,
 * seatIndex and seatStatus, and hub calls such as group joins and seat sends are refused with
 * NOT_CONNECTED unless the connection state is Connected.
 */
package com.veltania

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.ArrayList
import java.util.Timer
import microsoft.aspnet.signalr.client.ConnectionState
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.SignalRFuture
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport

/**
 * Serves as the plugin, the method call handler and the connection-state stream handler at once.
 * The data stream uses a separate anonymous handler, so the onListen and onCancel at the bottom
 * only manage connectionStateEventSink.
 */
class SignalRPlugin: FlutterPlugin, MethodCallHandler, StreamHandler {
    // Channels
    private lateinit var methodChannel: MethodChannel
    private lateinit var connectionStateChannel: EventChannel
    private lateinit var dataChannel: EventChannel
    
    // Event sinks
    private var connectionStateEventSink: EventSink? = null
    /**
     * Each sink is set while Dart listens on its channel and is null otherwise. Every send goes
     * through a safe call, so events raised while nobody listens are dropped.
     */
    private var dataEventSink: EventSink? = null
    
    // SignalR connection
    private var mHubConnection: HubConnection? = null
    /**
     * Both are replaced on each start and set to null by stopSignalR. Every use is a safe call,
     * and the state checks compare a null state against Connected, so calls made before start or
     * after stop answer NOT_CONNECTED.
     */
    private var mHubProxy: HubProxy? = null
    
    // Connection management
    private val handler = Handler(Looper.getMainLooper())
    private var timer: Timer? = null
    /**
     * Written only by notifyStateChange, which can run from inside the connection's callbacks as
     * well as from the main thread. getState answers from this field without asking the hub
     * connection.
     */
    private var currentState: StateSignalR = StateSignalR.disconnected
    
    private val TAG = "SignalRPlugin"
    
    // Default configuration
    private val hubName = "chooseSeatHub"
    /**
     * Used together with hubName above when the start call omits url or hubName; startSignalR
     * appends the hub path to it.
     */
    private val defaultUrl = "https://www.cinema-host.example"
    
    // Listeners
    private val listenerConnections: ArrayList<(StateSignalR) -> Unit> = arrayListOf()
    private val listenerData: ArrayList<((data: Map<String, Any?>) -> Unit)> = arrayListOf()
    
    // Keep alive mechanism
    private val keepAliveRunnable = object : Runnable {
        // Runs on the main looper and reposts itself 5000 ms later on every run, so the loop lasts
        // until stop removes it. Connecting or Reconnecting states are left alone, and while
        // mHubConnection is null the comparison is false, so no reconnect is attempted.
        override fun run() {
            if (mHubConnection?.state == ConnectionState.Disconnected) {
                reconnect()
            }
            handler.postDelayed(this, 5000) // Check every 5 seconds
        }
    }

    /**
     * Registers the three channel names on the engine's messenger, and the Dart side must use the
     * same names. Nothing connects here, and both sinks stay null until Dart starts listening.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Method channel
        methodChannel = MethodChannel(binding.binaryMessenger, "com.veltania/signalr")
        methodChannel.setMethodCallHandler(this)
        
        // Event channel for connection state
        connectionStateChannel = EventChannel(binding.binaryMessenger, "com.veltania/signalr/connection_state")
        connectionStateChannel.setStreamHandler(this)
        
        // Event channel for data
        dataChannel = EventChannel(binding.binaryMessenger, "com.veltania/signalr/data")
        dataChannel.setStreamHandler(object : StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink?) {
                dataEventSink = events
            }

            override fun onCancel(arguments: Any?) {
                dataEventSink = null
            }
        })
    }

    /**
     * Dispatches on the method name. Several names are aliases (start and connect, stop and
     * disconnect), and unknown names get notImplemented. Most branches answer at once, but start
     * answers later from startSignalR's callbacks or its timeout.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "start", "connect" -> {
                // Missing url or hubName arguments fall back to the defaults declared above.
                val url = call.argument<String>("url") ?: defaultUrl
                val hubNameArg = call.argument<String>("hubName") ?: hubName
                val token = call.argument<String>("token")
                startSignalR(url, hubNameArg, token, result)
            }
            
            "stop", "disconnect" -> {
                stopSignalR(result)
            }
            
            "getState" -> {
                // The codes match those that notifyStateChange sends: disconnected 0, connecting
                // 1, connected 2, reconnecting 3, error 4.
                val stateValue = when (currentState) {
                    StateSignalR.disconnected -> 0
                    StateSignalR.connecting -> 1
                    StateSignalR.connected -> 2
                    StateSignalR.reconnecting -> 3
                    StateSignalR.error -> 4
                }
                result.success(stateValue)
            }
            
            "getConnectionId" -> {
                result.success(connectionId())
            }
            
            "invoke", "sendSeat" -> {
                // Handle generic invoke or specific sendSeat method
                if (call.method == "sendSeat") {
                    // Missing arguments become an empty showId and an index and status of 0, so a
                    // bare sendSeat call still reaches the hub when connected.
                    val showId = call.argument<String>("showId") ?: ""
                    val seatIndex = call.argument<Int>("seatIndex") ?: 0
                    val status = call.argument<Int>("status") ?: 0
                    sendSeat(showId, seatIndex, status, result)
                } else {
                    // Generic invoke method
                    val methodName = call.argument<String>("method") ?: ""
                    // A missing list becomes empty. JoinGroup and LeaveGroup then reject the call,
                    // while invokeMethod sends a call with no arguments.
                    val arguments = call.argument<List<Any>>("arguments") ?: emptyList()
                    
                    when (methodName) {
                        "JoinGroup", "joinGroup" -> {
                            if (arguments.isNotEmpty()) {
                                // Only the first argument is used, converted with toString, so a
                                // number 5 joins the group named "5".
                                joinGroup(arguments[0].toString(), result)
                            } else {
                                result.error("INVALID_ARGUMENTS", "JoinGroup requires group name", null)
                            }
                        }
                        "LeaveGroup", "leaveGroup" -> {
                            if (arguments.isNotEmpty()) {
                                leaveGroup(arguments[0].toString(), result)
                            } else {
                                result.error("INVALID_ARGUMENTS", "LeaveGroup requires group name", null)
                            }
                        }
                        "sendMessage" -> {
                            // Handle sendMessage arguments
                            if (arguments.size >= 4) {
                                // Element 0 is skipped because sendSeat puts the connection's own
                                // id in that place, and the value named groupName becomes
                                // sendSeat's showId. For arguments ["x", "s1", "5", "abc"], the
                                // hub gets showId s1, index 5 and status 0, because "abc" does not
                                // parse.
                                val groupName = arguments[1].toString()
                                val seatIndex = arguments[2].toString().toIntOrNull() ?: 0
                                val seatStatus = arguments[3].toString().toIntOrNull() ?: 0
                                sendSeat(groupName, seatIndex, seatStatus, result)
                            } else {
                                result.error("INVALID_ARGUMENTS", "sendMessage requires 4 arguments", null)
                            }
                        }
                        else -> {
                            // For other generic invokes
                            invokeMethod(methodName, arguments, result)
                        }
                    }
                }
            }
            
            "on" -> {
                // Generic event subscription handler
                val methodName = call.argument<String>("method") ?: ""
                if (methodName.isNotEmpty()) {
                    try {
                        // The registered handler only logs the single value it receives, and
                        // nothing from it reaches the data channel. With no proxy yet, the safe
                        // call skips registration and the call still answers true.
                        mHubProxy?.on(methodName, {
                            Log.d(TAG, "Received $methodName with $it arguments")
                        }, Any::class.java)
                        result.success(true)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error registering for method $methodName: ${e.message}")
                        result.error("ON_ERROR", "Failed to register for method", e.message)
                    }
                } else {
                    result.error("INVALID_METHOD", "Invalid method name", null)
                }
            }
            
            "initialize" -> {
                // Answers true without doing anything else. The channels are already set up in
                // onAttachedToEngine, and start makes the connection.
                result.success(true)
            }
            
            "reconnect" -> {
                // Answers true as soon as the restart is scheduled. The outcome arrives only
                // later, as a state event.
                reconnect()
                result.success(true)
            }
            
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * A report of the state already held is ignored, so Flutter and listeners see each change
     * once. The event is posted to the main looper, where Flutter sinks must be called, and
     * connectionId is read when the post runs rather than when the state changed: after
     * stopSignalR has cleared mHubConnection, it goes out as an empty string.
     */
    private fun notifyStateChange(newState: StateSignalR) {
        if (currentState != newState) {
            currentState = newState
            Log.d(TAG, "State changed to: $newState")
            
            // Send to Flutter on main thread
            handler.post {
                connectionStateEventSink?.success(mapOf(
                    "state" to when (newState) {
                        StateSignalR.disconnected -> 0
                        StateSignalR.connecting -> 1
                        StateSignalR.connected -> 2
                        StateSignalR.reconnecting -> 3
                        StateSignalR.error -> 4
                    },
                    "connectionId" to (mHubConnection?.connectionId ?: "")
                ))
            }
            
            // Notify local listeners
            listenerConnections.forEach { callback ->
                try {
                    // Each listener is called in turn on the thread that changed the state. One
                    // that throws is logged, and the rest still run.
                    callback(newState)
                } catch (e: Exception) {
                    Log.e(TAG, "Error notifying state listener: ${e.message}")
                }
            }
        }
    }

    /**
     * Answers result exactly once through sendResult: success with a map holding the connection
     * id, or an error code for timeout, failure, cancel or a thrown exception. The new connection
     * and proxy are stored in the fields before the start future is watched, so keep-alive,
     * getConnectionId and the hub calls use them from then on.
     */
    private fun startSignalR(url: String, hubName: String, token: String?, result: Result) {
        // Ensures the result is sent only once
        var isResultSent = false
        // The flag lets only the first of the competing outcomes through, and later calls do
        // nothing. Each caller reaches it on the main thread, either directly from onMethodCall or
        // through runnables posted to the main looper, so the flag is never raced. An exception
        // thrown by the Result itself is logged, not rethrown.
        fun sendResult(action: () -> Unit) {
            if (!isResultSent) {
                isResultSent = true
                try {
                    action()
                } catch (e: Exception) {
                    Log.e(TAG, "Error sending result: ${e.message}")
                }
            }
        }

        try {
            Log.d(TAG, "Starting SignalR connection to $url")
            // A connection that an earlier start made is ended before it is replaced.
            mHubConnection?.stop()
            // Reported before the connection exists. The connected, error and closed callbacks
            // registered below move the state on from here.
            notifyStateChange(StateSignalR.connecting)
            
            // Load platform component
            Platform.loadPlatformComponent(AndroidPlatformComponent())
            
            // Format server URL
            var serverUrl = url
            // Appends the hub path once: base becomes base/signalr/hubs, base/ gains only
            // signalr/hubs, and a URL that already ends in /signalr/hubs is kept as given.
            if (!serverUrl.endsWith("/signalr/hubs")) {
                if (!serverUrl.endsWith("/")) {
                    serverUrl += "/"
                }
                serverUrl += "signalr/hubs"
            }
            
            Log.d(TAG, "Server URL: $serverUrl")
            
            // Create HubConnection
            mHubConnection = HubConnection(serverUrl, null, true) { msg, _ ->
                Log.d(TAG, msg)
            }
            
            // Create hub proxy
            mHubProxy = mHubConnection?.createHubProxy(hubName)
            
            // Create ServerSentEvents transport
            val transport = ServerSentEventsTransport(mHubConnection?.logger)
            
            // Start connection with ServerSentEvents transport
            val signalRFuture: SignalRFuture<Void>? = mHubConnection?.start(transport)
            
            // Setup event handlers
            setupEventHandlers()
            
            // Add timeout mechanism to prevent hanging
            val timeoutHandler = Handler(Looper.getMainLooper())
            // Fires 30000 ms after start unless one of the callbacks below removes it. It only
            // answers the Dart call and leaves the connection attempt running, so a connect that
            // completes later still raises the connected state event, while its own success answer
            // is dropped by sendResult.
            val timeoutRunnable = Runnable {
                Log.w(TAG, "SignalR connection timeout after 30 seconds")
                sendResult {
                    result.error("CONNECTION_TIMEOUT", "SignalR connection timeout", null)
                }
            }
            timeoutHandler.postDelayed(timeoutRunnable, 30000)
            
            // Handle connection result
            try {
                // Each outcome removes the timeout and then posts its answer to the main looper,
                // so sendResult and the Result are always used there.
                signalRFuture?.done {
                    Log.d(TAG, "SignalR connection done successfully")
                    timeoutHandler.removeCallbacks(timeoutRunnable) // Cancel timeout
                    handler.post {
                        val connId = mHubConnection?.connectionId
                        Log.d(TAG, "Connection successful with ID: $connId")
                        
                        val response = hashMapOf<String, Any?>(
                            "success" to true,
                            "connectionId" to connId
                        )
                        sendResult {
                            result.success(response)
                        }
                    }
                }?.onError { exception ->
                    Log.e(TAG, "SignalR connection error: ${exception.message}")
                    timeoutHandler.removeCallbacks(timeoutRunnable) // Cancel timeout
                    handler.post {
                        sendResult {
                            result.error("CONNECTION_FAILED", "Failed to connect to SignalR hub", exception.message)
                        }
                    }
                }?.onCancelled {
                    Log.w(TAG, "SignalR connection cancelled")
                    timeoutHandler.removeCallbacks(timeoutRunnable) // Cancel timeout
                    handler.post {
                        sendResult {
                            result.error("CONNECTION_CANCELLED", "SignalR connection was cancelled", null)
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // These catches cover exceptions thrown while the callbacks are registered. They
                // run on the calling thread and answer directly.
                Log.e(TAG, "SignalR connection interrupted: ${e.message}")
                timeoutHandler.removeCallbacks(timeoutRunnable) // Cancel timeout
                sendResult {
                    result.error("CONNECTION_INTERRUPTED", "SignalR connection was interrupted", e.message)
                }
            } catch (e: Exception) {
                Log.e(TAG, "SignalR connection exception: ${e.message}")
                timeoutHandler.removeCallbacks(timeoutRunnable) // Cancel timeout
                sendResult {
                    result.error("CONNECTION_EXCEPTION", "SignalR connection failed with exception", e.message)
                }
            }
            
        } catch (e: Exception) {
            // Failures before the future is watched, such as building the connection or proxy,
            // land here, with the stack trace text passed as the error details. sendResult still
            // keeps the answer to a single one.
            Log.e(TAG, "Error starting SignalR: ${e.message}")
            e.printStackTrace()
            
            // Ensure result is only sent once even in exception cases
            sendResult {
                result.error("START_ERROR", "Failed to start SignalR connection: ${e.message}", e.stackTraceToString())
            }
        }
    }
    
    /**
     * Called once for each new HubConnection from startSignalR, so handlers do not pile up across
     * starts. reconnect restarts the same connection and keeps these handlers.
     */
    private fun setupEventHandlers() {
        // Handle received messages
        mHubConnection?.received { message ->
            if (message.isJsonObject) {
                // Only JSON object messages are examined. The comparison on M ignores case, and a
                // missing M counts as no match, so such a message is still parsed.
                val jsonObject = message.asJsonObject
                // "A" holds the hub method arguments in the order connectionId, showId, seatIndex,
                // seatStatus. If an element is missing or has the wrong type, the code throws, the
                // catch logs it, and that message is dropped. broadcastMessage reaches Flutter
                // through its subscription alone.
                if (jsonObject.has("A") && !"broadcastMessage".equals(jsonObject.get("M")?.asString, true)) {
                    try {
                        val dataArray = jsonObject.getAsJsonArray("A")
                        val receivedData = hashMapOf<String, Any?>(
                            "connectionId" to dataArray[0].asString,
                            "showId" to dataArray[1].asString,
                            "seatIndex" to dataArray[2].asInt,
                            "seatStatus" to dataArray[3].asInt
                        )
                        
                        // Posted to the main looper, where the Flutter sink must be called. The
                        // map is built first, so the JSON is not touched after posting.
                        handler.post {
                            // Send to Flutter
                            dataEventSink?.success(receivedData)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing received data: ${e.message}")
                    }
                }
            }
        }
        
        // Handle connection state changes
        mHubConnection?.connected {
            // Runs on every successful connect. It starts the keep-alive loop, one at a time, and
            // subscribes to broadcastMessage, once per proxy, before reporting connected.
            Log.d(TAG, "SignalR connected with ID: ${mHubConnection?.connectionId}")
            
            // Start keep alive
            handler.removeCallbacks(keepAliveRunnable)
            handler.post(keepAliveRunnable)
            
            // Subscribe to broadcastMessage event
            unSubscribe("broadcastMessage")
            subscribe("broadcastMessage")
            
            // Reported only after the keep-alive loop and the broadcastMessage subscription are in
            // place.
            notifyStateChange(StateSignalR.connected)
        }
        
        mHubConnection?.reconnecting {
            Log.d(TAG, "SignalR reconnecting")
            notifyStateChange(StateSignalR.reconnecting)
        }
        
        mHubConnection?.closed {
            Log.d(TAG, "SignalR connection closed")
            notifyStateChange(StateSignalR.disconnected)
        }
        
        mHubConnection?.error { error ->
            Log.e(TAG, "SignalR connection error: ${error?.message}")
            // A later connected, reconnecting or closed callback replaces this state.
            notifyStateChange(StateSignalR.error)
        }
        
        // Log connection state changes
        mHubConnection?.stateChanged { oldState, newState ->
            Log.d(TAG, "SignalR state changed from $oldState to $newState")
        }
    }
    
    /**
     * Binds event on the current proxy to a four-argument handler. The handler normalises the
     * values and posts the same kind of map to the data channel that the raw received handler
     * builds. With no proxy, nothing is registered, and a failure to register is only logged.
     */
    fun subscribe(event: String) {
        try {
            Log.d(TAG, "Subscribing to event: $event")
            // Subscribe with 4 Any parameters
            mHubProxy?.on(event, { connectionId: Any?, showId: Any?, seatIndex: Any?, seatStatus: Any? ->
                Log.d(TAG, "Received $event with 4 arguments")
                try {
                    // Numbers are truncated to Int and strings are parsed, and anything else
                    // becomes 0: 7.9 gives 7, "12" gives 12, and "x" or null gives 0. Null ids
                    // become empty strings.
                    val receivedData = hashMapOf<String, Any?>(
                        "connectionId" to (connectionId?.toString() ?: ""),
                        "showId" to (showId?.toString() ?: ""),
                        "seatIndex" to when (seatIndex) {
                            is Number -> seatIndex.toInt()
                            is String -> seatIndex.toIntOrNull() ?: 0
                            else -> 0
                        },
                        "seatStatus" to when (seatStatus) {
                            is Number -> seatStatus.toInt()
                            is String -> seatStatus.toIntOrNull() ?: 0
                            else -> 0
                        }
                    )
                    
                    handler.post {
                        // Send to Flutter
                        dataEventSink?.success(receivedData)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing $event: ${e.message}")
                }
            }, Any::class.java, Any::class.java, Any::class.java, Any::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Error subscribing to $event: ${e.message}")
        }
    }
    
    /**
     * Answers true once the JoinGroup call has been issued. The future that invoke returns is not
     * waited on, so the result reports sending, not the server's outcome.
     */
    private fun joinGroup(groupName: String, result: Result) {
        try {
            if (mHubConnection?.state != ConnectionState.Connected) {
                result.error("NOT_CONNECTED", "SignalR is not connected", null)
                return
            }
            
            Log.d(TAG, "Joining group: $groupName")
            
            mHubProxy?.invoke("JoinGroup", groupName)
            
            Log.d(TAG, "Successfully joined group: $groupName")
            result.success(true)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error joining group $groupName: ${e.message}")
            result.error("JOIN_GROUP_ERROR", "Failed to join group", e.message)
        }
    }
    
    /**
     * Mirrors joinGroup, using the hub's LeaveGroup method and its own error codes.
     */
    private fun leaveGroup(groupName: String, result: Result) {
        try {
            if (mHubConnection?.state != ConnectionState.Connected) {
                result.error("NOT_CONNECTED", "SignalR is not connected", null)
                return
            }
            
            Log.d(TAG, "Leaving group: $groupName")
            
            mHubProxy?.invoke("LeaveGroup", groupName)
            
            Log.d(TAG, "Successfully left group: $groupName")
            result.success(true)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error leaving group $groupName: ${e.message}")
            result.error("LEAVE_GROUP_ERROR", "Failed to leave group", e.message)
        }
    }
    
    /**
     * Passes exactly the first four elements of message to the hub method, and any extra elements
     * are dropped. A shorter list is only logged, and nothing is reported back because there is no
     * Result.
     */
    fun invoke(event: String, message: List<Any>) {
        try {
            if (mHubConnection?.state != ConnectionState.Connected) {
                Log.w(TAG, "Cannot invoke $event: SignalR is not connected")
                return
            }
            
            Log.d(TAG, "Invoking $event with ${message.size} arguments")
            
            if (message.size >= 4) {
                mHubProxy?.invoke(event, message[0], message[1], message[2], message[3])
            } else {
                Log.w(TAG, "Invoke requires 4 arguments, got ${message.size}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error invoking $event: ${e.message}")
        }
    }
    
    /**
     * Spreads zero to four arguments into the matching invoke overload. Five or more are answered
     * with TOO_MANY_ARGUMENTS and nothing is sent. As with joinGroup, true means the call was
     * issued.
     */
    private fun invokeMethod(method: String, arguments: List<Any>, result: Result) {
        try {
            if (mHubConnection?.state != ConnectionState.Connected) {
                result.error("NOT_CONNECTED", "SignalR is not connected", null)
                return
            }
            
            Log.d(TAG, "Invoking method: $method with ${arguments.size} arguments")
            
            // Handle different numbers of arguments
            when (arguments.size) {
                0 -> mHubProxy?.invoke(method)
                1 -> mHubProxy?.invoke(method, arguments[0])
                2 -> mHubProxy?.invoke(method, arguments[0], arguments[1])
                3 -> mHubProxy?.invoke(method, arguments[0], arguments[1], arguments[2])
                4 -> mHubProxy?.invoke(method, arguments[0], arguments[1], arguments[2], arguments[3])
                else -> {
                    Log.e(TAG, "Unsupported number of arguments: ${arguments.size}")
                    result.error("TOO_MANY_ARGUMENTS", "Too many arguments for method invoke", null)
                    return
                }
            }
            
            Log.d(TAG, "Successfully invoked method: $method")
            result.success(true)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error invoking method $method: ${e.message}")
            result.error("INVOKE_ERROR", "Failed to invoke method", e.message)
        }
    }
    
    /**
     * Removes the proxy's subscription for event, so a following subscribe leaves a single
     * handler. Failures are only logged.
     */
    fun unSubscribe(event: String) {
        try {
            Log.d(TAG, "Unsubscribing from event: $event")
            mHubProxy?.removeSubscription(event)
        } catch (e: Exception) {
            Log.e(TAG, "Error unsubscribing from $event: ${e.message}")
        }
    }
    
    /**
     * Stops the current connection and, 1000 ms later, starts the same HubConnection again on the
     * main looper, with success reporting connected and failure reporting error. When
     * mHubConnection is null, the state still becomes reconnecting, but nothing is started.
     */
    private fun reconnect() {
        try {
            Log.d(TAG, "Attempting to reconnect SignalR")
            notifyStateChange(StateSignalR.reconnecting)
            
            // Stop current connection if it exists
            try {
                mHubConnection?.stop()
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping connection for reconnect: ${e.message}")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in reconnect preparation: ${e.message}")
            notifyStateChange(StateSignalR.error)
        }
        
        // Small delay before reconnecting
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                Log.d(TAG, "Starting reconnection")
                // start is called here without a transport argument, whereas startSignalR passes a
                // ServerSentEventsTransport.
                mHubConnection?.start()?.done {
                    Log.d(TAG, "Reconnection successful")
                    notifyStateChange(StateSignalR.connected)
                }?.onError { exception ->
                    Log.e(TAG, "Reconnection failed: ${exception.message}")
                    notifyStateChange(StateSignalR.error)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reconnecting: ${e.message}")
                notifyStateChange(StateSignalR.error)
            }
        }, 1000)
    }
    
    /**
     * Removes the keep-alive loop before stopping, so the loop cannot restart the connection once
     * it reports Disconnected. The fields are kept, so a later reconnect call can restart this
     * same connection.
     */
    fun stop() {
        try {
            Log.d(TAG, "Stopping SignalR connection")
            
            // Stop keep alive
            handler.removeCallbacks(keepAliveRunnable)
            
            // Stop connection
            mHubConnection?.stop()
            
            notifyStateChange(StateSignalR.disconnected)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping SignalR: ${e.message}")
            notifyStateChange(StateSignalR.error)
        }
    }
    
    /**
     * Stops, drops the connection and proxy, then posts state 0 directly. Stop's notifyStateChange
     * sends nothing when the state was already disconnected, so this post lets a listening Dart
     * side receive 0 after each stop.
     */
    private fun stopSignalR(result: Result) {
        try {
            Log.d(TAG, "Stopping SignalR connection")
            
            stop()
            
            // Clear references
            mHubConnection = null
            mHubProxy = null
            
            // Notify Flutter of state change
            handler.post {
                connectionStateEventSink?.success(hashMapOf<String, Any?>(
                    "state" to 0,
                    "connectionId" to ""
                ))
            }
            
            result.success(true)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping SignalR: ${e.message}")
            result.error("STOP_ERROR", "Failed to stop SignalR connection", e.message)
        }
    }
    
    /**
     * Returns an empty string when there is no connection or its id is null.
     */
    fun connectionId(): String {
        return mHubConnection?.connectionId ?: ""
    }
    
    /**
     * Calls the hub's sendMessage with the connection's own id first and the numbers as strings,
     * so index 12 and status 1 go out as "12" and "1".
     */
    private fun sendSeat(showId: String, seatIndex: Int, status: Int, result: Result) {
        try {
            if (mHubConnection?.state != ConnectionState.Connected) {
                result.error("NOT_CONNECTED", "SignalR is not connected", null)
                return
            }
            
            // Send parameters in order: connectionId first, then others
            val connectionIdValue = mHubConnection?.connectionId ?: ""
            mHubProxy?.invoke("sendMessage", 
                connectionIdValue,  // [0] connectionId
                showId,             // [1] showId
                seatIndex.toString(), // [2] seatIndex
                status.toString())    // [3] status
            result.success(true)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error sending seat: ${e.message}")
            result.error("SEND_ERROR", "Failed to send seat data", e.message)
        }
    }
    
    /**
     * Unregisters the handlers, then stops through stopSignalR with a Result that ignores every
     * answer, since no Dart call is waiting on it.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        connectionStateChannel.setStreamHandler(null)
        dataChannel.setStreamHandler(null)
        
        // Stop SignalR when detached
        stopSignalR(object : Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }

    // EventChannel.StreamHandler implementation
    override fun onListen(arguments: Any?, events: EventSink?) {
        // Used for the connection_state channel only; the data channel sets dataEventSink in its
        // own handler.
        connectionStateEventSink = events
    }

    override fun onCancel(arguments: Any?) {
        connectionStateEventSink = null
    }
}

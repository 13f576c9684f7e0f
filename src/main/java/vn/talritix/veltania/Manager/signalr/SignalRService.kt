/*
 * Keeps one shared SignalR hub connection for seat selection and passes its events to registered
 * callbacks. startSignalR builds the connection and proxy, starts it over server-sent events, and
 * attaches handlers. Incoming seat arrays become SeatSignalrResponse objects for listenerData, and
 * connect, close and error events reach the connection listeners as connected or disabled. After a
 * successful connect, a Handler loop checks the state and calls reconnect when the connection is
 * disconnected, until stop removes the loop.
 */
package vn.talritix.veltania.Manager.signalr

import android.os.Handler
import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import microsoft.aspnet.signalr.client.ConnectionState
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.http.android.AndroidHttpConnection
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport
import vn.talritix.veltania.helper.extension.logD

class SignalRService {
    companion object {
        var instance: SignalRService? = null
        val SPECIAL_SYMBOL = (0x1E).toChar().toString()
        /**
         * Creates the instance on the first call and returns that same object afterwards, so all
         * callers share one connection and one set of listener lists.
         */
        fun share(): SignalRService {
            if (instance == null) {
                instance = SignalRService()
            }
            return instance!!
        }
    }

    enum class StateSignalR {
        connected,
        disabled
    }

    private var listenerConnections = mutableListOf<(StateSignalR) -> Unit>()
    val listenerData = mutableListOf<(SeatSignalrResponse) -> Unit>()

    fun addListenerConnection(onChange: (StateSignalR) -> Unit) {
        listenerConnections.add(onChange)
        // A listener added while already connected is told at once rather than waiting for the
        // next connected event.
        if (mHubConnection?.state == ConnectionState.Connected) {
            onChange(StateSignalR.connected)
        }
    }

    /**
     * Removal compares by equality, so the same function object that was added must be passed.
     */
    fun removeListenerConnection(onChange: (StateSignalR) -> Unit) {
        listenerConnections.remove(onChange)
    }

    fun startBGSignalR() {
         // The Observable emits nothing; subscribing runs startSignalR, and no scheduler is set
         // here.
         Observable.create(ObservableOnSubscribe<Any> {
            startSignalR()
        })
            .run {
                this.subscribe()
            }
    }

    /**
     * Stops and restarts the existing connection without building a new one; failures in either
     * step are ignored, and the watchdog tries again while the state stays disconnected.
     */
    fun reconnect() {
        Observable.create(ObservableOnSubscribe<Long> {
            try {
                mHubConnection?.stop()
            } catch (_: Exception) {
            }

            Observable.create(ObservableOnSubscribe<Long> {
                try {
                    mHubConnection?.start()
                } catch (_: Exception) {
                }
            }).delay(1, TimeUnit.SECONDS)
                .subscribeBy(onError = {

                }, onNext = {

                })
        }).subscribeBy(onError = {

        }, onNext = {

        })

    }

    fun connectionId(): String {
        // Returns an empty string before startSignalR has created a connection.
        return mHubConnection?.connectionId ?: ""
    }

    fun startSignalR() {
        Platform.loadPlatformComponent(AndroidPlatformComponent())

        AndroidHttpConnection { _, _ -> }

        // The server base comes from the veltania.server system property when it is set and falls
        // back to a built-in default otherwise; the hub path is appended to it.
        mHubConnection = HubConnection((System.getProperty("veltania.server") ?: "https://cinema.example/") + "signalr/hubs", null, true, Logger { message, _ ->
            logD(message)
        })

        mHubProxy = mHubConnection?.createHubProxy("chooseSeatHub")
        val transport = ServerSentEventsTransport(mHubConnection?.logger)

        val connectionFuture = mHubConnection?.start(transport)

        mHubProxy?.subscribe(this)

        // Seat updates arrive as an "A" array: connectionId, showId, seatIndex, seatStatus
        mHubConnection?.received {
            if (it.isJsonObject) {
                if (!it.asJsonObject.has("A")) return@received
                val array = it.asJsonObject.getAsJsonArray("A")
                if (array != null) {
                    // A parse failure, such as fewer than four elements or a non-numeric index,
                    // drops the message silently; for A = ["c1","s9",12,1], listeners get
                    // seatIndex 12 and seatStatus 1.
                    try {
                        val mess = SeatSignalrResponse(
                            array[0].asString,
                            array[1].asString,
                            array[2].asInt,
                            array[3].asInt
                        )
                        for (listener in listenerData) {
                            listener(mess)
                        }
                    } catch (ee: Exception) {

                    }
                }
            }
        }

        mHubConnection?.connected {

            // The reconnect watchdog starts only once a connection succeeds, one chain at a time.
            handler.removeCallbacks(runnable)
            handler.post(runnable)

            subscribe("broadcastMessage")

            for (listener in listenerConnections) {
                listener(StateSignalR.connected)
            }
        }

        // Close and error both report disabled, so one failure can notify listeners twice.
        mHubConnection?.closed {
            for (listener in listenerConnections) {
                listener(StateSignalR.disabled)
            }
        }


        mHubConnection?.error {
            for (listener in listenerConnections) {
                listener(StateSignalR.disabled)
            }
        }

        mHubConnection?.stateChanged { _, _ -> }

        // Completion, error and cancellation of the start are not acted on; only exceptions thrown
        // while attaching them are logged.
        if (connectionFuture != null) {
            try {
                connectionFuture.done { }
                    ?.onError {

                    }?.onCancelled {

                    }
            } catch (e: InterruptedException) {
                Log.e("SimpleSignalR", e.toString())
            } catch (e: Exception) {
                Log.e("SimpleSignalR", e.toString())
            }
        }

    }

    fun subscribe(event: String) {
        mHubProxy?.subscribe(
            event
        )
    }

    fun unSubscribe(event: String) {
        mHubProxy?.removeSubscription(event)
    }

    fun invoke(event: String, message: List<Any>) {
        // Needs at least four items in message, ignores any extras and throws if there are fewer;
        // with a null proxy the call is skipped and message is not read.
        mHubProxy?.invoke(event, message[0], message[1], message[2], message[3])
    }

    fun stop() {
        try {
            // The watchdog is removed first so that reconnect does not undo a deliberate stop.
            handler.removeCallbacks(runnable)
            mHubConnection?.stop()
        } catch (_: Exception) {
        }
    }

    /**
     * Both stay null until startSignalR, so the null-safe calls do nothing before then.
     */
    private var mHubProxy: HubProxy? = null
    private var mHubConnection: HubConnection? = null

    /**
     * Bound to the Looper of the constructing thread, so the watchdog runs on that thread.
     */
    private val handler = Handler()

    // Checks every 5 seconds and reconnects when the connection has dropped
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // Only the Disconnected state triggers reconnect; the loop re-posts itself either way
            // until stop or a new connect removes it.
            if (mHubConnection?.state == ConnectionState.Disconnected) {
                reconnect()
            }
            handler.postDelayed(this, 5000)
        }
    }
}

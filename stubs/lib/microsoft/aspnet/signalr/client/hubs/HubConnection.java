// Stand-in for the old SignalR Java client (not served): the members the app calls, over a small
// protocol of its own with the stand-in server's seat hub (stubs/server). POST {url}/connect gives
// a connection id; GET {url}/poll?connectionId= waits for the hub's messages ({"H","M","A"});
// POST {url}/send?connectionId= invokes a hub method; POST {url}/abort ends the connection.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    static final Gson GSON = new Gson();

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final List<HubProxy> proxies = new ArrayList<>();
    private final AtomicInteger invocationId = new AtomicInteger();
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile String connectionId;
    private ClientTransport transport;
    private Thread pollThread;
    private MessageReceivedHandler onReceived;
    private Runnable onConnected;
    private boolean connectedTold;
    private Runnable onClosed;
    private Runnable onReconnecting;
    private ErrorCallback onError;
    private StateChangedCallback onStateChanged;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        // useDefaultUrl is ignored, and the URL is used as given without its trailing slash,
        // whereas the library appends its default signalr path when the flag is true.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.queryString = queryString;
        this.logger = logger;
    }

    public ConnectionState getState() { return state; }
    public String getConnectionId() { return connectionId; }
    public Logger getLogger() { return logger; }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.add(proxy);
        return proxy;
    }

    public void received(MessageReceivedHandler handler) { onReceived = handler; }
    /** A handler set once connected runs at once; each connection runs it exactly once. */
    public void connected(Runnable handler) {
        synchronized (this) {
            onConnected = handler;
        }
        if (state == ConnectionState.Connected) tellConnected();
    }
    public void closed(Runnable handler) { onClosed = handler; }
    public void reconnecting(Runnable handler) { onReconnecting = handler; }
    public void error(ErrorCallback handler) { onError = handler; }
    public void stateChanged(StateChangedCallback handler) { onStateChanged = handler; }

    public SignalRFuture<Void> start(ClientTransport transport) {
        // The transport is stored but never used, because every request goes through this class's
        // own HTTP calls. The library sends through the transport it is given.
        this.transport = transport;
        return start();
    }

    /** Connects on a thread of its own; the future and the callbacks tell the outcome. */
    public SignalRFuture<Void> start() {
        SignalRFuture<Void> future = new SignalRFuture<>();
        synchronized (this) {
            connectedTold = false;
        }
        setState(ConnectionState.Connecting);
        Thread thread = new Thread(() -> {
            try {
                JsonObject answer = JsonParser.parseString(request("POST", "connect", null)).getAsJsonObject();
                connectionId = answer.get("ConnectionId").getAsString();
                setState(ConnectionState.Connected);
                pollThread = new Thread(this::poll, "signalr-poll");
                pollThread.setDaemon(true);
                pollThread.start();
                tellConnected();
                future.setResult(null);
            } catch (Exception e) {
                log("connect failed: " + e);
                setState(ConnectionState.Disconnected);
                if (onError != null) onError.onError(e);
                future.triggerError(e);
            }
        }, "signalr-connect");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private void tellConnected() {
        Runnable handler;
        synchronized (this) {
            if (connectedTold || onConnected == null) return;
            connectedTold = true;
            handler = onConnected;
        }
        handler.run();
    }

    public void stop() {
        if (state == ConnectionState.Disconnected) return;
        String id = connectionId;
        setState(ConnectionState.Disconnected);
        if (pollThread != null) pollThread.interrupt();
        try {
            request("POST", "abort?connectionId=" + encode(id), null);
        } catch (IOException e) {
            log("abort failed: " + e);
        }
        if (onClosed != null) onClosed.run();
    }

    SignalRFuture<Void> send(String hub, String method, Object[] args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        JsonObject message = new JsonObject();
        message.addProperty("H", hub);
        message.addProperty("M", method);
        message.add("A", GSON.toJsonTree(args));
        message.addProperty("I", invocationId.getAndIncrement());
        Thread thread = new Thread(() -> {
            try {
                if (state != ConnectionState.Connected) throw new IOException("not connected");
                request("POST", "send?connectionId=" + encode(connectionId), message.toString());
                // The future completes as soon as the POST answers 200, and it carries no hub
                // return value. The library's invocation waits for the hub's reply with the
                // matching I.
                future.setResult(null);
            } catch (IOException e) {
                log("send failed: " + e);
                future.triggerError(e);
            }
        }, "signalr-send");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private void poll() {
        while (state == ConnectionState.Connected && !Thread.currentThread().isInterrupted()) {
            try {
                JsonArray messages = JsonParser.parseString(request("GET", "poll?connectionId=" + encode(connectionId), null)).getAsJsonArray();
                for (JsonElement message : messages) {
                    if (onReceived != null) onReceived.onMessageReceived(message);
                    for (HubProxy proxy : proxies) proxy.dispatch(message.getAsJsonObject());
                }
            } catch (Exception e) {
                if (state != ConnectionState.Connected) return;
                log("poll failed: " + e);
                // A failed poll ends the connection here: the state drops to Disconnected, closed
                // runs, and the reconnecting handler is never called. The library's client tries
                // to reconnect first.
                setState(ConnectionState.Disconnected);
                if (onError != null) onError.onError(e);
                if (onClosed != null) onClosed.run();
            }
        }
    }

    private String request(String method, String path, String body) throws IOException {
        String query = queryString == null ? "" : (path.contains("?") ? "&" : "?") + queryString;
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path + query).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void setState(ConnectionState newState) {
        ConnectionState old = state;
        state = newState;
        if (old != newState && onStateChanged != null) onStateChanged.stateChanged(old, newState);
    }

    private void log(String message) {
        if (logger != null) logger.log(message, LogLevel.Information);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}

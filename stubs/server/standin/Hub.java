// Stand-in for the cinema's seat hub (chooseSeatHub), served by StandInServer under /signalr/ for
// the SignalR client stand-in (stubs/lib/microsoft/aspnet/signalr): POST connect gives a connection
// id, GET poll waits for the hub's calls, POST send invokes a hub method, POST abort ends the
// connection. sendMessage(connectionId, showId, seatIndex, 0 hold / 1 release) keeps the seat's
// hold and reaches every other client as broadcastMessage with the same arguments; a connection
// that ends releases its holds.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static standin.Json.obj;

final class Hub {
    private final StandInServer server;
    private final Map<String, LinkedBlockingQueue<JsonObject>> connections = new HashMap<>();

    Hub(StandInServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        // The connection is read from a connectionId query parameter. The SignalR server instead
        // identifies a connection by the connectionToken that its negotiate step hands out, and
        // this stub has no negotiate step.
        String id = query == null ? null : query.replaceAll(".*connectionId=([^&]*).*", "$1");
        String body = StandInServer.read(exchange.getRequestBody());
        if (path.endsWith("/connect")) {
            String connectionId = UUID.randomUUID().toString();
            synchronized (this) {
                connections.put(connectionId, new LinkedBlockingQueue<>());
            }
            reply(exchange, 200, obj("ConnectionId", connectionId).toString());
        } else if (path.endsWith("/poll")) {
            LinkedBlockingQueue<JsonObject> queue;
            synchronized (this) {
                queue = connections.get(id);
            }
            if (queue == null) {
                reply(exchange, 404, "[]");
                return;
            }
            // The answer is a bare JSON array of hub messages. SignalR's long-polling transport
            // instead wraps them in an object that carries a message id (C) and the message list
            // (M).
            JsonArray messages = new JsonArray();
            try {
                JsonObject first = queue.poll(20, TimeUnit.SECONDS);
                if (first != null) messages.add(first);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (JsonObject m; (m = queue.poll()) != null; ) messages.add(m);
            reply(exchange, 200, messages.toString());
        } else if (path.endsWith("/send")) {
            JsonObject call = JsonParser.parseString(body).getAsJsonObject();
            JsonArray args = call.getAsJsonArray("A");
            if ("sendMessage".equalsIgnoreCase(call.get("M").getAsString()) && args.size() == 4) {
                hold(id, args.get(1).getAsString(), args.get(2).getAsInt(), args.get(3).getAsInt());
            }
            reply(exchange, 200, obj("I", call.has("I") ? call.get("I").getAsInt() : 0).toString());
        } else if (path.endsWith("/abort")) {
            List<Object[]> released = new ArrayList<>();
            synchronized (server) {
                for (Map.Entry<String, Map<Integer, String>> show : server.held.entrySet()) {
                    show.getValue().entrySet().removeIf(seat -> {
                        boolean mine = seat.getValue().equals(id);
                        if (mine) released.add(new Object[]{show.getKey(), seat.getKey()});
                        return mine;
                    });
                }
            }
            synchronized (this) {
                connections.remove(id);
            }
            for (Object[] seat : released) broadcast(id, (String) seat[0], (Integer) seat[1], 1);
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private void hold(String connectionId, String showId, int seatIndex, int status) {
        synchronized (server) {
            Map<Integer, String> holds = server.held.computeIfAbsent(showId, k -> new HashMap<>());
            if (server.soldStatus(showId, seatIndex) == 4) return;
            if (status == 0) {
                if (holds.containsKey(seatIndex)) return;
                holds.put(seatIndex, connectionId);
            } else if (connectionId.equals(holds.get(seatIndex))) {
                holds.remove(seatIndex);
            } else {
                return;
            }
        }
        broadcast(connectionId, showId, seatIndex, status);
    }

    /** Tells every connection but the sender's that a seat changed. */
    synchronized void broadcast(String from, String showId, int seatIndex, int status) {
        JsonArray args = new JsonArray();
        args.add(from == null ? "" : from);
        args.add(showId);
        args.add(seatIndex);
        args.add(status);
        JsonObject message = obj("H", "chooseSeatHub", "M", "broadcastMessage", "A", args);
        for (Map.Entry<String, LinkedBlockingQueue<JsonObject>> c : connections.entrySet()) {
            if (!c.getKey().equals(from)) c.getValue().add(message);
        }
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        StandInServer.send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}

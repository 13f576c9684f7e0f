// Stand-in for the old SignalR Java client (see HubConnection): invokes hub methods and hands the
// hub's calls to the handlers registered with on() or to a subscribed object's public methods.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    public interface SubscriptionHandler1<E1> {
        void run(E1 p1);
    }

    public interface SubscriptionHandler4<E1, E2, E3, E4> {
        void run(E1 p1, E2 p2, E3 p3, E4 p4);
    }

    private interface Handler {
        void handle(JsonArray args);
    }

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<Handler>> handlers = new HashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, args);
    }

    /** Keeps an event name subscribed; its calls reach the connection's received handler. */
    public void subscribe(String eventName) {
        // Unlike the SignalR Java client, whose subscribe(String) returns a Subscription that
        // received handlers are added to, this stub returns nothing and only keeps an empty
        // handler list under the lower-cased name.
        handlers.computeIfAbsent(key(eventName), k -> new ArrayList<>());
    }

    /** The hub's calls go to handler's public methods of the same name and argument count. */
    public void subscribe(Object handler) {
        for (Method method : handler.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            add(method.getName(), args -> {
                if (args.size() != types.length) return;
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) values[i] = HubConnection.GSON.fromJson(args.get(i), types[i]);
                try {
                    method.invoke(handler, values);
                } catch (ReflectiveOperationException ignored) {
                }
            });
        }
    }

    public void removeSubscription(String eventName) {
        handlers.remove(key(eventName));
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> type1) {
        add(eventName, args -> handler.run(HubConnection.GSON.fromJson(args.get(0), type1)));
    }

    public <E1, E2, E3, E4> void on(String eventName, SubscriptionHandler4<E1, E2, E3, E4> handler,
                                    Class<E1> type1, Class<E2> type2, Class<E3> type3, Class<E4> type4) {
        add(eventName, args -> handler.run(HubConnection.GSON.fromJson(args.get(0), type1),
                HubConnection.GSON.fromJson(args.get(1), type2),
                HubConnection.GSON.fromJson(args.get(2), type3),
                HubConnection.GSON.fromJson(args.get(3), type4)));
    }

    void dispatch(JsonObject message) {
        if (!message.has("H") || !hubName.equalsIgnoreCase(message.get("H").getAsString())) return;
        List<Handler> list = handlers.get(key(message.get("M").getAsString()));
        if (list == null) return;
        for (Handler handler : new ArrayList<>(list)) handler.handle(message.getAsJsonArray("A"));
    }

    private void add(String eventName, Handler handler) {
        handlers.computeIfAbsent(key(eventName), k -> new ArrayList<>()).add(handler);
    }

    private static String key(String eventName) {
        return eventName.toLowerCase(Locale.ROOT);
    }
}

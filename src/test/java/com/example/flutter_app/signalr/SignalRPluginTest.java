/*
 * Checks the older Flutter seat-hub plugin against a second SignalRService client on StandIn's
 * server. The Dart side is played through StandIn.call and StandIn.listen on the plugin's method
 * and event channels. A seat sent from Dart must reach the other client, and a seat from the other
 * client must arrive as an event carrying its argument list. After Dart listens again, the
 * package's SignalRService singleton reconnects and connect is called again, and each later seat
 * must still reach Dart exactly once.
 */
package com.example.flutter_app.signalr;

import static org.junit.Assert.assertEquals;

import com.solrelix.veltania.MainActivityVn;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import vn.talritix.veltania.Manager.signalr.SeatSignalrResponse;
import vn.talritix.veltania.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SignalRPluginTest {

    /**
     * Calls the plugin's method channel as Dart would and returns the answer: the value, the error
     * code, or "success" for a null result.
     */
    static Object call(BinaryMessenger dart, String method, Map<String, Object> arguments) {
        return StandIn.call(dart, "com.betacinemas.signalr/methods", method, arguments);
    }

    @Test
    public void seatsPassBetweenTheOlderPluginAndAnotherClient() {
        // Sets the veltania.server property and this test's main-thread scheduler before any
        // client connects.
        StandIn.server();
        vn.talritix.veltania.Manager.signalr.SignalRService other = new vn.talritix.veltania.Manager.signalr.SignalRService();
        List<SeatSignalrResponse> seen = new ArrayList<>();
        // Returns null because the listener is a Kotlin function returning Unit.
        other.getListenerData().add(message -> { seen.add(message); return null; });
        other.startSignalR();

        // Flutter's plugin registrant adds the plugin to the engine of the activity.
        FlutterEngine engine = Robolectric.buildActivity(MainActivityVn.class).setup().get().getFlutterEngine();
        engine.getPlugins().add(new SignalRPlugin());
        BinaryMessenger dart = engine.getDartExecutor().getBinaryMessenger();
        List<Object> events = new ArrayList<>();
        StandIn.listen(dart, "com.betacinemas.signalr/events", events::add);
        // connect answers with a map, and its connectionId is reused below as the first
        // sendMessage argument.
        String connectionId = (String) ((Map<?, ?>) call(dart, "connect", Map.of("url", StandIn.server().url()))).get("connectionId");
        // Waits until the other client has its own connection id, which it sends as its sender
        // argument.
        StandIn.await(() -> !other.connectionId().isEmpty());

        // The arguments are connection id, show id, seat index and status, so the other client
        // sees seat 7.
        call(dart, "invoke", Map.of("method", "sendMessage", "arguments", Arrays.asList(connectionId, "S4", 7, 0)));
        StandIn.await(() -> !seen.isEmpty());
        assertEquals(7, seen.get(0).getSeatIndex());

        other.invoke("sendMessage", Arrays.asList(other.connectionId(), "S4", 8, 0));
        // Events without arguments are skipped, and the first event with arguments must carry the
        // other client's list unchanged.
        StandIn.await(() -> events.stream().anyMatch(e -> ((Map<?, ?>) e).get("arguments") != null));
        Map<?, ?> held = (Map<?, ?>) events.stream().filter(e -> ((Map<?, ?>) e).get("arguments") != null).findFirst().get();
        assertEquals(Arrays.asList(other.connectionId(), "S4", 8, 0), held.get("arguments"));

        // Dart listens again, the connection is made again and connect is called again: each
        // seat still reaches Dart once, and the first connect's answer is not sent again.
        dart.cancelFromDart("com.betacinemas.signalr/events", null);
        List<Object> seats = new ArrayList<>();
        StandIn.listen(dart, "com.betacinemas.signalr/events", e -> {
            if (((Map<?, ?>) e).get("arguments") != null) seats.add(((List<?>) ((Map<?, ?>) e).get("arguments")).get(2));
        });
        SignalRService.Companion.getInstance().reconnect();
        StandIn.await(() -> Boolean.TRUE.equals(call(dart, "isConnected", Map.of())));
        call(dart, "connect", Map.of("url", StandIn.server().url()));
        // Seats 9 and 10 are sent one at a time, and count is 1 and then 2, so each send waits for
        // its own event before the next.
        for (int seat = 9; seat <= 10; seat++) {
            other.invoke("sendMessage", Arrays.asList(other.connectionId(), "S4", seat, 0));
            int count = seat - 8;
            StandIn.await(() -> seats.size() >= count);
        }
        // Exactly [9, 10] shows that no seat was doubled by the new listener, the reconnect or the
        // second connect.
        assertEquals(Arrays.asList(9, 10), seats);
        other.stop();
        call(dart, "disconnect", Map.of());
    }
}

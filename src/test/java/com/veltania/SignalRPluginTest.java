/*
 * Checks the seat-hub plugin that MainActivityVn's engine answers on the com.veltania/signalr
 * channels, against a second SignalRService client on StandIn's server. A start call must succeed,
 * and a seat sent from Dart must reach the other client. Seats from the other client must then
 * reach the data event channel once each, in send order, across a reconnect and across a second
 * start.
 */
package com.veltania;

import static org.junit.Assert.assertEquals;

import com.solrelix.veltania.MainActivityVn;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import vn.talritix.veltania.Manager.signalr.SeatSignalrResponse;
import vn.talritix.veltania.Manager.signalr.SignalRService;
import vn.talritix.veltania.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SignalRPluginTest {


    /**
     * Calls the plugin's method channel as Dart would and returns the answer or the error code.
     */
    static Object call(BinaryMessenger dart, String method, Map<String, Object> arguments) {
        return StandIn.call(dart, "com.veltania/signalr", method, arguments);
    }

    @Test
    public void seatsPassBetweenThePluginAndAnotherClient() {
        StandIn.server();
        // A separate client on the same server acts as the other device.
        SignalRService other = new SignalRService();
        List<SeatSignalrResponse> seen = new ArrayList<>();
        other.getListenerData().add(message -> { seen.add(message); return null; });
        other.startSignalR();

        MainActivityVn activity = Robolectric.buildActivity(MainActivityVn.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> start = new HashMap<>();
        start.put("url", StandIn.server().url());
        // start answers with a map whose success entry must be TRUE.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) call(dart, "start", start)).get("success"));
        // The other client must be connected before any seat is sent, or it could miss it.
        StandIn.await(() -> !other.connectionId().isEmpty());

        Map<String, Object> seat = new HashMap<>();
        seat.put("showId", "S9");
        seat.put("seatIndex", 12);
        seat.put("status", 0);
        // The map keys are showId, seatIndex and status, and the other client must see the first
        // two unchanged.
        call(dart, "sendSeat", seat);
        StandIn.await(() -> !seen.isEmpty());
        assertEquals("S9", seen.get(0).getShowId());
        assertEquals(12, seen.get(0).getSeatIndex());

        // Each of the hub's messages reaches the Dart side once, before and after a reconnect or a new start.
        List<Object> seats = new ArrayList<>();
        // Each data event is a map, and only its seatIndex is kept.
        StandIn.listen(dart, "com.veltania/signalr/data", event -> seats.add(((Map<?, ?>) event).get("seatIndex")));
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 13, 0));
        // Each send waits for its own event, so the list order follows the send order.
        StandIn.await(() -> seats.size() >= 1);
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 14, 0));
        StandIn.await(() -> seats.size() >= 2);
        assertEquals(java.util.Arrays.asList(13, 14), seats);
        call(dart, "reconnect", new HashMap<>());
        // Waits until getState answers 2 before sending again.
        StandIn.await(() -> Integer.valueOf(2).equals(call(dart, "getState", new HashMap<>())));
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 15, 0));
        StandIn.await(() -> seats.size() >= 3);
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 16, 0));
        StandIn.await(() -> seats.size() >= 4);
        // The list grows by exactly one per message, so a reconnect that delivered twice would
        // show a duplicate here.
        assertEquals(java.util.Arrays.asList(13, 14, 15, 16), seats);
        // A second start replaces the connection.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) call(dart, "start", start)).get("success"));
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 17, 0));
        StandIn.await(() -> seats.size() >= 5);
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 18, 0));
        StandIn.await(() -> seats.size() >= 6);
        // Six entries after the second start show that the replaced connection no longer delivers.
        assertEquals(java.util.Arrays.asList(13, 14, 15, 16, 17, 18), seats);
        other.stop();
        // Both clients are stopped so no connection outlives the test.
        call(dart, "stop", new HashMap<>());
    }
}

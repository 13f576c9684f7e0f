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


    static Object call(BinaryMessenger dart, String method, Map<String, Object> arguments) {
        return StandIn.call(dart, "com.veltania/signalr", method, arguments);
    }

    @Test
    public void seatsPassBetweenThePluginAndAnotherClient() {
        StandIn.server();
        SignalRService other = new SignalRService();
        List<SeatSignalrResponse> seen = new ArrayList<>();
        other.getListenerData().add(message -> { seen.add(message); return null; });
        other.startSignalR();

        MainActivityVn activity = Robolectric.buildActivity(MainActivityVn.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> start = new HashMap<>();
        start.put("url", StandIn.server().url());
        assertEquals(Boolean.TRUE, ((Map<?, ?>) call(dart, "start", start)).get("success"));
        StandIn.await(() -> !other.connectionId().isEmpty());

        Map<String, Object> seat = new HashMap<>();
        seat.put("showId", "S9");
        seat.put("seatIndex", 12);
        seat.put("status", 0);
        call(dart, "sendSeat", seat);
        StandIn.await(() -> !seen.isEmpty());
        assertEquals("S9", seen.get(0).getShowId());
        assertEquals(12, seen.get(0).getSeatIndex());

        // The hub's message reaches the Dart side twice: as received and as broadcastMessage.
        List<Map<?, ?>> events = new ArrayList<>();
        StandIn.listen(dart, "com.veltania/signalr/data", event -> events.add((Map<?, ?>) event));
        other.invoke("sendMessage", java.util.Arrays.asList(other.connectionId(), "S9", 13, 0));
        StandIn.await(() -> events.size() == 2);
        for (Map<?, ?> event : events) assertEquals(13, event.get("seatIndex"));
        other.stop();
        call(dart, "stop", new HashMap<>());
    }
}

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

    static Object call(BinaryMessenger dart, String method, Map<String, Object> arguments) {
        return StandIn.call(dart, "com.betacinemas.signalr/methods", method, arguments);
    }

    @Test
    public void seatsPassBetweenTheOlderPluginAndAnotherClient() {
        StandIn.server();
        vn.talritix.veltania.Manager.signalr.SignalRService other = new vn.talritix.veltania.Manager.signalr.SignalRService();
        List<SeatSignalrResponse> seen = new ArrayList<>();
        other.getListenerData().add(message -> { seen.add(message); return null; });
        other.startSignalR();

        // Flutter's plugin registrant adds the plugin to the engine of the activity.
        FlutterEngine engine = Robolectric.buildActivity(MainActivityVn.class).setup().get().getFlutterEngine();
        engine.getPlugins().add(new SignalRPlugin());
        BinaryMessenger dart = engine.getDartExecutor().getBinaryMessenger();
        List<Object> events = new ArrayList<>();
        StandIn.listen(dart, "com.betacinemas.signalr/events", events::add);
        String connectionId = (String) ((Map<?, ?>) call(dart, "connect", Map.of("url", StandIn.server().url()))).get("connectionId");
        StandIn.await(() -> !other.connectionId().isEmpty());

        call(dart, "invoke", Map.of("method", "sendMessage", "arguments", Arrays.asList(connectionId, "S4", 7, 0)));
        StandIn.await(() -> !seen.isEmpty());
        assertEquals(7, seen.get(0).getSeatIndex());

        other.invoke("sendMessage", Arrays.asList(other.connectionId(), "S4", 8, 0));
        StandIn.await(() -> events.stream().anyMatch(e -> ((Map<?, ?>) e).get("arguments") != null));
        Map<?, ?> held = (Map<?, ?>) events.stream().filter(e -> ((Map<?, ?>) e).get("arguments") != null).findFirst().get();
        assertEquals(Arrays.asList(other.connectionId(), "S4", 8, 0), held.get("arguments"));
        other.stop();
        call(dart, "disconnect", Map.of());
    }
}

/*
 * Makes one pass over the host's channels and prints each answer and event, asserting nothing, so
 * a change in behaviour shows only in the output. It calls the payment channel with missing and
 * empty booking data and sends a payment return link. It then starts both seat-hub plugins on
 * StandIn's server and sends seats through each with status 0 and then 1. Finally it pays a
 * booking in each payment activity through FlutterChannelsTest.paid.
 */
package com.solrelix.veltania;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;

/**
 * An example of the Flutter version's host part (not a test): with no Dart VM, it plays the Dart
 * side against MainActivityVn's channels, both seat-hub plugins and the payment activities, and
 * prints what comes back. Run: mvn -B test -Dtest=FlutterHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {

    /**
     * Works like StandIn.call, but also prints the channel, the method and the answer.
     */
    static Object call(BinaryMessenger dart, String channel, String method, Object arguments) {
        Object answer = StandIn.call(dart, channel, method, arguments);
        System.out.println(channel + " " + method + " -> " + answer);
        return answer;
    }

    /**
     * Prints every event the channel sends for the rest of the run.
     */
    static void print(BinaryMessenger dart, String channel) {
        StandIn.listen(dart, channel, event -> System.out.println(channel + " event: " + event));
    }

    @Test
    public void run() throws Exception {
        String server = StandIn.server().url();
        ActivityController<MainActivityVn> controller = Robolectric.buildActivity(MainActivityVn.class).setup();
        FlutterEngine engine = controller.get().getFlutterEngine();
        BinaryMessenger dart = engine.getDartExecutor().getBinaryMessenger();

        call(dart, "com.solrelix.veltania/payment", "launchPaymentWebView", Map.of());
        call(dart, "com.solrelix.veltania/payment", "launchPaymentWebView", Map.of("bookingData", "{}"));
        // Set before the link is sent, so the deeplink call gets printed.
        dart.setDartHandler("com.solrelix.veltania/deeplink", (c, result) -> System.out.println("deeplink " + c.method + " " + c.arguments));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("betacineplexx://momo?orderId=B1&resultCode=0&transId=7")));

        // Flutter's plugin registrant would add the older plugin beside the one MainActivityVn adds.
        engine.getPlugins().add(new com.example.flutter_app.signalr.SignalRPlugin());
        // Listeners are added before start and connect, so no seat event is missed.
        print(dart, "com.veltania/signalr/data");
        print(dart, "com.betacinemas.signalr/events");
        // The newer plugin takes start with a url; the older one takes connect and answers with
        // the connectionId used below.
        call(dart, "com.veltania/signalr", "start", Map.of("url", server));
        String older = (String) ((Map<?, ?>) call(dart, "com.betacinemas.signalr/methods", "connect", Map.of("url", server))).get("connectionId");
        // Sends seat 5 on the newer plugin and seat 6 on the older one, each with status 0 and
        // then 1.
        for (int status : new int[] {0, 1}) {
            call(dart, "com.veltania/signalr", "sendSeat", Map.of("showId", "S1", "seatIndex", 5, "status", status));
            call(dart, "com.betacinemas.signalr/methods", "invoke", Map.of("method", "sendMessage", "arguments", Arrays.asList(older, "S1", 6, status)));
        }
        // A fixed one-second wait while the looper runs, so late events print before the hubs
        // stop.
        long settle = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > settle);
        call(dart, "com.veltania/signalr", "stop", Map.of());
        call(dart, "com.betacinemas.signalr/methods", "disconnect", Map.of());

        // A new account is logged in because paid builds its booking from Global's user.
        SeatAndPaymentTest.loggedInAsNewAccount("flutter-example@veltania.test");
        for (int seat = 0; seat < FlutterChannelsTest.PAYMENTS.size(); seat++) {
            // Seats 20 and 21 keep these bookings apart from FlutterChannelsTest's seats 1 and 2.
            Activity activity = FlutterChannelsTest.paid(FlutterChannelsTest.PAYMENTS.get(seat), seat + 20);
            Intent result = Shadows.shadowOf(activity).getResultIntent();
            System.out.println(activity.getClass().getName() + " result: " + result.getStringExtra("result") + " " + result.getStringExtra("data"));
        }
    }
}

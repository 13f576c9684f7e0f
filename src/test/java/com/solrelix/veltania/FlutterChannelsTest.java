/*
 * Drives MainActivityVn's Flutter channels and both payment web-view activities from the Dart
 * side, with no Dart VM, through the engine's binary messenger and StandIn.call. The tests cover
 * the payment channel's answers to missing, given and unknown calls, and return links that arrive
 * both while the app runs and when they start it. They also check that paid bookings end each
 * activity with a result and a history entry, and that a page of another site cannot finish the
 * activity. paid and PAYMENTS are shared with FlutterHostExample.
 */
package com.solrelix.veltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import vn.talritix.veltania.Manager.Network.APIClient;
import vn.talritix.veltania.StandIn;
import vn.talritix.veltania.global.Global;
import vn.talritix.veltania.view.film.SeatAndPaymentTest;

@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {


    @Test
    public void thePaymentChannelAnswersForMissingAndForGivenBookingData() {
        MainActivityVn activity = Robolectric.buildActivity(MainActivityVn.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // With no bookingData the answer is INVALID_ARGUMENT, with bookingData it is
        // NATIVE_WEBVIEW_UNAVAILABLE, and an unknown method gets notImplemented.
        assertEquals("INVALID_ARGUMENT", StandIn.call(dart, "com.solrelix.veltania/payment", "launchPaymentWebView", Collections.emptyMap()));
        assertEquals("NATIVE_WEBVIEW_UNAVAILABLE", StandIn.call(dart, "com.solrelix.veltania/payment", "launchPaymentWebView", Collections.singletonMap("bookingData", "{}")));
        assertEquals("notImplemented", StandIn.call(dart, "com.solrelix.veltania/payment", "somethingElse", null));
    }

    @Test
    public void aPaymentReturnLinkReachesTheDartSide() {
        ActivityController<MainActivityVn> controller = Robolectric.buildActivity(MainActivityVn.class).setup();
        List<MethodCall> calls = new ArrayList<>();
        controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .setDartHandler("com.solrelix.veltania/deeplink", (call, result) -> calls.add(call));
        // newIntent hands the link to the running activity, whose query parameters must come
        // through as the call's arguments.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("betacineplexx://momo?orderId=B77&resultCode=0&transId=9")));
        assertEquals(1, calls.size());
        assertEquals("onMoMoPaymentReturn", calls.get(0).method);
        Map<?, ?> arguments = (Map<?, ?>) calls.get(0).arguments;
        assertEquals("B77", arguments.get("orderId"));
        assertEquals("0", arguments.get("resultCode"));

        // A link that starts the app reaches Dart once its entrypoint runs and its handler is set.
        ActivityController<MainActivityVn> cold = Robolectric.buildActivity(MainActivityVn.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("betacineplexx://zalopay?apptransid=Z1&status=1&amount=90000"))).setup();
        // calls is shared with the first activity, so the link that started this one is the second
        // entry, and its apptransid arrives as appTransId.
        cold.get().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .setDartHandler("com.solrelix.veltania/deeplink", (call, result) -> calls.add(call));
        assertEquals(2, calls.size());
        assertEquals("onZaloPayPaymentReturn", calls.get(1).method);
        assertEquals("Z1", ((Map<?, ?>) calls.get(1).arguments).get("appTransId"));
    }

    /**
     * The two payment activities; the loops below use a list index to give each one a distinct
     * seat.
     */
    static final List<Class<? extends Activity>> PAYMENTS = List.of(PaymentWebViewActivity.class, com.elroro.flutter.petro.PaymentWebViewActivity.class);

    /**
     * Starts a payment activity with a booking of one seat for the logged-in customer, pays on the
     * page and tells its androidkit bridge what the page's script would. Returns the finished activity.
     */
    static Activity paid(Class<? extends Activity> type, int seat) throws Exception {
        // Global's user must already be set, since customerId is read from it here.
        String booking = "{\"showId\":\"S1\",\"customerId\":\"" + Global.Companion.share().getUser().getAccountId() + "\",\"filmName\":\"The River Keeper\","
                + "\"selectedSeats\":[{\"seatIndex\":" + seat + ",\"seatNumber\":\"A" + seat + "\",\"isNormal\":true,\"price\":75000}]}";
        Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("booking_data", booking)).setup().get();
        // The web view is taken as the first child of the activity's content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the activity has loaded its page HTML with a base URL.
        StandIn.await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // playThePage takes the loaded HTML and "success" and returns the string that is then
        // passed to postPaymentSuccess.
        String transaction = SeatAndPaymentTest.playThePage(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data, "success");
        Object androidkit = Shadows.shadowOf(web).getJavascriptInterface("androidkit");
        // The bridge is reached by reflection, by method name and a single String parameter.
        androidkit.getClass().getMethod("postPaymentSuccess", String.class).invoke(androidkit, transaction);
        // After the reported success, the activity has to finish by itself.
        StandIn.await(activity::isFinishing);
        return activity;
    }

    @Test
    public void eachPaymentActivityReturnsAPaidBooking() throws Exception {
        StandIn.server();
        SeatAndPaymentTest.loggedInAsNewAccount("flutter@veltania.test");
        String customer = Global.Companion.share().getUser().getAccountId();
        // seat doubles as the list index, so seat numbers 1 and 2 keep the two bookings apart.
        for (int seat = 0; seat < PAYMENTS.size(); seat++) {
            Activity activity = paid(PAYMENTS.get(seat), seat + 1);
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            assertEquals("payment_success", Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
            // The returned data is a transaction id, expected to start with T.
            assertTrue(Shadows.shadowOf(activity).getResultIntent().getStringExtra("data").startsWith("T"));
        }
        // The account is new, so two history entries mean exactly one per payment activity.
        assertEquals(2, APIClient.Companion.getShared().getTransactionAPI().getPaymentHistory(customer, "").blockingGet().getData().size());
    }

    @Test
    public void aPageOfAnotherSiteCannotReportAPayment() throws Exception {
        StandIn.server();
        SeatAndPaymentTest.loggedInAsNewAccount("elsewhere@veltania.test");
        String booking = "{\"showId\":\"S1\",\"customerId\":\"" + Global.Companion.share().getUser().getAccountId() + "\"}";
        for (Class<? extends Activity> type : PAYMENTS) {
            Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("booking_data", booking)).setup().get();
            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            StandIn.await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
            // The user follows a link of the payment page to another site.
            web.loadUrl("https://elsewhere.example/");
            Object androidkit = Shadows.shadowOf(web).getJavascriptInterface("androidkit");
            androidkit.getClass().getMethod("postPaymentSuccess", String.class).invoke(androidkit, "T1");
            androidkit.getClass().getMethod("postMessage", String.class).invoke(androidkit, "payment_success");
            // Runs the looper once, so any reaction to the bridge calls has happened before the
            // checks.
            StandIn.await(() -> true);
            assertFalse(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        }
    }
}

package com.solrelix.veltania;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import vn.talritix.veltania.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {


    @Test
    public void thePaymentChannelAnswersForMissingAndForGivenBookingData() {
        MainActivityVn activity = Robolectric.buildActivity(MainActivityVn.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        StandIn.Answer missing = new StandIn.Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("launchPaymentWebView", Collections.emptyMap()), missing);
        assertEquals("INVALID_ARGUMENT", missing.value);
        StandIn.Answer given = new StandIn.Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("launchPaymentWebView", Collections.singletonMap("bookingData", "{}")), given);
        assertEquals("NATIVE_WEBVIEW_UNAVAILABLE", given.value);
        StandIn.Answer other = new StandIn.Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("somethingElse", null), other);
        assertEquals("notImplemented", other.value);
    }

    @Test
    public void aPaymentReturnLinkReachesTheDartSide() {
        ActivityController<MainActivityVn> controller = Robolectric.buildActivity(MainActivityVn.class).setup();
        List<MethodCall> calls = new ArrayList<>();
        controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .setDartHandler("com.solrelix.veltania/deeplink", (call, result) -> calls.add(call));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("betacineplexx://momo?orderId=B77&resultCode=0&transId=9")));
        assertEquals(1, calls.size());
        assertEquals("onMoMoPaymentReturn", calls.get(0).method);
        Map<?, ?> arguments = (Map<?, ?>) calls.get(0).arguments;
        assertEquals("B77", arguments.get("orderId"));
        assertEquals("0", arguments.get("resultCode"));
    }
}

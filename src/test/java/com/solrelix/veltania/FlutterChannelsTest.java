package com.solrelix.veltania;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {

    /** What the Dart side is told through a channel result. */
    static final class Answer implements MethodChannel.Result {
        String code;

        @Override
        public void success(Object result) {
            code = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
        }

        @Override
        public void notImplemented() {
            code = "notImplemented";
        }
    }

    @Test
    public void thePaymentChannelAnswersForMissingAndForGivenBookingData() {
        MainActivityVn activity = Robolectric.buildActivity(MainActivityVn.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Answer missing = new Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("launchPaymentWebView", Collections.emptyMap()), missing);
        assertEquals("INVALID_ARGUMENT", missing.code);
        Answer given = new Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("launchPaymentWebView", Collections.singletonMap("bookingData", "{}")), given);
        assertEquals("NATIVE_WEBVIEW_UNAVAILABLE", given.code);
        Answer other = new Answer();
        dart.callFromDart("com.solrelix.veltania/payment", new MethodCall("somethingElse", null), other);
        assertEquals("notImplemented", other.code);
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

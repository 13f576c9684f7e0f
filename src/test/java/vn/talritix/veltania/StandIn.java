package vn.talritix.veltania;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import vn.talritix.veltania.view.HomeActivity;
import vn.talritix.veltania.view.MainActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import standin.StandInServer;

/** Starts the stand-in server once for each Robolectric sandbox and points the app at it. */
public final class StandIn {
    private static StandInServer server;
    private static volatile android.app.Application answersFor;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has a server of its own: the app talks to this one.
        System.setProperty("veltania.server", server.url());
        takeOnlyThisTestsAnswers();
        return server;
    }

    /**
     * Global, APIClient and RxAndroid's main-thread scheduler outlive a test, so an answer that an
     * earlier test's screen asked for could land in a later test: its 401 would clear that test's
     * user, a profile would store one. Each test (each has its own Application) gets a main-thread
     * scheduler of its own, and work left on an earlier test's scheduler is dropped.
     */
    private static void takeOnlyThisTestsAnswers() {
        android.app.Application test = org.robolectric.RuntimeEnvironment.getApplication();
        if (test == answersFor) return;
        answersFor = test;
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(work -> main.post(() -> {
            if (answersFor == test) work.run();
        }));
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(ignored -> scheduler);
    }

    /**
     * Runs the main looper, and its clock, until the condition holds, as network answers arrive on
     * other threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }

    private static org.robolectric.android.controller.ActivityController<HomeActivity> homeController;

    /** The app started from its launcher activity. */
    public static HomeActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return homeController.get();
    }

    /** The home activity of the latest home(), made again by the system (a rotation), with its screens. */
    public static HomeActivity recreated() {
        return homeController.recreate().get();
    }

    /** The screen open above the home pages, if any, counted only when its view is on screen. */
    public static Fragment top(HomeActivity home) {
        // Robolectric draws no frames, and the pager reaches its chosen page only when drawn.
        home.findViewById(R.id.pager).computeScroll();
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        View view = top == null ? null : top.getView();
        return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) ? top : null;
    }

    public static String latestNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    public static void confirmNotice() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /** The clickable view around a text. */
    public static View find(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The Dart side calls a method on a channel and waits for what the Java side answers. */
    public static Object call(io.flutter.plugin.common.BinaryMessenger dart, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        dart.callFromDart(channel, new io.flutter.plugin.common.MethodCall(method, arguments), answer);
        await(() -> answer.value != null);
        return answer.value;
    }

    /** The Dart side listens to an event channel, handing each event on. */
    public static void listen(io.flutter.plugin.common.BinaryMessenger dart, String channel, java.util.function.Consumer<Object> events) {
        dart.listenFromDart(channel, null, new io.flutter.plugin.common.EventChannel.EventSink() {
            public void success(Object event) { events.accept(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
    }

    /** What the Dart side is told through a channel's result: the value, or the error code. */
    public static final class Answer implements io.flutter.plugin.common.MethodChannel.Result {
        public Object value;

        @Override
        public void success(Object result) {
            value = result == null ? "success" : result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            value = "notImplemented";
        }
    }
}

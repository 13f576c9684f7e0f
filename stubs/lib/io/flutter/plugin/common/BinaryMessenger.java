// Stand-in for Flutter's embedding (not served): no engine and no codec. Messages pass as plain
// objects between the Java side and whatever plays the Dart side (a test or an example), which
// registers itself here per channel. As in Flutter, a call made before the Dart entrypoint runs is
// lost; one made after it, to a channel that Dart has no handler for yet, waits for the handler
// (the latest call per channel). The Java side answers a call from Dart once, on the main thread.
package io.flutter.plugin.common;

import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** What the Dart side does with a call that the Java side makes on a channel. */
    public interface DartHandler {
        void onCall(MethodCall call, MethodChannel.Result result);
    }

    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, DartHandler> dartHandlers = new HashMap<>();
    private final Map<String, Runnable> waiting = new HashMap<>();
    private boolean dartRuns;

    /** The Dart side calls a method on a channel; the Java handler answers through result. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result dart) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        MethodChannel.Result result = new Reply(dart);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The Dart side starts listening to an event channel. */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onListen(arguments, sink);
    }

    public void cancelFromDart(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }

    /** The Dart side takes the Java side's calls on a channel. */
    public void setDartHandler(String channel, DartHandler handler) {
        dartHandlers.put(channel, handler);
        Runnable call = waiting.remove(channel);
        if (call != null) call.run();
    }

    /** The engine has started the Dart entrypoint. */
    public void dartEntrypointRuns() {
        dartRuns = true;
    }

    private static final class Reply implements MethodChannel.Result {
        private final MethodChannel.Result dart;
        private boolean sent;

        Reply(MethodChannel.Result dart) {
            this.dart = dart;
        }

        private void send() {
            if (!Looper.getMainLooper().isCurrentThread()) throw new IllegalStateException("a reply goes on the main thread only");
            if (sent) throw new IllegalStateException("this call has its reply already");
            sent = true;
        }

        @Override
        public void success(Object result) {
            send();
            dart.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            send();
            dart.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            send();
            dart.notImplemented();
        }
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        DartHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onCall(call, result);
        } else if (dartRuns) {
            waiting.put(channel, () -> sendToDart(channel, call, result));
        } else if (result != null) {
            result.notImplemented();
        }
    }
}

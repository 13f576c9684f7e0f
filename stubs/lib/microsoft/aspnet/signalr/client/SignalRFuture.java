// Stand-in for the old SignalR Java client; see hubs.HubConnection. Callbacks added after the
// outcome run at once.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no blocking get(). The library's SignalRFuture is a java.util.concurrent.Future whose
 * get() waits for the result, while here only the callbacks report it.
 */
public class SignalRFuture<V> {
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private final List<Runnable> cancelledRunnables = new ArrayList<>();
    private boolean done;
    private boolean cancelled;
    private V result;
    private Throwable error;

    public synchronized SignalRFuture<V> done(Action<V> action) {
        if (done) run(action, result); else doneActions.add(action);
        return this;
    }

    public synchronized SignalRFuture<V> onError(ErrorCallback callback) {
        if (error != null) callback.onError(error); else errorCallbacks.add(callback);
        return this;
    }

    public synchronized SignalRFuture<V> onCancelled(Runnable runnable) {
        if (cancelled) runnable.run(); else cancelledRunnables.add(runnable);
        return this;
    }

    public synchronized void setResult(V value) {
        done = true;
        result = value;
        for (Action<V> action : doneActions) run(action, value);
    }

    public synchronized void triggerError(Throwable throwable) {
        error = throwable;
        for (ErrorCallback callback : errorCallbacks) callback.onError(throwable);
    }

    public synchronized void cancel() {
        cancelled = true;
        for (Runnable runnable : cancelledRunnables) runnable.run();
    }

    public synchronized boolean isDone() {
        return done;
    }

    private void run(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Exception e) {
            triggerError(e);
        }
    }
}

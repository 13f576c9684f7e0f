// Stand-in for the old SignalR Java client; see hubs.HubConnection.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}

// Stand-in for the old SignalR Java client; see hubs.HubConnection.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}

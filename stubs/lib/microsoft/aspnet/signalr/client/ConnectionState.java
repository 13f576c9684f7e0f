// Stand-in for the old SignalR Java client (not served); see hubs.HubConnection.
package microsoft.aspnet.signalr.client;

public enum ConnectionState { Connecting, Connected, Reconnecting, Disconnected }

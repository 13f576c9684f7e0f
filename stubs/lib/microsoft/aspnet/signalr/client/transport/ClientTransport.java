// Stand-in for the old SignalR Java client; see hubs.HubConnection.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
    String getName();
}

// Stand-in for the old SignalR Java client; see hubs.HubConnection.
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}

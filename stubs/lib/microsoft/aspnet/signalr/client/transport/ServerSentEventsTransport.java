// Stand-in for the old SignalR Java client; see hubs.HubConnection. The stand-in connection
// long-polls whatever transport it is given.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }
}

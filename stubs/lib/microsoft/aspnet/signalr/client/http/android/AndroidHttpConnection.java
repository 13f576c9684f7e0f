// Stand-in for the old SignalR Java client; see hubs.HubConnection.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.Logger;

public class AndroidHttpConnection {
    private final Logger logger;

    public AndroidHttpConnection(Logger logger) {
        this.logger = logger;
    }
}

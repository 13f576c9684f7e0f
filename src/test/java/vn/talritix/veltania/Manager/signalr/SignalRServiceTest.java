/*
 * Checks that two SignalRService clients on StandIn's server see each other's seat messages. Once
 * both are connected, a seat held by the first must reach the second's listener as an equal
 * SeatSignalrResponse. A later status change for the same seat must then arrive as a second
 * message.
 */
package vn.talritix.veltania.Manager.signalr;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vn.talritix.veltania.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void aSeatHeldByOneClientReachesTheOther() {
        SignalRService first = new SignalRService();
        SignalRService second = new SignalRService();
        List<SeatSignalrResponse> received = new ArrayList<>();
        second.getListenerData().add(message -> {
            received.add(message);
            return null;
        });
        first.startSignalR();
        second.startSignalR();
        // Both ids must be set, since the first client sends its own id as the sender argument.
        StandIn.await(() -> !first.connectionId().isEmpty() && !second.connectionId().isEmpty());

        first.invoke("sendMessage", Arrays.asList(first.connectionId(), "S1", 5, 0));
        StandIn.await(() -> !received.isEmpty());
        assertEquals(new SeatSignalrResponse(first.connectionId(), "S1", 5, 0), received.get(0));

        first.invoke("sendMessage", Arrays.asList(first.connectionId(), "S1", 5, 1));
        StandIn.await(() -> received.size() > 1);
        // Only the status differs in the second message, changing from 0 to 1.
        assertEquals(1, received.get(1).getSeatStatus());
        // Both clients are stopped so no connection outlives the test.
        first.stop();
        second.stop();
    }
}

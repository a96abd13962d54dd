package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvevel.logocore.models.socket.MatchUpdatedObject;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import matchserver.StandInServers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The match socket dropped by the server and connected again keeps one handler per event: a
 * match update then reaches the lobby's listener once, not once per connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketReconnectTest {

    @Rule
    public final StandInServers servers = new StandInServers();

    @After
    public void tearDown() {
        // Runs before the rule's after() stops the servers, so the app's socket and its listeners
        // are dropped while the server still runs.
        SocketManager.getInstance().disconnect(true);
    }

    @Test
    public void reconnectingDoesNotDoubleHandlers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocketManager sockets = SocketManager.getInstance();
        AtomicInteger updates = new AtomicInteger();
        sockets.addMatchUpdateListener("test", new SocketManager.MatchUpdateListener() {
            @Override
            public void onMatchUpdated(MatchUpdatedObject matchUpdated) {
                updates.incrementAndGet();
            }

            @Override
            public void onMatchExpired(String matchId) {
            }
        });
        connect(sockets, activity);
        // Waits up to 100 rounds of 50 ms for the server to list no clients, so the second connect
        // makes a new connection rather than finding the old one.
        servers.match.getAllClients().forEach(client -> client.disconnect());
        for (int i = 0; i < 100 && !servers.match.getAllClients().isEmpty(); i++) {
            Thread.sleep(50);
        }
        connect(sockets, activity);

        // Sent to every connected client; if the reconnect had added a second handler, the counter
        // would read 2.
        servers.match.getBroadcastOperations().sendEvent("matchUpdated", Collections.singletonMap("match", Collections.singletonMap("id", "m1")));
        Thread.sleep(1000);
        assertEquals(1, updates.get());
    }

    /** Connects through the app's call and waits until it reports the connection. */
    private static void connect(SocketManager sockets, Activity activity) throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        sockets.connect(activity, connected::countDown);
        // Runs the main looper's pending tasks each round, for up to about 5 s; await with a zero
        // timeout then only reads whether the callback came, failing the test if it did not.
        for (int i = 0; i < 100 && connected.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(connected.await(0, TimeUnit.SECONDS));
    }
}

package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.core2.AppState;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.MainActivity;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guest login stores the server's token, and later calls are made with it. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initModels();
        // Single-player: no match socket to reconnect after the login.
        ConfigManager.getInstance().setBoolean("multiplayer_mode_active", false);
    }

    @After
    public void tearDown() {
        // Sets the shared config flag back to true after setUp's false, so later tests in the same
        // process do not run with it off.
        ConfigManager.getInstance().setBoolean("multiplayer_mode_active", true);
        server.stop();
    }

    @Test
    public void guestTokenIsStoredAndSentLater() {
        // A one-element array lets the anonymous callback, which runs later, hand its result back
        // to the test thread. Both callbacks fill it, so the wait below ends on a failed login as
        // well as on a successful one.
        Object[] result = new Object[1];
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AuthManager.getInstance().loginAsGuest(activity, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
            }

            @Override
            public void onError(String errorMessage) {
                result[0] = errorMessage;
            }
        });
        StandIn.await(() -> result[0] != null);
        String token = AppState.getAuthToken();
        assertFalse(token.isEmpty());

        String[] later = new String[1];
        AuthManager.loadFriendsStats(RuntimeEnvironment.getApplication(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                later[0] = "accepted";
            }

            @Override
            public void onError(String errorMessage) {
                // An error stores its message here, so a rejected call fails the assertion below
                // with the server's text shown.
                later[0] = errorMessage;
            }
        });
        StandIn.await(() -> later[0] != null);
        assertEquals("accepted", later[0]);
        // Checks that the later call did not replace the token stored at login.
        assertEquals(token, AppState.getAuthToken());
    }
}

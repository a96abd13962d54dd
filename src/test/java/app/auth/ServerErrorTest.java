package app.auth;

import static org.junit.Assert.assertEquals;

import app.context.SecondaryResourceIds;
import app.core2.AppState;
import app.core2.Strings;

import contentserver.ContentServer;
import contentserver.StandIn;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** An error body from the server reaches ErrorHandler, which hands its friendly message on. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {

    private ContentServer server;
    /**
     * A one-element array lets the anonymous callback record a result that the test methods then
     * read; null means no answer yet.
     */
    private final String[] message = new String[1];
    private final AuthManager.AuthCallback callback = new AuthManager.AuthCallback() {
        @Override
        public void onSuccess(Object response) {
            message[0] = "success";
        }

        @Override
        public void onError(String errorMessage) {
            message[0] = errorMessage;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.setAuthToken("not-a-session");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void friendlyMessageOfTheErrorBodyReachesTheCaller() {
        // A Call.enqueue request (friends stats) and an RxJava one (friends update).
        AuthManager.loadFriendsStats(RuntimeEnvironment.getApplication(), callback);
        // The answer comes back asynchronously, so the test waits until the callback has set a
        // message.
        StandIn.await(() -> message[0] != null);
        assertEquals("Your session has expired. Please sign in again.", message[0]);

        // Reset so the next wait sees the second request's answer, not the first one's.
        message[0] = null;
        AuthManager.updateFacebookFriends(RuntimeEnvironment.getApplication(), "fb-token", callback);
        StandIn.await(() -> message[0] != null);
        assertEquals("Your session has expired. Please sign in again.", message[0]);
    }

    /** An error answer whose body is no error object (a proxy's page) still fails the request. */
    @Test
    public void errorWithoutAnErrorObjectStillReachesTheCaller() {
        // Calls handleResponse directly with a 502 and an HTML body, so there is no error object
        // to take a message from; the default error string is expected instead.
        ErrorHandler.handleResponse(RuntimeEnvironment.getApplication(), Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>")), callback);
        assertEquals(Strings.getString(SecondaryResourceIds.DEFAULT_ERROR), message[0]);
    }
}

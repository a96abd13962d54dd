package matchserver;

import com.corundumstudio.socketio.SocketIOServer;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.rules.ExternalResource;

/**
 * Test rule: starts the content server stand-in and the match server stand-in before each test
 * and stops both after it (after the test's own tear-down).
 */
public final class StandInServers extends ExternalResource {

    /** The content server stand-in of the running test. */
    public ContentServer content;
    /** The match server stand-in of the running test. */
    public SocketIOServer match;

    @Override
    protected void before() throws Throwable {
        // The content server starts first because the match server needs its base and CDN URLs.
        content = StandIn.start();
        match = MatchStandIn.start(content.getBaseUrl(), content.getCdnUrl());
    }

    @Override
    protected void after() {
        // The servers stop in the reverse of start order.
        match.stop();
        content.stop();
    }
}

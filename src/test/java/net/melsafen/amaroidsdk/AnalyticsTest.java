/*
 * Checks the analytics client against StubServer. Starting the app must send one session for the
 * app's package and one PageView event named Dashboard that carries that session's key. With no
 * server, the activity must keep running. The last test checks which error codes ApiClient gives
 * for failed calls.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.Map;

import net.melsafen.amaroidsdk.api.ApiClient;
import net.melsafen.amaroidsdk.dto.SonSuccess;
import net.melsafen.graveyard.AppTestCase;

import org.junit.After;
import org.junit.Test;

import stubserver.StubServer;

public class AnalyticsTest extends AppTestCase {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void startReportsTheSessionAndTheDashboardPageView() throws Exception {
        StubServer.start();
        StubServer.sessions.clear();
        StubServer.events.clear();
        start();
        // The event is sent only after the session reply arrives, so waiting for it covers both.
        waitFor(() -> StubServer.events.size() == 1);
        assertEquals(1, StubServer.sessions.size());
        Map.Entry<Long, JsonObject> session = StubServer.sessions.entrySet().iterator().next();
        assertEquals("net.melsafen.graveyard", session.getValue().get("packageName").getAsString());
        JsonObject event = StubServer.events.get(0);
        assertEquals("PageView", event.get("type").getAsString());
        assertEquals("Dashboard", event.get("pageName").getAsString());
        assertEquals((long) session.getKey(), event.get("sessionId").getAsLong());
    }

    @Test
    public void startsWithoutTheServer() {
        start();
        assertFalse(activity.isFinishing());
    }

    /**
     * Sends an empty object to the event path under the given base URL and keeps only the error
     * code.
     */
    private static int errorCode(String url) {
        return ((SonSuccess) ApiClient.getInstance().request(url, "ws/analytics/event", new Object(),
                SonSuccess.class, "account")).getErrorCode();
    }

    @Test
    public void errorCodes() throws Exception {
        // No server is started in this test, so the page view gets 98, the code for no status
        // received.
        assertEquals(98, ApiClient.getInstance().sendPageView(1L, "Dashboard", "account").getErrorCode());
        try (ServerSocket server = serveOnce(0, httpReply("503 Unavailable", 0, new byte[0]), false)) {
            assertEquals(503, errorCode("http://127.0.0.1:" + server.getLocalPort() + "/"));
        }
        try (ServerSocket server = serveOnce(0, httpReply("200 OK", 0, new byte[0]), false)) {
            // A 200 reply with an empty body gives 99, while the 503 case passes the HTTP status
            // through.
            assertEquals(99, errorCode("http://127.0.0.1:" + server.getLocalPort() + "/"));
        }
    }
}

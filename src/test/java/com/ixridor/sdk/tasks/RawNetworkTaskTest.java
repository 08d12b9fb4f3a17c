/*
 * Tests RawNetworkTask, the plain GET used for impression pixels and tracking, against a local
 * AdServer. The get helper blocks until either listener runs and returns the NetworkResponse or
 * the NetworkError. The tests cover a normal reply, a fire-and-forget send with no listeners, an
 * empty body, and a port with nothing listening.
 */
package com.ixridor.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class RawNetworkTaskTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object get(String url) {
        // Holds the first result that either listener writes.
        final Object[] result = new Object[1];
        RawNetworkTask task = new RawNetworkTask(NetworkRequest.Method.GET, url);
        task.setSuccessListener((t, response) -> result[0] = response);
        task.setErrorListener((t, error) -> result[0] = error);
        task.execute();
        Await.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void impressionPixelIsSent() {
        NetworkResponse<RawResponse> response = (NetworkResponse<RawResponse>) get(server.getBaseUrl() + "/impression/5?x=1");
        assertEquals("ok", response.getEntity().getRawResponse());
        // The server records the path together with its query string.
        assertEquals("/impression/5?x=1", server.getHits().get(0));

        // fire and forget, as VAST tracking sends it: no listener
        new RawNetworkTask(NetworkRequest.Method.GET, server.getBaseUrl() + "/track/start").execute();
        // With no listener, the server's second hit is the only sign the request went out, so poll
        // for it.
        Await.until(() -> server.getHits().size() == 2);
    }

    @Test
    public void emptyAnswersAndNoServerAreErrors() throws Exception {
        server.serve("/empty", "");
        NetworkError empty = (NetworkError) get(server.getBaseUrl() + "/empty");
        // An empty body counts as an error; the message quotes the URL in parentheses followed by
        // the body, which here is nothing.
        assertEquals("Error loading (" + server.getBaseUrl() + "/empty): ", empty.getMessage());

        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket leaves it unused, so the
        // later connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NetworkError refused = (NetworkError) get("http://127.0.0.1:" + closedPort + "/impression");
        // A refused connection is a NETWORK error, unlike bad replies, which are SERVER errors.
        assertEquals(NetworkError.Type.NETWORK, refused.getType());
        assertTrue(refused.getMessage().startsWith("Error loading http://127.0.0.1:" + closedPort));
    }
}

/*
 * Checks that messages POSTed to /push reach the host through WelteTorWebSocketClient, and that
 * the client reconnects when the server drops it. A known type is answered on the callback id
 * named after it, with the message's data as payload.
 */
package com.weltetor.sdk.common.http.websocket;

import static org.junit.Assert.assertEquals;

import com.weltetor.HostTest;
import com.weltetor.sdk.common.http.api.BaseApi;

import java.net.URI;

import org.json.JSONObject;
import org.junit.Test;

public class WelteTorWebSocketClientTest extends HostTest {

    @Test
    public void pushedMessagesReachTheHostAndTheClientReconnects() throws Exception {
        init();
        WelteTorWebSocketClient client = new WelteTorWebSocketClient(new URI(backend.webSocketUrl()));
        waitFor(client::isOpen);
        BaseApi.sendPostRequest("/push", "{\"type\":\"task\",\"data\":{\"task_id\":7}}", null);
        assertEquals(7, ((JSONObject) await("task")[3]).getInt("task_id"));

        // The answer to order_sync after malformed JSON and an unknown type shows that the client
        // kept going.
        BaseApi.sendPostRequest("/push", "not json", null);
        BaseApi.sendPostRequest("/push", "{\"type\":\"unknown\",\"data\":{}}", null);
        BaseApi.sendPostRequest("/push", "{\"type\":\"order_sync\",\"data\":{\"order\":\"o1\"}}", null);
        assertEquals("o1", ((JSONObject) await("order_sync")[3]).getString("order"));
        assertEquals(0, calls.size());

        // The server closes the socket; the client must notice and reopen on its own.
        backend.dropSockets();
        waitFor(client::isClosed);
        waitFor(client::isOpen);
        client.close();
    }
}

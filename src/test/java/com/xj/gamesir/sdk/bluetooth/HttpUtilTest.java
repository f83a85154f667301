/*
 * Tests HttpUtil.Post against a local JDK HTTP server that answers "got " plus the request body,
 * and against a port with no listener, where Post returns an empty string instead of throwing.
 */
package com.xj.gamesir.sdk.bluetooth;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void postReturnsTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("got pad=G3s", HttpUtil.Post("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    Collections.singletonList(new BasicNameValuePair("pad", "G3s")), 5, 5));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesEmpty() throws Exception {
        int port;
        // Binding and then closing a socket gives a port that was free a moment ago and now has no
        // listener, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals("", HttpUtil.Post("http://127.0.0.1:" + port + "/", null, 1, 1));
    }
}

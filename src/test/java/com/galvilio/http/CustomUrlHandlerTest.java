/*
 * Checks that a URL opened through CustomUrlHandler fetches a page from a local HTTP server and
 * reads its body intact. The handler is built from the default plain and TLS socket factories and
 * the system DNS. The server answers one path with a fixed body, and the test compares the text it
 * reads back.
 */
package com.galvilio.http;

import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.Dns;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// okhttp picks its Android platform when android classes are on the class path, so Robolectric
// provides them
@RunWith(RobolectricTestRunner.class)
public class CustomUrlHandlerTest {
    @Test
    public void fetchesAPageThroughTheGivenFactories() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back before the URL is
        // built; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // The length given is the body's exact byte count, 5 for "hello", so the response is
            // sent with a fixed length rather than in chunks.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            CustomUrlHandler handler = new CustomUrlHandler(SocketFactory.getDefault(),
                    (SSLSocketFactory) SSLSocketFactory.getDefault(), Dns.SYSTEM);
            // Passing the handler to the URL constructor makes openConnection go through
            // CustomUrlHandler instead of the JDK's built-in http handler.
            URL url = new URL(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/page", handler);
            try (InputStream in = url.openConnection().getInputStream()) {
                assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Stopping with delay 0 frees the port at once, also when the fetch or the assertion
            // threw.
            server.stop(0);
        }
    }
}

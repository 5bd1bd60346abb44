/*
 * Runs a local HTTP server that gives every request the same status and body and records each
 * request as its URI, a space and its UTF-8 body. Tests aim the app's URLs at it and close it with
 * try-with-resources. waitFor lets the app's background work finish by sleeping and draining the
 * main looper until a condition holds.
 */
package com.solrodor.voicetranslator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A local HTTP server for the tests that answers every request alike and keeps what it got. */
public class TestServer implements AutoCloseable {
    /**
     * Filled on the server's handler thread, so each add locks the list itself. A GET with no body
     * is kept as the URI plus a trailing space.
     */
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public TestServer(int port, int status, String body) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the app's background work makes the condition true (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. Each idle delivers whatever the background work
        // has posted to the main thread, so the condition can change.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

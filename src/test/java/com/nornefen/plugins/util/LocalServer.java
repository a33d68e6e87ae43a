/*
 * One handler serves every path of a JDK HttpServer bound to a system-chosen port on 127.0.0.1.
 * url builds addresses on that port, and close stops the server without delay. gets counts each
 * request that is not a POST, so tests can tell whether a client went to the network.
 */
package com.nornefen.plugins.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test server on 127.0.0.1: a GET gets BODY, a POST gets back what it sent; a GET under /cut/ gets
 * part of a longer body before the connection drops.
 */
public class LocalServer {
    public static final String BODY = "served bytes";
    public final AtomicInteger gets = new AtomicInteger();
    /**
     * Port 0 lets the system pick a free port, which url reads back from the bound address.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public LocalServer() throws IOException {
        server.createContext("/", exchange -> {
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] answer = post ? exchange.getRequestBody().readAllBytes() : BODY.getBytes(StandardCharsets.UTF_8);
            // Only requests that are not POST are counted; a POST adds 0.
            gets.addAndGet(post ? 0 : 1);
            if (exchange.getRequestURI().getPath().startsWith("/cut/")) {
                // The body is written but the handler throws instead of closing the exchange, so
                // the response is never completed and the client's read fails.
                exchange.getResponseHeaders().set("Content-Length", "100");
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(answer);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            // Every other path gets its exact length, so the client receives the whole body.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void close() {
        server.stop(0);
    }
}

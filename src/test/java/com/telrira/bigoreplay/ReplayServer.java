/*
 * A JUnit rule: before starts a local HttpServer and points "replays.server" at it, and after
 * stops it. files maps request paths to bodies. It is concurrent because server threads read it
 * while the test writes. publish keeps list.json in step with the published files. idleUntil pumps
 * the main looper so the app's callbacks run.
 */
package com.telrira.bigoreplay;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * A replay server for each test on 127.0.0.1 at a free port, which the app is pointed at: it
 * serves the files put in it and answers 404 for the rest.
 */
class ReplayServer extends ExternalResource {
    final Map<String, String> files = new ConcurrentHashMap<>();
    private final JSONObject list = new JSONObject();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 picks a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            // A length of -1 sends no body for the 404. An empty published body sends 0, which
            // HttpServer treats as chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The property outlives the test, and the next test's before overwrites it.
        System.setProperty("replays.server", url());
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes NAME.json and names it in list.json, as the replay server does. */
    void publish(String name, String json) throws Exception {
        files.put("/" + name + ".json", json);
        // Only the file name after the last slash is used by ReplayHelper, so this host and the
        // value 1 go unused.
        list.put("http://static.replays.example/" + name + ".json", 1);
        files.put("/list.json", list.toString());
    }

    /** Runs the main looper, where the app's answers arrive, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs what is queued now without moving the clock; the sleep gives HTTP threads
            // time to post.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}

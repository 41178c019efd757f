/*
 * Starts a loopback HTTP server whose root handler records each request in a queue and answers
 * with a fixed status and body. Tests build addresses with url, wait for main-looper work with
 * awaitMain, and call stop when done.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for tests: answers every path with one status and body, and records the requests. */
public final class LocalServer {

    /** One request as the server got it. */
    public static final class Request {
        public String method;
        public String uri;
        public Headers headers;
        public String body;
    }

    /**
     * The server's handler thread fills this queue and tests read it, so a test can block on take
     * or poll until a request arrives.
     */
    public final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    final HttpServer server;

    public LocalServer(int status, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            requests.add(request);
            // A length of -1 means no body follows; passing 0 for an empty body would instead
            // start a chunked response.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper, such as posted callbacks, before each
            // check of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked after an idle pass before the deadline can fail the
            // wait.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (replacement) for the portal, the licence server the app activates and logs in
 * with. It speaks the same protocol app.util2.PortalProxy uses (GET /activate and GET /login,
 * reply "CODE=<code>&INFO=<text>") and ALWAYS refuses: every reply carries a non-zero code and
 * never a TOKEN or EPGSVR. It counts the requests it has answered.
 */
public class PortalServer {
    /** Refusal code used when none is given: the device is not licensed. */
    public static final int DEFAULT_CODE = 9001;

    private final HttpServer server;
    private final int code;
    private final AtomicInteger requests = new AtomicInteger();

    private PortalServer(int port, int code) throws IOException {
        if (code == 0) {
            throw new IllegalArgumentException("the portal stand-in never grants: code 0 is not allowed");
        }
        this.code = code;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activate", new RefusalHandler("activation"));
        server.createContext("/login", new RefusalHandler("login"));
        server.start();
    }

    /** Starts a portal that refuses with DEFAULT_CODE; port 0 picks a free port. */
    public static PortalServer start(int port) throws IOException {
        return start(port, DEFAULT_CODE);
    }

    /** Starts a portal that refuses with the given non-zero code (e.g. 44, trial ended). */
    public static PortalServer start(int port, int code) throws IOException {
        return new PortalServer(port, code);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Number of requests answered so far, over both paths. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private class RefusalHandler implements HttpHandler {
        private final String what;

        RefusalHandler(String what) {
            this.what = what;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int n = requests.incrementAndGet();
            String body = "CODE=" + code + "&INFO=" + what + " refused (request " + n + ")";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** args[0]: port, optional args[1]: refusal code. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int code = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_CODE;
        PortalServer portal = start(port, code);
        System.out.println("portal stand-in on port " + portal.port() + ", refusing with code " + code);
    }
}

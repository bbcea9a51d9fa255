// Stand-in for the SDK's servers (account, pay, log, update and page hosts): one small HTTP server
// on 127.0.0.1 at a free port, started by the tests and by the start command. Each part's endpoints
// are registered in the constructor; their answers are computed from the requests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Binds a free loopback port and serves on daemon threads, so it never keeps the JVM alive;
 * endpoint groups register paths via route() before start(). route() turns a handler exception
 * into a 500 with its text and closes each exchange; reply() marks an empty body with length -1.
 */
public class StubServer {
    private final HttpServer server;
    public final LogEndpoints logs;
    public final UpdateEndpoints update;
    public final AccountEndpoints accounts;
    public final LoginEndpoints logins;
    public final SignInEndpoints signIns;
    public final PayEndpoints pay;
    public final QrEndpoints qr;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        logs = new LogEndpoints(this);
        update = new UpdateEndpoints(this);
        accounts = new AccountEndpoints(this);
        signIns = new SignInEndpoints(this, accounts);
        logins = new LoginEndpoints(this, accounts, signIns);
        pay = new PayEndpoints(this, accounts);
        qr = new QrEndpoints(this, signIns);
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

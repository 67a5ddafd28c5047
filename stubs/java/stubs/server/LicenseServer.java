/*
 * Stand-in for the vendor's licence server (https://license-server.example, port 443, certificate from
 * stubs/tls.p12). It holds no licence for any camera, so every request for one (/api/nto/miss) is recorded
 * and refused with 404 and a plain-text reason.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {

    private static LicenseServer running;

    /** Every licence request received: its query parameters. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private LicenseServer() throws IOException {
        server = StubHttp.bind(443, true);
        server.createContext("/api/nto/miss", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            requests.add(params);
            StubHttp.reply(exchange, 404, "text/plain", "no licence for camera " + params.get("ssid"));
        });
        server.start();
    }

    public static synchronized LicenseServer start() throws IOException {
        if (running == null)
            running = new LicenseServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null)
            running.server.stop(0);
        running = null;
    }
}

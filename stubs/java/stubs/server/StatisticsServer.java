/*
 * Stand-in for the vendor's statistics server (http://www.statistics.example, port 80). It records every
 * report it gets: the app usage report (/api/report/app/status) is answered {"ShowAd":0,"HotUpdate":0} (no
 * advert, no hot update); the device check (/api/report/dev/check) refuses every camera: {"Available":0}.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsServer {

    public static final String APP_STATUS = "/api/report/app/status";
    public static final String DEV_CHECK = "/api/report/dev/check";

    private static StatisticsServer running;

    /** Every report received, in order: its parameters plus "path". */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private StatisticsServer() throws IOException {
        server = StubHttp.bind(80, false);
        server.createContext("/api/report/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = StubHttp.params(exchange);
            params.put("path", path);
            reports.add(params);
            if (APP_STATUS.equals(path))
                StubHttp.reply(exchange, 200, "application/json", "{\"ShowAd\":0,\"HotUpdate\":0}");
            else if (DEV_CHECK.equals(path))
                StubHttp.reply(exchange, 200, "application/json", "{\"Available\":0}");
            else
                StubHttp.reply(exchange, 404, "text/plain", "no such report");
        });
        server.start();
    }

    public static synchronized StatisticsServer start() throws IOException {
        if (running == null)
            running = new StatisticsServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null)
            running.server.stop(0);
        running = null;
    }

    /** The reports received on one path. */
    public List<Map<String, String>> reports(String path) {
        List<Map<String, String>> found = new CopyOnWriteArrayList<>();
        for (Map<String, String> report : reports)
            if (path.equals(report.get("path")))
                found.add(report);
        return found;
    }
}

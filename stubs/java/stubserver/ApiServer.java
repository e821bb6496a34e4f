// Stand-in for the station's API server, because the real one is not reachable: a small HTTP
// server on localhost that answers the app's five GETs (see elronex.view.api.ApiListener) and
// serves pictures, from data files a user can edit (stubs/data). "{{base}}" in a data file is
// replaced with this server's base URL when the file is served, so the data works on any port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class ApiServer {
    private static final Map<String, String> ROUTES = Map.of(
            "/mobile.service.example/api/toplist", "toplist.json",
            "/mobile.service.example/api/guide", "guide.json",
            "/api.service.example/broadcast", "nowplaying.json",
            "/mobile.service.example/api/frequencies", "frequencies.json",
            "/api.service.example", "config.json");
    private static final String IMAGES = "/images/";

    private final HttpServer server;
    private final File dataDir;

    private ApiServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on the given port of localhost; port 0 picks a free port. */
    public static ApiServer start(int port, File dataDir) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer apiServer = new ApiServer(server, dataDir);
            server.createContext("/", apiServer::handle);
            server.start();
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = ROUTES.get(path);
            File file = null;
            String type = null;
            if (name != null) {
                file = new File(dataDir, name);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith(IMAGES) && path.indexOf('/', IMAGES.length()) < 0) {
                file = new File(new File(dataDir, "images"), path.substring(IMAGES.length()));
                type = "image/png";
            }
            if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (name != null) {
                String json = new String(body, StandardCharsets.UTF_8);
                body = json.replace("{{base}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("api.port", 8080);
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
        ApiServer server = start(port, dataDir);
        System.out.println(server.baseUrl());
    }
}

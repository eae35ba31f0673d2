// Stand-in for the congress API server, which can't be had here: a plain JDK HTTP server that serves
// the event documents and files held under a data directory (default stubs/data), nothing else.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Serves GET /events/<code> from <dataDir>/events/<code>.json and GET /files/<name> from <dataDir>/files/<name>. */
public class StubApiServer {
    private final HttpServer server;
    private final Path dataDir;

    private StubApiServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    public static StubApiServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        StubApiServer stub = new StubApiServer(http, dataDir);
        http.createContext("/events/", exchange -> stub.serve(exchange, "/events/", "events", ".json"));
        http.createContext("/files/", exchange -> stub.serve(exchange, "/files/", "files", ""));
        http.createContext("/", exchange -> stub.send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)));
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String prefix, String folder, String suffix) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        Path base = dataDir.resolve(folder);
        Path file = base.resolve(name + suffix).normalize();
        if (name.isEmpty() || !file.startsWith(base) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** Runs the server until killed: args [port (18765)] [data dir (stubs/data)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StubApiServer stub = start(port, dataDir);
        System.out.println("stub API server on http://localhost:" + stub.getPort() + "/ serving " + stub.dataDir);
    }
}

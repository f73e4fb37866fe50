// Replacement for the app server, which cannot be reached here. It serves on localhost:
// GET /<list>/<appID> answers with <list>.json from its data folder (main_12: the start list,
// exit_12: the exit list), and GET /token/<key>/<token> is kept and can be read back.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppListServer {
    private final Path dataDir;
    private final List<String> requests = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private HttpServer server;

    public AppListServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the given port (0: any free one) and returns the base URL to point the app at. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The "<key>/<token>" pairs received so far, in order. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        synchronized (this) {
            requests.add(exchange.getRequestURI().getPath());
        }
        int code = 404;
        byte[] body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        if (parts.length == 3 && parts[0].equals("token")) {
            synchronized (this) {
                tokens.add(parts[1] + "/" + parts[2]);
            }
            code = 200;
            body = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 2 && parts[0].matches("[a-z0-9_]+")) {
            Path file = dataDir.resolve(parts[0] + ".json");
            if (Files.isRegularFile(file)) {
                code = 200;
                body = Files.readAllBytes(file);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs on its own: [port] [data folder], by default 8080 and stubs/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        System.out.println("App-list server at " + new AppListServer(data).start(port) + " serving " + data.toAbsolutePath());
    }
}

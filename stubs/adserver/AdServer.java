// Stand-in for the ad servers (bidder, remote config, event collector, and the hosts of VAST files,
// media and images): one small local HTTP server on 127.0.0.1 that serves the files it is given
// and records every request, with the body of what is posted.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    /** One request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start() throws IOException {
        AdServer adServer = new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        adServer.server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] in = exchange.getRequestBody().readAllBytes();
            adServer.requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    new String(in, StandardCharsets.UTF_8)));
            byte[] file = adServer.files.get(path);
            if ("POST".equals(exchange.getRequestMethod()) && file == null) {
                exchange.sendResponseHeaders(200, -1);
            } else if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", adServer.types.get(path));
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            }
            exchange.close();
        });
        adServer.server.start();
        return adServer;
    }

    /** Serves the bytes at the path; returns the file's full URL. */
    public String serve(String path, byte[] content, String contentType) {
        files.put(path, content);
        types.put(path, contentType);
        return url(path);
    }

    public String serve(String path, String content, String contentType) {
        return serve(path, content.getBytes(StandardCharsets.UTF_8), contentType);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

// Stand-in for the app's API server, which can't be had here: JDK only. It answers the form POSTs of
// api.ApiClient: /settings from data/settings.properties, /register with a new uid and click id (the other
// placeholder values from data/register.properties), records /push_click and /token, and serves update
// files from data/ under /files/.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class ApiServer {
    // Each request handled: "<path> <decoded form body>"
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        received.add(path + " " + body);
        if (path.startsWith("/files/")) {
            Path file = data.resolve(path.substring("/files/".length()));
            boolean found = Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        Properties answer = new Properties();
        switch (path) {
            case "/settings":
                answer = load(data.resolve("settings.properties"));
                break;
            case "/register":
                answer = load(data.resolve("register.properties"));
                answer.setProperty("uid", UUID.randomUUID().toString().substring(0, 8));
                answer.setProperty("click_id", UUID.randomUUID().toString().replace("-", ""));
                break;
            default: // /push_click and /token: recorded above
                answer.setProperty("status", "ok");
        }
        StringBuilder json = new StringBuilder("{");
        for (String key : answer.stringPropertyNames()) {
            json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':').append(quote(answer.getProperty(key)));
        }
        send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                quoted.append('\\');
            quoted.append(c == '\n' ? "\\n" : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

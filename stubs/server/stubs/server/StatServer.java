// Stand-in for the game's stats server and for the IP geolocation server: a local HTTP server
// that answers from the files in a data directory and prints one line for each request.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StatServer {

    private static final int SUCCESS = 20000;
    private static final int FAILURE = 40000;

    private final HttpServer server;
    private final File dataDir;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private StatServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StatServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StatServer statServer = new StatServer(httpServer, dataDir);
        httpServer.createContext("/", exchange -> {
            try {
                statServer.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        httpServer.start();
        return statServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        StatServer statServer = start(port, dataDir);
        System.out.println("[stat-server] listening on 127.0.0.1:" + statServer.port() + ", data " + dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = "POST".equals(method) ? readBody(exchange.getRequestBody()) : null;
        print(method, path, query, body);

        String route = method + " " + path;
        if (route.equals("GET /") || route.equals("HEAD /")) {
            exchange.sendResponseHeaders(200, -1);
        } else if (route.equals("GET /json")) {
            sendJson(exchange, lookUpCountry(query.get("key"), exchange.getRemoteAddress().getAddress()));
        } else if (route.equals("GET /rest/v1/ad/config")) {
            sendStats(exchange, query, readData("ad_config.json"));
        } else if (route.equals("GET /rest/v1/shot/config")) {
            sendStats(exchange, query, readData("shot_config.json"));
        } else if (route.equals("GET /rest/v1/tenjin/match")) {
            sendStats(exchange, query, readData("tenjin_install.json"));
        } else if (route.equals("GET /rest/v1/email")) {
            sendStats(exchange, query, isEmpty(query.get("email")) ? null : "");
        } else if (route.equals("POST /rest/v1/order")) {
            sendStats(exchange, query, isFilledJsonObject(body) ? "" : null);
        } else if (route.equals("GET /rest/v1/event")) {
            sendStats(exchange, query, isEmpty(query.get("v_class")) ? null : "");
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void print(String method, String path, Map<String, String> query, String body) {
        StringBuilder line = new StringBuilder("[stat-server] ").append(method).append(' ').append(path);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String value = entry.getValue();
            if (entry.getKey().equals("mobile") && value.length() > 12) {
                value = value.substring(0, 12) + "…";
            }
            line.append(' ').append(entry.getKey()).append('=').append(value);
        }
        if (body != null) {
            line.append(" body=").append(body);
        }
        received.add(line.toString());
        System.out.println(line);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Answers a stats request: content is null when the request or its data fails. */
    private static void sendStats(HttpExchange exchange, Map<String, String> query, String content)
            throws IOException {
        boolean ok = content != null && !isEmpty(query.get("mobile"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", ok ? SUCCESS : FAILURE);
        answer.addProperty("content", ok ? content : "");
        sendJson(exchange, answer);
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The text of a data file, or null when it is missing or blank. */
    private String readData(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : text;
    }

    private JsonObject lookUpCountry(String key, InetAddress caller) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        String table = readData("ip_ranges.txt");
        if (!isEmpty(key) && table != null) {
            BigInteger address = new BigInteger(1, caller.getAddress());
            for (String line : table.split("\n")) {
                String[] parts = line.trim().split("\\s+", 4);
                if (parts.length < 4 || parts[0].startsWith("#")) {
                    continue;
                }
                byte[] first = InetAddress.getByName(parts[0]).getAddress();
                byte[] last = InetAddress.getByName(parts[1]).getAddress();
                if (first.length == caller.getAddress().length
                        && new BigInteger(1, first).compareTo(address) <= 0
                        && new BigInteger(1, last).compareTo(address) >= 0) {
                    answer.addProperty("status", "success");
                    answer.addProperty("country", parts[3]);
                    answer.addProperty("countryCode", parts[2]);
                    break;
                }
            }
        }
        return answer;
    }

    private static boolean isFilledJsonObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body == null ? "" : body);
            return element.isJsonObject() && element.getAsJsonObject().size() > 0;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(name), decode(value));
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

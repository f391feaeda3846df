/*
 * Stand-in for the app's server (bible-reader.example), which can't be had here. It answers the three
 * pages that NovoKorar's tasks fetch from the app's own bundled data, src/main/assets/full_bible.tsv,
 * for Korar novokorar only. Start it from the project folder: java stubs/NovokorarServer.java [port]
 * (8080 by default), and point the app's JVM at it with http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>; the proxied requests arrive here with their URLs as written.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovokorarServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/full_bible.tsv"), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t", 5);
            if (row.length == 5 && row[0].equals("novokorar")) {
                rows.add(row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String page = exchange.getRequestURI().getPath();
            List<String> items = new ArrayList<>();
            for (String[] row : rows) {
                String item = null;
                if (page.equals("/Novokorar.php")) {
                    item = object("Name", row[1]);
                } else if (page.equals("/Novokorar_1.php") && row[1].equals(form.get("name"))) {
                    item = object("Verse", row[2]);
                } else if (page.equals("/Novokorar_reading.php") && row[1].equals(form.get("name")) && row[2].equals(form.get("verse"))) {
                    items.add(object("Line", row[3], "Phrase", row[4]));
                }
                // Names and verses are distinct, as the app's own queries select them.
                if (item != null && !items.contains(item)) {
                    items.add(item);
                }
            }
            byte[] body = ("{\"id\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(page.matches("/Novokorar(_1|_reading)?\\.php") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("NovokorarServer listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // A JSON object of the given key, value pairs.
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    // Escapes quotes, backslashes, control and non-ASCII characters, so the body is plain ASCII.
    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}

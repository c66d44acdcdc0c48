// Stand-in for the audio-news HTTP API (a server that can't be had here): a small working
// replacement that serves the articles, playlists and categories of audio-news.tsv as JSON, paged
// by cursor (after=ID) and count, and the artwork and audio files the data names from files/.
// Start: java stubs/audionews/AudioNewsServer.java [port, default 8090]
package audionews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AudioNewsServer {
    static final Path FOLDER = Path.of("stubs/audionews");

    private final Map<String, String[]> articles = new LinkedHashMap<>();
    private final Map<String, String[]> playlists = new LinkedHashMap<>();
    private final Map<String, String[]> categories = new LinkedHashMap<>();
    private final HttpServer server;

    public AudioNewsServer(int port) throws IOException {
        for (String line : Files.readAllLines(FOLDER.resolve("audio-news.tsv"))) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length < 2) {
                continue;
            }
            Map<String, String[]> table = fields[0].equals("article") ? articles
                    : fields[0].equals("playlist") ? playlists : categories;
            table.put(fields[1], fields);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AudioNewsServer server = new AudioNewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Audio-news stand-in API at " + server.url());
    }

    /** The base URL the app's API setting is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        try {
            if (path[0].equals("files") && path.length == 2 && Files.isRegularFile(FOLDER.resolve("files").resolve(path[1]))) {
                byte[] body = Files.readAllBytes(FOLDER.resolve("files").resolve(path[1]));
                send(exchange, 200, path[1].endsWith(".png") ? "image/png" : "audio/wav", body);
                return;
            }
            List<String> items = new ArrayList<>();
            List<String> ids;
            Map<String, String[]> table = path[0].equals("playlists") ? playlists : path[0].equals("categories") ? categories : null;
            if (path.length == 1 && path[0].equals("articles")) {
                ids = new ArrayList<>(articles.keySet());
            } else if (path.length == 1 && table != null) {
                ids = new ArrayList<>(table.keySet());
            } else if (path.length == 3 && path[2].equals("articles") && table != null && table.containsKey(path[1])) {
                String[] fields = table.get(path[1]);
                ids = Arrays.asList(fields[fields.length - 1].split(","));
                table = null;
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String id : page(ids, query.get("after"), query.get("count"))) {
                items.add(table == playlists ? playlist(playlists.get(id), base)
                        : table == categories ? category(categories.get(id), base) : article(articles.get(id), base));
            }
            send(exchange, 200, "application/json",
                    ("{\"items\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** At most count ids after the one named by the cursor; from the start when it is empty. */
    static List<String> page(List<String> ids, String after, String count) {
        int from = after == null || after.isEmpty() ? 0 : ids.indexOf(after) + 1;
        if (from == 0 && after != null && !after.isEmpty()) {
            return List.of();
        }
        int to = count == null ? ids.size() : Math.min(ids.size(), from + Integer.parseInt(count));
        return from >= to ? List.of() : ids.subList(from, to);
    }

    private String article(String[] f, String base) {
        return "{" + field("id", f[1]) + "," + field("title", f[2]) + "," + field("subtitle", f[3]) + ","
                + field("author", f[4]) + "," + field("image", file(base, f[5])) + ","
                + field("audio", file(base, f[6])) + ",\"duration\":" + Long.parseLong(f[7]) + ","
                + field("source", f[8]) + "," + field("share", f[9]) + "}";
    }

    private String playlist(String[] f, String base) {
        long total = 0;
        String[] ids = f[5].split(",");
        for (String id : ids) {
            total += Long.parseLong(articles.get(id)[7]);
        }
        return "{" + field("id", f[1]) + "," + field("title", f[2]) + "," + field("image", file(base, f[3])) + ","
                + field("share", f[4]) + ",\"totalArticles\":" + ids.length + ",\"totalDuration\":" + total + "}";
    }

    private String category(String[] f, String base) {
        return "{" + field("id", f[1]) + "," + field("title", f[2]) + "," + field("image", file(base, f[3]))
                + ",\"firstPage\":0}";
    }

    private static String file(String base, String name) {
        return name.equals("-") ? name : base + name;
    }

    private static String field(String name, String value) {
        if (value.equals("-")) {
            return "\"" + name + "\":null";
        }
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

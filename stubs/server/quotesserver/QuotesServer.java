// Stand-in for the daily quotes server that Quotes.getQuotesfromServer calls (JDK only, quotes from quotes.txt).
// Start it from the repo root: java stubs/server/quotesserver/QuotesServer.java 8080
package quotesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers GET .../get_quotes.php?app=vacation&lang=xx&date=yyyy-MM-dd with
 * {"quotes":[{"quote":..,"author":..},..]}: seven entries, index i for i days before the date.
 */
public class QuotesServer {
    static final Path DATA = Path.of("stubs/server/quotesserver/quotes.txt");

    final HttpServer server;
    final Map<String, List<String[]>> quotes = new HashMap<>();
    public final AtomicInteger requests = new AtomicInteger();

    /** Binds 127.0.0.1 on port (0 = a free one) and starts serving. */
    public QuotesServer(int port) throws IOException {
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 3)
                quotes.computeIfAbsent(f[0].trim(), k -> new ArrayList<>()).add(new String[]{f[1].trim(), f[2].trim()});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Quote and author of one day: the day number picks the line, English for a language without lines. */
    public String[] quoteFor(String lang, LocalDate date) {
        List<String[]> list = quotes.getOrDefault(lang, quotes.get("en"));
        return list.get((int) Math.floorMod(date.toEpochDay(), (long) list.size()));
    }

    void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        int status = 200;
        String body;
        if (!"GET".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/get_quotes.php")) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else {
            try {
                LocalDate date = LocalDate.parse(query.getOrDefault("date", ""));
                StringBuilder sb = new StringBuilder("{\"quotes\":[");
                for (int i = 0; i < 7; i++) {
                    String[] q = quoteFor(query.getOrDefault("lang", "en"), date.minusDays(i));
                    sb.append(i > 0 ? "," : "").append("{\"quote\":").append(json(q[0]))
                            .append(",\"author\":").append(json(q[1])).append('}');
                }
                body = sb.append("]}").toString();
            } catch (DateTimeParseException e) {
                status = 400;
                body = "{\"error\":\"date must be yyyy-MM-dd\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        QuotesServer s = new QuotesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Quotes server on http://127.0.0.1:" + s.port()
                + " (point the app's \"quotesServer\" setting there)");
    }
}

package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the browser talks to that cannot be had here, on 127.0.0.1:
 * GET /article?...&url=U   the reader-mode article service: fetches the page at U and answers
 *                          JSON {"url", "text", "next"} (paragraph text, the next-page link)
 * POST /login              the account service: form name, password -> 200 with a token, or 403
 * POST /upload?token=&replace=   stores the zip body's files for the account (replace: drop the
 *                          stored ones first)
 * GET /download?token=     the account's stored files as a zip, 404 when it stores none
 * GET /update              the update information {"versionName", "url"}, 404 when none is given
 * Usage: StandInServer [--port N] [--version V] [--update-url U] [name:password ...]
 */
public class StandInServer {

    final HttpServer server;
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Map<String, byte[]>> stored = new HashMap<>();
    final String version;
    final String updateUrl;

    public StandInServer(int port, String version, String updateUrl, Map<String, String> accounts) throws IOException {
        this.version = version;
        this.updateUrl = updateUrl;
        passwords.putAll(accounts);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        byte[] body = readAll(exchange.getRequestBody());
        String account = tokens.get(params.get("token"));
        switch (path) {
            case "/article":
                // the browser appends the page's address unencoded, so it is all that follows url=
                int at = query == null ? -1 : query.indexOf("url=");
                String url = at == -1 ? "" : URLDecoder.decode(query.substring(at + 4), "UTF-8");
                Map<String, String> article = new LinkedHashMap<>();
                article.put("url", url);
                try {
                    Document page = Jsoup.connect(url).get();
                    StringBuilder text = new StringBuilder();
                    for (Element p : page.select("p")) {
                        text.append(text.length() == 0 ? "" : "\n").append(p.text());
                    }
                    article.put("text", text.length() > 0 ? text.toString() : page.body().text());
                    Element next = page.selectFirst("a[rel=next]");
                    if (next == null) {
                        next = page.selectFirst("a:matchesOwn((?i)next|下一)");
                    }
                    if (next != null) {
                        article.put("next", next.absUrl("href"));
                    }
                    json(exchange, 200, article);
                } catch (IOException | IllegalArgumentException e) {
                    article.put("error", e.toString());
                    json(exchange, 502, article);
                }
                return;
            case "/login":
                Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
                String name = form.get("name");
                if (name == null || !passwords.containsKey(name) || !passwords.get(name).equals(form.get("password"))) {
                    reply(exchange, 403, new byte[0]);
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, name);
                reply(exchange, 200, token.getBytes(StandardCharsets.UTF_8));
                return;
            case "/upload":
                if (account == null) {
                    reply(exchange, 403, new byte[0]);
                    return;
                }
                if (!stored.containsKey(account) || "true".equals(params.get("replace"))) {
                    stored.put(account, new LinkedHashMap<String, byte[]>());
                }
                ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body));
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    stored.get(account).put(entry.getName(), readAll(in));
                }
                reply(exchange, 200, new byte[0]);
                return;
            case "/download":
                if (account == null) {
                    reply(exchange, 403, new byte[0]);
                    return;
                }
                if (!stored.containsKey(account) || stored.get(account).isEmpty()) {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                for (Map.Entry<String, byte[]> file : stored.get(account).entrySet()) {
                    out.putNextEntry(new ZipEntry(file.getKey()));
                    out.write(file.getValue());
                    out.closeEntry();
                }
                out.close();
                reply(exchange, 200, zip.toByteArray());
                return;
            case "/update":
                if (version == null) {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
                Map<String, String> info = new LinkedHashMap<>();
                info.put("versionName", version);
                info.put("url", updateUrl);
                json(exchange, 200, info);
                return;
            default:
                reply(exchange, 404, new byte[0]);
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void json(HttpExchange exchange, int status, Object value) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = 8686;
        String version = null;
        String updateUrl = "";
        Map<String, String> accounts = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--version")) {
                version = args[++i];
            } else if (args[i].equals("--update-url")) {
                updateUrl = args[++i];
            } else if (args[i].contains(":")) {
                accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
            }
        }
        StandInServer server = new StandInServer(port, version, updateUrl, accounts);
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort());
    }
}

/*
 * Stand-in for the game's assistant server, which the assistant page (src/main/assets/index.html)
 * asks for answers. The real server belongs to the game's operator and can't be had; this one
 * matches questions against a short list read from a file and runs only beside the page on this
 * machine:  java stubs/src/run/java/com/tortatix/fairy/server/AssistantServer.java
 * Settings (system properties): fairy.server.port (default 0: a free port, printed on start) and
 * fairy.server.questions (the list; default questions.txt beside this file).
 *
 * Protocol, on 127.0.0.1:
 *   GET /ask?q=<question>&aid=<game id>&cid=<channel id>   the first entry of that game whose
 *       question contains the asked text or is contained in it (case ignored)
 *   GET /ask?id=<answer id>&aid=<game id>&cid=<channel id> the entry with that id
 *   -> 200 {"matched":true,"id":..,"question":..,"answer":..,"action":..,"link":..,"image":..}
 *      (action, link and image may be ""), or {"matched":false}
 *   GET /file/<name> -> a file from the list's folder (answer images, linked pages)
 * A link or image that is a bare file name is answered as this server's /file/<name> URL. Every
 * answer carries Access-Control-Allow-Origin: * because the page is loaded from file://.
 *
 * List format: one entry a line, tab-separated: game id, answer id, question, answer, action,
 * link, image (the last three may be empty). Lines starting with # are skipped.
 */
package com.tortatix.fairy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssistantServer {
    private static final String[] FIELDS = {"aid", "id", "question", "answer", "action", "link", "image"};

    private final List<String[]> entries = new ArrayList<>();
    private final Path folder;

    AssistantServer(Path list) throws IOException {
        folder = list.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] entry = new String[FIELDS.length];
            String[] cells = line.split("\t", -1);
            for (int i = 0; i < entry.length; i++) {
                entry[i] = i < cells.length ? cells[i].trim() : "";
            }
            entries.add(entry);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("fairy.server.port", 0);
        String list = System.getProperty("fairy.server.questions",
                "stubs/src/run/java/com/tortatix/fairy/server/questions.txt");
        AssistantServer assistant = new AssistantServer(Paths.get(list));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ask", assistant::ask);
        server.createContext("/file/", assistant::file);
        server.start();
        System.out.println("AssistantServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private String[] find(Map<String, String> query) {
        String aid = query.getOrDefault("aid", "");
        String id = query.get("id");
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        for (String[] entry : entries) {
            if (!entry[0].equals(aid)) {
                continue;
            }
            if (id != null) {
                if (entry[1].equals(id)) {
                    return entry;
                }
            } else if (!q.isEmpty()) {
                String question = entry[2].toLowerCase(Locale.ROOT);
                if (question.contains(q) || q.contains(question)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private void ask(HttpExchange exchange) throws IOException {
        String[] entry = find(parseQuery(exchange.getRequestURI().getRawQuery()));
        StringBuilder json = new StringBuilder("{\"matched\":").append(entry != null);
        if (entry != null) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/file/";
            for (int i = 1; i < FIELDS.length; i++) {
                String value = entry[i];
                if (i >= 5 && !value.isEmpty() && !value.contains("://")) {
                    value = base + value;
                }
                json.append(",\"").append(FIELDS[i]).append("\":\"").append(escapeJson(value)).append('"');
            }
        }
        json.append('}');
        reply(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        // Only a plain name inside the list's folder is served.
        Path name = Paths.get(exchange.getRequestURI().getPath().substring("/file/".length())).getFileName();
        Path path = name == null ? null : folder.resolve(name);
        if (path == null || !Files.isRegularFile(path)) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        reply(exchange, 200, type, Files.readAllBytes(path));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String escapeJson(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

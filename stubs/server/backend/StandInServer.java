/*
 * Stand-in for the app's own backend, which can't be had: a small HTTP server for this machine
 * that serves each team's stories, counts likes and keeps the notification channels of each
 * device token. It holds everything in memory; the stories come from a JSON file that maps each
 * team id to an array of stories in the fields that the app's Story reads.
 *
 *   GET /news?id=TEAM                                 the team's stories (401 without Authorization)
 *   GET /like?url=LINK, /unlike?url=LINK              one like more or fewer: {"likes": n, "status": 200}
 *   GET /addChannel/TEAM/CHANNEL/TOKEN?source=S       subscribe TOKEN to the team's CHANNEL
 *   GET /removeChannel/TEAM/CHANNEL/TOKEN?source=S    unsubscribe it
 *
 * Usage: StandInServer STORIES_FILE [PORT]  (the port defaults to 8089, the one the app's string
 * resources name)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    private final Map<String, JsonArray> storiesByTeam;
    // "team/channel" to the device tokens subscribed to it
    private final Map<String, Set<String>> subscriptions = new TreeMap<>();
    private HttpServer server;

    public StandInServer(Reader stories) {
        storiesByTeam = new Gson().fromJson(stories, new TypeToken<HashMap<String, JsonArray>>(){}.getType());
    }

    public static void main(String[] args) throws IOException {
        try (Reader stories = new FileReader(args[0], StandardCharsets.UTF_8)) {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
            new StandInServer(stories).start(port);
            System.out.println("Stand-in server listening on http://localhost:" + port + "/");
        }
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/news", exchange -> {
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                respond(exchange, 401, "{\"status\": 401}");
                return;
            }
            JsonArray stories = storiesByTeam.get(query(exchange).get("id"));
            respond(exchange, 200, stories == null ? "[]" : stories.toString());
        });
        server.createContext("/like", exchange -> changeLikes(exchange, 1));
        server.createContext("/unlike", exchange -> changeLikes(exchange, -1));
        server.createContext("/addChannel/", exchange -> changeChannel(exchange, true));
        server.createContext("/removeChannel/", exchange -> changeChannel(exchange, false));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Set<String>> getSubscriptions() {
        Map<String, Set<String>> copy = new TreeMap<>();
        subscriptions.forEach((channel, tokens) -> copy.put(channel, new TreeSet<>(tokens)));
        return copy;
    }

    private synchronized void changeLikes(HttpExchange exchange, int change) throws IOException {
        String link = query(exchange).get("url");
        for (JsonArray stories : storiesByTeam.values()) {
            for (JsonElement element : stories) {
                JsonObject story = element.getAsJsonObject();
                if (story.has("link") && story.get("link").getAsString().equals(link)) {
                    int likes = story.has("likes") ? story.get("likes").getAsInt() : 0;
                    likes = Math.max(0, likes + change);
                    story.addProperty("likes", likes);
                    respond(exchange, 200, "{\"likes\": " + likes + ", \"status\": 200}");
                    return;
                }
            }
        }
        respond(exchange, 404, "{\"status\": 404}");
    }

    private synchronized void changeChannel(HttpExchange exchange, boolean add) throws IOException {
        // the path is /addChannel/TEAM/CHANNEL/TOKEN or /removeChannel/TEAM/CHANNEL/TOKEN
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 5) {
            respond(exchange, 404, "{\"status\": 404}");
            return;
        }
        String channel = parts[2] + "/" + parts[3];
        String token = parts[4];
        if (add) {
            subscriptions.computeIfAbsent(channel, key -> new TreeSet<>()).add(token);
        } else if (subscriptions.containsKey(channel)) {
            subscriptions.get(channel).remove(token);
        }
        System.out.println((add ? "Added " : "Removed ") + channel + " for " + token
                + " (source " + query(exchange).get("source") + "); subscriptions now: " + subscriptions);
        respond(exchange, 200, "{\"status\": 200}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's server, which can't be had here. It answers the app-data request and the
// paged status request from catalogue.json, and serves the files that its answers name: icons,
// thumbnails, videos and the privacy page. Tests start it on a free port of this machine and point
// ApiConfig.serverUrl at it; the launcher starts it on the port that serverUrl names.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    private static final int PAGE_SIZE = 20;

    // Read at start; a test may change it before the app asks.
    public final JsonObject catalogue;
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            byte[] named = path.matches("/files/[\\w.]+") ? file(path.substring(7)) : null;
            if (path.equals("/app_data")) {
                send(exchange, 200, "application/json", appData(form(exchange), base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/video_status")) {
                send(exchange, 200, "application/json", statusPage(form(exchange), base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/videos/\\d+\\.mp4") && video(path.substring(8, path.length() - 4)) != null) {
                send(exchange, 200, "video/mp4", file("sample.mp4"));
            } else if (path.matches("/thumbs/\\d+\\.png") && video(path.substring(8, path.length() - 4)) != null) {
                send(exchange, 200, "image/png", file("thumb.png"));
            } else if (named != null) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html", named);
            } else if (path.equals("/privacy.html")) {
                send(exchange, 200, "text/html", file("privacy.html"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    // The settings, tracking flags, newest version, categories and more apps, and a token for the
    // device that asked.
    private JsonObject appData(Map<String, String> form, String base) {
        JsonObject answer = new JsonObject();
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            answer.addProperty("statuscode", 0);
            return answer;
        }
        answer.addProperty("statuscode", 1);
        copy(catalogue.getAsJsonObject("settings"), answer);
        copy(catalogue.getAsJsonObject("tracking"), answer);
        answer.addProperty("token", "token-" + Integer.toHexString(deviceId.hashCode()));
        answer.add("app_version", catalogue.get("app_version"));

        JsonArray categories = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", category.get("id"));
            item.add("name", category.get("name"));
            item.addProperty("image", base + "files/" + category.get("icon").getAsString());
            categories.add(item);
        }
        JsonObject metaData = new JsonObject();
        metaData.add("videoSongStatusCategoryDataArrayList", categories);
        answer.add("meta_data", metaData);

        JsonArray moreApps = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("more_apps")) {
            JsonObject app = new JsonObject();
            app.add("package_name", element.getAsJsonObject().get("package_name"));
            app.addProperty("app_icon_url", base + "files/" + element.getAsJsonObject().get("icon").getAsString());
            moreApps.add(app);
        }
        answer.add("more_apps", moreApps);
        return answer;
    }

    // Up to PAGE_SIZE videos of the category from the offset; statuscode 0 when there are none.
    private JsonObject statusPage(Map<String, String> form, String base) {
        JsonObject answer = new JsonObject();
        JsonObject category = category(form.get("category_id"));
        int offset = parseInt(form.get("offset"));
        int count = category == null ? 0 : category.get("videos").getAsInt();
        if (offset < 0 || offset >= count) {
            answer.addProperty("statuscode", 0);
            return answer;
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(count, offset + PAGE_SIZE); i++) {
            page.add(videoItem(category, i + 1, base));
        }
        answer.addProperty("statuscode", 1);
        answer.add("videoSongStatusData", page);
        return answer;
    }

    // A category's videos are numbered from 1; video n of category c has the id c * 1000 + n.
    private JsonObject videoItem(JsonObject category, int number, String base) {
        String id = String.valueOf(category.get("id").getAsInt() * 1000 + number);
        JsonObject item = new JsonObject();
        item.addProperty("video_id", id);
        item.addProperty("title", category.get("name").getAsString() + " status " + number);
        item.addProperty("image", base + "thumbs/" + id + ".png");
        item.addProperty("short_description", category.get("name").getAsString());
        item.addProperty("description", base + "videos/" + id + ".mp4");
        return item;
    }

    private JsonObject video(String id) {
        int number = parseInt(id);
        JsonObject category = category(String.valueOf(number / 1000));
        int index = number % 1000;
        return category != null && index >= 1 && index <= category.get("videos").getAsInt() ? category : null;
    }

    private JsonObject category(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            to.add(entry.getKey(), entry.getValue());
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] file(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

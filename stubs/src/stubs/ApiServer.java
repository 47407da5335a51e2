/*
 * Stand-in for the app's API server (MainVideo, Search, Share, SuggestionFeedBack, CheckUpdate)
 * and for the files its answers point to; not the real service.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final String API = "/lb_1_0_0/";
    private static final int PAGE_SIZE = 10;

    private final Path filesDir;
    private final List<JSONObject> videos = new ArrayList<>();
    private final JSONObject share;
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private volatile String latestVersion;
    private volatile String latestFile;
    private volatile boolean latestForce;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(Path dataDir) {
        filesDir = dataDir.resolve("files").toAbsolutePath().normalize();
        try {
            JSONArray all = new JSONArray(read(dataDir.resolve("videos.json")));
            for (int i = 0; i < all.length(); i++) {
                videos.add(all.getJSONObject(i));
            }
            videos.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("time")).reversed());
            share = new JSONObject(read(dataDir.resolve("share.json")));
            JSONObject update = new JSONObject(read(dataDir.resolve("update.json")));
            latestVersion = update.getString("version");
            latestFile = update.getString("file");
            latestForce = update.optInt("forceUpdate") != 0;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read data in " + dataDir.toAbsolutePath(), e);
        }
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return address() + API;
    }

    public String fileUrl(String name) {
        return address() + "/files/" + name;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public void setLatest(String version, String file, boolean force) {
        latestVersion = version;
        latestFile = file;
        latestForce = force;
    }

    public List<JSONObject> requests(String endpoint) {
        synchronized (requests) {
            return new ArrayList<>(requests.getOrDefault(endpoint, List.of()));
        }
    }

    public List<JSONObject> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("ApiServer: " + e);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String endpoint) throws IOException, JSONException {
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        endpoint = endpoint.substring(endpoint.lastIndexOf('/') + 1);
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        JSONObject body;
        try {
            body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            body = null;
        }
        JSONObject answer;
        switch (endpoint) {
            case "MainVideo", "Search", "Share", "SuggestionFeedBack", "CheckUpdate" -> {
                if (body == null) {
                    answer = refuse("请求格式错误");
                    break;
                }
                synchronized (requests) {
                    requests.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(body);
                }
                answer = switch (endpoint) {
                    case "MainVideo" -> mainVideo(body);
                    case "Search" -> search(body);
                    case "Share" -> ok(new JSONObject()
                            .put("url", fileUrl(share.getString("url")))
                            .put("imgUrl", fileUrl(share.getString("imgUrl"))));
                    case "SuggestionFeedBack" -> suggestion(body);
                    default -> checkUpdate(body);
                };
            }
            default -> {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject mainVideo(JSONObject body) throws JSONException {
        int type = body.optInt("type");
        int page = Math.max(1, body.optInt("page", 1));
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.optInt("type") == type) {
                ofType.add(v);
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        return ok(list(ofType.subList(Math.min(from, ofType.size()), Math.min(from + PAGE_SIZE, ofType.size()))));
    }

    private JSONObject search(JSONObject body) throws JSONException {
        String key = body.optString("key", "").trim();
        if (key.isEmpty()) {
            return refuse("关键字不能为空");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.optString("title").contains(key)) {
                found.add(v);
            }
        }
        return ok(list(found));
    }

    private JSONObject suggestion(JSONObject body) throws IOException, JSONException {
        String content = body.optString("content", "").trim();
        if (content.isEmpty()) {
            return refuse("内容不能为空");
        }
        JSONObject entry = new JSONObject()
                .put("type", body.optInt("type"))
                .put("content", content)
                .put("deviceID", body.optString("deviceID", ""))
                .put("time", System.currentTimeMillis() / 1000);
        Path log = Paths.get(System.getProperty("lbsp.feedbackLog",
                Paths.get(System.getProperty("java.io.tmpdir"), "lbsp-feedback.log").toString()));
        synchronized (feedback) {
            feedback.add(entry);
            Files.writeString(log, entry + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return ok(new JSONObject());
    }

    private JSONObject checkUpdate(JSONObject body) throws JSONException {
        String latest = latestVersion;
        boolean newer = compareVersions(latest, body.optString("appVer", "0")) > 0;
        return ok(new JSONObject()
                .put("update", newer ? 1 : 0)
                .put("version", latest)
                .put("downloadUrl", fileUrl(latestFile))
                .put("forceUpdate", latestForce ? 1 : 0));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JSONArray list(List<JSONObject> vs) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : vs) {
            out.put(new JSONObject()
                    .put("title", v.getString("title"))
                    .put("imgUrl", fileUrl(v.getString("cover")))
                    .put("videoUrl", fileUrl(v.getString("video")))
                    .put("duration", v.getString("duration"))
                    .put("time", v.getLong("time")));
        }
        return out;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = filesDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("..") || !file.startsWith(filesDir)) {
            send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = Files.size(file);
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.sendResponseHeaders(200, size);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "mp4" -> "video/mp4";
            case "html" -> "text/html; charset=utf-8";
            case "json" -> "application/json; charset=utf-8";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        ApiServer s = new ApiServer(dir).start(port);
        System.out.println(s.baseUrl());
    }
}

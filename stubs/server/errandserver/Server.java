/*
 * Replacement for the errand service's server, which cannot be had: a small in-memory HTTP
 * server (JDK com.sun.net.httpserver + Gson) answering the calls that the app's jobs make, on
 * loopback. State starts from seed.json beside this file and changes with the app's own actions.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=errandserver.Server -Dexec.args=8765
 */
package errandserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Server {

    /** One call: the request's parameters in, the reply's "result" out. */
    public interface Api {
        Object handle(Map<String, String> p) throws ApiError;
    }

    /** A refusal: the app shows the message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> encoded = new HashSet<>();
    private final Set<String> uploads = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The whole state: the seed's collections, changed by the calls. */
    public final JsonObject db;
    private HttpServer http;
    private int nextId = 1000;

    public Server() {
        InputStream in = Server.class.getResourceAsStream("seed.json");
        db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        HomeApi.register(this);
        MemberApi.register(this);
        UserTaskApi.register(this);
        GroundTaskApi.register(this);
        PaokeTaskApi.register(this);
        CommentApi.register(this);
        CollectApi.register(this);
        StoreApi.register(this);
    }

    /** Registers module&act. */
    void on(String module, String act, Api api) {
        apis.put(module + "&" + act, api);
    }

    /** Registers a call whose request class URL-encodes its values itself: they are decoded twice. */
    void onEncoded(String module, String act, Api api) {
        on(module, act, api);
        encoded.add(module + "&" + act);
    }

    /** Registers a multipart upload; the file's bytes come in as parameter "file", stored. */
    void onUpload(String module, String act, Api api) {
        on(module, act, api);
        uploads.add(module + "&" + act);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's main domain setting for this server. */
    public String mainDomain() {
        return "http://127.0.0.1:" + port() + "/index.php?app=mobile3.";
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path.substring(7));
            }
            if (data == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/jpeg", data);
            }
            return;
        }
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        String module = p.getOrDefault("app", "").replaceFirst("^mobile3\\.", "").trim();
        String key = module + "&" + p.getOrDefault("act", "").trim();
        JsonObject reply = new JsonObject();
        boolean upload = uploads.contains(key);
        try {
            Api api = apis.get(key);
            if (api == null) {
                throw new ApiError(404, "unknown call " + key);
            }
            if (encoded.contains(key)) {
                for (Map.Entry<String, String> e : p.entrySet()) {
                    e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
                }
            }
            if (upload) {
                p.putAll(multipart(ex));
            } else if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object result;
            synchronized (this) {
                result = api.handle(p);
            }
            if (upload) {
                reply = result == null ? new JsonObject() : new Gson().toJsonTree(result).getAsJsonObject();
                reply.addProperty("code", "1000");
            } else {
                reply.addProperty("code", 1000);
                reply.addProperty("message", "ok");
                reply.add("result", result == null ? new JsonObject() : new Gson().toJsonTree(result));
            }
        } catch (ApiError e) {
            fail(reply, upload, e.code, e.getMessage());
        } catch (RuntimeException e) {
            fail(reply, upload, 500, "server error: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(JsonObject reply, boolean upload, int code, String message) {
        if (upload) {
            reply.addProperty("code", String.valueOf(code));
            reply.addProperty("desc", message);
        } else {
            reply.addProperty("code", code);
            reply.addProperty("message", message);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    /** Text parts as parameters; the file part is stored and its stored name given as "file". */
    private Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                String name = newId() + ".jpg";
                synchronized (this) {
                    files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                }
                p.put(m.group(1), name);
            } else {
                p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // Helpers for the Api classes.

    public JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of a collection whose field equals the value, or null. */
    public JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** The rows of a collection that pass the test, in stored order. */
    public List<JsonObject> rows(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The rows of page curPage (from 1) of page rows each, 10 if not given, all if 0. */
    static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("page", "10"));
        size = size > 0 ? size : rows.size();
        int from = (Integer.parseInt(p.getOrDefault("curPage", "1")) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Server listening; the app's main domain: " + server.mainDomain());
    }
}

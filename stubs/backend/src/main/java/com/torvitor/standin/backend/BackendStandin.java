/*
 * Stand-in for the app's REST backend, which can't be had here. It answers, on a loopback port,
 * the endpoints that the app's Retrofit interfaces declare (gardaza network ApiService and
 * PinsDevApiService, network/service/MedicineService, the remote module's RemoteApiServe and
 * RemotePinsDevApiService, pinsble's remoteParser ApiService, base_oss OssApiService), plus the
 * OSS upload-credential endpoint and a small object store that the Aliyun OSS SDK puts to.
 * What the app sends is kept in memory per signed-in user and read back from there; doctors,
 * articles, medicines, scales, banners and products come from seed.json. The endpoint table is
 * routes.txt; the parser service is a plain stand-in (Parser). Payment always answers unpaid.
 */
package com.torvitor.standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class BackendStandin {

    public static final int DEFAULT_PORT = 18080;
    /** The one OSS bucket that the credential endpoint names and the object store serves. */
    public static final String BUCKET = "standin-bucket";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static Store store;

    private BackendStandin() {
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        store = new Store();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendStandin::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            store = null;
        }
    }

    /** The running server's store, for a test's own setup (for example a paid order). */
    public static synchronized Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("backend.port", DEFAULT_PORT);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        start(port);
    }

    static void log(String line) {
        System.out.println("[backend-standin] " + line);
    }

    /** ISO 8601 in UTC: Gson's default Date adapter and any setDateFormat pattern fall back to it. */
    static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String baseUrl(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/";
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            Store st = store;
            if (path.startsWith("/" + BUCKET + "/")) {
                ossObject(ex, st, method, path.substring(BUCKET.length() + 2), body);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith(BUCKET + ".") && path.length() > 1) {
                ossObject(ex, st, method, path.substring(1), body);
                return;
            }
            if (path.startsWith("/doctor/") && path.split("/").length == 4) {
                // the doctor's side: POST /doctor/<telephone>/<collection> with the item as body adds it,
                // PUT sets the body's fields on the latest item (a doctor takes an inquiry up)
                String[] f = path.split("/");
                if (method.equals("PUT")) {
                    st.setFor(f[2], f[3], new String(body, StandardCharsets.UTF_8));
                } else {
                    st.addFor(f[2], f[3], new String(body, StandardCharsets.UTF_8));
                }
                log(method + " " + path + " (doctor's side)");
                send(ex, 200, "application/json", envelope(Reply.ok(JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/page/article/")) {
                // an article's body, the page its link_src names
                String id = path.substring("/page/article/".length());
                for (JsonObject a : st.seedItems("article")) {
                    if (Store.text(a.get("id")).equals(id)) {
                        send(ex, 200, "text/html;charset=utf-8", ("<html><body><h3>" + Store.text(a.get("title")) + "</h3>"
                                + Store.text(a.get("article_content")) + "</body></html>").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            String rel = apiPath(path);
            if (rel == null) {
                String op = path.substring(path.lastIndexOf('/') + 1);
                if (ControllerFirmware.handles(op)) {
                    log(method + " " + path + " (parser, controller firmware)");
                    send(ex, 200, "application/json", ControllerFirmware.answer(op, parseBody(body), st, baseUrl(ex))
                            .getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (Parser.handles(op)) {
                    String answer = Parser.answer(op, parseBody(body));
                    log(method + " " + path + " (parser)");
                    send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                log(method + " " + path + " -> 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Headers h = ex.getRequestHeaders();
            Request req = new Request(method, rel, parseBody(body), h.getFirst("Authorization"),
                    h.getFirst("canaryFlag"), baseUrl(ex));
            Reply reply = st.dispatch(req);
            log(method + " " + rel + " -> " + (reply.code == 0 ? "ok" : reply.code + " " + reply.message));
            // {base} in a seeded link is this server's root URL
            send(ex, 200, "application/json;charset=utf-8", envelope(reply).replace("{base}", baseUrl(ex)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", envelope(Reply.error(500, 1, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The endpoint path from its first api2/, api3/ or pins-soft-api/ segment, whatever root is in front. */
    static String apiPath(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String[] segs = p.split("/");
        int at = 0;
        for (String s : segs) {
            if (s.equals("api2") || s.equals("api3") || s.equals("pins-soft-api")) {
                return p.substring(at);
            }
            at += s.length() + 1;
        }
        return null;
    }

    static JsonObject parseBody(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String envelope(Reply r) {
        JsonObject o = new JsonObject();
        o.add("data", r.data == null ? JsonNull.INSTANCE : r.data);
        o.addProperty("error_code", r.code);
        o.addProperty("error_level", r.level);
        o.addProperty("message", r.message);
        o.addProperty("server_time", isoDate(System.currentTimeMillis()));
        o.addProperty("success", r.code == 0);
        return GSON.toJson(o);
    }

    /** OSS object access, path style or virtual-host style: PUT stores, GET and HEAD serve, DELETE removes. */
    private static void ossObject(HttpExchange ex, Store st, String method, String key, byte[] body) throws IOException {
        log(method + " oss " + key);
        Headers out = ex.getResponseHeaders();
        out.set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        switch (method) {
            case "PUT": {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                st.putObject(key, body, type);
                out.set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)).toUpperCase() + "\"");
                send(ex, 200, null, new byte[0]);
                return;
            }
            case "GET":
            case "HEAD": {
                Store.Blob b = st.getObject(key);
                if (b == null) {
                    send(ex, 404, "application/xml", ossError("NoSuchKey", key));
                } else if (method.equals("HEAD")) {
                    out.set("Content-Type", b.type);
                    ex.sendResponseHeaders(200, -1);
                } else {
                    send(ex, 200, b.type, b.bytes);
                }
                return;
            }
            case "DELETE":
                st.deleteObject(key);
                ex.sendResponseHeaders(204, -1);
                return;
            default:
                send(ex, 405, "application/xml", ossError("MethodNotAllowed", key));
        }
    }

    private static byte[] ossError(String code, String key) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId><Key>" + key + "</Key></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** One API call as the store sees it. */
    static final class Request {
        final String method;
        final String path;
        final JsonObject body;
        final String authorization;
        final String canaryFlag;
        final String baseUrl;

        Request(String method, String path, JsonObject body, String authorization, String canaryFlag, String baseUrl) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.authorization = authorization;
            this.canaryFlag = canaryFlag;
            this.baseUrl = baseUrl;
        }
    }

    /** The envelope's content. */
    static final class Reply {
        JsonElement data;
        int code;
        int level;
        String message = "";

        static Reply ok(JsonElement data) {
            Reply r = new Reply();
            r.data = data;
            return r;
        }

        static Reply error(int code, int level, String message) {
            Reply r = new Reply();
            r.code = code;
            r.level = level;
            r.message = message;
            return r;
        }
    }

    /** The running server's root URL, for the links it hands out (an update package's). */
    static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}

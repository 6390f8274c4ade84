/*
 * Stand-in for the SDK's account, pay and config server (the sign-in service behind MdkDomain, the
 * combo host and the CDN config): an HTTP server on 127.0.0.1 that the example and the tests point
 * the SDK at with the system property "sdk.host". Every reply is computed from the request and an
 * in-memory Store; nothing leaves the machine.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server: {@link #start()} binds a free port on 127.0.0.1, {@link #baseUrl()} is the value for
 * "sdk.host", {@link #store()} the data and the test's settings, {@link #stop()} ends it.
 * Replies use the envelope {"retcode", "message", "data"} that BaseResponse reads.
 */
public final class SdkServer {

    /** The app key of the one game this server knows: signed requests must be signed with it. */
    public static final String APP_KEY = "standin-app-key";

    // Refusals of this server that the client has no code of its own for; it shows the message.
    static final int BAD_REQUEST = -100;
    static final int BAD_SIGN = -110;
    static final int WRONG_CODE = -120;
    static final int WRONG_PASSWORD = -130;
    static final int MMT_REQUIRED = -140;

    private static final Gson GSON = new Gson();

    /** Answers one path: the data of a successful reply, or a thrown Refusal. */
    interface Route {
        Object answer(Call call);
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        ShieldApi.register(routes, store);
        GameApi.register(routes, store, baseUrl());
        ComboApi.register(routes, store);
    }

    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        // Started from a daemon thread, the server's dispatcher is a daemon too, so a server left
        // running does not keep the JVM alive.
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            if (route == null) {
                status = 404;
                reply = envelope(BAD_REQUEST, "no such path: " + call.path, null);
            } else {
                Object data;
                synchronized (store) {
                    data = route.answer(call);
                }
                reply = data instanceof Raw ? ((Raw) data).json : envelope(0, "OK", data);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = envelope(refusal.code, refusal.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = envelope(BAD_REQUEST, String.valueOf(e), null);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String envelope(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("retcode", code);
        reply.put("message", message);
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    /** A map of the key/value pairs given in turn, for a reply's data. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Checks sign over the entries of fields but "sign", those named in unsigned and null ones, by
     * the client's rule (Tools.signNew): sorted key=value pairs joined by "&", a string as it is
     * and any other value as its JSON text, HMAC-SHA256 with APP_KEY, lower-case hex.
     */
    static void checkSign(JsonObject fields, String sign, String... unsigned) {
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            JsonElement value = entry.getValue();
            if (!entry.getKey().equals("sign") && !value.isJsonNull()) {
                sorted.put(entry.getKey(), value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                        ? value.getAsString() : value.toString());
            }
        }
        for (String name : unsigned) {
            sorted.remove(name);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            if (!hex.toString().equals(sign)) {
                throw new Refusal(BAD_SIGN, "签名错误");
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A refused request: retcode and message, sent with the given HTTP status (200 by default). */
    static final class Refusal extends RuntimeException {
        final int code;
        final int status;

        Refusal(int code, String message) {
            this(code, message, 200);
        }

        Refusal(int code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    /** A reply sent as it is, outside the envelope. */
    static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    /** One request: its path (without the leading "/"), its JSON body or query, its headers. */
    static final class Call {
        final String path;
        final String body;
        final JsonObject params;
        private final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            body = read(exchange.getRequestBody());
            JsonObject parsed = new JsonObject();
            if (body.trim().startsWith("{")) {
                try {
                    parsed = JsonParser.parseString(body).getAsJsonObject();
                } catch (JsonParseException e) {
                    throw new Refusal(BAD_REQUEST, "请求格式错误");
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] parts = pair.split("=", 2);
                    String name = decode(parts[0]);
                    if (!parsed.has(name)) {
                        parsed.addProperty(name, parts.length > 1 ? decode(parts[1]) : "");
                    }
                }
            }
            params = parsed;
        }

        /** The text of a parameter, or null when it is missing or null. */
        String text(String name) {
            return text(params, name);
        }

        /** The text of a parameter that must be there and not empty. */
        String need(String name) {
            String value = text(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(BAD_REQUEST, "缺少参数 " + name);
            }
            return value;
        }

        boolean flag(String name) {
            return "true".equals(text(name));
        }

        JsonObject object(String name) {
            JsonElement value = params.get(name);
            if (value == null || !value.isJsonObject()) {
                throw new Refusal(BAD_REQUEST, "缺少参数 " + name);
            }
            return value.getAsJsonObject();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The device the request comes from: its x-rpc-device_id header ("" when there is none). */
        String device() {
            String device = header("x-rpc-device_id");
            return device == null ? "" : device;
        }

        static String text(JsonObject object, String name) {
            JsonElement value = object.get(name);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Serves one request at a time and records each POST before answering. /api/user/sync hands out a
 * new random token on every sign-in and numbers users sdk10001 upward per app and host user. The
 * report endpoints look up the Bearer token, then require X-Signature to be the hex HMAC-SHA256 of
 * action_id followed by the raw body, keyed with the app id. report-points adds ad_points to a
 * per-user total. Unknown paths get 404, and any exception becomes code 500.
 */
package com.weltetor.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's back end, started in-process on 127.0.0.1 on free ports: the HTTP endpoints the
 * SDK calls, a core file to download, and a WebSocket that sends every client what is POSTed to /push.
 * Answers are HTTP 200 with {"code","message","result"}; code 200 is success.
 */
public class BackEnd {

    /** Settings: the core it offers and the partner SDKs' ext_config (key to {id, secret}). */
    public int coreVersion = 117;
    public byte[] core = "weltetor core".getBytes(StandardCharsets.UTF_8);
    public String coreMd5; // null: the MD5 of core
    public final Map<String, String[]> extConfig = new LinkedHashMap<>(Map.of(
            "xianwan", new String[]{"xw1001", "xw-secret"}, "shanyou", new String[]{"sy2002", "sy-secret"}));

    /** Every POST it got, as "path body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> users = new HashMap<>();     // app_id/third_user_id -> sdk_user_id
    private final Map<String, String[]> tokens = new HashMap<>();  // token -> {app_id, sdk_user_id}
    private final Map<String, Long> points = new HashMap<>();      // sdk_user_id -> total
    private HttpServer http;
    private WebSocketServer ws;

    public BackEnd start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket conn, String message) {}
            public void onError(WebSocket conn, Exception e) {}
            public void onStart() { started.countDown(); }
        };
        ws.start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + ws.getPort();
    }

    /** Closes every WebSocket connection from the server side. */
    public void dropSockets() {
        for (WebSocket conn : ws.getConnections()) conn.close();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop(1000);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/core")) {
            send(exchange, 200, core);
            return;
        }
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(path + " " + raw);
        JSONObject reply;
        try {
            reply = answer(path, raw, exchange);
        } catch (Exception e) {
            reply = reply(500, e.toString(), null);
        }
        if (reply == null) send(exchange, 404, new byte[0]);
        else send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, String raw, HttpExchange exchange) throws Exception {
        switch (path) {
            case "/push":
                ws.broadcast(raw);
                return reply(200, "ok", null);
            case "/api/user/sync": {
                JSONObject body = new JSONObject(raw);
                String appId = body.optString("app_id");
                if (appId.isEmpty() || body.optString("auth_code").isEmpty() || body.optString("code_verifier").isEmpty()) {
                    return reply(400, "app_id, auth_code and code_verifier are required", null);
                }
                String userId = users.computeIfAbsent(appId + "/" + body.optString("third_user_id"),
                        k -> "sdk" + (10001 + users.size()));
                String token = UUID.randomUUID().toString();
                tokens.put(token, new String[]{appId, userId});
                return reply(200, "ok", new JSONObject().put("sdk_user_id", userId).put("token", token)
                        .put("expire_at", Instant.now().plus(7, ChronoUnit.DAYS).toString()));
            }
            case "/api/user/sdk-config": {
                JSONArray ext = new JSONArray();
                extConfig.forEach((key, value) -> ext.put(new JSONObject(Map.of("key", key, "id", value[0], "secret", value[1]))));
                String md5 = coreMd5 != null ? coreMd5 : HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(core));
                return reply(200, "ok", new JSONObject().put("core_version", String.valueOf(coreVersion))
                        .put("core_md5", md5).put("core_download_url", baseUrl() + "/core")
                        .put("home_url", baseUrl() + "/home").put("store_manager_url", baseUrl() + "/store")
                        .put("ext_config", ext));
            }
            case "/api/user/watch-duration/report":
            case "/api/user/report-points": {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String[] user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (user == null) return reply(100003, "token invalid", null);
                JSONObject body = new JSONObject(raw);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(user[0].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String sign = HexFormat.of().formatHex(mac.doFinal((body.optString("action_id") + raw).getBytes(StandardCharsets.UTF_8)));
                if (!sign.equals(exchange.getRequestHeaders().getFirst("X-Signature"))) return reply(100004, "bad signature", null);
                if (path.endsWith("report")) return reply(200, "ok", null);
                long total = points.merge(user[1], body.optLong("ad_points"), Long::sum);
                return reply(200, "ok", new JSONObject().put("points", total));
            }
            default:
                return null;
        }
    }

    private static JSONObject reply(int code, String message, JSONObject result) {
        return new JSONObject(Map.of("code", code, "message", message, "result", result == null ? JSONObject.NULL : result));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

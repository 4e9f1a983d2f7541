/*
 * Stand-in for the ESP8266 door controller, a device that is not rebuilt here. It serves, on
 * 127.0.0.1 only, the HTTP endpoints that Esp8266ApiClient calls and the WebSocket that
 * WebSocketManager opens, and answers from its own state: configured and paired flags, the
 * pairing code, the tokens it issued, the setting codes and door commands it received. OkHttp's
 * mockwebserver does the serving. It prints each request and door command it receives.
 * Run alone with the README's command; it serves on port 8266 unless an argument names another.
 */
package esp8266;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class DeviceStandIn extends Dispatcher implements Closeable {
    /** Lifetime of an access token, in seconds. */
    public static final long ACCESS_LIFETIME = 3600;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> accessTokens = new HashMap<>();
    /** Every refresh token issued since the last Wi-Fi setup; each may be used again. */
    private final Set<String> refreshTokens = new HashSet<>();
    private final List<WebSocket> sockets = new ArrayList<>();
    private final List<String> settings = new ArrayList<>();
    /** What it received, one line each, as printed. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private boolean configured;
    private boolean paired;
    private String ssid = "";
    private String pairingCode;
    private int doorCommands;
    private int doorCommandsToday;
    private LocalDate today = LocalDate.now();

    public DeviceStandIn(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            log("WebSocket open");
            return new MockResponse().withWebSocketUpgrade(new DoorSocket());
        }
        String body = request.getBody().readUtf8();
        log(request.getMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/":
            case "/status":
                return status();
            case "/setup":
                return setup(text(json, "ssid"), text(json, "password"));
            case "/pair":
                return pair(text(json, "pairing_code"));
            case "/refresh":
                return refresh(text(json, "refresh_token"));
            case "/update":
            case "/setting":
            case "/doorAction":
                Long expiry = accessTokens.get(String.valueOf(request.getHeader("Authorization")).replace("Bearer ", ""));
                if (expiry == null || expiry <= System.currentTimeMillis() / 1000) {
                    return reply(401, failure("Invalid or expired access token"));
                }
                return authorised(path, text(json, "data"));
            default:
                return reply(404, failure("Not found"));
        }
    }

    private MockResponse status() {
        JsonObject reply = success();
        reply.addProperty("mode", configured ? "STA" : "AP");
        reply.addProperty("ssid", ssid);
        reply.addProperty("configured", configured);
        reply.addProperty("paired", paired);
        return reply(200, reply);
    }

    /** A new Wi-Fi setup makes a new pairing code and ends any pairing made before. */
    private MockResponse setup(String newSsid, String password) {
        if (newSsid == null || newSsid.isEmpty() || password == null || password.isEmpty()) {
            return reply(400, failure("ssid and password are required"));
        }
        ssid = newSsid;
        configured = true;
        paired = false;
        accessTokens.clear();
        refreshTokens.clear();
        pairingCode = String.format("%06d", random.nextInt(1_000_000));
        JsonObject reply = success();
        reply.addProperty("pairing_code", pairingCode);
        return reply(200, reply);
    }

    private MockResponse pair(String code) {
        if (!configured || code == null || !code.equals(pairingCode)) {
            return reply(401, failure("Wrong pairing code"));
        }
        paired = true;
        return reply(200, newTokens());
    }

    private MockResponse refresh(String refreshToken) {
        if (!refreshTokens.contains(refreshToken)) {
            return reply(401, failure("Refresh token expired, please re-pair"));
        }
        return reply(200, newTokens());
    }

    private MockResponse authorised(String path, String data) {
        JsonObject reply = success();
        if (path.equals("/update")) {
            countDoorCommands(0);
            reply.addProperty("count", doorCommands);
            reply.addProperty("UPDD", doorCommandsToday);
        } else if (path.equals("/setting")) {
            settings.add(data);
            reply.addProperty("data", data);
        } else {
            countDoorCommands(1);
        }
        return reply(200, reply);
    }

    private JsonObject newTokens() {
        String accessToken = token();
        String refreshToken = token();
        accessTokens.put(accessToken, System.currentTimeMillis() / 1000 + ACCESS_LIFETIME);
        refreshTokens.add(refreshToken);
        JsonObject reply = success();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("expires_in", ACCESS_LIFETIME);
        return reply;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private synchronized void countDoorCommands(int added) {
        if (!today.equals(LocalDate.now())) {
            today = LocalDate.now();
            doorCommandsToday = 0;
        }
        doorCommands += added;
        doorCommandsToday += added;
    }

    private class DoorSocket extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (DeviceStandIn.this) {
                sockets.add(webSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("WebSocket " + text);
            if (text.equals("RLNO") || text.equals("RLNC") || text.equals("RLNT")) {
                countDoorCommands(1);
            }
        }

        /** Answers the app's close, which ends the socket. */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            log("WebSocket closed");
            webSocket.close(1000, null);
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    private static MockResponse reply(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    private synchronized void log(String line) {
        received.add(line);
        System.out.println("[device] " + line);
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            for (WebSocket socket : sockets) socket.close(1001, "device stopping");
        }
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8266);
        System.out.println("[device] serving " + device.url() + " and " + device.wsUrl());
        Thread.currentThread().join();
    }
}

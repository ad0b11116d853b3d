/*
 * Stand-in for the backend, the game server and the SDK's sign-in and billing server, which can't
 * be had here: one small HTTP server on 127.0.0.1, at the port of the server_url setting. Each
 * endpoint takes a JSON body and answers {"ret":1,"content":{...}}, or ret 0 with a message when a
 * field that it needs is missing. Billing is not rebuilt: pay always answers unpaid.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class BackendServer {

    private static final String GAME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>H5 game</title></head>"
            + "<body><h1>H5 game</h1><script>function onInit(r) { document.body.append('init ret ' + r.ret); }"
            + "H5GameAndroid.init(JSON.stringify({callback: 'onInit'}));</script></body></html>";

    private final HttpServer server;
    private final Map<String, String> guestUids = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String gameAddress = "http://127.0.0.1:" + port + "/game/index.html";
        endpoint("/game_url", "app_id", body -> {
            JsonObject content = new JsonObject();
            content.addProperty("game_address", gameAddress);
            return content;
        });
        endpoint("/login", "device_id", body -> {
            JsonObject content = new JsonObject();
            content.addProperty("uid", guestUids.computeIfAbsent(body.get("device_id").getAsString(),
                    device -> String.valueOf(nextUid.getAndIncrement())));
            content.addProperty("token", UUID.randomUUID().toString());
            content.addProperty("user_type", 1);
            return content;
        });
        endpoint("/pay", "orderId", body -> null);
        server.createContext("/game/", exchange -> reply(exchange, "text/html; charset=utf-8", GAME_PAGE));
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1, at the port of the given server_url.
     */
    public static BackendServer start(String serverUrl) throws IOException {
        return new BackendServer(URI.create(serverUrl).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * An endpoint that needs the field in its body. A null content answers ret 0, unpaid.
     */
    private void endpoint(String path, String field, Function<JsonObject, JsonObject> answer) {
        server.createContext(path, exchange -> {
            JsonObject body;
            try {
                body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            boolean missing = !body.has(field) || body.get(field).getAsString().isEmpty();
            JsonObject content = missing ? null : answer.apply(body);
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", content == null ? 0 : 1);
            if (content != null) {
                reply.add("content", content);
            } else {
                reply.addProperty("content", missing ? "missing " + field : "unpaid: billing is not available here");
            }
            reply(exchange, "application/json; charset=utf-8", reply.toString());
        });
    }

    private static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * STAND-IN for a JSON REST service of the kind the SDK's JsonHelper classes talk to (read = GET,
 * post = POST, update = PATCH, delete = DELETE). It keeps one JSON object per path in memory: POST
 * stores the body, GET returns it, PATCH merges the body's fields into it, DELETE removes it; an
 * unknown path answers 404.
 */
package com.norvavo.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsonResourceStandIn {
    public final Map<String, JsonObject> resources = new ConcurrentHashMap<>();
    private HttpServer server;

    public JsonResourceStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject current = resources.get(path);
        switch (exchange.getRequestMethod()) {
            case "POST":
                resources.put(path, JsonParser.parseString(body).getAsJsonObject());
                reply(exchange, 201, resources.get(path).toString());
                return;
            case "GET":
                if (current != null) {
                    reply(exchange, 200, current.toString());
                    return;
                }
                break;
            case "PATCH":
                if (current != null) {
                    // The merge is shallow and keeps nulls: a body field replaces the whole stored
                    // field, nested objects included, and a JSON null is stored instead of
                    // removing the field as an RFC 7396 merge patch would.
                    JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> current.add(e.getKey(), e.getValue()));
                    reply(exchange, 200, current.toString());
                    return;
                }
                break;
            case "DELETE":
                if (resources.remove(path) != null) {
                    reply(exchange, 204, null);
                    return;
                }
                break;
        }
        reply(exchange, 404, "{\"error\":\"no resource at " + path + "\"}");
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, json == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

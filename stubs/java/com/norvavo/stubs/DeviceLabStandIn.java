// Stands in for the device-lab (cloud device farm) REST API under <base>/cloud/: grants bearer tokens
// to its seeded users (oauth/token) and serves the projects' runs, their device sessions and each
// session's output files as files.zip, from what it is seeded with. Every device group exists, a
// project's config takes the device group it is sent, and starting a run fails (there are no devices).
package com.norvavo.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class DeviceLabStandIn {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, String> users = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    /** project id -> run id -> display name */
    private final Map<String, Map<String, String>> runs = new LinkedHashMap<>();
    /** run id -> session id -> file name -> content */
    private final Map<String, Map<String, Map<String, String>>> sessions = new LinkedHashMap<>();

    public DeviceLabStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud/", this::handle);
        server.start();
    }

    /** The API endpoint, as the client's testDroidApiEndpoint setting wants it (ending in "/"). */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String user, String password) {
        users.put(user, password);
    }

    public synchronized void addRun(String projectId, String runId, String displayName) {
        runs.computeIfAbsent(projectId, p -> new LinkedHashMap<>()).put(runId, displayName);
    }

    public synchronized void addSession(String runId, String sessionId, Map<String, String> files) {
        sessions.computeIfAbsent(runId, r -> new LinkedHashMap<>()).put(sessionId, files);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // repeated slashes are one, as the client joins some paths with "//"
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/cloud/".length());
        // The token grant ignores grant_type and any client fields and checks only username and
        // password, unlike an OAuth 2.0 server, which requires grant_type; the tokens never
        // expire, and the refresh_token it returns is never accepted anywhere.
        if (path.equals("oauth/token") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = form(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String password = users.get(form.get("username"));
            if (password == null || !password.equals(form.get("password"))) {
                sendJson(exchange, 401, map("error", "invalid_grant", "error_description", "Authentication failure"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            sendJson(exchange, 200, map("access_token", token, "refresh_token", UUID.randomUUID().toString(),
                    "token_type", "bearer"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, map("message", "Unauthorized"));
            return;
        }
        Matcher m;
        // Any numeric group id is answered as an existing group, and nothing is checked against
        // the user's groups.
        if ((m = match("api/v2/me/device-groups/([^/]+)", path)) != null) {
            sendJson(exchange, 200, map("id", Long.parseLong(m.group(1))));
        } else if ((m = match("api/v2/me/projects/([^/]+)/config", path)) != null) {
            // Only usedDeviceGroupId is read from the form and echoed back; every other field is
            // ignored, and nothing is stored.
            String group = form(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).get("usedDeviceGroupId");
            sendJson(exchange, 200, map("usedDeviceGroupId", Long.parseLong(group)));
        } else if (match("api/v2/me/projects/([^/]+)/runs", path) != null && "POST".equals(exchange.getRequestMethod())) {
            // there are no devices to start a run on
            sendJson(exchange, 400, map("message", "No devices available"));
        } else if ((m = match("api/v2/me/projects/([^/]+)/runs", path)) != null) {
            // The list is one unpaged data array in seeding order, and offset, limit and filter
            // parameters are ignored.
            List<Object> data = new ArrayList<>();
            runs.getOrDefault(m.group(1), new LinkedHashMap<>()).forEach((id, name) -> data.add(map("id", Long.parseLong(id),
                    "displayName", name)));
            sendJson(exchange, 200, map("data", data));
        } else if ((m = match("api/v2/me/projects/([^/]+)/runs/([^/]+)/device-sessions", path)) != null) {
            if (!runs.getOrDefault(m.group(1), new LinkedHashMap<>()).containsKey(m.group(2))) {
                sendJson(exchange, 404, map("message", "Test run not found"));
                return;
            }
            List<Object> data = new ArrayList<>();
            sessions.getOrDefault(m.group(2), new LinkedHashMap<>()).keySet().forEach(id -> data.add(map("id", Long.parseLong(id))));
            sendJson(exchange, 200, map("data", data));
        } else if ((m = match("api/v2/(?:me/)?projects/([^/]+)/runs/([^/]+)/device-sessions/([^/]+)/output-file-set/files.zip",
                path)) != null) {
            // A session is found only through a seeded project and run, and the zip holds exactly
            // that session's seeded files, with no others.
            Map<String, String> files = runs.getOrDefault(m.group(1), new LinkedHashMap<>()).containsKey(m.group(2))
                    ? sessions.getOrDefault(m.group(2), new LinkedHashMap<>()).get(m.group(3)) : null;
            if (files == null) {
                sendJson(exchange, 404, map("message", "Device session not found"));
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, String> file : files.entrySet()) {
                    out.putNextEntry(new ZipEntry(file.getKey()));
                    out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
            send(exchange, 200, "application/zip", zip.toByteArray());
        } else {
            sendJson(exchange, 404, map("message", "Not found: " + path));
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Usage: DeviceLabStandIn [port] (default 19088). Seeds the users, runs and sessions that the
     * DeviecLabAPITest and Test commands ask for (see README).
     */
    public static void main(String[] args) throws IOException {
        DeviceLabStandIn lab = new DeviceLabStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 19088);
        lab.addUser("tester@mail.example", "<PASSWORD>");
        lab.addRun("2432880", "2480433", "Nightly 2480433");
        Map<String, String> first = new LinkedHashMap<>();
        first.put("junit.xml", "<testsuite name=\"nightly\" tests=\"2\" failures=\"0\"/>\n");
        first.put("logcat.txt", "I/TestRunner: run finished: 2 tests, 0 failed\n");
        lab.addSession("2480433", "7700101", first);
        Map<String, String> second = new LinkedHashMap<>();
        second.put("junit.xml", "<testsuite name=\"nightly\" tests=\"2\" failures=\"1\"/>\n");
        lab.addSession("2480433", "7700102", second);
        lab.addRun("<PROJECT_ID>", "2480101", "Run 1");
        lab.addRun("<PROJECT_ID>", "2480377", "Run 3");
        lab.addRun("<PROJECT_ID>", "2480250", "Run 2");
        System.out.println("Device-lab stand-in at " + lab.getEndpoint() + " (user tester@mail.example, password <PASSWORD>)");
        System.out.println("project 2432880: run 2480433 with sessions 7700101, 7700102; project <PROJECT_ID>: runs 2480101, 2480250, 2480377");
    }
}

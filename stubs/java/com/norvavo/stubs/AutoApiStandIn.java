/*
 * STAND-IN for the automation API, the server that runs tests on remote devices. It is not that
 * server: it keeps runs, sessions, results, uploaded assets and logs in memory, computes statuses and
 * failure counts from what it was sent, serves the results bundle as a zip of what a run holds, and
 * serves a Selenium endpoint at /wd/hub that checks the proxy's basic auth and forwards to a local
 * chromedriver (Appium-only commands are answered here); a driver seeded as offline answers 503.
 * Drivers and driver groups are seeded from stubs/drivers.json. Start: see README.
 */
package com.norvavo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AutoApiStandIn {
    private static final Gson gson = new Gson();
    private static final List<String> OPEN_RUN_STATUSES = java.util.Arrays.asList("PENDING", "QUEUED", "IN_PROGRESS");
    private static final List<String> OPEN_SESSION_STATUSES = java.util.Arrays.asList("QUEUED", "IN_PROGRESS", "CONTACTING_PROVIDER");

    public static class Run {
        public final long id;
        public final JsonObject created;
        public volatile String status = "PENDING";
        public byte[] codeBundle;
        public JsonObject preparation;
        public final List<Session> sessions = new ArrayList<>();

        Run(long id, JsonObject created) {
            this.id = id;
            this.created = created;
        }
    }

    public static class Session {
        public final long id;
        public final Run run;
        public final String clientSessionId = UUID.randomUUID().toString();
        public volatile String status = "QUEUED";
        public String driverId;
        public int heartbeats;
        public final List<JsonObject> connectionMetrics = new ArrayList<>();
        public final List<String> appiumCommands = new ArrayList<>();
        public final List<Result> results = new ArrayList<>();
        public byte[] testNgResults;

        Session(long id, Run run, String driverId) {
            this.id = id;
            this.run = run;
            this.driverId = driverId;
        }
    }

    public static class Result {
        public final long id;
        public final Session session;
        public final JsonObject created;
        public String status;
        public String failureReason;
        public final Map<String, byte[]> assets = new LinkedHashMap<>();
        public final List<String> failureScreenshots = new ArrayList<>();
        public final List<JsonObject> locatorFailures = new ArrayList<>();

        Result(long id, Session session, JsonObject created) {
            this.id = id;
            this.session = session;
            this.created = created;
        }
    }

    private final AtomicLong ids = new AtomicLong(100);
    public final Map<Long, Run> runs = new LinkedHashMap<>();
    public final Map<Long, Session> sessions = new LinkedHashMap<>();
    public final Map<Long, Result> results = new LinkedHashMap<>();
    /** Code bundles larger than this are refused (413), as by a server with an upload limit. */
    public volatile long maxBundleBytes = Long.MAX_VALUE;
    private final JsonObject drivers;
    private final JsonObject driverGroups;
    private final JsonArray offlineDrivers;
    private final String minSdkVersion;
    private HttpServer server;
    private Process chromedriver;
    private int chromedriverPort;

    public AutoApiStandIn(String seedFile, String minSdkVersion) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        this.drivers = seed.getAsJsonObject("drivers");
        this.driverGroups = seed.getAsJsonObject("driverGroups");
        this.offlineDrivers = seed.getAsJsonArray("offline");
        this.minSdkVersion = minSdkVersion;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public AutoApiStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", exchange -> handle(exchange, this::api));
        server.createContext("/wd/hub", exchange -> handle(exchange, this::seleniumProxy));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AutoApiStandIn standIn = new AutoApiStandIn(System.getProperty("standin.drivers", "stubs/drivers.json"),
                System.getProperty("standin.minSdkVersion", "1.0.0")).start(port);
        System.out.println("Automation API stand-in listening on " + standIn.url());
    }

    private interface Handler {
        Reply handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(Object value) {
        return new Reply(200, gson.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Reply status(int code, String message) {
        return new Reply(code, message.getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            reply = handler.handle(exchange, body);
        } catch (RuntimeException e) {
            reply = status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /************************************ automation API ************************************/

    private synchronized Reply api(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher m;
        if (path.equals("/api/check-deprecated")) {
            String version = query.get("sdkVersion");
            return version != null && compareVersions(version, minSdkVersion) >= 0
                    ? status(200, "") : status(410, "SDK version " + version + " is deprecated, use " + minSdkVersion + " or later");
        }
        if (path.equals("/api/sdk-heartbeat")) {
            Session session = sessions.get(parseId(query.get("sessionId")));
            if (session == null) {
                return status(404, "unknown session");
            }
            session.heartbeats++;
            return status(200, "");
        }
        if (path.equals("/api/v1.0/test-run/create-server-side")) {
            JsonObject params = parse(body);
            Run run = new Run(ids.incrementAndGet(), params);
            runs.put(run.id, run);
            JsonObject reply = new JsonObject();
            reply.addProperty("testRunId", run.id);
            return json(reply);
        }
        if (path.equals("/api/v1.0/test-run/create-client-side")) {
            JsonObject params = parse(body);
            String driverId = params.get("driverConfigId").getAsString();
            if (!drivers.has(driverId)) {
                return status(404, "unknown driver " + driverId);
            }
            // the SDK keeps one session per run: a named session is continued, else a run with a new one starts
            Session session;
            if (params.has("existingTestSessionId")) {
                session = sessions.get(params.get("existingTestSessionId").getAsLong());
                if (session == null) {
                    return status(404, "unknown session " + params.get("existingTestSessionId"));
                }
                session.driverId = driverId;
            } else {
                Run run = new Run(ids.incrementAndGet(), params);
                runs.put(run.id, run);
                session = newSession(run, driverId);
            }
            session.run.status = "IN_PROGRESS";
            session.status = "IN_PROGRESS";
            return json(sessionInfo(session));
        }
        if (path.equals("/api/v1.0/test-run/activate-workspace-selenium-proxy")) {
            JsonObject params = parse(body);
            Session session = sessions.get(params.get("testSessionId").getAsLong());
            if (session == null) {
                return status(404, "unknown session");
            }
            String driverId = params.has("configId") ? params.get("configId").getAsString() : session.driverId;
            if (!drivers.has(driverId)) {
                return status(404, "unknown driver " + driverId);
            }
            session.driverId = driverId;
            session.status = "IN_PROGRESS";
            return json(sessionInfo(session));
        }
        if ((m = match("/api/v1.0/test-run/(\\d+)/(upload|prepare|status|failureCount|results|cancel)", path)) != null) {
            Run run = runs.get(Long.parseLong(m.group(1)));
            if (run == null) {
                return status(404, "unknown test run");
            }
            switch (m.group(2)) {
                case "upload":
                    byte[] bundle = multipart(exchange, body).get("file");
                    if (bundle != null && bundle.length > maxBundleBytes) {
                        return status(413, "code bundle of " + bundle.length + " bytes is over the upload limit");
                    }
                    run.codeBundle = bundle;
                    return status(200, "");
                case "prepare":
                    run.preparation = parse(body);
                    if (run.codeBundle == null || run.preparation.getAsJsonArray("tests").size() == 0) {
                        return status(400, "a run needs its code bundle and at least one test");
                    }
                    newSession(run, run.preparation.has("driverId") ? run.preparation.get("driverId").getAsString() : null);
                    run.status = "QUEUED";
                    return status(200, "");
                case "status":
                    advance(run);
                    return json(run.status);
                case "failureCount":
                    return json(run.sessions.stream().flatMap(s -> s.results.stream()).filter(r -> "FAILED".equals(r.status)).count());
                case "results":
                    advance(run);
                    if (OPEN_RUN_STATUSES.contains(run.status)) {
                        return status(404, "results of run " + run.id + " are not ready, status " + run.status);
                    }
                    return new Reply(200, zip(run), "application/octet-stream");
                default:
                    if (OPEN_RUN_STATUSES.contains(run.status)) {
                        run.status = "CANCELED";
                        run.sessions.stream().filter(s -> OPEN_SESSION_STATUSES.contains(s.status)).forEach(s -> s.status = "CANCELED");
                    }
                    return status(200, "");
            }
        }
        if ((m = match("/api/v1.0/test-run/prepare-edit/session/(\\d+)/driver/(\\d+)", path)) != null) {
            Session session = sessions.get(Long.parseLong(m.group(1)));
            if (session == null || !drivers.has(m.group(2))) {
                return status(404, "unknown session or driver");
            }
            session.driverId = m.group(2);
            return status(200, "");
        }
        if ((m = match("/api/v1.0/driver-group/(\\d+)/driverids", path)) != null) {
            JsonArray group = driverGroups.getAsJsonArray(m.group(1));
            return group == null ? status(404, "unknown driver group") : json(group);
        }
        if (path.equals("/api/v1.0/driver-connection")) {
            JsonObject metric = parse(body);
            Session session = metric.has("sessionId") ? sessions.get(parseId(metric.get("sessionId").getAsString())) : null;
            if (session == null) {
                return status(404, "unknown session");
            }
            session.connectionMetrics.add(metric);
            return status(200, "");
        }
        if ((m = match("/api/v1.0/driver-session/(\\d+)(/status|/testng-results)?", path)) != null) {
            Session session = sessions.get(Long.parseLong(m.group(1)));
            if (session == null) {
                return status(404, "unknown session");
            }
            if ("/status".equals(m.group(2))) {
                return json(session.status);
            }
            if ("/testng-results".equals(m.group(2))) {
                session.testNgResults = multipart(exchange, body).get("file");
                return status(200, "");
            }
            if (!"CANCELED".equals(session.status)) {
                session.status = query.get("sessionStatus");
            }
            return status(200, "");
        }
        if (path.equals("/api/v1.0/test-result/create-result")) {
            JsonObject params = parse(body);
            Session session = params.has("testSessionId") ? sessions.get(params.get("testSessionId").getAsLong()) : null;
            if (session == null) {
                return status(404, "unknown session");
            }
            Result result = new Result(ids.incrementAndGet(), session, params);
            session.results.add(result);
            results.put(result.id, result);
            JsonObject reply = new JsonObject();
            reply.addProperty("testResultId", result.id);
            return json(reply);
        }
        if (path.equals("/api/v1.0/test-result")) {
            JsonObject params = parse(body);
            Result result = params.has("testResultId") ? results.get(params.get("testResultId").getAsLong()) : null;
            if (result == null) {
                return status(404, "unknown test result");
            }
            result.status = params.get("status").getAsString();
            result.failureReason = params.has("failureReason") ? params.get("failureReason").getAsString() : null;
            return status(200, "");
        }
        if ((m = match("/api/v1.0/test-result/(\\d+)/(upload|locator-failure)", path)) != null) {
            Result result = results.get(Long.parseLong(m.group(1)));
            if (result == null) {
                return status(404, "unknown test result");
            }
            switch (m.group(2)) {
                case "upload":
                    Map<String, byte[]> parts = multipart(exchange, body);
                    String name = new String(parts.get("assetName"), StandardCharsets.UTF_8);
                    result.assets.merge(name, parts.get("file"), AutoApiStandIn::concat);
                    if (parts.containsKey("isFailureScreenshot") && "true".equals(new String(parts.get("isFailureScreenshot"), StandardCharsets.UTF_8))) {
                        result.failureScreenshots.add(name);
                    }
                    return status(200, "");
                default:
                    result.locatorFailures.add(parse(body));
                    return json(result.created);
            }
        }
        return status(404, "no such endpoint: " + method + " " + path);
    }

    /** What the server does before it starts a server-side test JVM: a run with a queued session. */
    public synchronized Session queueServerSideSession(String driverId) {
        Run run = new Run(ids.incrementAndGet(), new JsonObject());
        runs.put(run.id, run);
        run.status = "IN_PROGRESS";
        return newSession(run, driverId);
    }

    private Session newSession(Run run, String driverId) {
        Session session = new Session(ids.incrementAndGet(), run, driverId);
        run.sessions.add(session);
        sessions.put(session.id, session);
        return session;
    }

    /**
     * A prepared run starts on the first status poll; on a later poll it ends when none of its
     * sessions is open: ERROR when a session ended in error, else COMPLETE.
     */
    private void advance(Run run) {
        if ("QUEUED".equals(run.status)) {
            run.status = "IN_PROGRESS";
        } else if ("IN_PROGRESS".equals(run.status)) {
            boolean open = run.sessions.stream().anyMatch(s -> "IN_PROGRESS".equals(s.status) || "CONTACTING_PROVIDER".equals(s.status));
            if (!open) {
                run.status = run.sessions.stream().anyMatch(s -> "ERROR".equals(s.status)) ? "ERROR" : "COMPLETE";
            }
        }
    }

    private JsonObject sessionInfo(Session session) {
        JsonObject driver = drivers.getAsJsonObject(session.driverId);
        JsonObject info = driver.deepCopy();
        info.addProperty("sessionId", session.id);
        info.addProperty("runId", session.run.id);
        info.addProperty("clientSessionId", session.clientSessionId);
        info.addProperty("driverId", session.driverId);
        return info;
    }

    private byte[] zip(Run run) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "run.json", gson.toJson(run.created).getBytes(StandardCharsets.UTF_8));
            if (run.codeBundle != null) {
                entry(zip, "code-bundle.zip", run.codeBundle);
            }
            if (run.preparation != null) {
                entry(zip, "preparation.json", gson.toJson(run.preparation).getBytes(StandardCharsets.UTF_8));
            }
            for (Session session : run.sessions) {
                String dir = "session-" + session.id + "/";
                if (session.testNgResults != null) {
                    entry(zip, dir + "testng-results.xml", session.testNgResults);
                }
                for (Result result : session.results) {
                    JsonObject summary = result.created.deepCopy();
                    summary.addProperty("status", result.status);
                    summary.addProperty("failureReason", result.failureReason);
                    String resultDir = dir + "result-" + result.id + "/";
                    entry(zip, resultDir + "result.json", gson.toJson(summary).getBytes(StandardCharsets.UTF_8));
                    for (Map.Entry<String, byte[]> asset : result.assets.entrySet()) {
                        entry(zip, resultDir + asset.getKey(), asset.getValue());
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /************************************ Selenium proxy ************************************/

    private Reply seleniumProxy(HttpExchange exchange, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String[] userPassword = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            synchronized (this) {
                session = sessions.values().stream()
                        .filter(s -> userPassword.length == 2 && !userPassword[0].isEmpty() && s.clientSessionId.equals(userPassword[1]))
                        .findFirst().orElse(null);
            }
        }
        if (session == null) {
            return status(401, "the Selenium proxy needs a user and the client session id of a session");
        }
        if (offlineDrivers.contains(new com.google.gson.JsonPrimitive(Long.parseLong(session.driverId)))) {
            return status(503, "driver " + session.driverId + " is offline");
        }
        String path = exchange.getRequestURI().getPath().substring("/wd/hub".length());
        if (path.contains("/appium/")) {
            // Appium-only commands (app reset and the like) have no device behind them here.
            session.appiumCommands.add(path.substring(path.indexOf("/appium/")));
            return json(nullValue());
        }
        if (path.matches("/session/[^/]+") && "GET".equals(exchange.getRequestMethod())) {
            // Appium's session details: the capabilities of the session's driver
            JsonObject details = new JsonObject();
            details.add("value", drivers.getAsJsonObject(session.driverId).getAsJsonObject("capabilities"));
            return json(details);
        }
        if (path.equals("/session") && "POST".equals(exchange.getRequestMethod())) {
            body = chromeSessionRequest(body);
        }
        return forward(exchange.getRequestMethod(), path, body);
    }

    private static JsonObject nullValue() {
        JsonObject value = new JsonObject();
        value.add("value", com.google.gson.JsonNull.INSTANCE);
        return value;
    }

    /**
     * A mobile session runs in Chromium too: the capabilities that only a device understands are
     * taken out of the new-session request before it reaches chromedriver.
     */
    private static byte[] chromeSessionRequest(byte[] body) {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> capabilitySets = new ArrayList<>();
        if (request.has("desiredCapabilities")) {
            capabilitySets.add(request.getAsJsonObject("desiredCapabilities"));
        }
        if (request.has("capabilities")) {
            JsonObject w3c = request.getAsJsonObject("capabilities");
            if (w3c.has("alwaysMatch")) {
                capabilitySets.add(w3c.getAsJsonObject("alwaysMatch"));
            }
            if (w3c.has("firstMatch")) {
                w3c.getAsJsonArray("firstMatch").forEach(e -> capabilitySets.add(e.getAsJsonObject()));
            }
        }
        for (JsonObject capabilities : capabilitySets) {
            for (String key : new ArrayList<>(capabilities.keySet())) {
                if (key.equals("platformName") || key.equals("app") || key.equals("deviceName") || key.startsWith("appium:")
                        || key.equals("automationName") || key.equals("platformVersion")) {
                    capabilities.remove(key);
                }
            }
            capabilities.addProperty("browserName", "chrome");
        }
        return gson.toJson(request).getBytes(StandardCharsets.UTF_8);
    }

    private Reply forward(String method, String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + chromedriverPort() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (body.length > 0 || "POST".equals(method)) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Reply(code, in == null ? new byte[0] : readAll(in), "application/json; charset=utf-8");
    }

    private synchronized int chromedriverPort() throws IOException {
        if (chromedriver == null || !chromedriver.isAlive()) {
            try (ServerSocket socket = new ServerSocket(0)) {
                chromedriverPort = socket.getLocalPort();
            }
            String binary = System.getProperty("webdriver.chrome.driver", "chromedriver");
            chromedriver = new ProcessBuilder(binary, "--port=" + chromedriverPort)
                    .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "standin-chromedriver.log"))
                    .start();
            for (int i = 0; i < 100; i++) {
                try {
                    HttpURLConnection ping = (HttpURLConnection) new URL("http://127.0.0.1:" + chromedriverPort + "/status").openConnection();
                    if (ping.getResponseCode() == 200) {
                        break;
                    }
                } catch (IOException notYet) {
                    sleep(100);
                }
            }
        }
        return chromedriverPort;
    }

    /************************************ helpers ************************************/

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject parse(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Long parseId(String id) {
        try {
            return id == null ? null : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}

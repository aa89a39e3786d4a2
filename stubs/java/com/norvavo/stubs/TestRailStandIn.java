// Stands in for TestRail's API v2 (index.php?/api/v2/...): keeps projects' runs, sections, cases and
// the results posted to them in memory, checks basic authentication against its one seeded user.
package com.norvavo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TestRailStandIn {

    public static class Run {
        public int id;
        public int project_id;
        public int suite_id;
        public String name;
    }

    public static class Section {
        public int id;
        public int project_id;
        public int suite_id;
        public String name;
    }

    public static class Case {
        public int id;
        public int section_id;
        public int suite_id;
        public String title;
    }

    public static class Result {
        public int id;
        public int run_id;
        public int case_id;
        public int status_id;
        public String comment;
        public String elapsed;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String authorization;
    private final Map<Integer, Run> runs = new LinkedHashMap<>();
    private final Map<Integer, Section> sections = new LinkedHashMap<>();
    private final Map<Integer, Case> cases = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    /**
     * Runs, sections, cases and results all take ids from this one counter, so the first item
     * seeded gets 1001 and no two items share an id, unlike TestRail, which numbers each kind
     * separately.
     */
    private int nextId = 1000;

    public TestRailStandIn(int port, String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Run addRun(int projectId, int suiteId, String name) {
        Run run = new Run();
        run.id = ++nextId;
        run.project_id = projectId;
        run.suite_id = suiteId;
        run.name = name;
        runs.put(run.id, run);
        return run;
    }

    public synchronized Section addSection(int projectId, int suiteId, String name) {
        Section section = new Section();
        section.id = ++nextId;
        section.project_id = projectId;
        section.suite_id = suiteId;
        section.name = name;
        sections.put(section.id, section);
        return section;
    }

    public synchronized Case addCase(int sectionId, String title) {
        Case testCase = new Case();
        testCase.id = ++nextId;
        testCase.section_id = sectionId;
        testCase.suite_id = sections.get(sectionId).suite_id;
        testCase.title = title;
        cases.put(testCase.id, testCase);
        return testCase;
    }

    public synchronized List<Run> getRuns() {
        return new ArrayList<>(runs.values());
    }

    public synchronized List<Case> getCases() {
        return new ArrayList<>(cases.values());
    }

    public synchronized List<Result> getResults() {
        return new ArrayList<>(results);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("Authentication failed: invalid or missing user/password."));
            return;
        }
        if (query == null || !query.startsWith("/api/v2/")) {
            send(exchange, 404, error("Unknown method"));
            return;
        }
        String call = query.substring("/api/v2/".length());
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            body = body != null ? body : new JsonObject();
        }
        Matcher m;
        // The answer is a bare JSON array, and filters and paging are ignored, where TestRail's
        // bulk get_ calls answer a paged object.
        if ((m = match("get_runs/(\\d+)", call)) != null) {
            int projectId = Integer.parseInt(m.group(1));
            send(exchange, 200, runs.values().stream().filter(r -> r.project_id == projectId).collect(Collectors.toList()));
        } else if ((m = match("get_sections/(\\d+)&suite_id=(\\d+)", call)) != null) {
            int projectId = Integer.parseInt(m.group(1));
            int suiteId = Integer.parseInt(m.group(2));
            send(exchange, 200, sections.values().stream().filter(s -> s.project_id == projectId && s.suite_id == suiteId)
                    .collect(Collectors.toList()));
        } else if ((m = match("get_cases/(\\d+)&suite_id=(\\d+)", call)) != null) {
            int projectId = Integer.parseInt(m.group(1));
            int suiteId = Integer.parseInt(m.group(2));
            send(exchange, 200, cases.values().stream()
                    .filter(c -> c.suite_id == suiteId && sections.get(c.section_id).project_id == projectId)
                    .collect(Collectors.toList()));
        } else if ((m = match("add_case/(\\d+)", call)) != null && body != null) {
            int sectionId = Integer.parseInt(m.group(1));
            if (!sections.containsKey(sectionId)) {
                send(exchange, 400, error("Field :section_id is not a valid section."));
                return;
            }
            send(exchange, 200, addCase(sectionId, body.get("title").getAsString()));
        } else if ((m = match("add_run/(\\d+)", call)) != null && body != null) {
            send(exchange, 200, addRun(Integer.parseInt(m.group(1)), body.get("suite_id").getAsInt(), body.get("name").getAsString()));
        } else if ((m = match("delete_run/(\\d+)", call)) != null && body != null) {
            // Only the run is removed; results already posted for it stay in the list, unlike
            // TestRail, which deletes them with the run.
            if (runs.remove(Integer.parseInt(m.group(1))) == null) {
                send(exchange, 400, error("Field :run_id is not a valid test run."));
                return;
            }
            send(exchange, 200, null);
        } else if ((m = match("add_result_for_case/(\\d+)/(\\d+)", call)) != null && body != null) {
            int runId = Integer.parseInt(m.group(1));
            int caseId = Integer.parseInt(m.group(2));
            if (!runs.containsKey(runId)) {
                send(exchange, 400, error("Field :run_id is not a valid test run."));
            } else if (!cases.containsKey(caseId)) {
                send(exchange, 400, error("Field :case_id is not a valid test case."));
            } else {
                // A result is stored without checking that the case belongs to the run's suite,
                // which TestRail refuses when no test for that case exists in the run.
                Result result = new Result();
                result.id = ++nextId;
                result.run_id = runId;
                result.case_id = caseId;
                result.status_id = body.has("status_id") ? body.get("status_id").getAsInt() : 0;
                result.comment = body.has("comment") ? body.get("comment").getAsString() : null;
                result.elapsed = body.has("elapsed") ? body.get("elapsed").getAsString() : null;
                results.add(result);
                System.out.println("TestRail stand-in: result " + GSON.toJson(result));
                send(exchange, 200, result);
            }
        } else {
            send(exchange, 404, error("Unknown method " + call));
        }
    }

    private static Matcher match(String regex, String call) {
        Matcher m = Pattern.compile(regex).matcher(call);
        return m.matches() ? m : null;
    }

    private static Map<String, String> error(String message) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = (answer == null ? "" : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * Usage: TestRailStandIn [port] (default 19089). User tester / token secret; project 1, suite 1,
     * section 1001 "Smoke" with cases 1002..1005 and run 1006 "Nightly".
     */
    public static void main(String[] args) throws IOException {
        TestRailStandIn testRail = new TestRailStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 19089, "tester", "secret");
        Section section = testRail.addSection(1, 1, "Smoke");
        for (String title : new String[] {"passes", "fails", "is skipped", "passes too"}) {
            Case testCase = testRail.addCase(section.id, title);
            System.out.println("case " + testCase.id + " \"" + testCase.title + "\"");
        }
        System.out.println("run " + testRail.addRun(1, 1, "Nightly").id + " \"Nightly\"");
        System.out.println("TestRail stand-in at " + testRail.getUrl() + " (user tester, token secret)");
    }
}

package com.norvavo.auto.framework.pageframework.util.logger.testrail;

import static org.testng.Assert.assertEquals;

import com.norvavo.stubs.TestRailStandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The Retrofit TestRail client against the TestRail stand-in.
 */
public class TestRailLoggerTest {

    private TestRailStandIn testRail;
    private TestRailStandIn.Case login;

    @BeforeMethod
    public void startTestRail() throws Exception {
        // Port 0 picks a free port. The user and password given here are the ones the logger must
        // send.
        testRail = new TestRailStandIn(0, "tester", "secret");
        TestRailStandIn.Section section = testRail.addSection(3, 7, "Smoke");
        login = testRail.addCase(section.id, "login works");
        testRail.addRun(3, 7, "Au:");
        // "Au: kept" starts like "Au:" but is not equal to it, so it shows the deletion matches
        // whole names only.
        testRail.addRun(3, 7, "Au: kept");
    }

    @AfterMethod(alwaysRun = true)
    public void stopTestRail() {
        testRail.stop();
    }

    private TestRailLogger logger() {
        return new TestRailLogger("tester", "secret", testRail.getUrl(), 3, 7);
    }

    @Test
    public void addsARunAndPostsResultsToCasesFoundOrCreatedByTitle() throws Exception {
        TestRailLogger logger = logger();

        int runId = logger.addRun("Nightly 12");
        // 200 is the HTTP status of the posted result.
        assertEquals(logger.addResult("login works", runId, TestRailStatus.PASSED, "1m", "ok"), 200);
        // No case is titled "logout works", so this result goes to a case created for it.
        assertEquals(logger.addResult("logout works", runId, TestRailStatus.FAILED, "2m", "boom"), 200);

        TestRailStandIn.Case logout = testRail.getCases().stream().filter(c -> c.title.equals("logout works")).findFirst().get();
        List<String> results = testRail.getResults().stream()
                .map(r -> r.run_id + "/" + r.case_id + ":" + r.status_id + " " + r.comment).collect(Collectors.toList());
        assertEquals(results.toString(), "[" + runId + "/" + login.id + ":1 ok, " + runId + "/" + logout.id + ":5 boom]");
    }

    @Test
    public void constructionDeletesOnlyRunsNamedExactlyAu() {
        // With the property "false", building a logger deletes nothing. It is cleared in finally,
        // so the second logger runs with the default.
        System.setProperty("deleteTestRailRuns", "false");
        try {
            logger();
        } finally {
            System.clearProperty("deleteTestRailRuns");
        }
        assertEquals(testRail.getRuns().stream().map(r -> r.name).collect(Collectors.toList()).toString(), "[Au:, Au: kept]");

        // The property is unset now, so this logger deletes "Au:" and keeps "Au: kept".
        logger();

        assertEquals(testRail.getRuns().stream().map(r -> r.name).collect(Collectors.toList()).toString(), "[Au: kept]");
    }
}

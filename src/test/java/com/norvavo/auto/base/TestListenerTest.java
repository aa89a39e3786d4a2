package com.norvavo.auto.base;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.sample.CanceledSample;
import com.norvavo.auto.sample.ResultsSample;
import com.norvavo.auto.sample.SecondResultsSample;
import com.norvavo.auto.serverside.ServerSideRunner;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.norvavo.stubs.AutoApiStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class TestListenerTest {
    static {
        // Loading TestEnvironment here, before the env field's initializer calls getInstance,
        // makes sure its system properties are already set when the configuration manager reads
        // them.
        TestEnvironment.init();
    }

    private final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();

    /**
     * Default listeners are off and the output directory is separate, so the nested run writes
     * none of the outer suite's reports. The returned adapter sees only the nested run's passed,
     * failed and skipped results.
     */
    static TestListenerAdapter run(Class<?>... testClasses) {
        TestNG testNg = new TestNG();
        testNg.setTestClasses(testClasses);
        testNg.setUseDefaultListeners(false);
        testNg.setVerbose(0);
        testNg.setOutputDirectory("target/nested-testng");
        TestListenerAdapter outcome = new TestListenerAdapter();
        testNg.addListener(outcome);
        testNg.run();
        return outcome;
    }

    @BeforeMethod
    public void startANewRun() {
        RunUtil.getInstance().setLocalSessionId();
    }

    @AfterMethod(alwaysRun = true)
    public void restoreRunType() {
        // alwaysRun restores client side even after a failed assertion, so the next test does not
        // start under a server-side or local run type.
        env.overrideRunType(RunType.CLIENTSIDE);
    }

    @Test
    public void clientSideRunReportsEachResultWithItsAssets() {
        env.overrideRunType(RunType.CLIENTSIDE);
        // ResultsSample has one passing, one failing and one skipped method. Totals of two each
        // therefore mean SecondResultsSample adds one of each as well.
        TestListenerAdapter outcome = run(ResultsSample.class, SecondResultsSample.class);
        assertEquals(outcome.getPassedTests().size(), 2);
        assertEquals(outcome.getFailedTests().size(), 2);
        assertEquals(outcome.getSkippedTests().size(), 2);

        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.sessions.get(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
        assertEquals(session.status, "COMPLETE");
        assertEquals(session.run.status, "COMPLETE");
        // Both classes report into one run that holds this single session.
        assertEquals(session.run.sessions.size(), 1);
        // Six results carry a status, three per class.
        assertEquals(session.results.stream().filter(r -> r.status != null).count(), 6L);
        // The regex drops the trailing ".method" part of each test case name, leaving just the two
        // class names. For example, "com.norvavo.auto.sample.ResultsSample.passes" becomes
        // "com.norvavo.auto.sample.ResultsSample".
        assertEquals(session.results.stream().map(r -> r.created.get("testCaseName").getAsString().replaceAll("\\.\\w+$", ""))
                .collect(Collectors.toSet()), new HashSet<>(Arrays.asList(ResultsSample.class.getName(), SecondResultsSample.class.getName())));
        assertTrue(session.heartbeats > 0);
        assertEquals(session.connectionMetrics.get(0).get("status").getAsString(), "SUCCESS");
        // Keys are method names: ".*\\." strips everything up to the last dot, so
        // "...ResultsSample.fails" becomes "fails". Collectors.toMap throws on a duplicate key, so
        // each ResultsSample method must have exactly one result.
        Map<String, AutoApiStandIn.Result> byName = session.results.stream()
                .filter(r -> r.created.get("testCaseName").getAsString().startsWith(ResultsSample.class.getName() + "."))
                .collect(Collectors.toMap(r -> r.created.get("testCaseName").getAsString().replaceAll(".*\\.", ""), r -> r));
        assertEquals(byName.get("passes").status, "PASSED");
        assertEquals(byName.get("passes").created.get("testCaseId").getAsString(), "C101");
        assertTrue(new String(byName.get("passes").assets.get("test_console.log"), StandardCharsets.UTF_8).contains("opened page titled Sample page"));
        assertEquals(byName.get("fails").status, "FAILED");
        assertEquals(byName.get("fails").failureReason, "sample failure");
        assertTrue(new String(byName.get("fails").assets.get("page_source.html"), StandardCharsets.UTF_8).contains("id=\"heading\""));
        assertEquals(byName.get("fails").failureScreenshots.size(), 1);
        assertEquals(byName.get("skipped").status, "SKIPPED");
        // Every driver the run opened has been closed again.
        assertEquals(DriverManager.getDriverCount(), 0);
        // The run's results are zipped under the localResultsDirectory set by TestEnvironment,
        // named by the run id.
        assertTrue(new File("target/test-results-sdk/" + session.run.id + ".zip").isFile());
    }

    @Test
    public void serverSideRunReportsIntoTheQueuedSessionAndCountsItsFailure() throws Exception {
        // The session is queued before the run, and its id is given as testSessionId, so the
        // server-side run reports into this existing session.
        AutoApiStandIn.Session queued = TestEnvironment.STAND_IN.queueServerSideSession("1");
        env.overrideProperty("testSessionId", Long.toString(queued.id));
        env.overrideRunType(RunType.SERVERSIDE);
        run(ResultsSample.class);

        assertEquals(queued.status, "COMPLETE");
        // Three results: one per ResultsSample method.
        assertEquals(queued.results.size(), 3);
        assertTrue(queued.heartbeats > 0);
        // Only the fails method counts as a failure for this run id.
        assertEquals(ServerSideRunner.getTestRunFailures(queued.run.id), Long.valueOf(1));
    }

    @Test
    public void androidSessionRunsThroughTheProxyAndResetsTheAppAfterEachMethod() {
        env.overrideRunType(RunType.CLIENTSIDE);
        // Driver id 2 holds only for this run. The finally block sets it back to 1, the value
        // TestEnvironment gives, even if the assertion throws.
        env.overrideProperty("driverId", "2");
        try {
            TestListenerAdapter outcome = run(ResultsSample.class);
            assertEquals(outcome.getPassedTests().size(), 1);
        } finally {
            env.overrideProperty("driverId", "1");
        }
        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.sessions.get(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
        assertEquals(session.driverId, "2");
        // One app reset is expected after each of ResultsSample's three methods.
        assertEquals(session.appiumCommands, java.util.Arrays.asList("/appium/app/reset", "/appium/app/reset", "/appium/app/reset"));
    }

    @Test
    public void localRunKeepsLogsPageSourceAndFailureScreenshotOnDisk() {
        env.overrideRunType(RunType.LOCAL);
        TestListenerAdapter outcome = run(ResultsSample.class);
        assertEquals(outcome.getFailedTests().size(), 1);

        // The session folder is named by the session id with each colon replaced by an underscore.
        File sessionDir = new File("target/test-results-sdk", RunUtil.getInstance().getTestSessionId().replace(":", "_"));
        assertTrue(new File(sessionDir, "test_console.log").isFile());
        // Screenshot and page source files are named "<class>.<method>_fail" and are expected for
        // the failing method.
        assertTrue(new File(sessionDir, ResultsSample.class.getName() + ".fails_fail.png").length() > 0);
        assertTrue(new File(sessionDir, ResultsSample.class.getName() + ".fails_fail.html").length() > 0);
        assertEquals(DriverManager.getDriverCount(), 0);
    }

    @Test
    public void canceledSessionGetsNoFailedResultAndIsNotMarkedComplete() {
        env.overrideRunType(RunType.CLIENTSIDE);
        run(CanceledSample.class);

        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.sessions.get(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
        assertEquals(session.status, "CANCELED");
        // The first result has no status: a canceled session gets no FAILED result, yet its
        // console log is still attached.
        assertEquals(session.results.get(0).status, null);
        assertTrue(session.results.get(0).assets.containsKey("test_console.log"));
    }
}

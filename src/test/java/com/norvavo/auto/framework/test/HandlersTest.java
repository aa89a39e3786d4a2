package com.norvavo.auto.framework.test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.framework.JavaMain;
import com.norvavo.stubs.TestRailStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.testng.TestNG;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * The 003 handlers: TestListener (TestRail results and screenshots), Retry and ParallelBeforeSuite.
 */
public class HandlersTest {

    @Test
    public void suiteRunPostsPassFailAndSkipToTestRailAndRetriesTheFailingTest() throws Exception {
        TestRailStandIn testRail = new TestRailStandIn(0, "tester", "secret");
        try {
            TestRailStandIn.Section section = testRail.addSection(1, 1, "Smoke");
            for (String title : new String[] {"passes", "fails", "is skipped", "passes too"}) {
                testRail.addCase(section.id, title);
            }
            int runId = testRail.addRun(1, 1, "Nightly").id;
            File dir = Files.createTempDirectory("suite").toFile();
            // The suite XML is taken from the test resources as a file path, which is passed to
            // the child TestNG as its argument.
            String suiteXml = new File(HandlersTest.class.getResource("/testng-003-handlers.xml").toURI()).getPath();
            Map<String, String> settings = new HashMap<>();
            settings.put("logResults", "true");
            settings.put("testRailUrl", testRail.getUrl());
            settings.put("testRunId", Integer.toString(runId));
            // caseId 1004 is the case that a test described as "param" reports to.
            settings.put("caseId", "1004");
            // maxRetryCount 2 lets the failing test run three times in all.
            settings.put("maxRetryCount", "2");
            Map<String, String> credentials = new HashMap<>();
            credentials.put("TESTRAIL_USERNAME", "tester");
            credentials.put("TESTRAIL_TOKEN", "secret");

            // TestRail credentials go to the child as environment variables; everything else goes
            // as -D properties.
            JavaMain run = JavaMain.run(dir, settings, credentials, TestNG.class.getName(), suiteXml);

            // Five runs: passes once, fails three times, isSkipped once. The two retried attempts
            // count as skips, so three skips and one failure.
            assertTrue(run.output.contains("Total tests run: 5, Failures: 1, Skips: 3"), run.output);
            Map<Integer, String> statusesByCase = new TreeMap<>();
            for (TestRailStandIn.Result result : testRail.getResults()) {
                assertEquals(result.run_id, runId);
                // Statuses of one case are joined with commas in the order they were posted, and
                // the TreeMap sorts cases by id.
                statusesByCase.merge(result.case_id, Integer.toString(result.status_id), (a, b) -> a + "," + b);
            }
            // 1: passed (first id of "1002&1005"); 4, 4, 5: two retries, then failed; 4: skipped ("param": -DcaseId)
            assertEquals(statusesByCase.toString(), "{1002=1, 1003=4,4,5, 1004=4}");
            // Each method leaves a PNG named after it under test-output/screenshots, the skipped
            // one included.
            for (String screenshot : new String[] {"passes", "fails", "isSkipped"}) {
                assertTrue(new File(dir, "test-output/screenshots/" + screenshot + ".png").length() > 0, screenshot);
            }
        } finally {
            testRail.stop();
        }
    }

    /**
     * Sets threadCount only when a value is given and always clears it in finally, so it cannot
     * reach later runs. Returns the suite object as ParallelBeforeSuite left it after the run.
     */
    private static XmlSuite runProbe(int suiteThreadCount, String threadCountProperty) {
        XmlSuite suite = new XmlSuite();
        suite.setName("probe");
        suite.setThreadCount(suiteThreadCount);
        XmlTest test = new XmlTest(suite);
        test.setName("probe");
        test.setXmlClasses(Collections.singletonList(new XmlClass(ThreadCountProbe.class)));
        if (threadCountProperty != null) {
            System.setProperty("threadCount", threadCountProperty);
        }
        try {
            TestNG testng = new TestNG(false);
            testng.setXmlSuites(Collections.singletonList(suite));
            testng.run();
        } finally {
            System.clearProperty("threadCount");
        }
        return suite;
    }

    @Test
    public void threadCountComesFromThePropertyElseTheSuite() {
        XmlSuite fromSuite = runProbe(4, null);
        // With no threadCount property, the suite keeps its own count of 4, and its parallel mode
        // ends up as methods.
        assertEquals(fromSuite.getThreadCount(), 4);
        assertEquals(fromSuite.getParallel().toString(), "methods");

        // The property's 3 takes priority over the suite's 4.
        assertEquals(runProbe(4, "3").getThreadCount(), 3);
    }
}

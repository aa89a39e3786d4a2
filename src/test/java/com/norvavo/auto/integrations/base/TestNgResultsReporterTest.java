package com.norvavo.auto.integrations.base;

import static org.testng.Assert.assertTrue;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.norvavo.stubs.AutoApiStandIn;

import java.nio.charset.StandardCharsets;

import org.testng.TestNG;
import org.testng.annotations.Test;

public class TestNgResultsReporterTest {
    static {
        TestEnvironment.init();
    }

    /**
     * Public static nested classes, so TestNG can create them as test targets.
     */
    public static class OneTest {
        @Test
        public void reported() {
        }
    }

    public static class ElsewhereTest {
        @Test
        public void reportedElsewhere() {
        }
    }

    @Test
    public void testNgResultsAreUploadedToTheSession() {
        String uploaded = runAndUpload(OneTest.class, "target/surefire-reports");
        assertTrue(uploaded.contains("<testng-results") && uploaded.contains("name=\"reported\""), uploaded);
    }

    @Test
    public void theReportOfAnotherOutputDirectoryIsUploaded() {
        String uploaded = runAndUpload(ElsewhereTest.class, "target/testng-elsewhere");
        assertTrue(uploaded.contains("name=\"reportedElsewhere\""), uploaded);
    }

    private static String runAndUpload(Class<?> testClass, String outputDirectory) {
        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.queueServerSideSession("1");
        // Setting this id makes the reporter upload into the session just queued.
        RunUtil.getInstance().setTestSessionId(session.id);
        TestNG testNg = new TestNG();
        testNg.setTestClasses(new Class[]{testClass});
        testNg.setUseDefaultListeners(false);
        testNg.setVerbose(0);
        testNg.setOutputDirectory(outputDirectory);
        // Default listeners are off, so the XML the session receives can only come from this
        // reporter.
        testNg.addListener(new TestNgResultsReporter());
        testNg.run();
        return new String(session.testNgResults, StandardCharsets.UTF_8);
    }
}

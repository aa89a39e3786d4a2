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

    public static class OneTest {
        @Test
        public void reported() {
        }
    }

    @Test
    public void testNgResultsAreUploadedToTheSession() {
        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.queueServerSideSession("1");
        RunUtil.getInstance().setTestSessionId(session.id);
        TestNG testNg = new TestNG();
        testNg.setTestClasses(new Class[]{OneTest.class});
        testNg.setUseDefaultListeners(false);
        testNg.setVerbose(0);
        testNg.setOutputDirectory("target/surefire-reports");
        testNg.addListener(new TestNgResultsReporter());
        testNg.run();

        String uploaded = new String(session.testNgResults, StandardCharsets.UTF_8);
        assertTrue(uploaded.contains("<testng-results") && uploaded.contains("name=\"reported\""), uploaded);
    }
}

/*
 * Runs ServerSideRunner against the sample suite and checks, through the runs map of
 * TestEnvironment.STAND_IN, what each run was sent and how it ended. A successful run uploads the
 * dependency zip, lists the suite's three ResultsSample tests, completes, and leaves a results zip
 * under target. A refused upload stops the run before preparation, and the suite listing honours
 * included and excluded groups. Group overrides are cleared after each test so one test's filter
 * cannot leak into the next.
 */
package com.norvavo.auto.serverside;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.stubs.AutoApiStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

public class ServerSideRunnerTest {
    static {
        TestEnvironment.init();
    }

    private final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    private static final String SAMPLE = "com.norvavo.auto.sample.ResultsSample.";

    @AfterMethod(alwaysRun = true)
    public void clearGroups() {
        env.overrideProperty("groups", "");
        env.overrideProperty("excludedGroups", "");
    }

    @Test
    public void serverSideRunUploadsTheBundleAndTheSuiteTestsAndFetchesTheResults() throws Exception {
        env.overrideProperty("suiteFile", "src/test/resources/sample-suite.xml");
        // Copies the existing run ids first, so the new run is the one whose id is not in this
        // list, whatever order the ids come in.
        List<Long> before = new ArrayList<>(TestEnvironment.STAND_IN.runs.keySet());
        ServerSideRunner.main(new String[0]);

        AutoApiStandIn.Run run = TestEnvironment.STAND_IN.runs.values().stream()
                .filter(r -> !before.contains(r.id)).findFirst().get();
        // The upload must match target/zip-with-dependencies.zip in size, so that file has to be
        // built before this test runs.
        assertEquals(run.codeBundle.length, new File("target/zip-with-dependencies.zip").length());
        List<String> tests = new ArrayList<>();
        run.preparation.getAsJsonArray("tests").forEach(t -> tests.add(t.getAsString()));
        assertEquals(tests.stream().sorted().toArray(), new String[]{SAMPLE + "fails", SAMPLE + "passes", SAMPLE + "skipped"});
        assertEquals(run.status, "COMPLETE");
        assertTrue(new File("target/test-results-sdk/" + run.id + ".zip").isFile());
    }

    @Test
    public void aRefusedBundleUploadStopsTheRunBeforeItIsPrepared() {
        env.overrideProperty("suiteFile", "src/test/resources/sample-suite.xml");
        List<Long> before = new ArrayList<>(TestEnvironment.STAND_IN.runs.keySet());
        // A one-byte limit makes any bundle too large; the finally block restores it so later
        // tests can upload again.
        TestEnvironment.STAND_IN.maxBundleBytes = 1;
        try {
            RuntimeException failure = expectThrows(RuntimeException.class, () -> ServerSideRunner.main(new String[0]));
            assertTrue(failure.getMessage().startsWith("error calling post test bundle endpoint: code bundle of"), failure.getMessage());
        } finally {
            TestEnvironment.STAND_IN.maxBundleBytes = Long.MAX_VALUE;
        }
        AutoApiStandIn.Run run = TestEnvironment.STAND_IN.runs.values().stream()
                .filter(r -> !before.contains(r.id)).findFirst().get();
        // The run record exists but has no preparation, so the failure happened after the run was
        // created and before it was prepared.
        assertNull(run.preparation);
    }

    @Test
    public void suiteListingKeepsIncludedGroupsAndDropsExcludedOnes() {
        env.overrideProperty("suiteFile", "src/test/resources/sample-suite.xml");
        env.overrideProperty("groups", "smoke");
        // Including smoke keeps passes and skipped; excluding smoke instead leaves only fails.
        assertEquals(sorted(new ServerSideRunner().processSuiteFile()), Arrays.asList(SAMPLE + "passes", SAMPLE + "skipped"));

        env.overrideProperty("groups", "");
        env.overrideProperty("excludedGroups", "smoke");
        assertEquals(new ServerSideRunner().processSuiteFile(), Arrays.asList(SAMPLE + "fails"));
    }

    private static List<String> sorted(List<String> names) {
        // Sorts in natural order through the null comparator, in place, and returns the same list,
        // so the argument must be mutable.
        names.sort(null);
        return names;
    }
}

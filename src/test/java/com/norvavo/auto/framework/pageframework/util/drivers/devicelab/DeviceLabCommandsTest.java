package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.framework.JavaMain;
import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.api.DeviceLabApiUtils;
import com.norvavo.stubs.DeviceLabStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * DeviecLabAPITest and Test, started as users start them, against the device-lab stand-in.
 */
public class DeviceLabCommandsTest {

    private DeviceLabStandIn lab;
    private Map<String, String> settings = new HashMap<>();

    @BeforeClass
    public void startLab() throws Exception {
        // Port 0 lets a free port be chosen; getEndpoint later gives the address actually used.
        lab = new DeviceLabStandIn(0);
        lab.addUser("tester@mail.example", "<PASSWORD>");
        lab.addRun("2432880", "2480433", "Nightly");
        Map<String, String> files = new LinkedHashMap<>();
        files.put("junit.xml", "<testsuite tests=\"1\"/>");
        // Sessions 501 and 502 belong to run 2480433. Their junit.xml files differ in the test
        // count, so the saved zip shows which session's files were downloaded.
        lab.addSession("2480433", "501", files);
        lab.addSession("2480433", "502", Collections.singletonMap("junit.xml", "<testsuite tests=\"2\"/>"));
        // the highest id is the last run, wherever the API lists it
        lab.addRun("<PROJECT_ID>", "90", "first");
        // Runs are added as 90, 120, then 100, so the expected answer, 120, is neither the first
        // nor the last one listed.
        lab.addRun("<PROJECT_ID>", "120", "third");
        lab.addRun("<PROJECT_ID>", "100", "second");
        settings.put("testDroidApiEndpoint", lab.getEndpoint());
    }

    @AfterClass(alwaysRun = true)
    public void stopLab() {
        lab.stop();
    }

    @Test
    public void deviceLabApiTestPrintsSessionsAndSavesTheFirstSessionsFiles() throws Exception {
        File dir = Files.createTempDirectory("devicelab").toFile();
        Map<String, String> credentials = new HashMap<>();
        credentials.put("TD_USERNAME", "tester@mail.example");
        credentials.put("TD_PASSWORD", "<PASSWORD>");

        // Credentials reach the child as TD_USERNAME and TD_PASSWORD environment variables, not as
        // properties.
        JavaMain run = JavaMain.run(dir, settings, credentials, DeviecLabAPITest.class.getName());

        assertEquals(run.exitCode, 0, run.output);
        // The sessions JSON must be printed directly followed by the session count, 2, on the next
        // line.
        assertTrue(run.output.contains("{\"data\":[{\"id\":501},{\"id\":502}]}\n2\n"), run.output);
        assertTrue(run.output.trim().endsWith("true"), run.output);
        // The first session, 501, must be saved as 501.zip in the child's working directory,
        // holding its own junit.xml.
        try (ZipFile zip = new ZipFile(new File(dir, "501.zip"))) {
            assertEquals(new String(zip.getInputStream(zip.getEntry("junit.xml")).readAllBytes(), StandardCharsets.UTF_8),
                    "<testsuite tests=\"1\"/>");
        }
    }

    @Test
    public void testPrintsTheHighestRunIdThroughTheEndpointSetting() throws Exception {
        JavaMain run = JavaMain.run(Files.createTempDirectory("devicelab").toFile(), settings, Collections.emptyMap(),
                com.norvavo.auto.framework.pageframework.util.drivers.devicelab.Test.class.getName());

        assertEquals(run.exitCode, 0, run.output);
        assertTrue(run.output.trim().endsWith("120"), run.output);
    }

    @Test
    public void startTestRunGivesNullWhenTheLabAnswersAnError() {
        DeviceLabApiUtils api = new DeviceLabApiUtils(lab.getEndpoint());
        api.geLastTestRunForProject("2432880", "tester@mail.example", "<PASSWORD>"); // signs this client in

        // After signing in, startTestRun gets an error answer from the lab for project 2432880,
        // and that must come back as null, not as an exception.
        assertNull(api.startTestRun("2432880", "42"));
    }

    @Test(expectedExceptions = RuntimeException.class, expectedExceptionsMessageRegExp = ".*authentication failure.*")
    public void wrongPasswordIsAnAuthenticationFailure() {
        // A wrong password must surface as a RuntimeException whose message contains
        // "authentication failure".
        new DeviceLabApiUtils(lab.getEndpoint()).geLastTestRunForProject("<PROJECT_ID>", "tester@mail.example", "wrong");
    }
}

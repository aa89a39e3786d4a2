/*
 * Starts CheckForLatestBuild and S3Test in child JVMs against a local S3-compatible server seeded
 * with builds. The shared settings map passes endpoint, keys, bucket and build prefix as -D
 * properties. CheckForLatestBuild keeps the last build it saw in a last-<prefix>.txt marker in its
 * working directory. It exits 0 when S3 holds a build newer than the marker, or when there is no
 * marker yet, and 1 otherwise.
 */
package com.norvavo.auto.framework.pageframework.util.environment.s3;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.framework.JavaMain;
import com.norvavo.stubs.S3StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * CheckForLatestBuild and S3Test, started as users start them, against the S3 stand-in (s3proxy).
 */
public class S3CommandsTest {

    private S3StandIn s3;
    private Map<String, String> settings = new HashMap<>();

    @BeforeClass
    public void startS3() throws Exception {
        // Port 0 picks a free port, read back through getEndpoint.
        s3 = new S3StandIn(0);
        // build 9 sorts after 33 as text: the latest build is found by number
        for (int build : new int[] {9, 33, 32}) {
            // The latest android build is 33. Compared as text, "9" would sort highest, so a
            // result of 9 would show a text comparison.
            s3.putBuild("applause-jet", "android", build, "apk");
        }
        // A single ios build, 8, lets the ios test see the prefix select a different set of
        // builds.
        s3.putBuild("applause-jet", "ios", 8, "ipa");
        settings.put("s3Endpoint", s3.getEndpoint());
        settings.put("s3AccessKey", S3StandIn.ACCESS_KEY);
        settings.put("s3SecretKey", S3StandIn.SECRET_KEY);
        settings.put("bucketName", "applause-jet");
        settings.put("buildPrefix", "android");
    }

    @AfterClass(alwaysRun = true)
    public void stopS3() throws Exception {
        s3.stop();
    }

    private int checkForLatestBuild(File dir) throws Exception {
        // Only the exit code matters here; the output is dropped.
        return JavaMain.run(dir, settings, Collections.emptyMap(), CheckForLatestBuild.class.getName()).exitCode;
    }

    private static String marker(File dir) throws Exception {
        // The marker is trimmed, so a trailing newline such as in "32\n" does not matter.
        return new String(Files.readAllBytes(new File(dir, "last-android.txt").toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void checkForLatestBuildExitsZeroOnlyForANewBuild() throws Exception {
        File dir = Files.createTempDirectory("latest-build").toFile();

        assertEquals(checkForLatestBuild(dir), 0, "no marker yet: the latest build is new");
        assertEquals(marker(dir), "33");
        assertEquals(checkForLatestBuild(dir), 1, "the marker holds the latest build");

        // The marker is set back to the older build 32, so the next check must see 33 as new again
        // and write 33.
        Files.write(new File(dir, "last-android.txt").toPath(), "32\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(checkForLatestBuild(dir), 0, "the marker holds an older build");
        assertEquals(marker(dir), "33");
    }

    @Test
    public void checkForLatestBuildUpdatesTheIosMarker() throws Exception {
        File dir = Files.createTempDirectory("latest-ios").toFile();
        // The ios marker starts at 7. Build 8 is newer, so the first run exits 0 and writes 8, and
        // the second run exits 1.
        Files.write(new File(dir, "last-ios.txt").toPath(), "7\n".getBytes(StandardCharsets.UTF_8));
        // A copy, so the shared settings keep the android prefix for the other tests.
        Map<String, String> ios = new HashMap<>(settings);
        ios.put("buildPrefix", "ios");

        assertEquals(JavaMain.run(dir, ios, Collections.emptyMap(), CheckForLatestBuild.class.getName()).exitCode, 0);
        assertEquals(JavaMain.run(dir, ios, Collections.emptyMap(), CheckForLatestBuild.class.getName()).exitCode, 1,
                "the marker now holds build 8");
    }

    @Test
    public void s3TestDownloadsAndNamesBuild33() throws Exception {
        File dir = Files.createTempDirectory("s3test").toFile();

        JavaMain run = JavaMain.run(dir, settings, Collections.emptyMap(), S3Test.class.getName());

        assertEquals(run.exitCode, 0, run.output);
        // Build 33 of prefix android is saved in the working directory as android_33_app-33.apk,
        // and that name is printed on its own line.
        assertTrue(run.output.contains("android_33_app-33.apk\n"), run.output);
        assertTrue(run.output.contains("Build number = 33"), run.output);
        assertEquals(new String(Files.readAllBytes(new File(dir, "android_33_app-33.apk").toPath()), StandardCharsets.UTF_8),
                "binary of build 33");
    }
}

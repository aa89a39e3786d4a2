/*
 * Runs a server-side test run from the command line. main creates a run through the remote API and
 * uploads the built zip bundle. It then parses the TestNG suite file into fully qualified test
 * method names and posts them, with settings, to the prepare endpoint. Finally it polls the run's
 * status, reads the failure count and waits for the result assets. Every later step uses the run
 * id returned by the first call, so the order is fixed. Settings come from the shared
 * EnvironmentConfigurationManager singleton, and any unsuccessful API response throws a
 * RuntimeException that ends the sequence.
 */
package com.norvavo.auto.serverside;

import com.norvavo.auto.SdkVersionReader;
import com.norvavo.auto.data.enums.DriverMode;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestRunStatus;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.util.assets.AssetsUtil;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.ServerSideCreateRunDto;
import com.norvavo.auto.util.autoapi.ServerSideCreateRunParamDto;
import com.norvavo.auto.util.autoapi.TestRunPreparationRequestJson;
import com.google.common.base.Enums;
import com.google.common.base.Joiner;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reflections.util.ClasspathHelper;
import org.testng.ITestNGMethod;
import org.testng.SuiteRunner;
import org.testng.TestNG;
import org.testng.internal.Configuration;
import org.testng.internal.OverrideProcessor;
import org.testng.xml.Parser;
import org.testng.xml.XmlSuite;
import org.testng.xml.internal.XmlSuiteUtils;

import retrofit2.Response;

public class ServerSideRunner {
    private static final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    private static final Logger logger = LogManager.getLogger(ServerSideRunner.class);
    private static final AutoApi autoApi = AutoApiClient.getClient();
    /**
     * Per-instance list that processSuiteFile appends to on every call; only clearTestsToRun
     * empties it, so repeated parsing with one runner accumulates names.
     */
    private final List<String> testsToRun = new ArrayList<>();

    /**
     * Exits with status 1 when the server reports at least one failure; otherwise it returns
     * normally, and any exception from a step propagates out of main.
     */
    public static void main(String[] args) throws IOException {
        final ServerSideRunner runner = new ServerSideRunner();

        // sanity check
        if(env.getProp("productId") == null)
            throw new RuntimeException("Missing product id from run command - please pass as [ -DproductId=123 ]");

        final long testRunId;
        final List<String> testsToRun;
        // The SDK version is checked before any remote call and is sent with the create request.
        final String sdkVersion = SdkVersionReader.verifySdkVersion();

        logger.info("*****************************************************");
        logger.info("In Server Side Runner Main, ready to kick off and and fire a server side run.");

        logger.info("1. Create Test Run");
        testRunId = createTestRun(sdkVersion);

        logger.info(MessageFormat.format("2. rename zip file to {0}.zip and post to api", testRunId));
        postTestZipBundle(testRunId);

        logger.info("3. Generate Json Prep File.");
        // collect the tests listed in the suite file
        testsToRun = runner.processSuiteFile();

        if(testsToRun.isEmpty())
            throw new RuntimeException("found 0 tests to run, check TestNg XML suite file");

        logger.info("found these tests to run: " + Joiner.on("\n").join(testsToRun));
        logger.info("4. upload json prep file to /prepare endpoint");
        prepareTestRun(testRunId, testsToRun);

        logger.info("5. Poll until Test Run is complete.");
        waitForTestRunComplete(testRunId);
        // fail IF failure count > 0
        logger.info("6. Count Test Run failures.");
        // Failures are only logged here; the exit is deferred so the results bundle is still
        // awaited for a failing run.
        Long failures = getTestRunFailures(testRunId);
        if(0 < failures)
            logger.warn("Failure count: {}", failures);

        logger.info("7. Poll until results bundle file is ready.");
        AssetsUtil.waitForTestRunAssets(testRunId);

        logger.info("Server Side Run is complete.");
        logger.info("*****************************************************");

        // Placed after the asset wait so a non-zero exit happens only once results are available.
        if(0 < failures) {
            // non-zero exit marks the run as failed
            System.exit(1);
        }
    }

    /**
     * Longs.tryParse yields null for empty or non-numeric text, so a missing driverId or
     * driverGroup (mapped to "") is sent as null. A non-numeric productId also becomes null even
     * though main checked that it was present. performanceLogging is true only for the text "true"
     * in any case; anything else is false.
     */
    private static long createTestRun(String sdkVersion) throws IOException {

        Integer testRetryCount = env.getTestRetryCount();
        final boolean performanceLogging = (env.getProp("performanceLogging") == null) ? false: Boolean.valueOf(env.getProp("performanceLogging"));

        Response<ServerSideCreateRunDto> response = autoApi.createServerSideTestRun(new ServerSideCreateRunParamDto(
                sdkVersion,
                Longs.tryParse(env.getProp("productId")),
                Longs.tryParse(Optional.ofNullable(env.getProp("driverId")).orElse("")),
                Longs.tryParse(Optional.ofNullable(env.getProp("driverGroup")).orElse("")),
                testRetryCount,
                performanceLogging)).join();
        // Reading the error body can itself throw IOException, which propagates to the caller.
        if (!response.isSuccessful())
            throw new RuntimeException("error calling test run create endpoint: " + response.errorBody().string());
        return response.body().getTestRunId();
    }

    /**
     * The bundle path is relative to the working directory. The bundle is sent as multipart part
     * "file", named after the run id, so run 42 uploads as "42.zip".
     */
    private static void postTestZipBundle(long testRunId) throws IOException {

        // test bundle for this project

        File bundle = new File("./target/zip-with-dependencies.zip");

        if(bundle.isFile()) {
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("application/octet-stream"), bundle);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", testRunId + ".zip", requestFile);

            Response<Void> response = autoApi.uploadTestRunCodeBundle(testRunId, body).join();
            if (!response.isSuccessful()) {
                throw new RuntimeException("error calling post test bundle endpoint: " + response.errorBody().string());
            }
        } else {
            throw new RuntimeException(" Could not load code bundle `./target/zip-with-dependencies.zip` . File probably doesn't exist or is a directory");
        }
    }

    // generate Arraylist of tests to send to /prepare endpoint
    public List<String> processSuiteFile() {
        // Builds the list of tests by letting TestNG resolve the suite file without executing
        // anything, then returns only the names found in this call.
        URL testClassesPath = null;
        try {
            // test classes are available in this directory after compile
            testClassesPath = Paths.get("target/test-classes").toUri().toURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException("Error occurred trying to read test class files.", e);
        }

        String groups = env.getProp("groups");
        String excludedGroups = env.getProp("excludedGroups");

        // helper code to run TestNG suites from java
        TestNG tng = new TestNG();
        // Gives TestNG a loader over the compiled test classes, parented by the static class
        // loader, so the classes named in the suite can be resolved.
        tng.addClassLoader(
                URLClassLoader.newInstance(new URL[]{testClassesPath}, ClasspathHelper.staticClassLoader()));

        Parser testNgXmlParser = new Parser(env.getProp("suiteFile"));

        // The override applies only when at least one of the two properties is set. A missing or
        // empty one overrides nothing, so the suite file's own groups stay in force.
        if (null != groups || null != excludedGroups){
            if(null == groups)
                groups ="";
            if(null == excludedGroups)
                excludedGroups ="";
            // Comma-split lists: groups "smoke,api" with excludedGroups unset gives includes
            // [smoke, api] and excludes [], instead of splitting "" into one empty group.
            testNgXmlParser.setPostProcessor(new OverrideProcessor(groups.isEmpty() ? new String[0] : groups.split(","),
                    excludedGroups.isEmpty() ? new String[0] : excludedGroups.split(",")));
        }

        // parse XML suite file (just load in memory. Keep testng parsing separate!)
        List<XmlSuite> suites = null;
        try {
            suites = testNgXmlParser.parseToList();
        } catch (IOException e) {
            throw new RuntimeException("could not parse XML suite file", e);
        }

        // client-side Hygiene for local running
        if (suites.isEmpty())
            throw new RuntimeException("No XML test suite files were loaded, please specify a suite file");
        if(suites.size() > 1){
            logger.info("sub-suites detected embedded in primary testNg XML file, please make sure this is intended");
        }
        // Duplicate checks run before names are made unique, so the check sees the suite names as
        // written.
        XmlSuiteUtils.validateIfSuitesContainDuplicateTests(suites);
        XmlSuiteUtils.adjustSuiteNamesToEnsureUniqueness(suites);

        ArrayList<String> testNames = new ArrayList<>();
        // find suite test names
        for (XmlSuite suite : suites)
        {
            // separate run to gather info
            SuiteRunner sr = new SuiteRunner(new Configuration(), suite, "", null, new Comparator<ITestNGMethod>() {
                @Override
                public int compare(ITestNGMethod o1, ITestNGMethod o2) {
                    return o1.toString().compareTo(o2.toString());
                }

                @Override
                public String toString() {
                    return "Instance_Names";
                }
            });

            // Each entry is the declaring class's canonical name plus the method name, e.g.
            // pkg.LoginTest.login, so overloads or repeated invocations of one method give
            // repeated entries.
            testNames.addAll(sr.getAllMethods().stream()
                    .map(testNgMethod -> testNgMethod.getConstructorOrMethod().getDeclaringClass().getCanonicalName() +
                            "." + testNgMethod.getConstructorOrMethod().getMethod().getName()).collect(Collectors.toList()));

        }
        // The field and the returned list diverge after repeated calls: the field holds every name
        // so far, the return value only this call's names.
        testsToRun.addAll(testNames);
        return testNames;
    }

    /**
     * Unset or unrecognised values fall back per type. Numbers go through tryParse to null.
     * execution defaults to SERVERSIDE unless it exactly matches a RunType constant name.
     * driverMode defaults to ID. factoryConfig becomes null unless it names a Platform constant.
     * Booleans are false unless the text is "true" in any case.
     */
    private static void prepareTestRun(long testRunId, List<String> testsToRun) throws IOException {

        logger.debug("Running tests: " + testsToRun.stream().collect(Collectors.joining(" , ")));

        TestRunPreparationRequestJson json = new TestRunPreparationRequestJson(
                env.getProp("apiKey"),
                env.getProp("app"),
                env.getProp("suiteFile"),
                Longs.tryParse(Optional.ofNullable(env.getProp("driverId")).orElse("")),
                env.getProp("driverConfig"),
                Enums.getIfPresent(RunType.class, Optional.ofNullable(env.getProp("execution")).orElse("")).or(RunType.SERVERSIDE),
                Longs.tryParse(Optional.ofNullable(env.getProp("driverGroup")).orElse("")),
                Enums.getIfPresent(DriverMode.class, Optional.ofNullable(env.getProp("driverMode")).orElse("")).or(DriverMode.ID),
                env.getProp("desiredCaps"),
                env.getProp("autoApiUrl"),
                env.getProp("autoApiAuth"),
                Longs.tryParse(Optional.ofNullable(env.getProp("connectionRetryCount")).orElse("")),
                Longs.tryParse(Optional.ofNullable(env.getProp("connectionRetryInterval")).orElse("")),
                Enums.getIfPresent(Platform.class, Optional.ofNullable(env.getProp("factoryConfig")).orElse("")).orNull(),
                env.getProp("localResultsDirectory"),
                Longs.tryParse(Optional.ofNullable(env.getProp("testRailProjectId")).orElse("")),
                Longs.tryParse(Optional.ofNullable(env.getProp("testRailSuiteId")).orElse("")),
                env.getProp("testRailPlanName"),
                env.getProp("testRailRunName"),
                Boolean.parseBoolean(env.getProp("testRailReportingEnabled")),
                Boolean.parseBoolean(env.getProp("addAllTestsToPlan")),
                Boolean.parseBoolean(env.getProp("headlessChrome")),
                testsToRun
        );

        Response<Void> response = autoApi.prepareTestRun(testRunId, json).join();
        if (!response.isSuccessful())
            throw new RuntimeException("error calling test run prepare endpoint: " + response.errorBody().string());
    }

    public int getTestsToRunCount() {
        return testsToRun.size();
    }

    /**
     * Returns the field itself, so callers that modify the list change this runner's state.
     */
    public List<String> getTestsToRun() {
        return testsToRun;
    }

    public void clearTestsToRun() {
        testsToRun.clear();
    }

    /**
     * The API's status value is returned unchanged; an unsuccessful response throws instead of
     * returning a status.
     */
    public static TestRunStatus getTestRunStatus(long testRunId) throws IOException {
        Response<TestRunStatus> response = autoApi.getTesRunStatus(testRunId).join();
        if (!response.isSuccessful())
            throw new RuntimeException("Error calling Test Run status endpoint: " + response.errorBody().string());

        return response.body();
    }

    /**
     * The count comes straight from the response body; an unsuccessful response throws.
     */
    public static Long getTestRunFailures(long testRunId) throws IOException {
        Response<Long> response = autoApi.getTesRunFailureCount(testRunId).join();
        if (!response.isSuccessful())
            throw new RuntimeException("Error calling Test Run failure count endpoint: " + response.errorBody().string());

        return response.body();
    }

    /**
     * Polls every 30 seconds for up to 24 hours, about 2880 polls, as long as the returned status
     * is one of CANCELABLE_STATUSES. An InterruptedException aborts polling instead of retrying.
     */
    public static void waitForTestRunComplete(long testRunId) {
        // keep polling while the run is in a status that can still change
        RetryPolicy retryPolicy = new RetryPolicy()
                .retryIf(status -> TestRunStatus.CANCELABLE_STATUSES.contains(status))
                .abortOn(InterruptedException.class)
                .withDelay(30, TimeUnit.SECONDS)
                .withMaxDuration(24, TimeUnit.HOURS);

        Failsafe.with(retryPolicy)
                .onFailure(failure -> logger.error("Test Run failed to complete within 24 hours."))
                .onAbort(abort -> logger.info("Retries aborted due to : {}", abort))
                .onSuccess(status -> {
                    // Ends the in-place status line written during polling so the final log entry
                    // starts on its own line.
                    System.out.print("\n");
                    logger.info("Test Run {} in end status {}", testRunId, status);
                })
                .get(() -> {
                    try {
                        TestRunStatus status = getTestRunStatus(testRunId);
                        // The carriage return and trailing spaces rewrite one console line on each
                        // poll instead of printing a new line each time.
                        System.out.print(String.format("Test Run status: %s              \r", status));
                        return status;
                    } catch (IOException e) {
                        logger.error("Could not parse error body on GET: {}", e);
                        // A failed read is turned into ERROR rather than thrown, so whether
                        // polling goes on depends on whether ERROR is in CANCELABLE_STATUSES.
                        return TestRunStatus.ERROR;
                    }
                });
    }
}

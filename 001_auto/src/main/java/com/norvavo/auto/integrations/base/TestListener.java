/*
 * TestNG listener that registers a result record with the remote automation API for each test,
 * then reports a pass, skip or failure to it, with the work chosen by the configured run type. On
 * a pass or failure it also uploads console logs, and in some modes a screenshot and page source.
 * onStart validates the configured URLs, discards buffered logs and opens a session listing every
 * test method; onFinish closes that session and may wait for a results bundle. A static map from
 * "class#test" keys to result IDs links the start hook to the later status hooks. sendTestResult
 * and uploadBinaryAsset act on whichever result ID RunUtil last stored, so the create step must
 * run first for the same test. In LOCAL mode nothing is sent remotely, and logs and failure
 * artifacts are written under the local results directory.
 */
package com.norvavo.auto.integrations.base;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.config.SdkConfigBean;
import com.norvavo.auto.data.enums.AssetType;
import com.norvavo.auto.data.enums.ResultsMode;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestResultEndStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.integrations.RunUtil;
import com.norvavo.auto.integrations.system.ShutdownHandler;
import com.norvavo.auto.util.DriverManager;
import com.norvavo.auto.util.SessionManager;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultDto;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultParamDto;
import com.norvavo.auto.util.autoapi.TestResultParamDto;
import com.norvavo.auto.util.autoapi.assets.AssetsUtil;
import com.norvavo.auto.util.helper.ScreenshotHelper;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;

import retrofit2.Response;

/**
 * Extends TestListenerAdapter, so hooks not overridden here keep the adapter's behavior; onStart
 * calls super for the same reason.
 */
public class TestListener extends TestListenerAdapter {

    private static final Logger logger = LogManager.getLogger(TestListener.class);
    /**
     * env holds whatever object get() returned at class load, while the hooks call
     * EnvironmentConfigurationManager.get() again for the run type, so the switches read it fresh
     * after the override made in onStart.
     */
    private static SdkConfigBean env = EnvironmentConfigurationManager.get();
    private static AutoApi autoApi = AutoApiClient.getClient();
    private static RunUtil runUtil = RunUtil.getInstance();
    /**
     * Keyed by convertToString output and shared by every listener instance; entries are only
     * added, so once a test has a result ID later hooks for it find the entry and do not create a
     * second result.
     */
    private static Map<String, Long> testNameToTestResultIdMap = new HashMap<>();
    /**
     * Set in onTestFailure and read in onFinish to decide the ONFAILURE download case.
     */
    private boolean anyTestFailed;

    @Override
    public void onTestStart(final ITestResult testResult) {
        logger.info(String.format("********* Starting Test : %s *********", testResult.getMethod().getMethodName()));
        // Any non-LOCAL run type creates the remote result at start, so later hooks normally find
        // it in the map.
        if (EnvironmentConfigurationManager.get().execution() != RunType.LOCAL) {
            createApplauseTestResult(testResult);
        }
    }

    /**
     * Reads the case IDs from the test method, builds the create request, and blocks on the async
     * call with join. A non-2xx response throws, and an empty body returns null without caching
     * anything. Otherwise the ID is stored in both the map and RunUtil and returned; callers
     * ignore the return value and re-check the map instead.
     */
    private Long createApplauseTestResult(final ITestResult testResult) throws IllegalArgumentException {
        TestCaseIds testCaseIds = TestCaseIds.fromMethod(testResult);
        String testRailTestCaseId = testCaseIds.getTestRailTestCaseId();
        Set<String> applauseTestCaseIds = testCaseIds.getApplauseTestCaseIds();
        final String testSessionId = runUtil.getTestSessionId();
        final Long driverId = env.driverId();

        // Longs.tryParse yields null for a missing or non-numeric session ID, e.g. "123" becomes
        // 123L while "" or "a:1" becomes null, so the request then carries a null session ID.
        CreateServerSideTestResultParamDto updateMsg = new CreateServerSideTestResultParamDto(
                Longs.tryParse(Optional.ofNullable(testSessionId).orElse("")),
                driverId,
                testRailTestCaseId,
                testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName(),
                applauseTestCaseIds
        );

        // join waits for the response future; a future that completes exceptionally surfaces as an
        // unchecked CompletionException.
        final Response<CreateServerSideTestResultDto> testResultInfo = autoApi.createServerSideTestResult(updateMsg).join();

        if (!testResultInfo.isSuccessful()) {
            throw new RuntimeException("could not create a test result for " + testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName());
        }

        // Returning before the map put means the status hooks' second lookup finds nothing, so
        // they log a warning instead of sending a status.
        if (null == testResultInfo.body()) {
            return null;
        }
        final Long testResultId = testResultInfo.body().getTestResultId();

        // Status hooks rebuild this same key to find the result, so the key format must stay in
        // step with convertToString.
        testNameToTestResultIdMap.put(convertToString(testResult), testResultId);
        // The RunUtil value, not the map, is what sendTestResult and asset uploads post to, so
        // this call decides which result later uploads target.
        runUtil.setTestResultId(testResultId);

        // When reporting is enabled and a case ID was supplied but the response carries none back,
        // the server did not accept it; the result still exists and only a warning is logged.
        if (env.testRailReportingEnabled() && testRailTestCaseId != null && testResultInfo.body().getTestRailTestCaseId() == null) {
            logger.warn("The result of this test WILL NOT be persisted to TestRail due to an invalid TestRail case ID. "
                    + "Please check this @Test annotation's description and ensure it's of the format '1234' or 'C1234' for TestRail testRailId=" + testRailTestCaseId);
        }
        // Same check for the second set of case IDs, applied only when a test cycle is configured
        // and at least one ID was given.
        if (env.applauseTestCycleId() != null && CollectionUtils.isNotEmpty(applauseTestCaseIds) && testResultInfo.body().getApplauseTestCaseId() == null) {
            logger.warn("The result of this test WILL NOT be persisted to Applause due to an invalid Applause case ID. "
                    + "Please check this @ApplauseTestCaseId annotation and ensure it contains a valid id that matches the given product"
                    + "applauseTestCaseIds=" + String.join(", ", applauseTestCaseIds) + ", productId= " + env.productId());
        }
        return testResultId;
    }

    /**
     * Uses the canonical class name and the test name, e.g. class com.x.LoginTest with test
     * "login" gives "com.x.LoginTest#login"; this differs from the "class.method" names sent to
     * the server.
     */
    private static String convertToString(final ITestResult testResult) {
        return testResult.getTestClass().getRealClass().getCanonicalName() + "#" + testResult.getName();
    }

    // TEST PASSED
    @Override
    public void onTestSuccess(final ITestResult testResult) {
        logger.info(String.format("********* Test Pass : %s *********", testResult.getMethod().getMethodName()));
        switch (EnvironmentConfigurationManager.get().execution()) {
            case SERVERSIDE:
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:
                // Covers a test whose start hook left no map entry, for example when creation
                // returned an empty body.
                if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
                    createApplauseTestResult(testResult);
                }
                if (null != testNameToTestResultIdMap.get(convertToString(testResult))) {
                    // uploadAndSaveLogs drains the log buffer, so each test's log file and asset
                    // hold only the lines written since the previous drain.
                    uploadAndSaveLogs();
                    sendTestResult(TestResultEndStatus.PASSED, null);
                } else {
                    logger.warn("Could not find nor create an Applause Test Result for succeeded method: " + convertToString(testResult));
                }
                break;
            case LOCAL:
                saveLogsLocal();
                break;
            default:
                // Any run type not listed makes the hook throw.
                throw new RuntimeException("runType not recognized");
        }
    }

    // TEST SKIPPED
    @Override
    public void onTestSkipped(final ITestResult testResult) {
        logger.info(String.format("********* Test Skipped : %s *********", testResult.getMethod().getMethodName()));
        // A skipped test can still carry a throwable, so it is logged at error level to keep the
        // cause visible.
        if (testResult.getThrowable() != null) {
            logger.error("********* Skipped test threw exception!!! *********", testResult.getThrowable());
        }
        switch (EnvironmentConfigurationManager.get().execution()) {
            case SERVERSIDE:
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:
                if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
                    createApplauseTestResult(testResult);
                }
                if (null != testNameToTestResultIdMap.get(convertToString(testResult))) {
                    // The reason is the throwable's message, or "[unavailable]" when there is no
                    // throwable or its message is null. No logs are drained here, so buffered
                    // lines carry over into the next drain.
                    sendTestResult(TestResultEndStatus.SKIPPED, Optional.ofNullable(testResult.getThrowable()).map(Throwable::getMessage).orElse("[unavailable]"));
                } else {
                    logger.warn("Could not find nor create an Applause Test Result for skipped method: " + convertToString(testResult));
                }
                break;
            case LOCAL:
                saveLogsLocal();
                break;
            default:
                throw new RuntimeException("runType not recognized");
        }
    }

    // TEST FAILED
    public void onTestFailure(final ITestResult testResult) {
        // Set before any remote call, so onFinish's ONFAILURE check sees the failure even if
        // reporting below throws.
        anyTestFailed = true;
        logger.info(String.format("********* Test Failed : %s *********", testResult.getMethod().getMethodName()));
        String failureReason = testResult.getThrowable().getMessage();
        logger.warn("testNg detected a test failure: " + failureReason, testResult.getThrowable());
        switch (EnvironmentConfigurationManager.get().execution()) {
            case SERVERSIDE:
            case CLIENTSIDE:
                // These modes also upload a screenshot and page source for the failed test.
                doFailedResultsClientAndServerside(testResult, failureReason);
                break;
            case LOCALWAPI:
            case DRIVERLESS:
                // in localWapi mode, we want to save additional metadata to the local filesystem
                doFailedResultsDriverless(testResult, failureReason);
                break;
            case LOCAL:
                // LOCAL keeps failure artifacts on disk only.
                doFailedResultsLocal(testResult);
                break;
            default:
                throw new RuntimeException("runType not recognized");
        }
    }

    private void doFailedResultsLocal(final ITestResult testResult) {
        takeFailureScreenshot(testResult);
        saveLogsLocal();
        savePageSourceLocally(testResult);
    }

    /**
     * Checks the session status before draining logs; a canceled session gets only a log line and
     * no FAILED status. In LOCALWAPI mode the local save runs afterwards, and because the buffer
     * was already drained, its append to test_console.log adds only lines written since the
     * upload.
     */
    private void doFailedResultsDriverless(final ITestResult testResult, final String failureReason) {
        if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
            createApplauseTestResult(testResult);
        }
        if (null != testNameToTestResultIdMap.get(convertToString(testResult))) {
            // Fetched before logs are drained and before any status is sent, so a remotely
            // canceled session suppresses the FAILED submission.
            TestSessionStatus testSessionStatus = getSessionStatus();

            uploadAndSaveLogs();
            if (TestSessionStatus.CANCELED == testSessionStatus) {
                logger.info(String.format(
                        "Test Failure Reason: %s",
                        "Test Session was canceled remotely by an Applause user."));
            } else {
                sendTestResult(TestResultEndStatus.FAILED, failureReason);
                logger.info(String.format("Test Failure Reason: %s", failureReason));
            }
        } else {
            logger.warn("Could not find nor create an Applause Test Result for failed method: " + convertToString(testResult));
        }
        // if localwapi mode, also save additional stuff locally
        if (EnvironmentConfigurationManager.get().execution() == RunType.LOCALWAPI) {
            doFailedResultsLocal(testResult);
        }
    }

    /**
     * Screenshot and page-source uploads are each wrapped in their own try/catch, so a driver or
     * upload error in either still lets the FAILED status go out.
     */
    private void doFailedResultsClientAndServerside(final ITestResult testResult, final String failureReason) {
        if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
            createApplauseTestResult(testResult);
        }

        if (null != testNameToTestResultIdMap.get(convertToString(testResult))) {
            TestSessionStatus testSessionStatus = getSessionStatus();

            uploadAndSaveLogs();
            if (TestSessionStatus.CANCELED == testSessionStatus) {
                logger.info(String.format(
                        "Test Failure Reason: %s",
                        "Test Session was canceled remotely by an Applause user."));
            } else {
                try {
                    takeFailureScreenshot(testResult);
                } catch (Exception e) {
                    logger.error("Failed to upload test failure screenshot for " + testResult.getMethod().getMethodName(), e);
                }
                try {
                    uploadPageSource();
                } catch (Exception e) {
                    logger.error("Failed to upload page source for " + testResult.getMethod().getMethodName(), e);
                }
                sendTestResult(TestResultEndStatus.FAILED, failureReason);
                logger.info(String.format("Test Failure Reason: %s", failureReason));
            }
        } else {
            logger.warn("Could not find nor create an Applause Test Result for failed method: " + convertToString(testResult));
        }

    }

    private void takeFailureScreenshot(final ITestResult testResult) {
        // Name is "class.method_fail", e.g. "com.x.LoginTest.login_fail".
        ScreenshotHelper.takeScreenshot(testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName() + "_fail", true);
    }

    // INITIALIZE TEST
    @Override
    public void onStart(final ITestContext context) {
        super.onStart(context);
        // Switches execution to LOCALWAPI before validation and session creation, so every later
        // switch takes the API path.
        if (SessionManager.isLocalModeButNotReally()) {
            logger.debug("Changing runmode from {} to {}.", RunType.LOCAL.name(), RunType.LOCALWAPI.name());
            EnvironmentConfigurationManager.overrideForTesting(Collections.singletonMap("execution", RunType.LOCALWAPI.name()));
        }
        // Runs before any session is created; all URL errors are reported together in one
        // exception.
        validateConfiguration(EnvironmentConfigurationManager.get());

        logger.debug(String.format("Test Tags: %s", Arrays.toString(context.getIncludedGroups())));

        logger.info(String.format("Starting %s tests.", context.getAllTestMethods().length));

        // Drops lines logged before the first test, so they do not end up in the first test's log.
        LogOutputSingleton.flush(); // throw away all prior logs that have been buffered in memory.

        ITestNGMethod[] allTestNgMethods = context.getAllTestMethods();
        final List<String> allTestMethodNames = Arrays.stream(allTestNgMethods).map(method -> method.getTestClass().getName() + "." + method.getMethodName()).collect(Collectors.toList());

        // With no test methods, no session is created and the run stops here.
        if (allTestMethodNames.isEmpty()) {
            throw new RuntimeException("No tests detected with configuration provided.");
        }

        // Session is opened with the "class.method" names; its ID is stored on the context for
        // onFinish to close.
        final long sessionId = SessionManager.createSessionFromParams(allTestMethodNames);
        context.setAttribute("sessionId", sessionId);
    }

    // FINISH TEST
    @Override
    public void onFinish(final ITestContext context) {
        // Marked before the early returns below, so every path through onFinish flags a normal
        // exit.
        ShutdownHandler.getInstance().setNormalExit(true);
        if (context.getAllTestMethods().length == 0) {
            logger.error("No tests found, check your configuration");
            return;
        }
        // A remotely canceled session returns without closing the session or downloading results.
        if (EnvironmentConfigurationManager.get().execution() != RunType.LOCAL && getSessionStatus() == TestSessionStatus.CANCELED) {
            logger.info("session was cancelled by user");
            return;
        }
        // Unboxes the ID stored by onStart under "sessionId".
        long sessionId = (Long) context.getAttribute("sessionId");
        switch (EnvironmentConfigurationManager.get().execution()) {
            case SERVERSIDE:
                SessionManager.closeSession(sessionId);
                break;
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:
                SessionManager.closeSession(sessionId);
                ResultsMode resultsMode = EnvironmentConfigurationManager.get().downloadResults();
                // Downloads when the mode is ALWAYS, or ONFAILURE with at least one failure; e.g.
                // ONFAILURE with all tests passing skips the wait. Long.parseLong throws if the
                // run ID is not numeric.
                if (resultsMode == ResultsMode.ALWAYS || (resultsMode == ResultsMode.ONFAILURE && anyTestFailed)) {
                    logger.info("ResultsMode [{}]. Polling until results bundle is available.", resultsMode);
                    AssetsUtil.waitForTestRunAssets(Long.parseLong(runUtil.getRunId()));
                } else {
                    logger.info("ResultsMode [{}]. Skipping download of results bundle.", resultsMode);
                }
                break;
            case LOCAL:
                break;
            default:
                throw new RuntimeException("runType not recognized");
        }

    }

    // * helpers

    public void sendTestResult(final TestResultEndStatus status, final String failureReason) {
        // Posts for RunUtil's current result ID rather than a map lookup, so it reports for
        // whichever test most recently created a result. A non-2xx response throws.
        final Response<Void> response = autoApi.submitTestResult(
                new TestResultParamDto(runUtil.getTestResultId(), env.driverId(), env.driverGroup(), status, failureReason)
        ).join();

        if (!response.isSuccessful()) {
            throw new RuntimeException("error calling post test result endpoint for test result " + runUtil.getTestResultId());
        }
    }

    public String getPathToResultFile(String resultFile, String description) {
        String baseDir = env.localResultsDirectory();
        // Replaces the "<project_root>" placeholder with user.dir, e.g. "<project_root>/results"
        // with user.dir "/home/w" gives "/home/w/results". quoteReplacement keeps backslashes and
        // dollar signs in that path literal.
        Path basePath = Paths.get(baseDir.replaceFirst("<project_root>", Matcher.quoteReplacement(System.getProperty("user.dir"))));
        // Colons in the session ID become underscores so it can serve as a directory name, e.g.
        // "12:3" becomes "12_3".
        String subDir = runUtil.getTestSessionId().replace(":", "_");
        String finalPath = Paths.get(basePath.toString(), subDir, resultFile).toString();
        if (description != null) {
            logger.debug(String.format("%s will be stored at [%s]", description, finalPath));
        } else {
            logger.debug(String.format("[%s] will be stored at [%s]", resultFile, finalPath));
        }
        return finalPath;
    }

    /**
     * uploads the page source of the current driver object as an asset of the current test result.
     */
    public void uploadPageSource() {
        final String pageSource = DriverManager.getDriver().getPageSource();
        // Encoded as UTF-8 and attached to the current result ID through uploadBinaryAsset.
        uploadBinaryAsset("page_source.html", pageSource.getBytes(StandardCharsets.UTF_8), AssetType.PAGE_SOURCE);
    }

    public void savePageSourceLocally(final ITestResult testResult) {
        String pageSource = DriverManager.getDriver().getPageSource();
        final String fileName = testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName() + "_fail.html";
        File toSave = new File(getPathToResultFile(fileName, "Page source"));
        try {
            // Appends, so repeated failures in the same class and method add to one file.
            FileUtils.writeStringToFile(toSave, pageSource, StandardCharsets.UTF_8, true);
        } catch (IOException ex) {
            logger.warn(String.format("Exception was thrown while writing the page source (Message: %s). Moving on...", ex.getMessage()));
        }
    }

    public void uploadAndSaveLogs() {
        StringBuilder logsBlob = new StringBuilder();
        // Drains the buffered lines, so the same lines cannot be uploaded twice.
        LogOutputSingleton.flush().forEach((String logLine) -> {
            logsBlob.append(logLine + "\n");
        });
        // The same text is appended to the local file and uploaded as the console-log asset.
        saveLogFile(getPathToResultFile("test_console.log", "Console logs"), logsBlob.toString());
        uploadBinaryAsset("test_console.log", logsBlob.toString().getBytes(StandardCharsets.UTF_8), AssetType.CONSOLE_LOG);
    }

    public void saveLogsLocal() {
        StringBuilder logsBlob = new StringBuilder();
        LogOutputSingleton.flush().forEach((String logLine) -> {
            logsBlob.append(logLine).append('\n');
        });
        saveLogFile(getPathToResultFile("test_console.log", "Console logs"), logsBlob.toString());
    }

    /**
     * Checks four URLs, of which only localAppiumUrl may be blank; all problems are collected
     * first and then thrown together.
     */
    static void validateConfiguration(final SdkConfigBean configBean) {
        LinkedList<String> errorList = new LinkedList<>();
        validateUrl(errorList, configBean.autoApiUrl(), "autoApiUrl", true);
        validateUrl(errorList, configBean.seleniumProxyUrl(), "seleniumProxyUrl", true);
        validateUrl(errorList, configBean.applausePublicApiUrl(), "applausePublicApiUrl", true);
        validateUrl(errorList, configBean.localAppiumUrl(), "localAppiumUrl", false);

        if (!errorList.isEmpty()) {
            // Two errors A and B give "\nConfiguration errors: A\n  B".
            throw new RuntimeException("\nConfiguration errors: " + String.join("\n  ", errorList));
        }
    }

    /**
     * A null or whitespace-only value is an error only when required; otherwise the value must
     * parse as a URL and its host must resolve through DNS, so validation performs a network
     * lookup for each URL.
     */
    static void validateUrl(final List<String> errorList, final String urlAsString, final String configId, boolean required) {
        String trimUrlStr = (urlAsString != null ? urlAsString.trim() : null);
        if (StringUtils.isEmpty(trimUrlStr)) {
            if (required) {
                errorList.add("Required URL in " + configId + " is empty, null or missing");
            }
            return;
        }
        URL url;
        try {
            // Parses the untrimmed string; the blank case was already handled using the trimmed
            // copy.
            url = new URL(urlAsString);
        } catch (MalformedURLException e) {
            errorList.add("URL in " + configId + " not valid: " + e.getMessage());
            return;
        }
        try {
            InetAddress.getByName(url.getHost());
        } catch (UnknownHostException e) {
            errorList.add("URL in " + configId + " hostname '" + url.getHost() + "' is cannot be resolved");
        }
    }

    /**
     * Sends a multipart request with the bytes in a "file" part, a plain-text name field, and the
     * asset type's string form, all posted to RunUtil's current result ID. A non-2xx response is
     * only logged; the IOException caught below can come only from reading the error body.
     */
    private void uploadBinaryAsset(final String name, final byte[] asset, final AssetType assetType) {
        final RequestBody requestAsset = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                asset
        );

        final MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", name, requestAsset);

        final RequestBody nameParam = MultipartBody.create(MediaType.parse("text/plain"), name);

        try {
            final Response<Void> response = autoApi.uploadTestResultAsset(
                    runUtil.getTestResultId(),
                    body,
                    nameParam,
                    assetType.toString()
            ).join();

            if (!response.isSuccessful()) {
                logger.error("error calling post test bundle endpoint: " + response.errorBody().string());
            }
        } catch (IOException e) {
            throw new RuntimeException("Uploading " + name + " to asset endpoint failed", e);
        }
    }

    /**
     * Parses the session ID from RunUtil and returns the status response body, which is null when
     * the call is not successful.
     */
    private TestSessionStatus getSessionStatus() {
        Long testSessionId = Longs.tryParse(Optional.ofNullable(runUtil.getTestSessionId()).orElse(""));
        if (testSessionId == null) {
            logger.fatal(" Could not parse test session id");
        }
        final Response<TestSessionStatus> testSessionStatus =
                autoApi.getTestSessionStatus(testSessionId).join();
        if (!testSessionStatus.isSuccessful()) {
            logger.error("Could not get Test Session status for Test Session %s", testSessionId);
            logger.error(String.format("Could not get Test Session status for Test Session %s", testSessionId));
        }
        return testSessionStatus.body();
    }

    private void saveLogFile(final String logPath, final String asset) {
        File saveLocationFile = new File(logPath);
        try {
            // Appends to any existing file, so the log file grows with each drain in the same
            // session directory.
            FileUtils.writeStringToFile(saveLocationFile, asset, StandardCharsets.UTF_8, true);
        } catch (IOException ex) {
            logger.warn(String.format("Exception was thrown while writing the log (Message: %s). Moving on...", ex.getMessage()));
        }
    }

}

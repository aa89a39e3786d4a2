/*
 * TestNG listener that records each test method's outcome, on a remote API for server-side and
 * client-side runs or on local disk for local runs. On test start it creates a remote test result
 * under a retry policy and stores its id in a static map keyed by class#method and in RunUtil. The
 * pass, skip and failure callbacks create that result if the map still lacks it, then upload logs,
 * screenshot and page source and submit the end status. sendTestResult and uploadBinaryAsset read
 * the id from RunUtil, so they act on the most recently created result. onFinish marks the session
 * complete unless it was canceled, and for client-side runs waits for the run's assets.
 */
package com.norvavo.auto.base;

import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestResultEndStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.log4j2CustomAppenders.LogOutputSingleton;
import com.norvavo.auto.util.assets.AssetsUtil;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultDto;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultParamDto;
import com.norvavo.auto.util.autoapi.TestResultParamDto;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.norvavo.auto.util.helper.ScreenshotHelper;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;

import retrofit2.Response;

public class TestListener extends TestListenerAdapter {
    private static Logger logger = LogManager.getLogger(TestListener.class);
    /**
     * onStart calls flush and ignores what it returns; uploadAndSaveLogs and saveLogsLocal write
     * out each line that flush returns.
     */
    private LogOutputSingleton logsQueue = LogOutputSingleton.getInstance();
    private EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    private static AutoApi autoApi = AutoApiClient.getClient();
    private RunUtil runUtil = RunUtil.getInstance();
    /**
     * Read once when the listener is built; every switch below branches on this value.
     */
    private RunType runType = EnvironmentConfigurationManager.getRunType();
    /**
     * Static, so it is shared by all listener instances; keys come from convertToString, and the
     * shown code only ever adds entries.
     */
    private static Map<String, Long> testNameToTestResultIdMap = new HashMap<>();
    private static final String RESULTS_DIRECTORY_PROPERTY_NAME = "localResultsDirectory";

    /**
     * Retries any RuntimeException up to 5 more times, so at most 6 attempts, with exponential
     * backoff starting at 10 ms and capped at 3000 ms: 10, 20, 40, 80 and 160 ms.
     */
    private static final RetryPolicy retryPolicy = new RetryPolicy()
            .retryOn(RuntimeException.class)
            .withMaxRetries(5)
            .withBackoff(10, 3000, TimeUnit.MILLISECONDS);


    @Override
    public void onTestStart(ITestResult testResult) {
        logger.info(String.format("********* Starting Test : %s *********", testResult.getMethod().getMethodName()));

        // For LOCAL runs the retried block does nothing. For remote runs, createApplauseTestResult
        // is called while building the debug message, so it runs whatever the log level.
        Failsafe.with(retryPolicy).onFailedAttempt(err -> logger.warn("call failed, retrying", err)).onFailure(err -> logger.error("call failed and out of retries", err)).run(() -> {
            if (runType == RunType.SERVERSIDE || runType == RunType.CLIENTSIDE) {
                logger.debug(convertToString(testResult) + " -> Applause Test Result ID " + createApplauseTestResult(testResult));
            }
        });
    }

    private Long createApplauseTestResult(ITestResult testResult) {
        // The method's TestNG description is used as the test case id; a blank or missing
        // description becomes the literal "[null]".
        String testCaseId = StringUtils.isBlank(testResult.getMethod().getDescription()) ? "[null]" : testResult.getMethod().getDescription();
        String testSessionId = runUtil.getTestSessionId();
        String driverId = env.getProp("driverId");

        CompletableFuture<Response<CreateServerSideTestResultDto>> testResultInfoRequest = autoApi.createServerSideTestResult(
                new CreateServerSideTestResultParamDto(
                        Longs.tryParse(Optional.ofNullable(testSessionId).orElse("")),
                        Longs.tryParse(Optional.ofNullable(driverId).orElse("")),
                        testCaseId,
                        testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName()
                )
        );

        // join blocks the TestNG thread until the API call finishes.
        Response<CreateServerSideTestResultDto> testResultInfo = testResultInfoRequest.join();

        // The throw is retried when reached from onTestStart; from the outcome callbacks no retry
        // wraps this call, so the exception leaves the listener.
        if (!testResultInfo.isSuccessful()) {
            throw new RuntimeException("could not create a test result for "
                    + testResult.getTestClass().getName()
                    + "."
                    + testResult.getMethod().getMethodName());
        }

        // A successful response with an empty body records nothing, so the outcome callbacks will
        // find no map entry and try to create the result again.
        if (null == testResultInfo.body()) return null;

        Long testResultId = testResultInfo.body().getTestResultId();

        // The map entry marks that this method has a result; the RunUtil copy is the id that later
        // uploads and status submissions use.
        testNameToTestResultIdMap.put(convertToString(testResult), testResultId);
        runUtil.setTestResultId(testResultId);

        return testResultId;
    }

    private static String convertToString(ITestResult testResult) {
        // For example, method testLogin in class com.example.LoginTest gives the key
        // "com.example.LoginTest#testLogin".
        return testResult.getTestClass().getRealClass().getCanonicalName() + "#" + testResult.getName();
    }

    @Override
    public void onTestSuccess(ITestResult testResult) {
        logger.info(String.format("********* Test Pass : %s *********", testResult.getMethod().getMethodName()));

        switch(runType){
            case CLIENTSIDE: //Intentional fall through!
            case SERVERSIDE:
                // Covers tests whose start-time creation failed or returned no body; a second
                // failure here throws out of the callback.
                if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
                    createApplauseTestResult(testResult);
                }
                if (null != testNameToTestResultIdMap.get(convertToString(testResult))) {
                    // Logs are uploaded before the PASSED status is sent; skipped tests below send
                    // a status but upload no logs.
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
                throw new RuntimeException("runType not recognized");
        }
    }

    @Override
    public void onTestSkipped(ITestResult testResult) {
        logger.info(String.format("********* Test Skipped : %s *********", testResult.getMethod().getMethodName()));

        switch(runType){
            case CLIENTSIDE: //Intentional fall through!
            case SERVERSIDE:
                if (null == (testNameToTestResultIdMap.get(convertToString(testResult)))) {
                    createApplauseTestResult(testResult);
                }
                if (null != (testNameToTestResultIdMap.get(convertToString(testResult)))) {
                    sendTestResult(TestResultEndStatus.SKIPPED, "skipped");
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

    @Override
    public void onTestFailure(ITestResult testResult) {
        logger.info(String.format("********* Test Failed : %s *********", testResult.getMethod().getMethodName()));
        // The reason is the throwable's message, which can itself be null and is then sent as a
        // null failure reason.
        String failureReason = testResult.getThrowable().getMessage();
        TestSessionStatus testSessionStatus;
        switch(runType){
            case CLIENTSIDE: // intentional fall through!
            case SERVERSIDE:
                if (null == testNameToTestResultIdMap.get(convertToString(testResult))) {
                    createApplauseTestResult(testResult);
                }
                if (null != (testNameToTestResultIdMap.get(convertToString(testResult)))) {
                    // Status is fetched before uploading logs; when the session is CANCELED the
                    // logs still go up, but the break leaves the switch without a screenshot, page
                    // source or FAILED status.
                    testSessionStatus = getSessionStatus();
                    uploadAndSaveLogs();
                    if (TestSessionStatus.CANCELED == testSessionStatus) {
                        logger.info(String.format("Test Failure Reason: %s", "Test Session was canceled remotely by an Applause user."));
                        break;
                    }
                    // Screenshot and page source are caught separately, so either one failing
                    // still lets the FAILED status be submitted.
                    try {
                        takeFailureScreenshot(testResult);
                    } catch (Throwable e) {
                        logger.error("Failed to upload test failure screenshot for " + testResult.getMethod().getMethodName(), e);
                    }
                    try {
                        uploadPageSource();
                    } catch (Throwable e) {
                        logger.error("Failed to upload page source for " + testResult.getMethod().getMethodName(), e);
                    }
                    sendTestResult(TestResultEndStatus.FAILED, failureReason);
                    logger.info(String.format("Test Failure Reason: %s", failureReason));
                } else {
                    logger.warn("Could not find nor create an Applause Test Result for failed method: " + convertToString(testResult));
                }
                break;
            case LOCAL:
                // These local steps are not wrapped in try blocks, so an exception in one skips
                // the steps after it.
                takeFailureScreenshot(testResult);
                saveLogsLocal();
                savePageSourceLocally(testResult);
                break;
            default:
                throw new RuntimeException("runType not recognized");
        }

    }

    private void takeFailureScreenshot(ITestResult testResult) {
        // The file name is the fully qualified class, a dot, the method name and "_fail".
        ScreenshotHelper.takeScreenshot(testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName() + "_fail", true);
    }

    @Override
    public void onStart(ITestContext context) {
            logger.debug(String.format("Test Tags: %s", Arrays.toString(context.getIncludedGroups())));
            logger.info(String.format("Starting %s tests.", context.getAllTestMethods().length));
            logsQueue.flush();
    }

    @Override
    public void onFinish(ITestContext context) {
        // With no test methods, it returns before any session status is read or changed.
        if(context.getAllTestMethods().length==0) {
            logger.error("No tests found, check your configuration");
            return;
        }

        // Remote runs ask the API for the session status first; a canceled session is neither
        // marked complete nor waited on.
        if((runType != RunType.LOCAL)&&(getSessionStatus()==TestSessionStatus.CANCELED)){
            logger.info("session was cancelled by user");
            return;
        }

        switch(runType){
            case SERVERSIDE:
                markSessionComplete();
                break;
            case CLIENTSIDE:
                markSessionComplete();
                logger.info("Poll until results bundle file is ready.");
                // runId must parse as a long, otherwise NumberFormatException is thrown here.
                AssetsUtil.waitForTestRunAssets(Long.parseLong(runUtil.getRunId()));
                break;
            case LOCAL:
                //pass
                break;
            default:
                throw new RuntimeException("runType not recognized");
        }
    }

    private void markSessionComplete(){
        CompletableFuture<Response<Void>> statusRequest = autoApi.updateTestSessionStatus(Longs
                .tryParse(runUtil.getTestSessionId()), TestSessionStatus.COMPLETE);

        Response<Void> response = statusRequest.join();

        // Unlike sendTestResult, this call is not retried; an unsuccessful response is only
        // logged.
        if (!response.isSuccessful()) {
            logger.error("error updating test session " + runUtil.getTestSessionId() + " to complete: ");
        }
    }


    /**
     * Posts the status for RunUtil's current test result id, not for an id looked up in the map.
     * An unsuccessful response throws inside the block so that retryPolicy tries again.
     */
    public void sendTestResult(TestResultEndStatus status, String failureReason) {
        Failsafe.with(retryPolicy).onFailedAttempt(err -> logger.warn("call failed, retrying", err)).onFailure(err -> logger.error("call failed and out of retries", err)).run(() ->
				{
					CompletableFuture<Response<Void>> response = autoApi.submitTestResult(
                            new TestResultParamDto(
                                    runUtil.getTestResultId(),
                                   Longs.tryParse(Optional.ofNullable(env.getProp("driverId")).orElse("")),
                                    Longs.tryParse(Optional.ofNullable(env.getProp("driverGroup")).orElse("")),
                                    status,
                                    failureReason));

                    Response<Void> call = response.join();

                    if (!call.isSuccessful()) {
                        throw new RuntimeException("error calling post test result endpoint for test result " + runUtil.getTestResultId());
                    }
                }
        );
    }

    public String getPathToResultFile(String resultFile, String description) {
        String baseDir = env.getProp(RESULTS_DIRECTORY_PROPERTY_NAME);
        // The first "<project_root>" in the property is replaced with the working directory. With
        // a property of "<project_root>/results", working directory /work/proj and session id
        // "12:3", the path for "test_console.log" becomes
        // /work/proj/results/12_3/test_console.log. A missing property makes baseDir null and
        // throws NullPointerException.
        Path basePath = Paths.get(baseDir.replaceFirst("<project_root>", System.getProperty("user.dir")));
        String subDir = runUtil.getTestSessionId().replace(":", "_");
        String finalPath = Paths.get(basePath.toString(), subDir, resultFile).toString();

        // The description only changes the debug message; the returned path is the same either
        // way.
        if (description != null) {
            logger.debug(String.format("%s will be stored at [%s]", description, finalPath));
        } else {
            logger.debug(String.format("[%s] will be stored at [%s]", resultFile, finalPath));
        }
        return finalPath;
    }

    public void uploadPageSource() {
        // Page source comes from DriverManager's static current driver, not from a driver handed
        // in by the test.
        String pageSource = DriverManager.getDriver().getPageSource();
        byte[] pageSourceBytes;
        try{
            pageSourceBytes = pageSource.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("could not convert page source to UTF-8 array for upload");
        }
        // Both flags false tell the API this asset is neither a failure screenshot nor the logs.
        uploadBinaryAsset("page_source.html", pageSourceBytes, false, false);
    }

    public void savePageSourceLocally(ITestResult testResult) {
        String pageSource = DriverManager.getDriver().getPageSource();
        String fileName = testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName() + "_fail.html";
        File toSave = new File(getPathToResultFile(fileName, "Page source"));
        try {
            // Written in append mode, so a second failure of the same method adds to the existing
            // file instead of replacing it.
            FileUtils.writeStringToFile(toSave, pageSource, "UTF-8", true);
        } catch(IOException ex) {
            logger.warn(String.format("Exception was thrown while writing the page source (Message: %s). Moving on...", ex.getMessage()));
        }
    }

    @SuppressWarnings("Duplicates")
    public void uploadAndSaveLogs() {
        StringBuilder logsBlob = new StringBuilder();

        // Lines from flush are joined with newlines. Remote runs also write this blob to local
        // disk before uploading it.
        logsQueue.flush().forEach((String logLine) -> {
            logsBlob.append(logLine);
            logsBlob.append("\n");
        });

        // Each test gets the same file name under the session directory, and saveLogFile appends,
        // so one file gathers the logs of every test in the session.
        saveLogFile(getPathToResultFile("test_console.log", "Console logs"), logsBlob.toString());

        byte[] logBytes;
        try {
            logBytes = logsBlob.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("could not convert logs to UTF-8 array for upload");
        }

        uploadBinaryAsset("test_console.log", logBytes, false, true);
    }

    public void saveLogsLocal() {
        StringBuilder logsBlob = new StringBuilder();

        logsQueue.flush().forEach((String logLine) -> {
            logsBlob.append(logLine);
            logsBlob.append("\n");
        });

        saveLogFile(getPathToResultFile("test_console.log", "Console logs"), logsBlob.toString());
    }



    private void uploadBinaryAsset(String name, byte[] asset, boolean isFailureScreenshot, boolean isLogs) {
        // The log and page source are both sent as application/octet-stream, whatever their real
        // content.
        RequestBody requestAsset = RequestBody.create(MediaType.parse("application/octet-stream"), asset);
        // The bytes go in a multipart part named "file", and the same name is also sent as a
        // separate text/plain part.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", name, requestAsset);
        RequestBody nameParam = MultipartBody.create( MediaType.parse("text/plain"), name);

        try {
            CompletableFuture<Response<Void>> response = autoApi.uploadTestResultAsset(runUtil.getTestResultId(), body, nameParam, isFailureScreenshot, isLogs);
            Response<Void> call = response.join();

            // An unsuccessful upload is logged, not thrown; only an IOException while reading the
            // error body is rethrown as RuntimeException.
            if (!call.isSuccessful()) {
                logger.error("error calling post test bundle endpoint: " + call.errorBody().string());
            }
        } catch (IOException e) {
            throw new RuntimeException("Uploading " + name + " to asset endpoint failed", e);
        }
    }

    private TestSessionStatus getSessionStatus(){

        Long testSessionId = Longs.tryParse(Optional.ofNullable(runUtil.getTestSessionId()).orElse(""));
        // An unparsable id is only logged; the status request is still made with a null id.
        if(testSessionId==null){
          logger.fatal(" Could not parse test session id");
        }
        CompletableFuture<Response<TestSessionStatus>> runResponse = autoApi.getTestSessionStatus(testSessionId);
        Response<TestSessionStatus> testSessionStatus = runResponse.join();
        if (!testSessionStatus.isSuccessful()){
            logger.error("Could not get Test Session status for Test Session %s", testSessionId);
            logger.error(String.format("Could not get Test Session status for Test Session %s", testSessionId));
        }
        // Retrofit gives a null body for an unsuccessful response, so callers then get null, which
        // never equals CANCELED and lets them carry on as if the session were active.
        return testSessionStatus.body();
    }

    private void saveLogFile(String logPath, String asset) {
        File saveLocationFile = new File(logPath);

        try {
            // Append mode creates the file and its parent directories if needed, and adds to any
            // existing content; write errors are logged and ignored.
            FileUtils.writeStringToFile(saveLocationFile, asset, "UTF-8", true);
        } catch(IOException ex) {
            logger.warn(String.format("Exception was thrown while writing the log (Message: %s). Moving on...", ex.getMessage()));
        }

    }

}

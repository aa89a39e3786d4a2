/*
 * Drives per-test reporting for a TestNG run. onStart checks that the configured service URLs
 * resolve, then initialises the shared ContextManager with the run's test names, thread count and
 * parallel mode. onTestStart creates a server-side result and stores its id on the ITestResult as
 * "resultId". The success, skip and failure hooks submit an end status for that id, creating the
 * result first if none is stored. onFinish closes the context and, in the client-side modes, may
 * wait for the run's result assets, using the failure flag this instance records.
 */
package com.norvavo.auto.integrations.base.listeners;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.config.SdkConfigBean;
import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.data.enums.ResultsMode;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestResultEndStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.integrations.ContextManager;
import com.norvavo.auto.integrations.annotation.testidentification.TestCaseIds;
import com.norvavo.auto.integrations.system.ShutdownHandler;
import com.norvavo.auto.logging.LogOutputSingleton;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultDto;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultParamDto;
import com.norvavo.auto.util.autoapi.TestResultParamDto;
import com.norvavo.auto.util.autoapi.assets.AssetsUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.xml.XmlSuite;

import retrofit2.Response;

/**
 * TestNG listener that mirrors each test's lifecycle to the AutoApi service. Every hook reads the
 * run type, and LOCAL skips all remote calls. The static map is shared across listener instances
 * and is synchronized.
 */
public class TestListener extends TestListenerAdapter {
    private static final Logger logger = LogManager.getLogger(TestListener.class);
    /**
     * Configuration and client are read once at class load and shared by every instance, while the
     * hooks call EnvironmentConfigurationManager.get() again each time they need the run type.
     */
    private static SdkConfigBean env = EnvironmentConfigurationManager.get();
    private static AutoApi autoApi = AutoApiClient.getClient();
    /**
     * Maps the key built by convertToString, such as "com.example.LoginTest#login", to the result
     * id the service returned for that test.
     */
    private static Map<String, Long> testNameToTestResultIdMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Singleton that holds the session state the hooks share: the test session id used when
     * creating results, the session status checked in onFinish and the test run id used for the
     * asset wait.
     */
    private final ContextManager contextManager = ContextManager.getInstance();
    /**
     * Per-instance flag. Only onTestFailure sets it, nothing here clears it, and onFinish reads it
     * to decide whether ONFAILURE triggers the results wait.
     */
    private boolean anyTestFailed;

    @Override
    public void onTestStart(ITestResult testResult) {
        logger.info(String.format("********* Starting Test : %s *********", testResult.getMethod().getMethodName()));
        // Any non-LOCAL run creates the result here, so the end hooks normally find "resultId"
        // already set. An exception thrown during creation propagates out of this hook.
        if(EnvironmentConfigurationManager.get().execution()!=RunType.LOCAL) {
            createApplauseTestResult(testResult);
        }

    }

    /**
     * Builds the request from the test's case ids, the session id in ContextManager, the
     * configured driver id, and the "contextType" and "sessionId" attributes set on the result,
     * then blocks on the call. A successful response with no body returns null and writes neither
     * the map nor the attribute.
     */
    private Long createApplauseTestResult(ITestResult testResult) throws IllegalArgumentException {
        TestCaseIds testCaseIds = TestCaseIds.fromMethod(testResult);
        String testRailTestCaseId = testCaseIds.getTestRailTestCaseId();
        Set<String> applauseTestCaseIds = testCaseIds.getApplauseTestCaseIds();
        long testSessionId = contextManager.getTestSessionId();
        Long driverId = env.driverId();
        // If the attribute was never set this is null, and it is passed on as null.
        ContextType contextType = (ContextType) testResult.getAttribute("contextType");

        logger.info("Sending Server side result for client side session id "+ testResult.getAttribute("sessionId"));
        CreateServerSideTestResultParamDto updateMsg = new CreateServerSideTestResultParamDto(
                testSessionId,
                driverId,
                testRailTestCaseId,
                testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName(),
                applauseTestCaseIds,
                contextType,
                (String) testResult.getAttribute("sessionId"));
        Response<CreateServerSideTestResultDto> testResultInfo = autoApi.createServerSideTestResult(updateMsg).join();
        // A non-success response ends the hook with a RuntimeException, so an end hook that
        // reaches here sends no end status for that test.
        if (!testResultInfo.isSuccessful()) {
            throw new RuntimeException("could not create a test result for " + testResult.getTestClass().getName() + "." + testResult.getMethod().getMethodName());
        }
        if (null == testResultInfo.body()) {
            return null;
        }
        Long testResultId = testResultInfo.body().getTestResultId();
        testNameToTestResultIdMap.put(convertToString(testResult), testResultId);
        // Both checks compare the case ids that were sent with the ids echoed back in the body. A
        // supplied id that comes back null only logs a warning, and the result itself is still
        // created.
        if (env.testRailReportingEnabled() && testRailTestCaseId != null && testResultInfo.body().getTestRailTestCaseId() == null) {
            // warn if we have a valid Test Rail id, and we didn't succeed in creating it
            logger.warn("The result of this test WILL NOT be persisted to TestRail due to an invalid TestRail case ID. Please check this @Test annotation's description and ensure it's of the format '1234' or 'C1234' for TestRail testRailId=" + testRailTestCaseId);
        }
        if (env.applauseTestCycleId() != null && CollectionUtils.isNotEmpty(applauseTestCaseIds) && testResultInfo.body().getApplauseTestCaseId() == null) {
            // warn if we have a valid Applause id, and we didn't succeed in creating it
            logger.warn("The result of this test WILL NOT be persisted to Applause due to an invalid Applause case ID. Please check this @ApplauseTestCaseId annotation and ensure it contains a valid id that matches the given product" + "applauseTestCaseIds=" + String.join(", ", applauseTestCaseIds) + ", productId= " + env.productId());
        }

        // Stored on the ITestResult so that the end hooks reuse this id instead of creating a
        // second result for the same test.
        testResult.setAttribute("resultId", testResultId);
        return testResultId;
    }

    /**
     * For class com.example.LoginTest and test name "login" this yields
     * "com.example.LoginTest#login". It uses the canonical class name, whereas the request above
     * uses getTestClass().getName().
     */
    private static String convertToString(ITestResult testResult){
        return testResult.getTestClass().getRealClass().getCanonicalName() + "#" + testResult.getName();
    }

    @Override
    public void onTestSuccess(ITestResult testResult) {
        logger.info(String.format("********* Test Pass : %s *********", testResult.getMethod().getMethodName()));
        // LOCAL skips everything, and any run type outside these five cases throws instead of
        // reporting.
        switch(EnvironmentConfigurationManager.get().execution()){
            case SERVERSIDE:
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:{
                // If onTestStart did not store an id, the result is created now. A null from
                // createApplauseTestResult is sent as it is; sendTestResult throws if the service
                // refuses it.
                Long testResultId = Optional.ofNullable((Long) testResult.getAttribute("resultId")).orElseGet(()->createApplauseTestResult(testResult));
                sendTestResult(testResultId, TestResultEndStatus.PASSED, null);
                break;
            }
            case LOCAL:{break;}
            default: {
                throw new RuntimeException("runType not recognized");
            }
        }

    }

    @Override
    public void onTestSkipped(ITestResult testResult) {
        logger.info(String.format("********* Test Skipped : %s *********", testResult.getMethod().getMethodName()));
        // A skip may carry no throwable, in which case the reason sent below is "[unavailable]".
        // When a throwable is present, its message is sent even if that message is null.
        if (testResult.getThrowable() != null) {
            logger.error("********* Skipped test threw exception!!! *********", testResult.getThrowable());
        }
        switch(EnvironmentConfigurationManager.get().execution()){
            case SERVERSIDE:
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:{
                Long testResultId = Optional.ofNullable((Long) testResult.getAttribute("resultId")).orElseGet(()->createApplauseTestResult(testResult));
                sendTestResult(testResultId, TestResultEndStatus.SKIPPED, Optional.ofNullable(testResult.getThrowable()).map(Throwable::getMessage).orElse("[unavailable]"));
                break;
            }
            case LOCAL:{break;}
            default: {
                throw new RuntimeException("runType not recognized");
            }
        }
    }

    @Override
    public void onTestFailure(ITestResult testResult) {
        // Set before the run-type switch, so LOCAL failures set it too, although only the
        // client-side modes read it in onFinish.
        anyTestFailed = true;
        logger.info(String.format("********* Test Failed : %s *********", testResult.getMethod().getMethodName()));
        // The throwable's message becomes the failure reason. A null message is logged and sent as
        // null.
        String failureReason = testResult.getThrowable().getMessage();
        logger.warn("testNg detected a test failure: " + failureReason, testResult.getThrowable());
        switch(EnvironmentConfigurationManager.get().execution()){
            case SERVERSIDE:
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:{
                Long testResultId = Optional.ofNullable((Long) testResult.getAttribute("resultId")).orElseGet(()->createApplauseTestResult(testResult));
                sendTestResult(testResultId, TestResultEndStatus.FAILED, failureReason);
                break;
            }
            case LOCAL:{break;}
            default: {
                throw new RuntimeException("runType not recognized");
            }
        }

    }

    @Override
    public void onStart(ITestContext context) {
        // The adapter's own bookkeeping runs first. Validation follows and throws before
        // ContextManager is initialised if any URL is bad.
        super.onStart(context);
        // Basic validation of configuration (needs to occur before we call AutoApi)
        validateConfiguration(EnvironmentConfigurationManager.get());

        logger.debug(String.format("Test Tags: %s", Arrays.toString(context.getIncludedGroups())));
        logger.info(String.format("Starting %s tests.", context.getAllTestMethods().length));
        LogOutputSingleton.flush();
        ITestNGMethod[] allTestNgMethods = context.getAllTestMethods();
        // Each name has the form "Class.method", the same form the create request uses for the
        // test name, and this list is what ContextManager is initialised with.
        List<String> allTestMethodNames = Arrays.stream(allTestNgMethods).map(method -> method.getTestClass().getName() + "." + method.getMethodName()).collect(Collectors.toList());
        // An empty selection stops the run here, before the session is initialised.
        if (allTestMethodNames.isEmpty()) {
            throw new RuntimeException("No tests detected with configuration provided.");
        }
        // The suite's parallel string is upper-cased and matched to XmlSuite.ParallelMode, so
        // "methods" becomes METHODS, while a null or unknown value falls back to NONE.
        XmlSuite.ParallelMode parallel = Optional.ofNullable(EnumUtils.getEnum(XmlSuite.ParallelMode.class, StringUtils.upperCase(context.getSuite().getParallel()))).orElse(XmlSuite.ParallelMode.NONE);
        contextManager.initialize(allTestMethodNames, context.getCurrentXmlTest().getThreadCount(), parallel);
    }

    @Override
    public void onFinish(ITestContext context) {
        // Marked before either early return, so the shutdown handler sees a normal exit even when
        // no tests ran or the session was cancelled.
        ShutdownHandler.getInstance().setNormalExit(true);
        if (context.getAllTestMethods().length == 0) {
            logger.error("No tests found, check your configuration");
            return;
        } else if (EnvironmentConfigurationManager.get().execution() != RunType.LOCAL && contextManager.getSessionStatus() == TestSessionStatus.CANCELED) {
            logger.info("session was cancelled by user");
            return;
        }
        switch(EnvironmentConfigurationManager.get().execution()){
            case SERVERSIDE: {
                // Server-side runs only close the context and never wait for a results bundle.
                contextManager.close();
                break;
            }
            case CLIENTSIDE:
            case LOCALWAPI:
            case DRIVERLESS:{
                contextManager.close();
                ResultsMode resultsMode = EnvironmentConfigurationManager.get().downloadResults();
                // ALWAYS waits on every run, ONFAILURE waits only if this instance saw a failure,
                // and any other mode skips the wait. The run id is read after close().
                if (resultsMode == ResultsMode.ALWAYS || (resultsMode == ResultsMode.ONFAILURE && anyTestFailed)) {
                    logger.info("ResultsMode [{}]. Polling until results bundle is available.", resultsMode);
                    AssetsUtil.waitForTestRunAssets(contextManager.getTestRunId());
                } else {
                    logger.info("ResultsMode [{}]. Skipping download of results bundle.", resultsMode);
                }
            break;
            }
            case LOCAL:{ break;}
            default: {
                throw new RuntimeException("runType not recognized");
            }
        }
    }

    /**
     * Sends the end status with the configured driver id and driver group and blocks until the
     * call returns. A null resultId, which occurs when creation returned no body, is sent
     * unchanged.
     */
    public void sendTestResult(
            Long resultId,
            TestResultEndStatus status,
            String failureReason
    ) {
        logger.info("Thread " + Thread.currentThread().getId() + " submitting result " + resultId + " at time "+(new Date().getTime()));
        Response<Void> response = autoApi.submitTestResult(new TestResultParamDto(
                resultId,
                env.driverId(),
                env.driverGroup(),
                status,
                failureReason)).join();
        // A non-success response throws, which fails the calling TestNG hook.
        if (!response.isSuccessful()) {
            throw new RuntimeException("error calling post test result endpoint for test result " + resultId);
        }
    }

    /**
     * Ensure that the communications URLs have valid DNS that can resolve. Failing that, we could be in for an hour
     * of pain waiting for tests to time out
     *
     * @param configBean the configuration to validate
     */
    static void validateConfiguration(SdkConfigBean configBean) {
        // Collects every problem before throwing, so one start reports all bad URLs together,
        // joined by a newline plus two spaces.
        LinkedList<String> errorList = new LinkedList<>();
        validateUrl(errorList, configBean.autoApiUrl(), "autoApiUrl", true);

        validateUrl(errorList, configBean.seleniumProxyUrl(), "seleniumProxyUrl", true);

        validateUrl(errorList, configBean.applausePublicApiUrl(), "applausePublicApiUrl", true);

        // localAppiumUrl is optional: an empty value is accepted, but a value that is set must
        // still parse and resolve.
        validateUrl(errorList, configBean.localAppiumUrl(), "localAppiumUrl", false);


        if (!errorList.isEmpty()) {
            throw new RuntimeException("\nConfiguration errors: " + String.join("\n  ", errorList));
        }
    }


    static void validateUrl(List<String> errorList, String urlAsString, String configId, boolean required) {
        String trimUrlStr = urlAsString != null ? urlAsString.trim() : null;
        if (StringUtils.isEmpty(trimUrlStr)) {
            if (required) {
                errorList.add("Required URL in " + configId + " is empty, null or missing");
            }
            return;
        }
        URL url;
        try {
            url = new URL(urlAsString);
        } catch (MalformedURLException e) {
            errorList.add("URL in " + configId + " not valid: " + e.getMessage());
            return;
        }
        try {
            //noinspection ResultOfMethodCallIgnored
            InetAddress.getByName(url.getHost());
        } catch (UnknownHostException e) {
            errorList.add("URL in " + configId + " hostname '" + url.getHost() + "' is cannot be resolved");
        }
    }

}

package com.norvavo.auto.integrations;

import com.norvavo.auto.config.AutoApiProperties;
import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.config.SdkConfigBean;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestRunStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.data.environment.DriverMode;
import com.norvavo.auto.integrations.system.ShutdownHandler;
import com.norvavo.auto.integrations.system.ThreadMonitor;
import com.norvavo.auto.util.WebDriverConfig;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.SdkHeartBeatService;
import com.norvavo.auto.util.autoapi.SdkVersionReader;
import com.norvavo.auto.util.autoapi.ServerSideCreateFromWorkspaceParamDto;
import com.norvavo.auto.util.autoapi.TestRunConfigurationDto;
import com.norvavo.auto.util.autoapi.TestRunConfigurationParamDto;
import com.norvavo.auto.util.autoapi.ThreadRequestDto;
import com.norvavo.auto.util.helper.AutoBuildHelper;
import com.google.common.base.Functions;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.util.concurrent.Service;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Generated;
import lombok.NonNull;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.xml.XmlSuite.ParallelMode;

import retrofit2.Response;

/**
 * Creates and closes the test session for the configured run type.
 */

public final class SessionManager {


    private static final Logger logger = LogManager.getLogger();
    private static final long MAX_FAIL_COUNT = 3;
    private static final Duration POLL_SLEEP_TIME = Duration.ofSeconds(5);
    private static Set<Integer> permanentFailures = new HashSet<Integer>();


    static {
        permanentFailures.add(400);
        permanentFailures.add(401);
        permanentFailures.add(403);
        permanentFailures.add(404);
        permanentFailures.add(409);
        permanentFailures.add(413);
    }

    // estimate, in case server doesn't provide one
    static final Duration DEFAULT_WAIT_TIME_SECONDS = Duration.ofSeconds(120);

    static final Supplier<Gson> getJsonCapsDeserializer = Suppliers.memoize(() ->
            new Gson());

    private final AutoApi autoApi = AutoApiClient.getClient();
    private final SdkConfigBean configBean = EnvironmentConfigurationManager.get();
    private final Map<String, WebDriverConfig> configurations;
    private final long testSessionId;
    private final long testRunId;
    private Service threadMonitor;

    public SessionManager(List<String> allTestMethodNames, int numberOfThreads, ParallelMode parallel) {

        AutoBuildHelper.autoDetectAppBuilds();

        if (isLocalModeButNotReally()) {
            logger.debug("Changing runmode from {} to {}.", RunType.LOCAL.name(), RunType.LOCALWAPI.name());
            EnvironmentConfigurationManager.overrideForTesting(Collections.singletonMap("execution", RunType.LOCALWAPI.name()));
        }
        AutoApiProperties.dumpConfigProperties(configBean);
        prevalidateTestrail(configBean.testRailReportingEnabled());
        SessionCreationResult result;

        switch (EnvironmentConfigurationManager.get().execution()) {

            case LOCAL:
                result = createLocalSession(configBean.driverConfig(), numberOfThreads);
                break;
            case CLIENTSIDE:
                result = createClientSideSession(allTestMethodNames, numberOfThreads, parallel);
                break;
            case LOCALWAPI:
            case DRIVERLESS:
                result = createDriverlessSession(allTestMethodNames, numberOfThreads, parallel);
                break;
            case SERVERSIDE:
                result = createServerSideSession();
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Didn't recognize RunType [%s]", EnvironmentConfigurationManager.get().execution().toString()));
        }

        testRunId = result.getTestRunId();
        testSessionId = result.getTestSessionId();

        configurations = result.getDriverConfigs().stream().collect(Collectors.toMap(
                WebDriverConfig::getClientSessionId, Functions.identity()));
    }

    private SessionCreationResult createLocalSession(@NonNull String driverConfigString, int numberOfThreads) {

        if (Strings.isNullOrEmpty(driverConfigString)) {
            logger.warn("No driverConfig provided.  Often -DdriverConfig=<fileName>.json is used");
            throw new RuntimeException("No driverConfig provided");
        }
        if (numberOfThreads < 1) {
            throw new RuntimeException("Invalid number of threads requested");
        }

        // Prepare local testing
        String driverConfigName = driverConfigString.endsWith(".json") ? driverConfigString : driverConfigString + ".json";
        WebDriverConfig baseDriverConfig;
        try {
            baseDriverConfig = getJsonCapsDeserializer.get().fromJson(
                    new BufferedReader(new InputStreamReader(SessionManager.class.getResourceAsStream("/cfg/" + driverConfigName), StandardCharsets.UTF_8)),
                    WebDriverConfig.class);
        } catch (NullPointerException npe) {
            StringBuilder errMsg = new StringBuilder(800);
            errMsg.append("The local configuration file: ")
                    .append(driverConfigName)
                    .append(" can't be found. This is often identified with the -DdriverConfig=<fileName>  parameter in combineation with the -Dexecution=local parameter ")
                    .append("Check the spelling and that the file started in src/main/resources/cfg and was built into target/classes/cfg");
            logger.warn(errMsg.toString());
            throw new RuntimeException(errMsg.toString());
        }
        List<WebDriverConfig> driverConfigs = new ArrayList<>();
        for (int i = 0; i < numberOfThreads; ++i) {
            try {
                driverConfigs.add(new WebDriverConfig()
                        .setCaps(baseDriverConfig.getCaps())
                        .setClientSessionId(UUID.randomUUID().toString())
                        .setDriverTypeString(baseDriverConfig.getDriverTypeString())
                        .setFactoryKey(baseDriverConfig.getFactoryKey())
                        .setOsName(baseDriverConfig.getOsName())
                        .setRunType(RunType.LOCAL)
                        .setUrl(new URL(EnvironmentConfigurationManager.get().localAppiumUrl()))
                );
            } catch (MalformedURLException e) {
                throw new RuntimeException(String.format("Local Appium URL is malformed: [%s]", EnvironmentConfigurationManager.get().localAppiumUrl()), e);
            }
        }

        //session id and run id are only used for server communication, which is not needed in the case of local testing
        return new SessionCreationResult(-1, -1, driverConfigs
        );
    }

    private void verifyProductId(Long productId, RunType runType) {
        if (productId == null) {
            throw new RuntimeException(
                    "Parameter productId is missing or invalid, but is required for "
                            + runType.name().toLowerCase(Locale.getDefault()) + " sessions.");
        }
    }

    private SessionCreationResult createClientSideSession(List<String> allTestMethodNames, long numberOfThreads, ParallelMode parallel) {
        verifyProductId(configBean.productId(), RunType.CLIENTSIDE);

        logger.info("Initializing client-side session. Driver [{}]. Product [{}].",
                configBean.driverId(),
                configBean.productId()
        );

        // setup run (which has session and jobs)
        final TestRunConfigurationDto sessionInfo = createClientTestRun(allTestMethodNames, autoApi, numberOfThreads, parallel);
        // Listen for abort signal to cancel session when tests execution is terminated by external signal.
        Boolean enableCancel = configBean.sigtermCancel();
        if (enableCancel == null || enableCancel) {
            ShutdownHandler shutdownHandler = ShutdownHandler.getInstance();
            shutdownHandler.setTestRunId(sessionInfo.getRunId());
            shutdownHandler.setClient(autoApi);
        }
        logger.debug("Client-side session created. Run [{}]. Session [{}].", sessionInfo.getRunId(),
                sessionInfo.getSessionId());

        //Kick off the health check
        new SdkHeartBeatService(sessionInfo.getSessionId(), AutoApiClient.getClient()).startAsync();
        threadMonitor = new ThreadMonitor(sessionInfo.getSessionId(), sessionInfo.getThreadRequests()).startAsync();

        long sessionId = sessionInfo.getSessionId();
        long runId = sessionInfo.getRunId();

        String seleniumProxyUrl = EnvironmentConfigurationManager.get().seleniumProxyUrl();

        List<WebDriverConfig> driverConfigs = new ArrayList<>();
        for (final ThreadRequestDto tr : sessionInfo.getThreadRequests()) {
            driverConfigs.add(
                    new WebDriverConfig()
                            .setDriverTypeString(sessionInfo.getDriverType())
                            .setCaps(
                                    jsonStringToMap(sessionInfo.getCapabilities())
                            )
                            .setRunType(RunType.CLIENTSIDE)
                            .setUrl(buildUrl(seleniumProxyUrl, tr.getClientSideSessionId()))
                            .setFactoryKey(sessionInfo.getFactoryKeyConfig())
                            .setOsName(sessionInfo.getOsName())
                            .setEnabled(Objects.nonNull(tr.getThreadAssigned()))
                            .setClientSessionId(tr.getClientSideSessionId())
            );
        }

        return new SessionCreationResult(runId, sessionId, driverConfigs);
    }

    private SessionCreationResult createServerSideSession() {
        logger.info("Verified minimum version: " + SdkVersionReader.verifySdkVersion());
        Long serverSideSessionId = Long.parseLong(configBean.testSessionId());
        logger.info("Initializing server-side session. Session [{}]. Driver [{}]. Product [{}].",
                serverSideSessionId,
                configBean.driverId(),
                configBean.productId()
        );

        final Response<TestRunConfigurationDto> apiResp = AutoApiClient.getClient().serverSideProxyInit(
                new ServerSideCreateFromWorkspaceParamDto(serverSideSessionId, configBean.driverId(), EnvironmentConfigurationManager.get().app())).join();
        final TestRunConfigurationDto testRunConfig = validateResponse(apiResp);

        String capOverrides = testRunConfig.getCapabilitiesOverrideInfo();
        if (!capOverrides.isEmpty()) {
            logger.info("Capabilities override info: ");
            logger.info(capOverrides);
        }
        logger.debug("Server-side session created. Run [{}]. Session [{}].", testRunConfig.getRunId(),
                testRunConfig.getSessionId());

        //Kick off the health check
        new SdkHeartBeatService(testRunConfig.getSessionId(), AutoApiClient.getClient()).startAsync();

        long sessionId = testRunConfig.getSessionId();
        long runId = testRunConfig.getRunId();

        String seleniumProxyUrl = EnvironmentConfigurationManager.get().seleniumProxyUrl();
        if (StringUtils.isEmpty(seleniumProxyUrl)) {
            seleniumProxyUrl = EnvironmentConfigurationManager.get().autoApiUrl();
        }

        WebDriverConfig config = new WebDriverConfig()
                .setDriverTypeString(testRunConfig.getDriverType())
                .setUrl(buildUrl(seleniumProxyUrl, testRunConfig.getClientSessionId()))
                .setRunType(RunType.SERVERSIDE)
                .setCaps(jsonStringToMap(testRunConfig.getCapabilities()))
                .setFactoryKey(testRunConfig.getFactoryKeyConfig())
                .setOsName(testRunConfig.getOsName())
                .setClientSessionId(testRunConfig.getClientSessionId());

        return new SessionCreationResult(runId, sessionId, Arrays.asList(config));
    }

    private SessionCreationResult createDriverlessSession(List<String> allTestMethodNames, int numberOfThreads, ParallelMode parallel) {
        verifyProductId(configBean.productId(), RunType.DRIVERLESS);

        logger.info("Initializing driverless session. Product [{}].", configBean.productId());

        final TestRunConfigurationDto sessionInfo = createTestRun(allTestMethodNames, numberOfThreads, parallel);

        // Listen for abort signal to cancel session when tests execution is terminated by external signal.
        Boolean enableCancel = configBean.sigtermCancel();
        if (enableCancel == null || enableCancel) {
            ShutdownHandler shutdownHandler = ShutdownHandler.getInstance();
            shutdownHandler.setTestRunId(sessionInfo.getRunId());
            shutdownHandler.setClient(AutoApiClient.getClient());
        }

        logger.debug("Driverless session created. Run [{}]. Session [{}].", sessionInfo.getRunId(),
                sessionInfo.getSessionId());

        //Kick off the health check
        new SdkHeartBeatService(sessionInfo.getSessionId(), AutoApiClient.getClient()).startAsync();

        long sessionId = sessionInfo.getSessionId();
        long runId = sessionInfo.getRunId();

        List<WebDriverConfig> driverConfigs = new ArrayList<>();
        for (int i = 0; i < numberOfThreads; i++) {
            driverConfigs.add(new WebDriverConfig()
                    .setClientSessionId(UUID.randomUUID().toString())
                    .setRunType(isLocalModeButNotReally() ? RunType.LOCALWAPI : RunType.DRIVERLESS));
        }

        return new SessionCreationResult(runId, sessionId, driverConfigs);
    }

    public void closeSession() {
        if (Objects.nonNull(threadMonitor)) {
            threadMonitor.stopAsync();
        }
        if (EnvironmentConfigurationManager.get().execution() != RunType.LOCAL) {
            final Response<Void> response = AutoApiClient.getClient().updateTestSessionStatus(testSessionId, TestSessionStatus.COMPLETE).join();
            if (!response.isSuccessful()) {
                logger.error("error updating test session " + testSessionId + " to complete.");
            }
        }

        logger.info("Closed test session [{}].", (testSessionId > 0) ? testSessionId : "Local" + testSessionId);
    }

    private TestRunConfigurationDto validateResponse(Response<TestRunConfigurationDto> apiResp) {
        if (!apiResp.isSuccessful() || apiResp.body() == null) {
            String errorBody;
            try {
                assert apiResp.errorBody() != null;
                errorBody = apiResp.errorBody().string();
            } catch (IOException | AssertionError e) {
                errorBody = "(Could not parse error body.)";
            }
            throw new RuntimeException(String.format("AutoAPI: Received fatal response from AutoAPI. Code [%d]. Body: %s",
                    apiResp.code(), errorBody));
        }

        return apiResp.body();
    }

    private URL buildUrl(@NonNull String autoApiUrl, @NonNull String clientSideSessionId) {
        try {
            final URL url = new URL(autoApiUrl);
            final String autoApiHost = url.getHost();
            final String protocol = url.getProtocol();
            final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            return new HttpUrl.Builder()
                    .scheme(protocol)
                    .host(autoApiHost)
                    .port(port)
                    .addPathSegments("wd/hub")
                    .username("Applause")
                    .password(clientSideSessionId)
                    .build()
                    .url();
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid AutoAPI URL when trying to connect to Selenium proxy", e);
        }

    }

    private TestRunConfigurationParamDto createTestRunConfigParamDto(List<String> allTestMethodNames, long numberOfThreads, ParallelMode parallel) {
        return createTestRunConfigParamDto(allTestMethodNames, null, numberOfThreads, parallel);
    }

    private TestRunConfigurationParamDto createTestRunConfigParamDto(List<String> allTestMethodNames, Map<String, String> props, long numberOfThreads, ParallelMode parallel) {
        return new TestRunConfigurationParamDto()
                .setAddAllTestsToPlan(configBean.addAllTestsToPlan())
                .setApiKey(configBean.apiKey())
                .setApp(EnvironmentConfigurationManager.get().app())
                .setAutoApiUrl(configBean.autoApiUrl())
                .setDesiredCaps(configBean.desiredCaps())
                .setDriverConfigId(configBean.driverId())
                .setDriverGroup(configBean.driverGroup())
                .setDriverMode(DriverMode.ID)
                .setExecutionType(EnvironmentConfigurationManager.get().execution())
                .setSuiteFile(configBean.suiteFile())
                .setGroups(configBean.groups())
                .setExcludedGroups(configBean.excludedGroups())
                .setTest(configBean.test())
                .setItwTestCycleId(configBean.applauseTestCycleId())
                .setNumberOfThreads(numberOfThreads)
                .setLocalResultsDirectory(configBean.localResultsDirectory())
                .setPerformanceLogging(configBean.performanceLogging())
                .setProductId(configBean.productId())
                .setProps(props)
                .setSdkVersion(SdkVersionReader.verifySdkVersion())
                .setSetupCommand(configBean.setupCommand())
                .setTestRailPlanName(configBean.testRailPlanName())
                .setOverrideTestRailRunUniqueness(configBean.testRailRunNameAllowReuse())
                .setTestRailProjectId(configBean.testRailProjectId())
                .setTestRailReportingEnabled(configBean.testRailReportingEnabled())
                .setTestRailRunName(configBean.testRailRunName())
                .setTestRailSuiteId(configBean.testRailSuiteId())
                .setTestRetryCount(configBean.testRetryCount())
                .setTests(allTestMethodNames)
                .setParallel(parallel);
    }

    // creates the test run on the server for driverless sessions
    private TestRunConfigurationDto createTestRun(List<String> allTestMethodNames, long numberOfThreads, ParallelMode parallel) {
        final TestRunConfigurationParamDto testRunConfigurationParamDto = createTestRunConfigParamDto(allTestMethodNames, numberOfThreads, parallel);
        final Response<TestRunConfigurationDto> apiResp = AutoApiClient.getClient().createTestRun(testRunConfigurationParamDto).join();
        TestRunConfigurationDto res = validateResponse(apiResp);
        String capOverrides = res.getCapabilitiesOverrideInfo();
        if (!Strings.isNullOrEmpty(capOverrides)) {
            logger.info("Capabilities override info: ");
            logger.info(capOverrides);
        }


        return res;
    }


    /**
     * returns the session for client-side execution
     */
    TestRunConfigurationDto createClientTestRun(List<String> allTestMethodNames, AutoApi client, long numberOfThreads, ParallelMode parallel) {
        return createClientTestRun(allTestMethodNames, client, Duration.ofHours(2), POLL_SLEEP_TIME.getSeconds(), numberOfThreads, parallel);
    }

    TestRunConfigurationDto createClientTestRun(List<String> allTestMethodNames, AutoApi client, Duration maxWait, long pollSleepTime, long numberOfThreads, ParallelMode parallel) {
        logger.info("Contacting Server for Resources and Permission to run");
        long startTimeInMillis = System.currentTimeMillis();

        final TestRunConfigurationParamDto testRunConfigurationParamDto = createTestRunConfigParamDto(allTestMethodNames, numberOfThreads, parallel);
        testRunConfigurationParamDto.setClientSubmissionId(UUID.randomUUID().toString());

        //permission to run management
        int failCount = 0;
        while (true) {
            //make api call
            final Response<TestRunConfigurationDto> apiResp = client.createTestRun(testRunConfigurationParamDto).join();
            //failure logic non 200 response
            if (!apiResp.isSuccessful()) {
                checkForTerminalErrors(apiResp);
                failCount++;
                logger.info("Communication with the Applause Server failed: " + apiResp.errorBody() + " " + failCount);
                if (failCount > MAX_FAIL_COUNT) {
                    throw new RuntimeException("Too many communication failures with Applause Server.  Exiting");
                }
                continue;
            }
            final TestRunConfigurationDto responseData = apiResp.body();
            if (permissionToRun(responseData)) {
                //run if capsOverride info is available print it
                if (!StringUtils.isEmpty(responseData.getCapabilitiesOverrideInfo())) {
                    logger.info("Capabilities override info: ");
                    logger.info(responseData.getCapabilitiesOverrideInfo());
                }
                //give permission to run so execution is not blocked
                return responseData;
            }

            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis > startTimeInMillis + maxWait.toMillis()) {
                throw new RuntimeException("Waiting too long, " + maxWait + " for server to schedule");
            }

            Duration waitTime = estimateWait(responseData);
            long sleepTime = Math.min(pollSleepTime, waitTime.getSeconds());
            logger.info(String.format("Waiting for resources.  Next check in %s seconds", sleepTime));

            try {
                TimeUnit.SECONDS.sleep(sleepTime);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void checkForTerminalErrors(Response<TestRunConfigurationDto> apiResp) {
        final int statusCode = apiResp.code();
        if (statusCode == 412) {
            logger.info("Detected older server version.  Permission denied");
            validateResponse(apiResp);
        }

        if (permanentFailures.contains(statusCode)) {
            validateResponse(apiResp);
        }

    }

    @Data
    private static class SessionCreationResult {

        private final long testRunId;
        private final long testSessionId;
        private final List<WebDriverConfig> driverConfigs;
    }

    /**
     * Return true if permission is granted to run the tests.  Also returns true _if the server doesn't
     * provide data that permission has been denied_ -- forward/backward compatibility.
     */
    boolean permissionToRun(TestRunConfigurationDto responseData) {
        if (responseData != null) {
            final String submissionStatusOnServer = responseData.getClientSubmissionResult();
            if (submissionStatusOnServer != null) {
                return serverStatusToPermission(submissionStatusOnServer);
            } else {
                logger.info("Detected older server version.  Permission granted");
                return true;
            }
        }
        return false;
    }

    private boolean serverStatusToPermission(String submissionStatusOnServer) {
        final TestRunStatus testRunStatus = TestRunStatus.valueOf(submissionStatusOnServer);
        switch (testRunStatus) {
            case QUEUED:
                return false;
            case COMPLETE:
            case CANCELED:
            case ERROR:
                throw new RuntimeException("Job already in status=" + testRunStatus + " on server");
            case IN_PROGRESS:
                return true;
            default:
                throw new RuntimeException("Unexpected status '" + submissionStatusOnServer + " from server");
        }
    }

    public boolean hasRunType(RunType... runTypes) {
        return Arrays.stream(runTypes).anyMatch(runType -> EnvironmentConfigurationManager.get().execution().equals(runType));
    }

    public boolean isLocalModeButNotReally() {
        return (configBean.execution() == RunType.LOCALWAPI) || (configBean.execution() == RunType.LOCAL) && (configBean.useApiKey());

    }

    public Duration estimateWait(TestRunConfigurationDto responseData) {
        if (responseData != null && responseData.getEstimateWaitInSeconds() != null) {
            long waitTimeInSeconds = responseData.getEstimateWaitInSeconds().longValue();
            if (waitTimeInSeconds > 0) {
                return Duration.ofSeconds(waitTimeInSeconds);
            }
        }
        return DEFAULT_WAIT_TIME_SECONDS;
    }

    private void prevalidateTestrail(Boolean testrailReportingEnabled) {
        if (testrailReportingEnabled) {
            try {
                final Response<List<String>> response = AutoApiClient.getClient().prevalidateTestrail().join();
                List<String> prevalidationErrors = response.body();
                if (!prevalidationErrors.isEmpty()) {
                    logger.warn("*** WARNING *** Testrail configuration problems found. *** WARNING ***");
                    prevalidationErrors.stream().forEach(errorString -> logger.warn(errorString));
                }
            } catch (Exception e) {
                logger.error("Could not perform Testrail prevalidation checks.", e);
            }

        }
    }

    private Map<String, Object> jsonStringToMap(String json) {
        Type mapType = new TypeToken<Map<String, Object>>() {
        }.getType();
        return getJsonCapsDeserializer.get().fromJson(json, mapType);
    }

    public TestSessionStatus getSessionStatus(){
        final Response<TestSessionStatus> testSessionStatus = autoApi.getTestSessionStatus(testSessionId).join();

        if(!testSessionStatus.isSuccessful()){
            logger.error("Could not get Test Session status for Test Session %s",testSessionId);
            logger.error(String.format("Could not get Test Session status for Test Session %s",testSessionId));
        }
        return testSessionStatus.body();
    }

    @Generated
    public Map<String, WebDriverConfig> getConfigurations() {
        return this.configurations;
    }

    @Generated
    public long getTestSessionId() {
        return this.testSessionId;
    }

    @Generated
    public long getTestRunId() {
        return this.testRunId;
    }
}

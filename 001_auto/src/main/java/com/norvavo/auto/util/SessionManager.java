/*
 * Creates and closes test sessions for the run type chosen in the environment configuration, and
 * keeps each session's driver setup in a static map keyed by session id. createSessionFromParams
 * detects app builds, reads the configuration, runs prevalidateTestrail when reporting is enabled,
 * and then dispatches to a local, client-side, driverless or server-side creator. The remote
 * creators request a run through the AutoApi client, check the response, start a heartbeat, store
 * the run and session ids in RunUtil and register a WebDriverConfig. The client-side path polls
 * until the server grants permission to run. getConfigBySessionId and closeSession need an earlier
 * create call for the same id, because both throw for ids that are not in the map.
 */
package com.norvavo.auto.util;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CONFLICT;
import static java.net.HttpURLConnection.HTTP_ENTITY_TOO_LARGE;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_PRECONDITION_FAILED;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.norvavo.auto.config.AutoApiProperties;
import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.config.SdkConfigBean;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestRunStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.data.environment.DriverMode;
import com.norvavo.auto.integrations.RunUtil;
import com.norvavo.auto.integrations.system.ShutdownHandler;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.SdkHeartBeatService;
import com.norvavo.auto.util.autoapi.SdkVersionReader;
import com.norvavo.auto.util.autoapi.ServerSideCreateFromWorkspaceParamDto;
import com.norvavo.auto.util.autoapi.TestRunConfigurationDto;
import com.norvavo.auto.util.autoapi.TestRunConfigurationParamDto;
import com.norvavo.auto.util.helper.AutoBuildHelper;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.NonNull;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Response;

/**
 * 
 * Manages Test Sessions.
 *
 */
public final class SessionManager {
    
    private static final Logger logger = LogManager.getLogger();
    /**
     * Holds the driver setup for every open session, keyed by session id. Local sessions use
     * negative keys and server sessions use the server's ids. Entries are added here but never
     * removed.
     */
    private static final Map<Long, WebDriverConfig> configMap = new HashMap<>();
    /**
     * Next key for a local session. It starts at -1 and createLocalSession decrements it after
     * each use, so local keys run -1, -2, -3 and so on.
     */
    private static long localSessionId = -1;

    /**
     * Highest number of failed createTestRun calls that createClientTestRun tolerates. The failure
     * count only ever grows, so the fourth failure (4 > 3) aborts the polling loop.
     */
    private static final long MAX_FAIL_COUNT = 3;
    /**
     * Upper bound, in seconds, on each sleep between polls in createClientTestRun. The sleep is
     * shorter when the server's wait estimate is lower.
     */
    private static final long POLL_SLEEP_TIME = 5;
    /**
     * HTTP status codes that make createClientTestRun stop at once instead of retrying: 400, 401,
     * 403, 404, 409 and 413. Status 412 is handled on its own in checkForTerminalErrors.
     */
    private static Set<Integer> permanentFailures = new HashSet<>();
    static {
        permanentFailures.add(HTTP_BAD_REQUEST);
        permanentFailures.add(HTTP_UNAUTHORIZED);
        permanentFailures.add(HTTP_FORBIDDEN);
        permanentFailures.add(HTTP_NOT_FOUND);
        permanentFailures.add(HTTP_CONFLICT);
        permanentFailures.add(HTTP_ENTITY_TOO_LARGE); //body too large
    }

    /**
     * Wait that estimateWait returns when the server gives no positive estimate. Because of the
     * 5-second poll cap, this 120-second default still produces a 5-second sleep.
     */
    static final long DEFAULT_WAIT_TIME_SECONDS = 120;

    /**
     * Creates a single Gson instance on the first get and returns that same instance afterward. It
     * parses both the driver config files and the capability JSON strings.
     */
    static final Supplier<Gson> getJsonCapsDeserializer = Suppliers.memoize(Gson::new);

    private SessionManager() {
        // not required
    }

    /**
     * Make sure autobuild has been called.  Read from source of truth config file
     * and create a test session.
     * @param allTestMethodNames list of all test method signatures
     * @return the test session ID
     */
    public static long createSessionFromParams(List<String> allTestMethodNames){

        AutoBuildHelper.autoDetectAppBuilds();
        SdkConfigBean configBean = EnvironmentConfigurationManager.get();
        AutoApiProperties.dumpConfigProperties(configBean);

        // Problems found by prevalidation are logged as warnings, and a failing prevalidation call
        // is logged too; neither stops the session from being created.
        prevalidateTestrail(configBean.testRailReportingEnabled());
        // LOCALWAPI and DRIVERLESS share the driverless path. The run type stored there is then
        // set by isLocalModeButNotReally.
        switch (configBean.execution()){
        case LOCAL:
            return createLocalSession(configBean.driverConfig());
        case CLIENTSIDE:
            return createClientSideSession(configBean, allTestMethodNames);
        case LOCALWAPI:
        case DRIVERLESS:
            return createDriverlessSession(configBean, allTestMethodNames);
        case SERVERSIDE:
            return createServerSideSession(configBean);
        // Reached only by a RunType constant that none of the cases above lists.
        default:
            throw new IllegalArgumentException(String.format("Didn't recognize RunType [%s]", configBean.execution().toString()));
        }
    }

    static WebDriverConfig getConfigBySessionId(long sessionId) {
        // Throws IllegalArgumentException for any id that no create method has stored, instead of
        // returning null.
        if(!configMap.containsKey(sessionId)) {
            throw new IllegalArgumentException(
                    String.format("Attempted to retrieve the WebDriverConfig for a session id [%s] that isn't present in the SessionManager map. " +
                                    "Did you close the session?",
                            sessionId));
        }
        return configMap.get(sessionId);
    }

    /**
     * 
     * @param driverConfig with optional ".json" appendixed.  Also capital letter sensitive
     * @return the new local session ID
     */
    public static long createLocalSession(@NonNull String driverConfig) {
        // An empty name is rejected before any resource lookup, and the warning shows the system
        // property that is usually used to set it.
        if(Strings.isNullOrEmpty(driverConfig)) {
            logger.warn("No driverConfig provided.  Often -DdriverConfig=<fileName>.json is used");
            throw new RuntimeException("No driverConfig provided");
        }
        
        WebDriverConfig config;

        // The .json suffix is added only when it is missing: "phone" and "phone.json" both load
        // /cfg/phone.json from the classpath, and the letter case is kept exactly as given.
        String driverConfigName = driverConfig.endsWith(".json")? driverConfig: driverConfig+".json";

        // getResourceAsStream returns null for a missing resource, and InputStreamReader then
        // throws NullPointerException. The second catch turns that exception into the not-found
        // message.
        try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(SessionManager.class.getResourceAsStream( "/cfg/" + driverConfigName)
                                    , StandardCharsets.UTF_8))) {

            // Gson maps the file's JSON fields onto WebDriverConfig.
            config = getJsonCapsDeserializer.get().fromJson(reader, WebDriverConfig.class);
        } catch (IOException e) {
            // Any IOException, whether raised while reading or while closing the reader, is
            // wrapped in a RuntimeException.
            throw new RuntimeException("Could not close the local configuration file: " + driverConfigName, e);
        } catch (NullPointerException npe) {
            StringBuilder errMsg = new StringBuilder(800);

            errMsg.append("The local configuration file: ")
                    .append(driverConfigName)
                    .append(" can't be found. This is often identified with the -DdriverConfig=<fileName>  parameter in combineation with the -Dexecution=local parameter " +
                            "Check the spelling and that the file started in src/main/resources/cfg and was built into target/classes/cfg");
            logger.warn(errMsg.toString());
            throw new RuntimeException(errMsg.toString());

        }

        // A localAppiumUrl value that java.net.URL can't parse becomes a RuntimeException that
        // quotes the value.
        try {
            config.setRunType(RunType.LOCAL)
                    .setUrl(new URL(EnvironmentConfigurationManager.get().localAppiumUrl()));
        } catch (MalformedURLException e) {
            throw new RuntimeException(String.format("Local Appium URL is malformed: [%s]", EnvironmentConfigurationManager.get().localAppiumUrl()), e);
        }

        logger.debug("Local session created. Session [{}].", "Local" + localSessionId);
        
        // The current counter value is used as the key, and the post-decrement returns it while
        // preparing the next one. For example, the first call stores and returns -1, and the
        // second call -2.
        configMap.put(localSessionId, config);
        return localSessionId--;
    }

    /**
     * Checks only for null, so any non-null id passes. The run type name appears lowercased in the
     * message, for example "clientside sessions".
     */
    private static void verifyProductId(Long productId, RunType runType) {
        if (productId == null) {
            throw new RuntimeException(
                    "Parameter productId is missing or invalid, but is required for "
                            + runType.name().toLowerCase(Locale.getDefault())
                            + " sessions.");
        }
    }

    /**
     * Make sure autobuild has been called.
     * @param configBean All configurations
     * @return the test session ID
     */
    public static long createClientSideSession(@NonNull SdkConfigBean configBean,
                                               List<String> allTestMethodNames) {
        // The product id check and the SDK version check both happen before any server call.
        verifyProductId(configBean.productId(), RunType.CLIENTSIDE);
        String sdkVersion = SdkVersionReader.verifySdkVersion();

        logger.info("Initializing client-side session. Driver [{}]. Product [{}].",
                configBean.driverId(), configBean.productId());

        AutoApi autoApi = AutoApiClient.getClient();
        // Blocks until the server grants permission or createClientTestRun gives up by throwing.
        TestRunConfigurationDto sessionInfo = createClientTestRun(allTestMethodNames, sdkVersion, autoApi);

        Boolean enableCancel = configBean.sigtermCancel();

        // A null setting counts as enabled, so only an explicit false skips registering the run id
        // and client with ShutdownHandler.
        if(enableCancel == null || enableCancel) {
            ShutdownHandler sdh = ShutdownHandler.getInstance();
            sdh.setTestRunId(sessionInfo.getRunId());
            sdh.setClient(autoApi);
        }

        logger.debug("Client-side session created. Run [{}]. Session [{}].",
                sessionInfo.getRunId(), sessionInfo.getSessionId());

        //Start the heart beat
        new SdkHeartBeatService(sessionInfo.getSessionId(), AutoApiClient.getClient()).startAsync();

        // The ids the server returned are stored in the RunUtil singleton.
        RunUtil.getInstance().setTestSessionId(sessionInfo.getSessionId());
        RunUtil.getInstance().setRunId(sessionInfo.getRunId());

        String seleniumProxyUrl = EnvironmentConfigurationManager.get().seleniumProxyUrl();
        // Stored under the server's session id. The driver URL combines the configured selenium
        // proxy's scheme, host and port with /wd/hub and the client session id, and the
        // capabilities arrive as a JSON string that is parsed into a map.
        configMap.put(sessionInfo.getSessionId(), new WebDriverConfig()
                .setDriverTypeString(sessionInfo.getDriverType())
                .setCaps(jsonStringToMap(sessionInfo.getCapabilities()))
                .setRunType(RunType.CLIENTSIDE)
                .setUrl(buildUrl(seleniumProxyUrl, sessionInfo))
                .setFactoryKey(sessionInfo.getFactoryKeyConfig())
                .setOsName(sessionInfo.getOsName())
                .setClientSessionId(sessionInfo.getClientSessionId())
        );
        return sessionInfo.getSessionId();
    }

    /**
     * Sends one request with no permission polling, no productId check and no ShutdownHandler
     * registration. The session id already held by RunUtil is passed to the server, and RunUtil is
     * then overwritten with the ids the server returns.
     */
    private static long createServerSideSession(@NonNull SdkConfigBean configBean) {
        String sdkVersion = SdkVersionReader.verifySdkVersion();
        logger.info("Verified minimum version: "+sdkVersion);

        Long serverSideSessionId = RunUtil.getInstance().getTestSessionId();
        logger.info("Initializing server-side session. Session [{}]. Driver [{}]. Product [{}].",
                serverSideSessionId, configBean.driverId(), configBean.productId());

        Response<TestRunConfigurationDto> apiResp = AutoApiClient.getClient().serverSideProxyInit(new ServerSideCreateFromWorkspaceParamDto(
                serverSideSessionId,
                configBean.driverId(),
                configBean.app())
        ).join();

        // An unsuccessful response or an empty body throws here, carrying the status code and the
        // error body.
        TestRunConfigurationDto testRunConfig = validateResponse(apiResp);

        // handle capabilities override info
        String capOverrides = testRunConfig.getCapabilitiesOverrideInfo();
        // The override details are only logged and never applied here.
        if (!Strings.isNullOrEmpty(capOverrides)) {
            logger.info("Capabilities override info: ");
            logger.info(capOverrides);
        }

        logger.debug("Server-side session created. Run [{}]. Session [{}].",
                testRunConfig.getRunId(), testRunConfig.getSessionId());


        //Start the heart beat
        new SdkHeartBeatService(testRunConfig.getSessionId(), AutoApiClient.getClient()).startAsync();

        RunUtil.getInstance().setTestSessionId(testRunConfig.getSessionId());
        RunUtil.getInstance().setRunId(testRunConfig.getRunId());

        String seleniumProxyUrl = EnvironmentConfigurationManager.get().seleniumProxyUrl();
        // An empty proxy setting falls back to the AutoApi URL, so the driver then reaches /wd/hub
        // on that URL's host and port.
        if (StringUtils.isEmpty(seleniumProxyUrl)) {
            seleniumProxyUrl = EnvironmentConfigurationManager.get().autoApiUrl();
        }
        configMap.put(testRunConfig.getSessionId(), new WebDriverConfig()
                .setDriverTypeString(testRunConfig.getDriverType())
                .setUrl(buildUrl(seleniumProxyUrl, testRunConfig))
                .setRunType(RunType.SERVERSIDE)
                .setCaps(jsonStringToMap(testRunConfig.getCapabilities()))
                .setFactoryKey(testRunConfig.getFactoryKeyConfig())
                .setOsName(testRunConfig.getOsName())
                .setClientSessionId(testRunConfig.getClientSessionId())
        );

        return testRunConfig.getSessionId();
    }

    /**
     * 
     * @param configBean  All configurations
     * @return Driverless_sessionID
     */
    public static long createDriverlessSession(@NonNull SdkConfigBean configBean, List<String> allTestMethodNames) {
        // A missing productId stops this path before the SDK version check or any server call. The
        // message says "driverless" even when LOCALWAPI is configured.
        verifyProductId(configBean.productId(), RunType.DRIVERLESS);

        String sdkVersion = SdkVersionReader.verifySdkVersion();

        logger.info("Initializing driverless session. Product [{}].",
                configBean.productId());

        // A single validated request, without the permission polling that the client-side path
        // uses.
        TestRunConfigurationDto sessionInfo = createTestRun(allTestMethodNames, sdkVersion);

        Boolean enableCancel = configBean.sigtermCancel();

        if(enableCancel == null || enableCancel) {
            ShutdownHandler sdh = ShutdownHandler.getInstance();
            sdh.setTestRunId(sessionInfo.getRunId());
            sdh.setClient(AutoApiClient.getClient());
        }

        logger.debug("Driverless session created. Run [{}]. Session [{}].",
                sessionInfo.getRunId(), sessionInfo.getSessionId());

        //Start the heart beat
        new SdkHeartBeatService(sessionInfo.getSessionId(), AutoApiClient.getClient()).startAsync();

        RunUtil.getInstance().setTestSessionId(sessionInfo.getSessionId());
        RunUtil.getInstance().setRunId(sessionInfo.getRunId());

        // Only the run type is stored; this config carries no URL or capabilities. It is LOCALWAPI
        // when the execution is LOCALWAPI, or LOCAL with useApiKey set, and DRIVERLESS otherwise.
        configMap.put(sessionInfo.getSessionId(), new WebDriverConfig()
                        .setRunType(isLocalModeButNotReally() ? RunType.LOCALWAPI : RunType.DRIVERLESS
                        ));
        return sessionInfo.getSessionId();
    }

    public static void closeSession(long sessionId) {
        // Throws for an unknown id before doing anything else. Every session whose run type isn't
        // LOCAL, including driverless ones, is reported COMPLETE to the server, and a failed
        // update is only logged.
        if (getConfigBySessionId(sessionId).getRunType() != RunType.LOCAL) {
            // Mark the session complete on the server
            Response<Void> response = AutoApiClient.getClient()
                    .updateTestSessionStatus(sessionId, TestSessionStatus.COMPLETE).join();
            if (!response.isSuccessful()) {
                logger.error(
                        "error updating test session " + sessionId + " to complete.");
            }
        }
        // Positive ids are printed as they are, and all other ids get a Local prefix, for example
        // -2 prints as Local-2.
        logger.info("Closed test session [{}].",
                sessionId > 0 ? sessionId : "Local" + sessionId);
    }

    /**
     * Returns the body of a successful response that has content. Otherwise it throws a
     * RuntimeException holding the HTTP code and the error body text, or a placeholder when that
     * text can't be read. checkForTerminalErrors relies on it throwing for every unsuccessful
     * response.
     */
    private static TestRunConfigurationDto validateResponse(Response<TestRunConfigurationDto> apiResp) {
        if (!apiResp.isSuccessful() || apiResp.body() == null) {
            String errorBody;
            try {
                // With assertions enabled, a missing error body raises an AssertionError, which
                // the catch replaces with the placeholder text.
                assert apiResp.errorBody() != null;
                errorBody = apiResp.errorBody().string();
            } catch (IOException | AssertionError e) {
                errorBody = "(Could not parse error body.)";
            }

            throw new RuntimeException(
                    String.format("AutoAPI: Received fatal response from AutoAPI. Code [%d]. Body: %s",
                            apiResp.code(),
                            errorBody));
        }
        return apiResp.body();
    }

    /**
     * Only the scheme, host and port of the given URL are kept, so any path in the configured URL
     * is dropped.
     */
    private static URL buildUrl(@NonNull String autoApiUrl, @NonNull TestRunConfigurationDto testRunConfig) {
        try {
            URL url = new URL(autoApiUrl);
            // wire up the selenium proxy properly
            String autoApiHost = url.getHost();
            String protocol = url.getProtocol();
            // getPort returns -1 when the URL gives no explicit port; the scheme's default port is
            // used then.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            return new HttpUrl.Builder()
                    .scheme(protocol)
                    .host(autoApiHost)
                    .port(port)
                    .addPathSegments("wd/hub")
                    .username("Applause")
                    .password(testRunConfig.getClientSessionId())
                    .build()
                    .url();
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid AutoAPI URL when trying to connect to Selenium proxy", e);
        }
    }

    private static TestRunConfigurationParamDto createTestRunConfigParamDto(String sdkVersion,
                                                                            List<String> allTestMethodNames) {
        // The two-argument form sends null props.
        return createTestRunConfigParamDto(sdkVersion, allTestMethodNames, null);
    }

    private static TestRunConfigurationParamDto createTestRunConfigParamDto(String sdkVersion,
            List<String> allTestMethodNames, Map<String, String> props) {
        // Every field is read from the current EnvironmentConfigurationManager bean, not from a
        // bean passed in by the caller. The driver mode is always ID.
        SdkConfigBean sdkConfigBean = EnvironmentConfigurationManager.get();
        return new TestRunConfigurationParamDto()
                .setAddAllTestsToPlan(sdkConfigBean.addAllTestsToPlan())
                .setApiKey(sdkConfigBean.apiKey())
                .setApp(sdkConfigBean.app())
                .setAutoApiUrl(sdkConfigBean.autoApiUrl())
                .setDesiredCaps(sdkConfigBean.desiredCaps())
                .setDriverConfigId(sdkConfigBean.driverId())
                .setDriverGroup(sdkConfigBean.driverGroup())
                .setDriverMode(DriverMode.ID)
                .setExecutionType(sdkConfigBean.execution())
                .setItwTestCycleId(sdkConfigBean.applauseTestCycleId())
                .setLocalResultsDirectory(sdkConfigBean.localResultsDirectory())
                .setPerformanceLogging(sdkConfigBean.performanceLogging())
                .setProductId(sdkConfigBean.productId())
                .setProps(props)
                .setSdkVersion(sdkVersion)
                .setSetupCommand(sdkConfigBean.setupCommand())
                .setTestRailPlanName(sdkConfigBean.testRailPlanName())
                .setOverrideTestRailRunUniqueness(sdkConfigBean.testRailRunNameAllowReuse())
                .setTestRailProjectId(sdkConfigBean.testRailProjectId())
                .setTestRailReportingEnabled(sdkConfigBean.testRailReportingEnabled())
                .setTestRailRunName(sdkConfigBean.testRailRunName())
                .setTestRailSuiteId(sdkConfigBean.testRailSuiteId())
                .setTestRetryCount(sdkConfigBean.testRetryCount())
                .setTests(allTestMethodNames);
    }

    /**
     * Used by the driverless path: one createTestRun call, validated, with no retry and no
     * permission check.
     */
    private static TestRunConfigurationDto createTestRun(List<String> allTestMethodNames, String sdkVersion) {
        TestRunConfigurationParamDto testRunConfigurationParamDto = createTestRunConfigParamDto(sdkVersion, allTestMethodNames);
        Response<TestRunConfigurationDto> apiResp = AutoApiClient.getClient().createTestRun(testRunConfigurationParamDto).join();
        TestRunConfigurationDto res = validateResponse(apiResp);
        // handle capabilities override info
        String capOverrides = res.getCapabilitiesOverrideInfo();
        if(!Strings.isNullOrEmpty(capOverrides)) {
            logger.info("Capabilities override info: ");
            logger.info(capOverrides);
        }
        return res;
    }

    static TestRunConfigurationDto createClientTestRun(List<String> allTestMethodNames, String sdkVersion, AutoApi client) {
        // Default polling limits: two hours overall and at most 5 seconds between polls.
        return createClientTestRun(allTestMethodNames, sdkVersion, client, Duration.ofHours(2), POLL_SLEEP_TIME);
    }

    static TestRunConfigurationDto createClientTestRun(List<String> allTestMethodNames, String sdkVersion, AutoApi client, Duration maxWait, long pollSleepTime) {
        logger.info("Contacting Server for Resources and Permission to run");
        long startTimeInMillis = System.currentTimeMillis();
        TestRunConfigurationParamDto testRunConfigurationParamDto = createTestRunConfigParamDto(sdkVersion, allTestMethodNames);
        // The submission id is generated once before the loop, so every poll and every retry sends
        // the same id.
        testRunConfigurationParamDto.setClientSubmissionId(UUID.randomUUID().toString());
        
        int failCount =  0;

        for(;;) {
            Response<TestRunConfigurationDto> apiResp = client.createTestRun(testRunConfigurationParamDto).join();
 
            if(!apiResp.isSuccessful()) {
                // Terminal codes throw inside checkForTerminalErrors, and any other failure falls
                // through to the retry count below.
                checkForTerminalErrors(apiResp);
                failCount++;
                logger.info("Communication with the Applause Server failed: " + apiResp.errorBody() + " "+ failCount);
                // Counts 1 to 3 continue, and the fourth failure exceeds MAX_FAIL_COUNT and
                // throws. A failed call loops straight back without sleeping and without the time
                // check.
                if(failCount > MAX_FAIL_COUNT) {
                    throw new RuntimeException("Too many communication failures with Applause Server.  Exiting");
                }
                continue;
            }
            
            TestRunConfigurationDto responseData = apiResp.body();

            // A null body gives false here, so it is handled like a queued run and is polled again
            // after the default wait.
            if (permissionToRun(responseData)) {
                // handle capabilities override info if returned
                if (!StringUtils.isEmpty(responseData.getCapabilitiesOverrideInfo())) {
                    logger.info("Capabilities override info: ");
                    logger.info(responseData.getCapabilitiesOverrideInfo());
                }
                return responseData;
            }

            //Check to make sure we don't wait too long
            long currentTimeMillis = System.currentTimeMillis();

            // Checked only after a successful reply that doesn't grant permission. With the
            // default two hours, a queue that lasts longer than that throws.
            if (currentTimeMillis > startTimeInMillis + maxWait.toMillis()) {
                throw new RuntimeException("Waiting too long, " + maxWait + " for server to schedule");
            }
            
            Duration waitTime = estimateWait(responseData);
            // For example, an estimate of 30 s with a 5 s poll sleeps 5 s, an estimate of 2 s
            // sleeps 2 s, and no estimate gives 120 s and so a 5 s sleep.
            long sleepTime = Math.min(pollSleepTime, waitTime.getSeconds());
            
            logger.info(String.format("Waiting for resources.  Next check in %s seconds",sleepTime));
            try {
                TimeUnit.SECONDS.sleep(sleepTime); 
            }
            catch(InterruptedException ie) {
                //do nothing. 
            }
        }
    }
    
    /**
     * Status 412 is logged as an older server before validateResponse throws, and codes in
     * permanentFailures throw without any log. Any other code returns normally, so the caller
     * retries it.
     */
    private static void checkForTerminalErrors(Response<TestRunConfigurationDto> apiResp) {
        
        int statusCode = apiResp.code();
        if (statusCode == HTTP_PRECONDITION_FAILED ) {            
            logger.info("Detected older server version.  Permission denied");
            validateResponse(apiResp);//will always throw a runtime error

        }
        if(permanentFailures.contains(statusCode)) {
            validateResponse(apiResp);//will always throw a runtime error
        }
    }
    
    /**
     * Returns false only for a null body. A reply without a submission result is granted, and
     * otherwise serverStatusToPermission decides.
     */
    static boolean permissionToRun(TestRunConfigurationDto responseData) {
        if(responseData != null) {
            String submissionStatusOnServer = responseData.getClientSubmissionResult();
            if(submissionStatusOnServer != null) {
              return  serverStatusToPermission(submissionStatusOnServer);
            } else {
                logger.info("Detected older server version.  Permission granted");
                //backward compatibility with older server versions
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * QUEUED means keep waiting and IN_PROGRESS grants permission. CANCELED, COMPLETE, ERROR and
     * any other constant throw a RuntimeException.
     */
    private static boolean serverStatusToPermission(String submissionStatusOnServer) {
        // A string that names no TestRunStatus constant makes valueOf throw
        // IllegalArgumentException before the switch is reached.
        TestRunStatus testRunStatus =  TestRunStatus.valueOf(submissionStatusOnServer);
        switch(testRunStatus)
        {
            case QUEUED:
                return false;
            
            case IN_PROGRESS:
                return true;
                
            case CANCELED:
            case COMPLETE:
            case ERROR:
                throw new RuntimeException("Job already in status="+testRunStatus+" on server");
                
            default:
                throw new RuntimeException("Unexpected status '"+submissionStatusOnServer +" from server");
            
        }
    }
    
    /**
     * Use a list of input runtypes, check if any of them is configured
     * @param runTypes variable number of runtypes for comparison
     * @return true if any of the input runtypes is configured
     */
    public static boolean hasRunType(RunType... runTypes) {
        // With no arguments the result is false. The configuration is read again for each run type
        // that is compared.
        return Arrays.stream(runTypes).anyMatch(runType -> EnvironmentConfigurationManager.get().execution().equals(runType));
    }

    public static boolean isLocalModeButNotReally() {
        // True for LOCALWAPI, or for LOCAL when useApiKey is set; every other run type gives
        // false.
        return EnvironmentConfigurationManager.get().execution() == RunType.LOCALWAPI ||
            ( EnvironmentConfigurationManager.get().execution() == RunType.LOCAL
                && EnvironmentConfigurationManager.get().useApiKey());
    }
    
    static Duration estimateWait(TestRunConfigurationDto responseData) {
        // The server estimate is used only when it is present and positive: 45 gives 45 seconds,
        // while 0, a negative value or null give the 120-second default.
        if(responseData != null && responseData.getEstimateWaitInSeconds() != null) {
            long waitTimeInSeconds = responseData.getEstimateWaitInSeconds();
            if(waitTimeInSeconds > 0) {
                return Duration.ofSeconds(waitTimeInSeconds);
            }
        }
        
        return Duration.ofSeconds(DEFAULT_WAIT_TIME_SECONDS);
    }

    private static void prevalidateTestrail(Boolean testrailReportingEnabled) {
        // Runs only when reporting is enabled. Any exception inside the try, including a failed
        // call or a missing body, is logged, and session creation carries on.
        if (testrailReportingEnabled) {
            try {
                Response<List<String>> response = AutoApiClient.getClient().prevalidateTestrail().join();
                List<String> prevalidationErrors = response.body();
                // Each returned message is logged as a separate warning under one banner, and an
                // empty list logs nothing.
                if (!prevalidationErrors.isEmpty()) {
                    logger.warn("*** WARNING *** Testrail configuration problems found. *** WARNING ***");
                    prevalidationErrors.stream()
                            .forEach(errorString -> logger.warn(errorString));
                }
            } catch(Exception e) {
                logger.error("Could not perform Testrail prevalidation checks.", e);
            }
        }
    }
    
    private static Map<String, Object> jsonStringToMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type, which a
        // plain class literal would lose.
        Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
        // Gson's default handling turns JSON numbers into Double values and nested objects into
        // maps, and a null string yields null.
        return getJsonCapsDeserializer.get().fromJson(json, mapType);
    }
}

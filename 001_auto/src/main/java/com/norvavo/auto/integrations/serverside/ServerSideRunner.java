/*
 * Runs a test suite remotely from the command line. It checks the configuration and collects
 * `Class.method` names from the TestNG suite file. It then asks the remote API to create a run and
 * uploads the packaged zip. It polls until the run leaves the cancelable statuses, reads the
 * failure count and, depending on the results mode, waits for the run's assets. The run id
 * returned by creation is needed by every later step, so the steps must stay in this order. The
 * static API client is shared by all remote calls, and `testsToRun` is filled only by
 * `processSuiteFile`.
 */
package com.norvavo.auto.integrations.serverside;

import com.norvavo.auto.config.AutoApiProperties;
import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.config.SdkConfigBean;
import com.norvavo.auto.data.enums.ResultsMode;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.enums.TestRunStatus;
import com.norvavo.auto.data.environment.DriverMode;
import com.norvavo.auto.integrations.system.ShutdownHandler;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.SdkVersionReader;
import com.norvavo.auto.util.autoapi.TestRunConfigurationDto;
import com.norvavo.auto.util.autoapi.TestRunConfigurationParamDto;
import com.norvavo.auto.util.autoapi.assets.AssetsUtil;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import lombok.NonNull;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reflections.util.ClasspathHelper;
import org.testng.ITestNGMethod;
import org.testng.SuiteRunner;
import org.testng.TestNG;
import org.testng.internal.Configuration;
import org.testng.internal.OverrideProcessor;
import org.testng.internal.PackageUtils;
import org.testng.xml.Parser;
import org.testng.xml.XmlSuite;
import org.testng.xml.internal.XmlSuiteUtils;

import retrofit2.Response;

class ServerSideRunner {

  private static final Logger logger = LogManager.getLogger(ServerSideRunner.class);
  /**
   * One client built at class load and reused by creation, upload, status and failure-count calls.
   */
  private static final AutoApi autoApi = AutoApiClient.getClient();
  /**
   * Accumulates names across calls to `processSuiteFile`; the getters below expose this same
   * mutable list, not a copy.
   */
  private final List<String> testsToRun = new ArrayList<>();

  /** Entry point for a server-side run. */
  public static void main(String[] args) throws IOException {

    final SdkConfigBean configBean = EnvironmentConfigurationManager.get();
    AutoApiProperties.dumpConfigProperties(configBean);

    // Checked before any suite parsing or remote call, so a bad configuration fails fast without
    // creating a run.
    if (configBean.productId() == null) {
      throw new RuntimeException(
          "Parameter productId is missing or invalid, but is required for server-side runs.");
    }

    // Any run type other than `SERVERSIDE` is rejected, so this entry point cannot start other
    // kinds of execution.
    if (configBean.execution() != RunType.SERVERSIDE) {
      throw new RuntimeException(
          "Invalid execution =" + configBean.execution() +
          ".  Check the -Dexecution parameter or value of the execution property");
    }

    logger.info("*****************************************************");
    logger.info("In Server Side Runner Main, ready to kick off and and fire a server side run.");
    //Step 1) Generating json prep file
    logger.info("1. Generating Json Prep File.");

    final ServerSideRunner runner = new ServerSideRunner();
    final List<String> testsToRun = runner.processSuiteFile();
    // An empty list means the suite resolved to no methods; stopping here avoids creating an empty
    // remote run.
    if (testsToRun.isEmpty()) {
      throw new RuntimeException("Found 0 tests to run, check TestNg XML suite file");
    }
    logger.debug("Found these tests to run: " + Joiner.on("\n").join(testsToRun));

    //Step 2) If we're using default then verify setup script exists
    if (configBean.setupCommand().equals("bash setup.sh")) {

      logger.info("2. Verify setup script exists");
      // Reached only when the setup command is exactly the default string. A missing script is
      // logged as a warning and the run still proceeds.
      final Path sdkBaseDir = getSdkBaseDir();
      if (!defaultSetupScriptExists(sdkBaseDir)) {
        logger.warn(
            "using default setup script run command, but setup file " +
            sdkBaseDir + "/" + "setup.sh" + " doesn't exist");
      }

    } else {
      logger.info(
          "2. Skipping verification of default setup script. Assuming " +
          configBean.setupCommand() + " works ");
    }

    //Step 3) Create a Test Run
    logger.info("3. Creating Test Run");
    // The version read here is sent with the run configuration in `createTestRun`.
    String sdkVersion = SdkVersionReader.verifySdkVersion();
    final long testRunId = createTestRun(sdkVersion, testsToRun);

    ShutdownHandler sdh = null;
    final Boolean enableCancel = configBean.sigtermCancel();
    // A null flag counts as disabled. When enabled, the handler is given the run id and a client
    // before upload and polling begin.
    if (enableCancel != null && enableCancel == true) {

      sdh = ShutdownHandler.getInstance();
      sdh.setTestRunId(testRunId);
      sdh.setClient(AutoApiClient.getClient());
    }

    //Step 4) Rename zip file to testRunId.zip
    logger.info("4. Renaming zip file to {}.zip and post to api", testRunId);
    // Needs the id from `createTestRun`, because the uploaded file is named `<testRunId>.zip`.
    postTestZipBundle(testRunId);

    //Step 5)  Poll until Test Run is complete.
    logger.info("5. Polling until Test Run is complete.");
    waitForTestRunComplete(testRunId);

    //Step 6)  Test Run failures.
    logger.info("6. Counting Test Run failures.");
    // This single count drives both the download decision in step 7 and the process exit code.
    final Long failures = getTestRunFailures(testRunId);
    if (0 < failures) {
      logger.warn("Failure count: {}", failures);
    }

    // Complete shutdown handler
    if (sdh != null) {
      // Marked only after polling and the failure count have finished. An exit before this point
      // leaves the flag unset.
      sdh.setNormalExit(true);
    }

    //Step 7)  Download run artifacts.
    final ResultsMode resultsMode = configBean.downloadResults();
    // `ALWAYS` downloads every time, and `ONFAILURE` downloads only with at least one failure. For
    // example, `ONFAILURE` with 0 failures skips the download, as does any other mode.
    if (resultsMode == ResultsMode.ALWAYS || (resultsMode == ResultsMode.ONFAILURE && failures > 0L)) {
      logger.info("7. Polling until results bundle is available. ResultsMode [{}].", resultsMode);
      AssetsUtil.waitForTestRunAssets(testRunId);
    } else {
      logger.info("7. Skipping download of results bundle. ResultsMode [{}].", resultsMode);
    }

    logger.info("Server Side Run is complete.");
    logger.info("*****************************************************");

    // With no failures, `main` simply returns; with failures, the process exits with status 1 even
    // after a successful download.
    if (0 < failures) {
      System.exit(1);
    }
  }

  /**
   * Builds the run configuration from the current settings and blocks on `join()` for the
   * response. A non-success status throws with the error body text; otherwise it returns the run
   * id from the body.
   */
  private static long createTestRun(String sdkVersion, List<String> testsToRun) throws IOException {
    SdkConfigBean configBean = EnvironmentConfigurationManager.get();

    // Only names listed in the configuration whose system property is set and non-empty are
    // forwarded.
    final Map<String, String> serversideProps = buildServersideProperties(configBean.serversideProps());

    if (!serversideProps.isEmpty()) {
      for (final Map.Entry<String, String> keyValuePair : serversideProps.entrySet()) {
        logger.info("Passing property {}={} to remote execution workspaces",
            keyValuePair.getKey(),
            keyValuePair.getValue());
      }
    } else {
      logger.debug("No serverside custom properties to pass");
    }

    // Nulls in the configuration get defaults here: driver mode `ID`, parallel mode `NONE`, and a
    // thread count of 1.
    final Response<TestRunConfigurationDto> response = autoApi
        .createTestRun(new TestRunConfigurationParamDto()
            .setAddAllTestsToPlan(configBean.addAllTestsToPlan())
            .setApiKey(configBean.apiKey())
            .setApp(configBean.app())
            .setAutoApiUrl(configBean.autoApiUrl())
            .setDesiredCaps(configBean.desiredCaps())
            .setDriverConfigId(configBean.driverId())
            .setDriverGroup(configBean.driverGroup())
            .setDriverMode(Optional.ofNullable(configBean.driverMode()).orElse(DriverMode.ID))
            .setSuiteFile(configBean.suiteFile())
            .setGroups(configBean.groups())
            .setExcludedGroups(configBean.excludedGroups())
            .setTest(configBean.test())

            .setExecutionType(configBean.execution())
            .setItwTestCycleId(configBean.applauseTestCycleId())
            .setLocalResultsDirectory(configBean.localResultsDirectory())
            .setPerformanceLogging(configBean.performanceLogging())
            .setProductId(configBean.productId())
            .setProps(serversideProps)
            .setSdkVersion(sdkVersion)
            .setSetupCommand(configBean.setupCommand())
            .setTestRailPlanName(configBean.testRailPlanName())
            .setOverrideTestRailRunUniqueness(configBean.testRailRunNameAllowReuse())
            .setTestRailProjectId(configBean.testRailProjectId())
            .setTestRailReportingEnabled(configBean.testRailReportingEnabled())
            .setTestRailRunName(configBean.testRailRunName())
            .setTestRailSuiteId(configBean.testRailSuiteId())

            .setTestRetryCount(configBean.testRetryCount())
            .setTests(testsToRun)
            .setParallel(null == configBean.parallel() ? XmlSuite.ParallelMode.NONE : configBean.parallel())
            .setNumberOfThreads(Optional.ofNullable(configBean.getThreadCount()).orElse(1L))
        ).join();

    if (!response.isSuccessful()) {
      throw new RuntimeException(
          "Error calling test run create endpoint: " + response.errorBody().string());
    }

    return response.body().getRunId();
  }

  /**
   * Uploads the bundle at a fixed path relative to the working directory as the multipart field
   * `file`. A missing file throws, but a rejected upload is only logged, so the run continues to
   * polling.
   */
  private static void postTestZipBundle(long testRunId) throws IOException {
    String zipFilePath = "./target/zip-with-dependencies.zip";
    File zipFile = new File(zipFilePath);

    if (zipFile.isFile()) {
      RequestBody requestFile =
          RequestBody.create(
              MediaType.parse("application/zip"), zipFile);

      MultipartBody.Part body =
          MultipartBody.Part.createFormData("file", testRunId + ".zip", requestFile);

      final Response<Void> response =
          autoApi.uploadTestRunCodeBundle(testRunId, body).join();
      if (!response.isSuccessful()) {
        logger.error(
            "error calling post test bundle endpoint: " + response.errorBody().string());
      }
    } else {
      throw new RuntimeException(
          " Could not load code bundle `" + zipFilePath + "` . " +
          "File probably doesn't exist or is a directory");
    }
  }

  /**
   * Builds a class loader over `target/test-classes`, parses the suite with optional group
   * overrides, and expands each suite into method names. It appends them to `testsToRun` and
   * returns only the names found in this call.
   */
  List<String> processSuiteFile() {

    // Load test classes
    URL testClassesPath = null;

    try {
      testClassesPath = Paths.get("target/test-classes").toUri().toURL();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Error occurred trying to read test class files.", e);
    }

    final SdkConfigBean configBean = EnvironmentConfigurationManager.get();
    String groups = configBean.groups();
    String excludedGroups = configBean.excludedGroups();

    // Make the compiled test classes visible to TestNG
    final ClassLoader loader =
        URLClassLoader.newInstance(
            new URL[]{testClassesPath}, ClasspathHelper.staticClassLoader());

    // Registers a loader that chains the compiled test classes onto the static class loader before
    // the parse and the `SuiteRunner` calls below, which have to resolve the test classes.
    new TestNG().addClassLoader(loader);
    PackageUtils.addClassLoader(loader);
    Parser testNgXmlParser = new Parser(configBean.suiteFile());

    // If only one of the two is set, the other becomes an empty string. For example, groups
    // `smoke,api` with no exclusions gives `["smoke","api"]` and `[""]`.
    if (null != groups || null != excludedGroups) {
      groups = null != groups ? groups : "";
      excludedGroups = null != excludedGroups ? excludedGroups : "";

      testNgXmlParser.setPostProcessor(
          new OverrideProcessor(groups.split(","), excludedGroups.split(",")));
    }

    List<XmlSuite> suites = null;

    try {
      suites = testNgXmlParser.parseToList();
    } catch (IOException e) {
      throw new RuntimeException("could not parse XML suite file", e);
    }

    // A parse that yields no suites is treated as a missing suite file rather than as zero tests.
    if (suites.isEmpty()) {
      throw new RuntimeException(
          "No XML test suite files were loaded, please specify a suite file");
    }

    if (suites.size() > 1) {
      logger.info(
          "sub-suites detected embedded in primary testNg XML file, please make sure this is intended");
    }

    // Duplicate tests are validated first; then suite names are adjusted so each sub-suite name is
    // unique.
    XmlSuiteUtils.validateIfSuitesContainDuplicateTests(suites);

    XmlSuiteUtils.adjustSuiteNamesToEnsureUniqueness(suites);

    final ArrayList<String> testNames = new ArrayList<>();

    for (XmlSuite suite : suites) {
      // The runner is built only to enumerate methods, with a comparator that orders methods by
      // their `toString()` text.
      final SuiteRunner runner =
          new SuiteRunner(new Configuration(), suite, "", null, new Comparator<ITestNGMethod>() {
            @Override
            public int compare(ITestNGMethod o1, ITestNGMethod o2) {
              return o1.toString().compareTo(o2.toString());
            }

            @Override
            public String toString() {
              return "Instance_Names";
            }
          });

      // Each method becomes `canonicalClassName.methodName`, for example `com.x.LoginTest.login`.
      // Names are not deduplicated here.
      final Collection<String> list =
          runner.getAllMethods().stream().map(
              testNgMethod ->
                  testNgMethod.getConstructorOrMethod().getDeclaringClass().getCanonicalName()
                      + "." + testNgMethod.getConstructorOrMethod().getMethod().getName())
              .collect(Collectors.toList());

      testNames.addAll(list);
    }

    // Calling this method twice appends the names again to the field, while the returned list
    // holds only this call's names.
    testsToRun.addAll(testNames);

    return testNames;
  }

  /**
   * Reads a list of properties from the configuration file, and matches them up with related -D
   * system command line properties.
   * @param serversideProperties list of property names to collect
   * @return a Map of the passed in property name to String system property value.
   */
  @Nonnull
  protected static Map<String, String> buildServersideProperties(List<String> serversideProperties) {
    // A null or empty input returns an empty map, so callers never receive null.
    if (null == serversideProperties || serversideProperties.isEmpty()) {
      return Collections.emptyMap();
    }

    // `distinct()` keeps `toMap` from failing on repeated keys. For example,
    // `["env","env","","x"]` with `-Denv=qa` and `x` unset gives `{env=qa}`.
    return serversideProperties.stream()
        .distinct()
        .filter(StringUtils::isNotEmpty)
        .filter(key -> StringUtils.isNotEmpty(System.getProperty(key)))
        .collect(Collectors.toMap(key -> key, System::getProperty));
  }

  int getTestsToRunCount() {
    return testsToRun.size();
  }

  List<String> getTestsToRun() {
    // Callers get the internal list, so changes they make alter this runner's state.
    return testsToRun;
  }

  /**
   * Blocks on the call and throws on a non-success status, so a status is returned only on
   * success.
   */
  private static TestRunStatus getTestRunStatus(long testRunId) throws IOException {
    final Response<TestRunStatus> response = autoApi.getTesRunStatus(testRunId).join();

    if (!response.isSuccessful()) {
      throw new RuntimeException(
          "Error calling Test Run status endpoint: " + response.errorBody().string());
    }

    return response.body();
  }

  /**
   * Same pattern as the status call; the returned count comes directly from the response body.
   */
  private static Long getTestRunFailures(long testRunId) throws IOException {
    final Response<Long> response = autoApi.getTesRunFailureCount(testRunId).join();

    if (!response.isSuccessful()) {
      throw new RuntimeException(
          "Error calling Test Run failure count endpoint: " + response.errorBody().string());
    }

    return response.body();
  }

  private static Path getSdkBaseDir() {
    // `.` resolves against the process working directory, which is where the default `setup.sh` is
    // expected.
    return FileSystems.getDefault().getPath(".");
  }

  private static boolean defaultSetupScriptExists(@NonNull Path baseDir) {
    final File file = new File(baseDir.toAbsolutePath() +
                               "/" + "setup.sh");
    return file.isFile();
  }

  private static void waitForTestRunComplete(long testRunId) {
    // Retries are driven by the returned status: polling continues every 30 seconds while the
    // status is in `CANCELABLE_STATUSES`, for at most 24 hours.
    final RetryPolicy retryPolicy =
        new RetryPolicy()
            .retryIf(status -> TestRunStatus.CANCELABLE_STATUSES.contains(status))
            .abortOn(InterruptedException.class)
            .withDelay(30, TimeUnit.SECONDS)
            .withMaxDuration(24, TimeUnit.HOURS);

    // `onFailure` fires when the time limit is reached with the status still cancelable;
    // `onSuccess` fires once a status outside that set is returned.
    Failsafe.with(retryPolicy)
        .onFailure(failure -> logger.error("Test Run failed to complete within 24 hours."))
        .onAbort(exception -> logger.info("Retries aborted due to : {}", exception))
        .onSuccess(
            status -> {
              // Ends the console line that the polling loop keeps overwriting, so the next log
              // line starts cleanly.
              System.out.print("\n");
              logger.info("Test Run {} in end status {}", testRunId, status);
            })
        .get(
            () -> {
              try {
                final TestRunStatus status = getTestRunStatus(testRunId);
                // The carriage return rewrites the same console line on each poll, and the
                // trailing spaces blank out leftovers from a longer earlier status.
                System.out.print(String.format("Test Run status: %s              \r", status));
                return status;
              } catch (IOException e) {
                logger.error("Could not parse error body on GET: {}", e);
                return TestRunStatus.ERROR;
              }
            });
  }
}

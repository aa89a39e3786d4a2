package com.norvavo.auto.integrations;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.data.enums.TestSessionStatus;
import com.norvavo.auto.integrations.context.DriverContext;
import com.norvavo.auto.integrations.context.DriverlessContext;
import com.norvavo.auto.integrations.context.FrameworkContext;
import com.norvavo.auto.integrations.context.PageObjectContext;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.util.ContextUtil;
import com.norvavo.auto.util.WebDriverConfig;
import com.beust.jcommander.internal.Nullable;

import java.io.Closeable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;
import java.util.regex.Matcher;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.testng.ITestResult;
import org.testng.xml.XmlSuite;

/**
 * Singleton managing the {@link FrameworkContext} of each thread and the pool of driver session ids
 * that threads wait on before creating a driver.
 */
public final class ContextManager implements Closeable {

    private static final Logger logger = LogManager.getLogger();
    @Getter
    private boolean isInitialized;

    private SessionManager sessionManager;
    private BlockingQueue<String> assignedSessionIds;

    @Setter
    @Accessors(chain = true)
    private Duration defaultTimeout = Duration.ofSeconds(10);
    @Setter
    @Accessors(chain = true)
    private Duration defaultPollingInterval = Duration.ofSeconds(1);
    private Set<String> pendingSessionIds;
    private Map<String, WebDriverConfig> configurations;

    /** Thread Local FrameworkContext Holder */
    private final ThreadLocal<FrameworkContext> threadContext = new ThreadLocal<>();
    /** Singleton State */
    private static final ContextManager instance = new ContextManager();

    @SuppressWarnings("unchecked")
    private final RetryPolicy
        retryPolicy
    = new RetryPolicy()
        .retryOn(WebDriverException.class)
        .withMaxRetries(5);

    private ContextManager() {}

    /**
     * Method returns the single {@link ContextManager} instance.
     *
     * @return the {@link ContextManager} instance.
     */
    public static ContextManager getInstance() {
        return instance;
    }

    /**
     * Method returns the current {@link FrameworkContext} instance if exists.
     * Otherwise returns empty.
     *
     * @return the current {@link FrameworkContext} instance if exists.
     * Otherwise returns empty.
     */
    public Optional<FrameworkContext> getCurrentContext() {
        return Optional.ofNullable(threadContext.get());
    }


    /**
     * Method sets up the {@link FrameworkContext} from the testNgResult if one has not been setup.
     * If currently have a {@link FrameworkContext} then attempts to re-use it.
     * Re-use requires the TestNG Parallel Mode to be Class level.
     * On failure, the session id is released back to the pool and the error is rethrown.
     *
     * @param testResult the {@link ITestResult} to setup the {@link FrameworkContext} for.
     */
    public void setupContext(ITestResult testResult) {
        logger.info("Setting up context for " + testResult.getMethod().getMethodName());
        ContextType contextType = ContextUtil.getContextType(testResult);

        // If not Class level Parallel mode, close current context if one exists
        if (EnvironmentConfigurationManager.get().parallel() != XmlSuite.ParallelMode.CLASSES
            && getCurrentContext().isPresent()
        ) {
            logger.warn("Trying to re-use context, but the TestNG parallel mode is not " +
                        "class level. Automatically closing the previous context");
            resetFrameworkContext();
        }

        testResult.setAttribute("contextType", contextType);

        // If we already have a Context, verify it is the same Type as requested before using
        if (getCurrentContext().isPresent()) {
            FrameworkContext context = this.threadContext.get();
            // Reuse is only valid for the same context type; a driverless context cannot serve a
            // test that needs a driver, or the other way round.
            if (context.getContextType() != contextType) {
                throw new IllegalStateException("Trying to reuse context of a different type!");
            }
            // Publishes the reused driver's provider session id on the new result, the same
            // attribute a fresh setup sets below.
            if (ContextType.REQUIRING_DRIVER.contains(context.getContextType())) {
                testResult.setAttribute("sessionId",
                    getDriverContext().getProviderSessionId());
            }

            context.setTestNgResult(testResult);
            return;
        }

        // If No Context is required then do not bother setting one up
        if (contextType == ContextType.NO_CONTEXT) return;

        WebDriverConfig config = null;
        String sessionId = null;
        // Wait for thread if we need a driver for the context type
        if (ContextType.REQUIRING_DRIVER.contains(contextType)) {
            // Blocks until another thread releases a session id, so at most one context per pooled
            // config is driven at a time; this step holds the thread until a config is enabled or
            // released.
            sessionId = waitForThreadAccess();
            config = getWebDriverConfig(sessionId);
        }

        // Set even when null, so a result from a driverless setup carries no stale session id.
        testResult.setAttribute("sessionId", sessionId);

        FrameworkContext context;
        try {
            context = create(
                config,
                ContextUtil.getPageObjectClass(testResult),
                ContextUtil.getCapsOverrider(testResult),
                ContextUtil.getBaseUrl(testResult)
            );

            context.setTestNgResult(testResult);
            threadContext.set(context);
        } catch (Exception e) {
            // If an exception occurred while setting up a context, release the thread.
            logger.warn("Caught error setting up context!", e);
            // Only driver contexts took a session id from the pool; a driverless context has a
            // null id and nothing to release. The released id is cleared from the result and the
            // error is rethrown, so the test fails with its cause.
            if (Objects.nonNull(sessionId)) {
                logger.info("Releasing thread back to pool");
                addThreadToPool(sessionId);
                testResult.setAttribute("sessionId", null);
            }
            throw new RuntimeException("Could not set up context for " + testResult.getMethod().getMethodName(), e);
        }
    }

    /**
     * Creates a new {@link FrameworkContext} from the given {@code args}.
     *
     * @param driverConfig The {@link WebDriverConfig} to use when creating driver
     * @param pageObjectClass the class of the {@link BaseComponent} for the {@link PageObjectContext} being created.
     * @param capabilitiesOverrider An Overriding {@link Function} for desired Capabilities
     * @param baseUrl The base URL to navigate to only when using a driver
     * @param args The arguments to pass to the {@link PageObjectContext} constructor.
     * @param <T> The class type extending {@link BaseComponent} for the {@link PageObjectContext}
     * @return the created Context
     */
    public <T extends BaseComponent> FrameworkContext create(
        @Nullable WebDriverConfig driverConfig,
        @Nullable Class<T> pageObjectClass,
        @Nullable Function<Capabilities, MutableCapabilities> capabilitiesOverrider,
        @Nullable String baseUrl,
        Object... args
    ){
        // If driverConfig is null - then return a DriverlessContext
        if (Objects.isNull(driverConfig)) return new DriverlessContext(
            defaultTimeout,
            defaultPollingInterval,
            getBasePath()
        );

        // The driver is created once, outside the retry. A WebDriverException here is not retried,
        // and every retry below reuses this same driver.
        WebDriver driver = DriverManager.getDriver(driverConfig, capabilitiesOverrider);

        // Retry the context creation on WebDriver errors, quitting the driver if all attempts fail
        return Failsafe
            .with(retryPolicy)
                .onFailedAttempt(ignored -> logger.info("Caught Error Setting up context. Retrying..."))
            .onFailure(failure -> {
                driver.quit();
                throw new RuntimeException("Failed to generate context", failure);
            })
        .get(() -> {

            // Navigate to base URL
            if (Objects.nonNull(baseUrl)) {
                logger.info("Navigating to " + baseUrl);
                driver.get(baseUrl);
            }

            // If no pageObjectClass has been provided - then return a DriverContext
            if (Objects.isNull(pageObjectClass)) return new DriverContext(
                driver,
                driverConfig,
                defaultTimeout,
                defaultPollingInterval,
                getBasePath()
            );

            // Create a PageObjectContext - with obtained WebDriver
            return new PageObjectContext<>(
                driver,
                driverConfig,
                defaultTimeout,
                defaultPollingInterval,
                getBasePath(),
                pageObjectClass,
                args
            );
        });
    }

    /**
     * Method returns the {@link PageObjectContext} of the current thread or throws an exception if not instantiated.
     * This is the same as calling {@link #getCurrentContext()}.orElseThrow(...)
     * This method is safe as it will verify the current pageObject class which 'should' match the generic argument.
     *
     * @param pageObjectClass The class inheriting from {@link BaseComponent} to cast the current PageObject to.
     * @param <T> The class type inheriting from {@link BaseComponent} for the Cast to the {@link PageObjectContext} to
     * @return the current {@link PageObjectContext} instance for the current test. Otherwise throws an exception.
     * @throws IllegalStateException if there is no context setup yet.
     * @throws ClassCastException if the current context is not a {@link PageObjectContext} of the given class.
     */
    public <T extends BaseComponent> PageObjectContext<T> getPageObjectContext(
        Class<T> pageObjectClass
    ) {
        FrameworkContext context = getCurrentContext()
            .orElseThrow(() -> new IllegalStateException("Page Object Context not setup yet."));

        // Checked first so that a driver or driverless context gives a clear message, not a
        // generic cast failure.
        if (!PageObjectContext.class.isInstance(context)) {
            throw new ClassCastException("Could not convert current context to a PageObjectContext. " +
                "Validate that the chosen method should be using a PageObjectContext");
        }

        PageObjectContext<?> pageObjectContext = PageObjectContext.class.cast(context);

        // Generic types are erased, so the page object instance is checked against the requested
        // class before the unchecked cast below.
        if (!pageObjectClass.isInstance(pageObjectContext.getPageObjectModel())) {
            throw new ClassCastException("Could not convert current context to a PageObjectContext. " +
                "PageObject classes do not match.");
        }

        @SuppressWarnings("unchecked")
        PageObjectContext<T> result = (PageObjectContext<T>) pageObjectContext;
        return result;
    }

    /**
     * Method returns the {@link DriverContext} of the current thread or throws an exception if not instantiated.
     * This is the same as calling {@link #getCurrentContext()}.orElseThrow(...)
     *
     * @return the current {@link DriverContext} instance for the current test. Otherwise throws an exception.
     * @throws IllegalStateException if there is no context setup yet.
     * @throws ClassCastException if the current context is not a {@link DriverContext}.
     */
    public DriverContext getDriverContext() {
        FrameworkContext context = getCurrentContext()
            .orElseThrow(() -> new IllegalStateException("Page Object Context not setup yet."));

        if (!DriverContext.class.isInstance(context)) {
            throw new ClassCastException("Could not convert current context to a DriverContext. " +
                "Validate that the chosen method should be using a DriverContext");
        }

        return DriverContext.class.cast(context);
    }

    /**
     * Method returns the {@link DriverlessContext} of the current thread or throws an exception if not instantiated.
     * This is the same as calling {@link #getCurrentContext()}.orElseThrow(...)
     *
     * @return the current {@link DriverlessContext} instance for the current test. Otherwise throws an exception.
     * @throws IllegalStateException if there is no context setup yet.
     * @throws ClassCastException if the current context is not a {@link DriverlessContext}.
     */
    public DriverlessContext getDriverlessContext() {
        FrameworkContext context = getCurrentContext()
            .orElseThrow(() -> new IllegalStateException("Page Object Context not setup yet."));

        if (!DriverlessContext.class.isInstance(context)) {
            throw new ClassCastException("Could not convert current context to a DriverlessContext. " +
                "Validate that the chosen method should be using a DriverlessContext");
        }

        return DriverlessContext.class.cast(context);
    }

    /**
     * Method initializes the ContextManager with a new session and pools its enabled driver configurations.
     *
     * @param testsToRun        the tests to run
     * @param numberOfThreads   the number of threads
     * @param parallel          the TestNG parallel mode
     */
    public void initialize(List<String> testsToRun, int numberOfThreads, XmlSuite.ParallelMode parallel) {
        // Initialization is single-shot; it is allowed again only after close() resets the flag.
        if (isInitialized())
            throw new IllegalStateException("Cannot initialize ContextManager: Initialization already completed");

        isInitialized = true;

        sessionManager = new SessionManager(testsToRun, numberOfThreads, parallel);
        configurations = sessionManager.getConfigurations();

        assignedSessionIds = new LinkedBlockingQueue<>();
        pendingSessionIds = new HashSet<>();
        // Enabled configs go straight into the pool. Disabled ones are held in the pending set
        // until enableThread switches them on.
        configurations.entrySet().forEach((entry) -> {
            if (entry.getValue().isEnabled()) {
                addThreadToPool(entry.getKey());
            } else {
                pendingSessionIds.add(entry.getKey());
            }
        });
    }

    /**
     * Initializes the ContextManager with a map of {@link  WebDriverConfig}.
     * Does not create a session.
     *
     * @param drivers  the webdriver configurations to pool
     */
    public void initialize(Map<String, WebDriverConfig> drivers) {
        if (isInitialized())
            throw new IllegalStateException("Cannot initialize ContextManager: Initialization already completed");

        isInitialized = true;

        configurations = drivers;
        assignedSessionIds = new LinkedBlockingQueue<>();
        pendingSessionIds = new HashSet<>();
        configurations.entrySet().forEach((entry) -> {
            if (entry.getValue().isEnabled()) {
                addThreadToPool(entry.getKey());
            } else {
                pendingSessionIds.add(entry.getKey());
            }
        });
    }

    /**
     * Method closes the current {@link FrameworkContext} for the current Thread context and releases the thread.
     */
    public void resetFrameworkContext() {
        // Does nothing when the thread has no context, so it is fine to call more than once.
        getCurrentContext().ifPresent(context -> {
            resetFrameworkContext(threadContext.get());
        });
    }

    /**
     * Method closes the provided {@link FrameworkContext} and releases the thread.
     *
     * @param context The {@link FrameworkContext} to close
     */
    public void resetFrameworkContext(FrameworkContext context) {
        // close() returns the session id to hand back; a null id means the context held no pooled
        // slot.
        String sessionId = context.close();
        // Removing the thread-local after close keeps a reused pooled thread from seeing a closed
        // context.
        threadContext.remove();
        if (Objects.nonNull(sessionId))
            addThreadToPool(sessionId);
    }

    private void addThreadToPool(String sessionId) {
        // The queue is unbounded, so offer does not fail here in practice; duplicate ids are not
        // checked and would add extra permits.
        if (!assignedSessionIds.offer(sessionId)) {
            logger.warn("Timed out offering session id " + sessionId + " to ContextManager.");
        }
    }

    /**
     * Enables a thread indicated by configuration with the same sessionId.
     *
     * @param sessionId   the clientSessionId of the thread to enable
     */
    public void enableThread(String sessionId) {
        if (!isInitialized()) {
            logger.warn("Trying to enable threads to the ContextManager before initialization. " +
                "Ignoring new thread.");
            return;
        }
        if (!configurations.containsKey(sessionId)) {
            logger.warn("Trying to enable unknown sessionId: " + sessionId);
            return;
        }
        // A second enable would add the id to the pool twice and let two threads share one config
        // at once.
        if (configurations.get(sessionId).isEnabled()) {
            logger.warn("Trying to enable already enabled sessionId: " + sessionId);
            return;
        }

        configurations.get(sessionId).setEnabled(true);
        addThreadToPool(sessionId);
    }

    /**
     * Enables a list of threads indicated by configuration with the same sessionId.
     *
     * @param clientSessionIds   the clientSessionId of the threads to enable
     */
    public void enableThreads(Collection<String> clientSessionIds) {
        if (!isInitialized()) {
            logger.warn("Trying to Add threads to the ContextManager before initialization. " +
                "Ignoring new thread.");
            return;
        }
        for (String sessionId : clientSessionIds) {
            enableThread(sessionId);
        }
    }

    private Path getBasePath() {
        String baseDir = EnvironmentConfigurationManager.get().localResultsDirectory();
        // Example: "<project_root>/results" run from /work gives /work/results.
        Path basePath = Paths.get(baseDir.replaceFirst("<project_root>", Matcher.quoteReplacement(System.getProperty("user.dir"))));

        // Colons are swapped for underscores because they are not valid in Windows paths. With no
        // session the folder is named "-1".
        String subDir = String.valueOf(getTestSessionId()).replace(":", "_");
        return Paths.get(basePath.toString(), subDir);
    }

    /**
     * Returns the id of the current test session.
     *
     * @return the test session id, or -1 if no session has been created
     */
    public Long getTestSessionId() {
        return sessionManager == null ? -1L : sessionManager.getTestSessionId();
    }

    public long getTestRunId() {
        return sessionManager == null ? -1L : sessionManager.getTestRunId();
    }

    /**
     * Method closes the ContextManager, its session and all {@link WebDriver}.
     */
    @Override
    public void close(){
        isInitialized = false;
        // Threads still blocked in waitForThreadAccess stay blocked; clearing the queue only drops
        // ids that are waiting to be taken.
        assignedSessionIds.clear();

        if (!Objects.isNull(sessionManager)) {
            sessionManager.closeSession();
        }

        DriverManager.quitDrivers();
    }

    public TestSessionStatus getSessionStatus() {
        return sessionManager.getSessionStatus();
    }

    public String waitForThreadAccess() {
        try {
            logger.debug("Waiting for a Session Id");
            // take() waits with no timeout. An interrupt is turned into an unchecked exception so
            // callers need no checked handling.
            String sessionId = assignedSessionIds.take();
            logger.debug("Aquired Session Id: " + sessionId);
            return sessionId;
        } catch (InterruptedException e) {
            throw new RuntimeException("Caught an Exception trying to poll a session id", e);
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public WebDriverConfig getWebDriverConfig(String sessionId) {
        return configurations.get(sessionId);
    }

}

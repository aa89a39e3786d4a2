package com.norvavo.auto;

import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.stubs.AutoApiStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

/**
 * Starts the automation API stand-in once per test JVM and points the SDK's settings at it. Every
 * test class that reaches the SDK's configuration calls {@link #init()} from a static initializer,
 * since the settings are read once, when the configuration manager loads.
 */
public final class TestEnvironment {
    public static final AutoApiStandIn STAND_IN;

    static {
        try {
            STAND_IN = new AutoApiStandIn("stubs/drivers.json", "1.0.0").start(0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a failed start makes this
            // class fail to initialize in every test class that loads it.
            throw new UncheckedIOException(e);
        }
        System.setProperty("execution", "CLIENTSIDE");
        System.setProperty("autoApiUrl", STAND_IN.url());
        System.setProperty("apiKey", "test-key");
        System.setProperty("productId", "1");
        System.setProperty("driverId", "1");
        System.setProperty("driverConfig", "chrome");
        System.setProperty("headlessChrome", "true");
        System.setProperty("connectionRetryCount", "2");
        System.setProperty("connectionRetryInterval", "1");
        System.setProperty("localResultsDirectory", "target/test-results-sdk");
        // Loads the manager now, with the properties above, whichever test class comes first.
        EnvironmentConfigurationManager.getInstance();
    }

    private TestEnvironment() {
    }

    public static void init() {
        // loading the class is enough
    }

    /** A file under src/test/resources as a URL a browser can open. */
    public static String page(String name) {
        // The path resolves against the working directory, and the absolute file URI lets a
        // browser open it from anywhere.
        return Paths.get("src/test/resources/pages", name).toAbsolutePath().toUri().toString();
    }
}

/*
 * A user-style test class that HandlersTest runs as a suite with the framework's handlers. Before
 * each method it makes sure WebDriverWrapper holds a headless Chrome driver, creating and
 * recording one only when none is set, and loads a small data URL page. Its three tests pass, fail
 * on every attempt with retries, and skip. Every driver it created is quit once the suite ends.
 */
package com.norvavo.auto.framework.test;

import com.norvavo.auto.framework.pageframework.util.drivers.WebDriverWrapper;
import com.norvavo.auto.framework.test.listeners.Retry;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A user's test class of the 003 framework, run by HandlersTest as a TestNG suite with the
 * framework's handlers. The descriptions hold the TestRail case ids of the TestRail stand-in.
 */
public class ReportedCases extends ParallelBeforeSuite {

    /**
     * Every driver this class created, kept so the after-suite hook can quit them all; additions
     * are synchronized because methods may run on several threads.
     */
    private static final List<WebDriver> DRIVERS = new ArrayList<>();

    @BeforeMethod
    public void browser() {
        // A new driver is created only when WebDriverWrapper holds none, so later methods reuse
        // it.
        if (WebDriverWrapper.getWebDriver() == null) {
            // The chromeDriver and chromeBinary properties override the default paths.
            System.setProperty("webdriver.chrome.driver", System.getProperty("chromeDriver", "/usr/bin/chromedriver"));
            ChromeOptions options = new ChromeOptions().setBinary(System.getProperty("chromeBinary", "/usr/bin/chromium"));
            options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                    "--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run");
            WebDriver driver = new ChromeDriver(options);
            synchronized (DRIVERS) {
                DRIVERS.add(driver);
            }
            WebDriverWrapper.setWebDriver(driver);
        }
        // The data URL page has no title element, so passes expects an empty title.
        WebDriverWrapper.getWebDriver().get("data:text/html,<h1>reported cases</h1>");
    }

    @Deprecated // another runtime annotation before @Test: the ids are still read from @Test
    @Test(description = "1002&1005")
    public void passes() {
        Assert.assertEquals(WebDriverWrapper.getWebDriver().getTitle(), "");
    }

    /**
     * Retry reruns this method up to maxRetryCount times before its failure stands.
     */
    @Test(description = "1003", retryAnalyzer = Retry.class)
    public void fails() {
        Assert.fail("fails every time");
    }

    /**
     * "param" is not an id; the case id comes from the caseId property instead.
     */
    @Test(description = "param")
    public void isSkipped() {
        throw new SkipException("not today");
    }

    /**
     * alwaysRun quits the drivers even when tests failed.
     */
    @AfterSuite(alwaysRun = true)
    public void quit() {
        DRIVERS.forEach(WebDriver::quit);
    }
}

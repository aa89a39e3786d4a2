/*
 * Holds per-test state for a run backed by a live WebDriver. The parent ComponentContext keeps the
 * driver, waits, platform and output path, and this class adds driver and run type, the provider
 * session id, and email and screenshot helpers bound to itself. The TestNG result is attached
 * after construction through setTestNgResult, and getResultId reads from it, so the result must be
 * set first. close quits the driver by its session id and returns that id.
 */
package com.norvavo.auto.integrations.context;

import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.integrations.DriverManager;
import com.norvavo.auto.integrations.helpers.EmailHelper;
import com.norvavo.auto.integrations.helpers.ScreenshotHelper;
import com.norvavo.auto.pageobjectmodel.base.ComponentContext;
import com.norvavo.auto.util.WebDriverConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.WebDriver;
import org.testng.ITestResult;

@Getter
@Log4j2
public class DriverContext extends ComponentContext implements FrameworkContext {
    private ITestResult testNgResult;
    private DriverType driverType;
    private final String providerSessionId;
    private final EmailHelper emailHelper;
    private final RunType runType;
    private final ScreenshotHelper screenshotHelper;

    public DriverContext(WebDriver driver, WebDriverConfig driverConfig, Duration timeout, Duration pollingInterval, Path outputPath) {
        // The platform is looked up from the config's factory key before any field here is set.
        super(driver, timeout, pollingInterval, Platform.getPlatform(driverConfig.getFactoryKey()), outputPath);
        driverType = driverConfig.getDriverType();
        runType = driverConfig.getRunType();
        providerSessionId = driverConfig.getClientSessionId();
        // Both helpers receive this context from inside the constructor, after the fields above
        // are assigned.
        emailHelper = new EmailHelper(this);
        screenshotHelper = new ScreenshotHelper(this);
    }

    public void setDriverType(String driverTypeStr) {
        // Upper-casing with Locale.ENGLISH keeps input such as "abc" mapping to "ABC" under any
        // default locale; a name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        driverType = DriverType.valueOf(driverTypeStr.toUpperCase(Locale.ENGLISH));
        log.info(String.format("Setting DriverType to [%s].", driverType.name()));
    }

    @Override
    public Long getResultId() {
        // Throws NullPointerException if no result was set, and ClassCastException if the
        // attribute is not a Long.
        return (Long) testNgResult.getAttribute("resultId");
    }

    @Override
    public String close() {
        DriverManager.quitDriver(providerSessionId);

        return providerSessionId;
    }

    @Override
    public ContextType getContextType() {
        return ContextType.DRIVER;
    }

    @Override
    public DriverContext setTestNgResult(ITestResult testNgResult) {
        this.testNgResult = testNgResult;
        return this;
    }
}

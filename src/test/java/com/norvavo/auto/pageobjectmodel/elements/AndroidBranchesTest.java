/*
 * Runs the element classes against the driver that DriverManager provisions for driverId 2, which
 * must report as Android, so Checkbox, Switch, RadioButton and Slider take their Android paths.
 * Class setup switches driverId and opens elements.html. Teardown quits that driver and puts
 * driverId back to "1", the same value DriverManagerTest restores.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;
import com.norvavo.auto.pageobjectmodel.pages.ItemList;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;
import com.norvavo.auto.util.helper.QueryHelper;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The Android branches of the elements, on an AndroidDriver that the automation API stand-in's
 * /wd/hub backs with headless Chromium (driver 2 of stubs/drivers.json, a CLIENTSIDE run).
 */
public class AndroidBranchesTest {
    static {
        TestEnvironment.init();
    }

    private final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
    private WebDriver driver;

    @BeforeClass
    public void openAndroidDriver() {
        // Must be set before getDriverForTests, because the driver id picks which driver is
        // provisioned.
        env.overrideProperty("driverId", "2");
        driver = new DriverManager().getDriverForTests(1);
        driver.get(TestEnvironment.page("elements.html"));
    }

    @AfterClass(alwaysRun = true)
    public void quitDriver() {
        // Counts down so that quitting an entry cannot disturb indices still to be checked; only
        // this class's driver is matched.
        for (int i = DriverManager.getDriverCount() - 1; i >= 0; i--) {
            if (DriverManager.getDriver(i) == driver) {
                DriverManager.quit(i);
            }
        }
        // Runs even when a test failed, so later classes never inherit driver 2.
        env.overrideProperty("driverId", "1");
    }

    @Test
    public void elementsReadTheAndroidAttributes() {
        assertTrue(EnvironmentHelper.isAndroid(driver));
        assertEquals(EnvironmentHelper.getPlatform(), Platform.WEBANDROIDPHONE);
        // WEBANDROIDPHONE falls back through WEBMOBILEPHONE and WEBMOBILE to the WEB locators
        assertEquals(ComponentFactory.create(ItemList.class).names.get(2).getText(), "Gamma");

        // the checked attribute of the markup decides, not the state a click gives
        assertTrue(QueryHelper.findElement(By.cssSelector("#on"), Checkbox.class).isChecked());
        // Switch.isEnabled and RadioButton.isSelected read the same markup attribute on Android,
        // so wrapping #on in three element types gives true three times.
        assertTrue(QueryHelper.findElement(By.cssSelector("#on"), Switch.class).isEnabled());
        assertTrue(QueryHelper.findElement(By.cssSelector("#on"), RadioButton.class).isSelected());
        Checkbox agree = QueryHelper.findElement(By.cssSelector("#agree"), Checkbox.class);
        // #agree has no checked attribute in the markup, so after the click both the Checkbox and
        // the RadioButton views still read false.
        agree.click();
        assertFalse(agree.isChecked());
        assertFalse(QueryHelper.findElement(By.cssSelector("#agree"), RadioButton.class).isSelected());

        Slider level = QueryHelper.findElement(By.cssSelector("#level"), Slider.class);
        // The level round-trips as 40; ComponentFactoryTest shows setLevel rejects 101, so
        // accepted levels stop at or below 100.
        level.setLevel(40);
        assertEquals(level.getLevel(), 40);
    }
}

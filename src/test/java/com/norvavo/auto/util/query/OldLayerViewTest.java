/*
 * Checks how page objects are built and how their elements are found on elements.html, which is
 * reopened before each test. PageObjectFactory picks a platform-specific subclass of a view.
 * PickerWheel elements resolve through ElementLocator, using plain By locators or ByExtended
 * jQuery and JavaScript locators. A lookup that misses in a server-side run is sent to the
 * automation API as a locator failure. Tests that switch the run type or the platform put the old
 * value back in a finally block, so later tests see the settings they expect.
 */
package com.norvavo.auto.util.query;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.enums.LocatorStrategyType;
import com.norvavo.auto.data.enums.Platform;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.exceptions.ElementNotFoundException;
import com.norvavo.auto.pageobjectmodel.PageTest;
import com.norvavo.auto.pageobjectmodel.base.BaseView;
import com.norvavo.auto.pageobjectmodel.by.ByExtended;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.pageobjectmodel.configurations.Mobile;
import com.norvavo.auto.pageobjectmodel.configurations.MobileAndroidTablet;
import com.norvavo.auto.pageobjectmodel.elements.PickerWheel;
import com.norvavo.auto.pageobjectmodel.factory.ConfigFactoryEnum;
import com.norvavo.auto.pageobjectmodel.factory.PageObjectFactory;
import com.norvavo.auto.pageobjectmodel.pages.ChromeSignUpView;
import com.norvavo.auto.pageobjectmodel.pages.SignUpView;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.CreateServerSideTestResultParamDto;
import com.norvavo.auto.util.autoapi.DriverConfigParamDto;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;
import com.norvavo.auto.util.helper.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.util.List;

import org.openqa.selenium.By;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class OldLayerViewTest extends PageTest {

    /**
     * Reloading the page before every test keeps one test's changes, such as a clicked mark
     * button, out of the next one.
     */
    @BeforeMethod
    public void openPage() {
        open("elements.html");
    }

    /**
     * This test only holds when the factory config key is WEBDESKTOPCHROME. In that case create
     * returns a subclass of ChromeSignUpView, whose title and heading both resolve through By.id
     * title.
     */
    @Test(timeOut = 60000)
    public void viewForChromeFindsItsElementsThroughTheLocatorFallback() {
        assertSame(DriverManager.getFactoryConfigKey(), ConfigFactoryEnum.WEBDESKTOPCHROME);
        SignUpView view = PageObjectFactory.create(SignUpView.class);

        assertSame(view.getClass().getSuperclass(), ChromeSignUpView.class);
        assertEquals(((ChromeSignUpView) view).title().getAllLocatorsAsString(), "By.id: title");
        assertEquals(((ChromeSignUpView) view).heading().getAllLocatorsAsString(), "By.id: title");
        assertSame(LocatorStrategyType.getByName(LocatorStrategyType.XPATH.toString()), LocatorStrategyType.XPATH);
        PickerWheel user = view.user();
        // The user element has two locators. Setting "Cleo" and reading it back from the value
        // attribute shows that lookup reached a locator that finds a real input.
        assertEquals(user.getElementLocator().getLocatorCount(), 2);
        user.setValue("Cleo");
        assertEquals(user.getAttributeValue("value"), "Cleo");
        assertTrue(user.getQueryHelper().isVisible(user));
        assertFalse(user.getQueryHelper().attributeExistsInElementWithValue(user, "data-role", "x"));
    }

    @Test
    public void extendedLocatorsFindByJQueryAndScript() {
        SignUpView view = PageObjectFactory.create(SignUpView.class);

        view.markButtonOf("Beta").click();
        assertEquals(view.markButtonOf("Beta").getWebElement().getText(), "done");
        PickerWheel third = view.row(2);
        // jQuery's :eq index is zero-based, so row(2) is the third li.item. nameIn searches inside
        // that row, which gives the text Gamma.
        assertEquals(third.getElementLocator().getAllLocatorsAsString(), "ByExtended.JQuery: #items li.item:eq(2)");
        assertEquals(view.nameIn(third).getWebElement().getText(), "Gamma");

        PickerWheel title = new PickerWheel(new ElementLocator(ByExtended.JavaScript("return document.getElementById('title');"), "title"));
        assertEquals(title.getWebElement().getText(), "Sign up");
        // Here the script reads arguments[0] and calls getElementById on it, and it finds the same
        // title as the plain document script.
        assertEquals(new PickerWheel(new ElementLocator(ByExtended.JavaScript("var d = arguments[0]; return d.getElementById('title');"), "title")).getWebElement().getText(), "Sign up");
        assertEquals(new PickerWheel(new ElementLocator(ByExtended.JQuery("input[id=\"user\"]"), "user")).getWebElement().getAttribute("id"), "user");
        // A JavaScript locator given a parent element throws a RuntimeException on lookup instead
        // of searching inside the parent.
        PickerWheel scriptChild = new PickerWheel(new ElementLocator(ByExtended.JavaScript("return document.body;"), "body"), title);
        assertThrows(RuntimeException.class, scriptChild::getWebElement);
    }

    @Test
    public void locatorFailureIsReportedToTheAutomationApiInServerSideRuns() {
        // Creates a client-side session for driver config 1 and a server-side result in that
        // session. The result id is stored on RunUtil so a locator failure is recorded against
        // that result.
        AutoApi api = AutoApiClient.getClient();
        DriverConfigParamDto driverParams = new DriverConfigParamDto();
        driverParams.setDriverConfigId(1L);
        Long sessionId = api.createClientSideSession(driverParams).join().body().getSessionId();
        long resultId = api.createServerSideTestResult(
                new CreateServerSideTestResultParamDto(sessionId, 1L, "C1", "signUp")).join().body().getTestResultId();
        RunUtil.getInstance().setTestResultId(resultId);
        SignUpView view = PageObjectFactory.create(SignUpView.class);

        // Locator failures are reported only in SERVERSIDE runs. The finally block sets LOCAL
        // again even if the lookup throws.
        env.overrideRunType(RunType.SERVERSIDE);
        try {
            view.user().getWebElement();
        } finally {
            env.overrideRunType(RunType.LOCAL);
        }

        // Exactly one failure is expected. The CSS locator #no-such-user misses, then the second
        // locator finds the element, so getWebElement returns normally and only the miss is
        // reported.
        List<JsonObject> failures = TestEnvironment.STAND_IN.results.get(resultId).locatorFailures;
        assertEquals(failures.size(), 1);
        assertEquals(failures.get(0).get("description").getAsString(), "user");
        assertEquals(failures.get(0).get("locatorStrategy").getAsString(), "CSS");
        assertEquals(failures.get(0).get("locatorValue").getAsString(), "#no-such-user");
    }

    @Test
    public void missingElementsAndAnnotationsFail() {
        // Both locators miss, so getWebElement throws ElementNotFoundException, while elementCount
        // reports 0 instead of throwing.
        PickerWheel nowhere = new PickerWheel(new ElementLocator(new By[]{By.id("none"), By.name("none")}, "nowhere"));
        assertThrows(ElementNotFoundException.class, nowhere::getWebElement);
        assertEquals(nowhere.getQueryHelper().elementCount(nowhere), 0);
        // MobileOnlyView names implementations only for Mobile and MobileAndroidTablet, so on the
        // platform the suite runs with, create finds none and throws.
        assertThrows(RuntimeException.class, () -> PageObjectFactory.create(MobileOnlyView.class));

        // an Android small tablet falls back to MOBILE, not to the tablet implementation
        Platform platform = EnvironmentHelper.getPlatform();
        // The current platform is saved first and restored in the finally block, because the
        // platform setting is shared with the tests that follow.
        EnvironmentHelper.setPlatform(Platform.MOBILEANDROIDSMALLTABLET);
        try {
            // The superclass is MobileOnlyView itself, the class named by @Mobile, and not
            // TabletView.
            assertSame(PageObjectFactory.create(MobileOnlyView.class).getClass().getSuperclass(), MobileOnlyView.class);
        } finally {
            EnvironmentHelper.setPlatform(platform);
        }
    }

    /** A view with implementations for mobile apps only. */
    @Mobile(MobileOnlyView.class)
    @MobileAndroidTablet(TabletView.class)
    public static class MobileOnlyView extends BaseView {
        /**
         * This body is empty, so any call returns at once; the view declares no elements to wait
         * for.
         */
        @Override
        public void waitUntilVisible() {
        }
    }

    public static class TabletView extends MobileOnlyView {
    }
}

/*
 * Checks DriverManager's provisioning. Local configs must be found by name with or without .json,
 * and afterClass must quit every open driver. Remote provisioning must retry an offline driver,
 * record each attempt as a connection metric on the session held by TestEnvironment.STAND_IN, and
 * in random mode move to another driver of the group. restore puts the driverConfig system
 * property, driverMode, driverGroup, driverId and the CLIENTSIDE run type back after each test,
 * since both tests change that shared state.
 */
package com.norvavo.auto.util.driverManager;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.base.BaseSeleniumTest;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.stubs.AutoApiStandIn;

import java.util.stream.Collectors;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

public class DriverManagerTest {
    static {
        TestEnvironment.init();
    }

    private final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();

    @AfterMethod(alwaysRun = true)
    public void restore() {
        System.setProperty("driverConfig", "chrome");
        System.clearProperty("driverMode");
        env.overrideProperty("driverMode", "");
        env.overrideProperty("driverGroup", "");
        env.overrideProperty("driverId", "1");
        env.overrideRunType(RunType.CLIENTSIDE);
    }

    @Test
    public void localConfigIsFoundWithAndWithoutJsonAndAfterClassQuitsEveryDriver() {
        env.overrideRunType(RunType.LOCAL);
        System.setProperty("driverConfig", "chrome");
        // Both calls name the same chrome config, once without the extension and once with it;
        // each opens its own driver, hence the count of 2.
        new DriverManager().getDriverForTests(1);
        System.setProperty("driverConfig", "chrome.json");
        new DriverManager().getDriverForTests(1);
        assertEquals(DriverManager.getDriverCount(), 2);

        // afterClass on a fresh BaseSeleniumTest quits every open driver, not only ones it opened,
        // so the count drops to 0.
        new BaseSeleniumTest().afterClass();
        assertEquals(DriverManager.getDriverCount(), 0);
    }

    @Test
    public void offlineDriverIsRetriedUpToTheRetryCountThenARandomGroupDriverIsPickedOnTheServerToo() {
        RunUtil.getInstance().setLocalSessionId();   // a new run, not the session an earlier test left
        // Driver 3 is offline: both attempts fail, and the message reports the attempt count of 2.
        env.overrideProperty("driverId", "3");

        RuntimeException failure = expectThrows(RuntimeException.class, () -> new DriverManager().getDriverForTests(1));
        assertEquals(failure.getMessage(), "Attemped to provision driver 2 times, was unsuccessful.");
        // The session id comes from RunUtil, so the fresh local session id set above keeps this
        // test's metrics apart from earlier ones.
        AutoApiStandIn.Session session = TestEnvironment.STAND_IN.sessions.get(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
        assertEquals(session.connectionMetrics.stream().map(m -> m.get("status").getAsString()).collect(Collectors.toList()),
                java.util.Arrays.asList("FAIL", "FAIL"));
        assertTrue(session.connectionMetrics.get(0).get("errorMessage").getAsString().contains("offline"));

        // the next session gets its retries too; in random mode (set in the config, not as a system
        // property) the retry goes to the group's other driver, on the server as well
        RunUtil.getInstance().setLocalSessionId();
        env.overrideProperty("driverMode", "random");
        env.overrideProperty("driverGroup", "10");
        // driverId is still 3, so the first attempt fails; random mode then picks driver 1 from
        // group 10, giving metrics FAIL then SUCCESS and leaving driverId "1" on the server and in
        // the config.
        new DriverManager().getDriverForTests(1);
        session = TestEnvironment.STAND_IN.sessions.get(Long.parseLong(RunUtil.getInstance().getTestSessionId()));
        // Quits the driver just opened, at the last index, so it does not outlive the test.
        DriverManager.quit(DriverManager.getDriverCount() - 1);
        assertEquals(session.connectionMetrics.stream().map(m -> m.get("status").getAsString()).collect(Collectors.toList()),
                java.util.Arrays.asList("FAIL", "SUCCESS"));
        assertEquals(session.driverId, "1");
        assertEquals(env.getProp("driverId"), "1");
    }
}

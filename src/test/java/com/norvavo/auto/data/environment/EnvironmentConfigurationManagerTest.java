/*
 * Checks two parts of the shared configuration manager. First, which properties
 * validateNeededProperties requires under each run type. Second, how the desiredCaps property is
 * split into capabilities. All changes go through the singleton's override methods, and an
 * after-method hook writes back the values TestEnvironment set, whatever a test left behind.
 */
package com.norvavo.auto.data.environment;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.norvavo.auto.TestEnvironment;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.exceptions.MissingPropertyException;

import java.lang.reflect.Field;
import java.util.Properties;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

public class EnvironmentConfigurationManagerTest {
    static {
        // TestEnvironment must load before the env field calls getInstance, so the properties are
        // in place first.
        TestEnvironment.init();
    }

    private final EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();

    /**
     * alwaysRun puts back every property this class touches, so a failed assertion cannot leak an
     * empty apiKey or driverId into later tests.
     */
    @AfterMethod(alwaysRun = true)
    public void restore() {
        env.overrideProperty("productId", "1");
        env.overrideProperty("apiKey", "test-key");
        env.overrideProperty("driverId", "1");
        env.overrideProperty("driverGroup", "");
        env.overrideProperty("driverMode", "");
        env.overrideRunType(RunType.CLIENTSIDE);
    }

    @Test
    public void requiredPropertiesDependOnTheRunType() {
        // on the server side a driver group needs its driver mode, and stands in for a driver id
        env.overrideRunType(RunType.SERVERSIDE);
        env.overrideProperty("driverGroup", "10");
        env.overrideProperty("driverMode", "");
        env.overrideProperty("driverId", "");
        // The exception's message is just the name of the first missing property.
        assertEquals(expectThrows(MissingPropertyException.class, EnvironmentConfigurationManager::validateNeededProperties).getMessage(), "driverMode");
        env.overrideProperty("driverMode", "RANDOM");
        EnvironmentConfigurationManager.validateNeededProperties();
        // With group and mode now valid, emptying productId shows the server side also requires a
        // product id.
        env.overrideProperty("productId", "");
        assertEquals(expectThrows(MissingPropertyException.class, EnvironmentConfigurationManager::validateNeededProperties).getMessage(), "productId");

        // the client side needs no product id, but the automation API's key
        env.overrideRunType(RunType.CLIENTSIDE);
        EnvironmentConfigurationManager.validateNeededProperties();
        env.overrideProperty("apiKey", "");
        assertEquals(expectThrows(MissingPropertyException.class, EnvironmentConfigurationManager::validateNeededProperties).getMessage(), "apiKey");

        env.overrideRunType(RunType.LOCAL);
        // apiKey is still empty from the step above, yet a local run validates, so a local run
        // requires neither apiKey nor productId.
        EnvironmentConfigurationManager.validateNeededProperties();
    }

    @Test
    public void desiredCapsKeepValuesThatHoldAColon() throws Exception {
        env.overrideProperty("desiredCaps", "app:http://127.0.0.1:8000/app.apk&deviceName:Pixel");
        try {
            assertEquals(env.getCapsFromRunTimeArg().getCapability("app"), "http://127.0.0.1:8000/app.apk");
            assertEquals(env.getCapsFromRunTimeArg().getCapability("deviceName"), "Pixel");
        } finally {
            // no desiredCaps again, so later drivers in this JVM get none
            Field properties = EnvironmentConfigurationManager.class.getDeclaredField("properties");
            // The static properties field is reached by reflection so the key can be removed
            // entirely rather than overridden with a value.
            properties.setAccessible(true);
            ((Properties) properties.get(null)).remove("desiredCaps");
        }
    }
}

package com.norvavo.auto;

import com.norvavo.auto.util.autoapi.AutoApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Response;

/**
 * Reads the SDK version this build was made with, and has the automation API check that it is not
 * deprecated.
 */
public class SdkVersionReader {
    private static Logger logger = LogManager.getLogger(SdkVersionReader.class);

    /**
     * @return the SDK version
     * @throws RuntimeException when the automation API reports the version as deprecated
     */
    public static String verifySdkVersion() {
        String sdkVersion = readSdkVersion();
        // join() blocks until the check answers, and any status outside 2xx is treated as a
        // deprecated version.
        Response<Void> response = AutoApiClient.getClient().checkDeprecated(sdkVersion).join();
        if (!response.isSuccessful()) {
            String reason;
            try {
                // With no error body the reason is empty. If reading the body fails, the exception
                // message is used as the reason instead.
                reason = response.errorBody() == null ? "" : response.errorBody().string();
            } catch (IOException e) {
                reason = e.getMessage();
            }
            throw new RuntimeException(String.format("SDK version %s is deprecated [%d]: %s", sdkVersion, response.code(), reason));
        }
        logger.info("SDK version {}", sdkVersion);
        return sdkVersion;
    }

    private static String readSdkVersion() {
        Properties properties = new Properties();
        // getResourceAsStream gives null when sdk.properties is not on the classpath.
        // Properties.load then throws the NullPointerException caught below.
        try (InputStream in = SdkVersionReader.class.getResourceAsStream("/sdk.properties")) {
            properties.load(in);
        } catch (IOException | NullPointerException e) {
            throw new RuntimeException("Could not read the SDK version from sdk.properties", e);
        }
        // Null when the file has no sdkVersion key.
        return properties.getProperty("sdkVersion");
    }
}

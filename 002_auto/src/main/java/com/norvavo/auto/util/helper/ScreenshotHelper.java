/*
 * Captures the screen once and reuses the same bytes for both the local file and the upload. A
 * failed local save is only logged, so the upload still goes ahead. A failed upload is logged as
 * an error and not thrown, so the caller carries on in both cases.
 */
package com.norvavo.auto.util.helper;

import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.driverManager.RunUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

import retrofit2.Response;

/**
 * Takes a screenshot of the current driver, saves it as {@code <name>.png} in the session folder
 * under localResultsDirectory and, outside LOCAL runs, uploads it to the current test result.
 */
public class ScreenshotHelper {
    private static Logger logger = LogManager.getLogger(ScreenshotHelper.class);

    public static void takeScreenshot(String name, boolean isFailureScreenshot) {
        // The current driver must implement TakesScreenshot, or the cast throws before anything is
        // saved.
        byte[] png = ((TakesScreenshot) DriverManager.getDriver()).getScreenshotAs(OutputType.BYTES);
        String fileName = name + ".png";
        RunUtil runUtil = RunUtil.getInstance();
        // The "<project_root>" token is replaced the same way as for results bundles.
        String baseDir = EnvironmentConfigurationManager.getInstance().getProp("localResultsDirectory")
                .replaceFirst("<project_root>", System.getProperty("user.dir"));
        // Colons in the session id become underscores, so for example "s:12" gives the folder
        // "s_12". Colons are not allowed in some file system names.
        File file = Paths.get(baseDir, runUtil.getTestSessionId().replace(":", "_"), fileName).toFile();
        try {
            // Creates any missing parent folders and overwrites an earlier screenshot of the same
            // name.
            FileUtils.writeByteArrayToFile(file, png);
            logger.debug("Screenshot saved to [{}]", file.getPath());
        } catch (IOException e) {
            logger.warn("Could not save screenshot {}: {}", file.getPath(), e.getMessage());
        }
        // LOCAL runs stop after the local save.
        if (EnvironmentConfigurationManager.getRunType() != RunType.LOCAL) {
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName,
                    RequestBody.create(MediaType.parse("image/png"), png));
            // join blocks until the upload finishes. A non-2xx answer is reported below, while a
            // call that fails outright throws from join.
            Response<Void> response = AutoApiClient.getClient().uploadTestResultAsset(runUtil.getTestResultId(), body,
                    RequestBody.create(MediaType.parse("text/plain"), fileName), isFailureScreenshot, false).join();
            if (!response.isSuccessful()) {
                logger.error("Screenshot upload for test result {} failed [{}]", runUtil.getTestResultId(), response.code());
            }
        }
    }
}

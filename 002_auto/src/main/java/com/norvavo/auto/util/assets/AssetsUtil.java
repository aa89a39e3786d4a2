/*
 * Polls the automation API for a run's results bundle, sleeping 10 seconds after each miss for at
 * most 180 polls, and writes the first successful response that has a body to disk. The caller's
 * thread blocks the whole time: join waits on each request and sleep waits between them, so the
 * sleeps alone can add up to 180 × 10 = 1800 seconds. A RuntimeException ends the wait if saving
 * fails, the thread is interrupted or every poll misses.
 */
package com.norvavo.auto.util.assets;

import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Waits for the automation API to have the results bundle of a test run, and saves it as
 * {@code <runId>.zip} under localResultsDirectory (target/results by default).
 */
public class AssetsUtil {
    private static Logger logger = LogManager.getLogger(AssetsUtil.class);
    /**
     * Seconds slept after every poll that is not ready, the last one included.
     */
    private static final int POLL_SECONDS = 10;
    private static final int MAX_POLLS = 180;

    public static void waitForTestRunAssets(long runId) {
        AutoApi autoApi = AutoApiClient.getClient();
        // Only the first "<project_root>" is replaced, by the working directory; for example,
        // "<project_root>/out" run from /home/ci/app becomes /home/ci/app/out.
        String directory = Optional.ofNullable(EnvironmentConfigurationManager.getInstance().getProp("localResultsDirectory"))
                .orElse("target/results").replaceFirst("<project_root>", System.getProperty("user.dir"));
        for (int poll = 1; poll <= MAX_POLLS; poll++) {
            // join blocks until the call completes and throws if the call itself failed, which
            // ends the loop without a retry.
            Response<ResponseBody> response = autoApi.checkTestRunResultsAndDownload(runId).join();
            // A non-2xx code, or a 2xx answer with no body, counts as not ready and leads to
            // another poll.
            if (response.isSuccessful() && response.body() != null) {
                File bundle = new File(directory, runId + ".zip");
                try (InputStream in = response.body().byteStream()) {
                    // The results directory is created if needed, and REPLACE_EXISTING overwrites
                    // a bundle saved by an earlier wait for the same run.
                    bundle.getParentFile().mkdirs();
                    Files.copy(in, bundle.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new RuntimeException("Could not save the results bundle of test run " + runId, e);
                }
                logger.info("Results bundle of test run {} saved to {}", runId, bundle.getPath());
                return;
            }
            // The HTTP code is logged so a missing bundle can be told apart from a refused
            // request.
            logger.info("Results bundle of test run {} not ready yet [{}], poll {} of {}", runId, response.code(), poll, MAX_POLLS);
            try {
                TimeUnit.SECONDS.sleep(POLL_SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before throwing, so callers further up can still
                // see the interrupt.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for the results bundle", e);
            }
        }
        // Reached only after all 180 polls have missed.
        throw new RuntimeException("Results bundle of test run " + runId + " was not ready in time");
    }
}

package com.norvavo.auto.sample;

import com.norvavo.auto.base.BaseSeleniumTest;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.driverManager.RunUtil;

import java.io.IOException;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * A test whose run is canceled remotely while it runs, and which then fails.
 */
public class CanceledSample extends BaseSeleniumTest {

    @Test
    public void canceledWhileRunning() throws IOException {
        // Cancels the run this test itself belongs to; the run id must parse as a long.
        AutoApiClient.getClient().cancelTestRun(Long.parseLong(RunUtil.getInstance().getRunId()), "canceled by a user").execute();
        // Fails after the cancel, so the result is reported on a canceled run.
        Assert.fail("failed after the cancel");
    }
}

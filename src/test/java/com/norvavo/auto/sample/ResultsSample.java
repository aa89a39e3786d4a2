/*
 * Provides one passing, one failing and one skipped test, in the smoke and regression groups,
 * against a local sample.html opened through the webDriver that BaseSeleniumTest supplies.
 * ServerSideRunnerTest relies on these three test names and their groups when it filters the
 * suite.
 */
package com.norvavo.auto.sample;

import com.norvavo.auto.base.BaseSeleniumTest;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;

import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

/**
 * A user's test class (the README's example): one test passes, one fails, one is skipped.
 */
public class ResultsSample extends BaseSeleniumTest {
    private static final Logger logger = LogManager.getLogger(ResultsSample.class);
    /**
     * A file URI built from a path relative to the working directory, so the tests must run from
     * the project root.
     */
    private static final String PAGE = Paths.get("src/test/resources/pages/sample.html").toUri().toString();

    @Test(groups = "smoke", description = "C101")
    public void passes() {
        webDriver.get(PAGE);
        logger.info("opened page titled " + webDriver.getTitle());
        Assert.assertEquals(webDriver.getTitle(), "Sample page");
        Assert.assertEquals(ComponentFactory.create(SamplePage.class).getHeading(), "Sample page");
    }

    @Test(groups = "regression")
    public void fails() {
        webDriver.get(PAGE);
        Assert.fail("sample failure");
    }

    @Test(groups = "smoke")
    public void skipped() {
        throw new SkipException("sample skip");
    }
}

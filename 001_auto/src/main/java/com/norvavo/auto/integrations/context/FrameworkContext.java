/*
 * Defines what every test context exposes: its type, output path, JSON and email helpers, its
 * TestNG result link and id, and close.
 */
package com.norvavo.auto.integrations.context;

import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.integrations.helpers.EmailHelper;
import com.norvavo.auto.pageobjectmodel.helper.JsonHelper;

import java.nio.file.Path;

import org.testng.ITestResult;

/**
 * Common interface of the contexts a test runs in.
 */
public interface FrameworkContext {
     ContextType getContextType();
     Long getResultId();
     /**
      * Implementations return themselves, so the call can be chained.
      */
     FrameworkContext setTestNgResult(ITestResult testNgResult);
     Path getOutputPath();
     JsonHelper getJsonHelper();
     EmailHelper getEmailHelper();
     String close();
}

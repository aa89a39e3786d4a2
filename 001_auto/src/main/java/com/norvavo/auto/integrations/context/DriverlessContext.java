/*
 * Test context for runs with no browser, holding timeouts, an output path, a JSON helper and an
 * email helper. Lombok @Data generates the getters plus a setter for the one non-final field,
 * testNgResult. close has nothing to release and returns null.
 */
package com.norvavo.auto.integrations.context;

import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.integrations.helpers.EmailHelper;
import com.norvavo.auto.pageobjectmodel.helper.JsonHelper;

import java.nio.file.Path;
import java.time.Duration;

import lombok.Data;

import org.testng.ITestResult;

@Data
public class DriverlessContext implements FrameworkContext {
    private ITestResult testNgResult;
    private final Path outputPath;
    private final Duration pollingInterval;
    private final Duration timeout;
    private final JsonHelper jsonHelper;
    private final EmailHelper emailHelper;

    public DriverlessContext(Duration timeout, Duration pollingInterval, Path outputPath) {
        this.timeout = timeout;
        this.pollingInterval = pollingInterval;
        this.outputPath = outputPath;
        jsonHelper = new JsonHelper();
        emailHelper = new EmailHelper(this);
    }

    @Override
    public String close() {
        // With no driver or session, there is no id to return.
        return null;
    }

    @Override
    public Long getResultId() {
        // Requires setTestNgResult to have been called first, or this throws NullPointerException.
        return (Long) testNgResult.getAttribute("resultId");
    }

    @Override
    public ContextType getContextType() {
        return ContextType.DRIVERLESS;
    }

    @Override
    public DriverlessContext setTestNgResult(ITestResult testNgResult) {
        this.testNgResult = testNgResult;
        return this;
    }
}

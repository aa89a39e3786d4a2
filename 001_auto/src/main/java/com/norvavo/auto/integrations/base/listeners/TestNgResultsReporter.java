/*
 * Extends TestNG's XML reporter so that, once the standard testng-results.xml is written, its
 * contents are uploaded to the service under the current test session id from ContextManager.
 * LOCAL runs only write the file. A failure to read the file is logged and the run continues.
 */
package com.norvavo.auto.integrations.base.listeners;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.data.enums.RunType;
import com.norvavo.auto.integrations.ContextManager;
import com.norvavo.auto.util.autoapi.AutoApiClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.testng.ISuite;
import org.testng.reporters.XMLReporter;
import org.testng.xml.XmlSuite;

public class TestNgResultsReporter extends XMLReporter {
    private static final Logger logger = LogManager.getLogger((TestNgResultsReporter.class));
    /**
     * Shared singleton that supplies the same session id under which the listener created the
     * per-test results.
     */
    private static ContextManager contextManager = ContextManager.getInstance();

    @Override
    public void generateReport(List<XmlSuite> xmlSuites, List<ISuite> suites, String outputDirectory) {
        // Must run first, because it writes the file that is read back and uploaded below.
        super.generateReport(xmlSuites, suites, outputDirectory);
        logger.info("TestNg Report Generated. Uploading results.");
        if (EnvironmentConfigurationManager.get().execution()!=RunType.LOCAL) {
            // The file is read from the folder the XML report was just written to.
            File readLocationFile = new File(getPathToResultFile("testng-results.xml", "TestNG File"));
            try {
                String asset = FileUtils.readFileToString(readLocationFile, StandardCharsets.UTF_8);
                // The whole file is held in memory as a string and sent as application/xml in a
                // form part named "file" with the filename "testng-results".
                RequestBody requestAsset = RequestBody.create(MediaType.parse("application/xml"), asset);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", "testng-results", requestAsset);
                // Blocks until the upload call returns, so report generation does not finish
                // before the upload does.
                AutoApiClient.getClient().uploadTestNgResults(contextManager.getTestSessionId(), body).join();
            } catch (IOException e) {
                // we're not considering this a critical failure worthy of failing the test :/
                logger.warn("Could not read testng file", e);
            }
        }
    }

    /**
     * Resolves a file under the reporter's output directory. For example, "testng-results.xml"
     * becomes "<outputDirectory>/testng-results.xml". A null description logs the file name
     * instead.
     */
    public String getPathToResultFile(String resultFile, String description){
        Path basePath = Paths.get(getOutputDirectory());
        String finalPath = Paths.get(basePath.toString(), resultFile).toString();
        if(description != null) {
            logger.debug(String.format("%s will be fetched from [%s]", description, finalPath));
        } else {
            logger.debug(String.format("[%s] will be fetched from [%s]", resultFile, finalPath));
        }
        return finalPath;
    }

}

/*
 * Extends TestNG's XML reporter so that, after testng-results.xml is written, it reads the file
 * back and uploads it as a multipart "file" part under the current test session ID.
 * getPathToResultFile builds that path from the reporter's own output directory. A read failure is
 * logged and the upload is skipped.
 */
package com.norvavo.auto.integrations.base;

import com.norvavo.auto.util.driverManager.RunUtil;
import com.norvavo.auto.util.autoapi.AutoApi;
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

    private static final Logger logger = LogManager.getLogger(TestNgResultsReporter.class);
    private static AutoApi autoApi = AutoApiClient.getClient();
    private static RunUtil runUtil = RunUtil.getInstance();

    @Override
    public void generateReport(final List<XmlSuite> xmlSuites, final List<ISuite> suites, final String outputDirectory) {
        // Must run first, because it writes the XML file read just below.
        super.generateReport(xmlSuites, suites, outputDirectory);
        logger.info("TestNg Report Generated. Uploading results.");
        // Read from the folder the XML report was just written to.
        File readLocationFile = new File(getPathToResultFile("testng-results.xml", "TestNG File"));

        try {
            String asset = FileUtils.readFileToString(readLocationFile, StandardCharsets.UTF_8);
            RequestBody requestAsset = RequestBody.create(
                    MediaType.parse("application/xml"),
                    asset
            );
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", "testng-results", requestAsset);
            // join waits for the upload to finish; the response status is not inspected.
            autoApi.uploadTestNgResults(runUtil.getTestSessionId(), body).join();
        } catch (IOException e) {
            logger.warn("Could not read testng file", e);
        }
    }

    public String getPathToResultFile(String resultFile, String description) {
        // Builds "outputDirectory/resultFile"; description only changes the debug message.
        Path basePath = Paths.get(getOutputDirectory());
        String finalPath = Paths.get(basePath.toString(), resultFile).toString();
        if (description != null) {
            logger.debug(String.format("%s will be fetched from [%s]", description, finalPath));
        } else {
            logger.debug(String.format("[%s] will be fetched from [%s]", resultFile, finalPath));
        }
        return finalPath;
    }

}

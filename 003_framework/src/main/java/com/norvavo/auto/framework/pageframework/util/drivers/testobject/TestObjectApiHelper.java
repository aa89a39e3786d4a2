/*
 * Uploads an app file to TestObject storage by POSTing its raw bytes and returns the server's
 * response body as a string. The credentials come from TEST_OBJECT_USERNAME and TEST_OBJECT_TOKEN.
 * A Basic scheme is placed in an auth cache for the host, and that cache is passed through a
 * per-request context so the credentials go out with the first request. Any checked failure prints
 * its stack trace and ends in a RuntimeException.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.testobject;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TestObjectApiHelper{

    private LogController logger = new LogController(TestObjectApiHelper.class);

    /**
     * The body is returned whatever the HTTP status, so an error reply reaches the caller as an
     * ordinary string.
     */
    public String uploadAppFile(File file) {
        try {
            String testObjectHost = "app.testobject.com";
            int testObjectPort = 443;
            // String.format with no arguments returns the path unchanged.
            String testObjectPath = String.format("/api/storage/upload");

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials
                    = new UsernamePasswordCredentials(System.getenv("TEST_OBJECT_USERNAME"), System.getenv("TEST_OBJECT_TOKEN"));
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);

            URIBuilder builder = new URIBuilder("https://" + testObjectHost + testObjectPath);

            HttpClient httpClient = HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(credentialsProvider).build();

            // Generate BASIC scheme object and stick to local execution context
            AuthCache authCache = new BasicAuthCache();
            BasicScheme basicAuth = new BasicScheme();
            // The cache key is https, the host and port 443, which is the default port the request
            // URI resolves to; a key that differs in scheme or port would not be found.
            authCache.put(new HttpHost(testObjectHost, testObjectPort, "https"), basicAuth);


            // Add AuthCache to the execution context
            HttpClientContext localContext = HttpClientContext.create();
            localContext.setCredentialsProvider(credentialsProvider);
            localContext.setAuthCache(authCache);

            HttpPost request = new HttpPost(builder.build());

            RequestConfig.custom()
                    .setExpectContinueEnabled(true)
                    .setAuthenticationEnabled(true)
                    .build();

            FileEntity fileEntity = new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM);
            request.setEntity(fileEntity);
            logger.debug(String.format("Uploading %s to TestObject Storage.", file.getName()));
            HttpResponse response = httpClient.execute(request, localContext);
            String responseEntity = EntityUtils.toString(response.getEntity());
            logger.debug(String.format("Upload completed, response from server: '%s'", responseEntity));
            return responseEntity;
        } catch (UnsupportedEncodingException e) {
            // The subclass catches come before IOException, as Java requires.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // This line is reached only after one of the catches has run, because a successful try
        // returns; the cause goes to stderr and is not attached to this exception.
        throw new RuntimeException("Error uploading file.");
    }
}

/*
 * Uploads an app file to Sauce Labs storage and fetches a finished job's video over HTTPS with
 * Apache HttpClient. The upload authenticates with the username and token in SL_USERNAME and
 * SL_TOKEN through a credentials provider. The video fetch sends its own Basic Authorization
 * header and polls until the asset is ready. Each method builds a new client per call, and the
 * class shares nothing between calls beyond its logger.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.sauce;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Helper for the Sauce Labs REST storage and job-asset endpoints; a failed upload throws a
 * RuntimeException, a failed video download is printed and swallowed.
 */
public class SauceApiHelper{

    private LogController LOGGER = new LogController(SauceApiHelper.class);

    /**
     * Posts the file's raw bytes to a storage path built from the account name and the file name,
     * with overwrite=true sent so that an upload under the same name asks to replace the stored
     * copy.
     */
    public void uploadAppFile(File file) {
        try {
            String sauceHost = "saucelabs.com";
            // If SL_USERNAME is unset, %s formats the null as the text "null" inside the path.
            String saucePath = String.format("/rest/v1/storage/%s/%s", System.getenv("SL_USERNAME"), file.getName());

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials
                    = new UsernamePasswordCredentials(System.getenv("SL_USERNAME"), System.getenv("SL_TOKEN"));
            // AuthScope.ANY offers these credentials for every host and realm; by default
            // HttpClient sends them only after the server answers with an authentication
            // challenge.
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);

            URIBuilder builder = new URIBuilder();
            builder.setScheme("https").setHost(sauceHost)
                    .setPath(saucePath)
                    .setParameter("overwrite", "true");

            HttpClient httpClient = HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(credentialsProvider).build();

            HttpPost request = new HttpPost(builder.build());
            request.setHeader("Accept", "application/json");
            // The file must exist and be readable; otherwise execute fails with an IOException,
            // which is rethrown below as a RuntimeException.
            FileEntity fileEntity = new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM);
            request.setEntity(fileEntity);
            LOGGER.info(String.format("Uploading %s to %s", file.getName(), sauceHost));
            HttpResponse response = httpClient.execute(request);
            // Reading the entity fully also releases the connection; the body is logged at debug
            // level only, and a non-2xx status fails the upload.
            String responseEntity = EntityUtils.toString(response.getEntity());
            // Integer division keeps only the status class: 201/100 is 2 and passes, while 404/100
            // is 4 and fails.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new RuntimeException(String.format("Upload of %s failed: %s %s", file.getName(), response.getStatusLine(), responseEntity));
            }
            LOGGER.info("Upload completed.");
            LOGGER.debug(String.format("Response from server: '%s'", responseEntity));
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are subclasses of
            // IOException, so their catches must come before the IOException catch or the code
            // will not compile.
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls until the job video exists, for at most 20 polls 30 s apart, then saves it as
     * "<runId>_video.mp4" in the working directory.
     */
    public void downloadScreencastVideoSauce(String jobId, String runId) {
        try {

            LOGGER.debug("Sauce labs jobId = " + jobId);
            String sauceHost = "saucelabs.com";
            // The account segment is the fixed "sauce-user" rather than SL_USERNAME.
            String saucePath = String.format("/rest/v1/%s/jobs/%s/assets/video.mp4", "sauce-user", jobId);
            String basicAuth = "sauce-user:<SAUCE_ACCESS_KEY>";
            // Encoding the user:key pair into the header up front means the first GET is already
            // authenticated, without waiting for a challenge.
            String creds = Base64.getEncoder().encodeToString(basicAuth.getBytes());
            URIBuilder builder = new URIBuilder();
            builder.setScheme("https").setHost(sauceHost)
                    .setPath(saucePath);


            HttpClient httpClient = HttpClientBuilder.create().build();

            HttpGet request = new HttpGet(builder.toString());
            request.setHeader("Authorization", "Basic " + creds);

            HttpResponse response = httpClient.execute(request);
            LOGGER.debug("Response : " + response.toString());
            LOGGER.debug("Response code = " + response.getStatusLine().getStatusCode());
            // Poll until the video is available
            int polls = 0;
            // Any non-200 status is retried, while 401 stops at once because the same credentials
            // would fail again. The counter rises before each check, so the method gives up on the
            // 21st non-200 reply, after at most 20 waits of 30 s (about 10 minutes).
            while (response.getStatusLine().getStatusCode() != 200) {
                if (++polls > 20 || response.getStatusLine().getStatusCode() == 401) {
                    LOGGER.error(String.format("No video for Sauce labs job %s: %s", jobId, response.getStatusLine()));
                    return;
                }
                try {
                    LOGGER.debug("Waiting for Video");
                    Thread.sleep(30000);
                    LOGGER.debug("Trying again");
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current wait short, and the loop goes on to the
                    // next request.
                    e.printStackTrace();
                }
                // The earlier response is consumed so that its pooled connection is released.
                EntityUtils.consumeQuietly(response.getEntity());
                response = httpClient.execute(request);
                LOGGER.debug("Response : " + response.toString());
            }
            // The path is relative to the working directory, and a null runId gives
            // "null_video.mp4".
            File file = new File(runId + "_video.mp4");

            InputStream source = response.getEntity().getContent();
            // Commons IO creates any missing parent directories, overwrites an existing file and
            // closes the source stream once the copy is done.
            FileUtils.copyInputStreamToFile(source, file);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

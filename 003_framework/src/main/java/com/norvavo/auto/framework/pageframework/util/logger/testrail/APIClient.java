package com.norvavo.auto.framework.pageframework.util.logger.testrail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONValue;

/**
 * Client of the TestRail API (v2): sends JSON with basic authentication to
 * {@code <url>index.php?/api/v2/<uri>} and returns the parsed JSON answer.
 */
public class APIClient {

    private String url;
    private String user;
    private String password;

    public APIClient(String baseUrl) {
        // Either form of base URL gives the same prefix, e.g. "base" and "base/" both give
        // "base/index.php?/api/v2/".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.url = baseUrl + "index.php?/api/v2/";
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Posts data as JSON to the given API method, e.g. "add_result_for_case/1/2".
     *
     * @return the parsed JSON answer (a JSONObject or JSONArray)
     * @throws APIException when TestRail answers with an error status
     */
    public Object sendPost(String uri, Object data) throws MalformedURLException, IOException, APIException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + uri).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.addRequestProperty("Content-Type", "application/json");
        // setUser and setPassword must be called first; otherwise "null" is sent as user or
        // password.
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        conn.addRequestProperty("Authorization", "Basic " + auth);
        // The body must be written and the stream closed before the response code is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(JSONValue.toJSONString(data).getBytes(StandardCharsets.UTF_8));
        }

        int status = conn.getResponseCode();
        // Only 200 counts as success; any other status, including other 2xx codes, reads the error
        // stream, which may be null.
        InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
        String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        if (status != 200) {
            throw new APIException(String.format("TestRail API returned HTTP %d (%s)", status, text));
        }
        // Returns null when the answer is not valid JSON.
        return JSONValue.parse(text);
    }
}

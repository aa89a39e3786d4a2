/*
 * Reads device details from a device cloud REST API and uploads application files to it, using
 * RestAssured for each HTTP call. Each request carries an OAuth token as an Authorization header.
 * The token comes from a password-grant request and is cached in a static field shared by every
 * instance. The three device lookups each fetch the whole device list with a limit parameter of 0,
 * parse it with json-simple and walk its "data" array. Each returns a field from the first device
 * whose displayName matches. The upload method sends a file as multipart form data and returns the
 * raw response body.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

import com.norvavo.auto.framework.pageframework.util.api.RestfulApiUtil;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.jayway.restassured.RestAssured;
import com.jayway.restassured.path.json.JsonPath;
import com.jayway.restassured.response.Response;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Util class to access and utilize device cloud API endpoints.
 */
public class DeviceLabApiUtils
{
    static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    static final JsonFactory JSON_FACTORY = new JacksonFactory();
    private static LogController logger = new LogController(DeviceLabApiUtils.class);
    public static final String TEST_DROID_URL = "";
    public static final String TEST_DROID_AUTH = "/oauth/token";
    /**
     * Shared by all instances. It holds the full header value, "Bearer " plus the token, and stays
     * null until a token request succeeds.
     */
    private static String accessToken = null;

    public static RestfulApiUtil apiUtil = new RestfulApiUtil("");
    /**
     * Supplies the credentials only for uploadApplicationFile; the lookup methods take theirs as
     * arguments.
     */
    public static EnvironmentUtil env = EnvironmentUtil.getInstance();

    /**
     * Returns the cached header value. The credentials are only used while nothing is cached, so
     * later calls get the first token even if they pass other credentials.
     */
    private String getGeneratedToken(String testDroidUserName, String testDroidPassword) throws MalformedURLException
    {
        // token is fetched once and cached for all later calls
        if (accessToken == null)
        {
            // If the token request throws, nothing is assigned, so the next call tries again.
            accessToken = "Bearer " + getTestDroidAccessToken(testDroidUserName, testDroidPassword);
        }
        return accessToken;
    }

    /**
     * 
     * @return TestDroid token.
     * @throws MalformedURLException
     *             Throws malformed url exception
     */
    private String getTestDroidAccessToken(String testDroidUserName, String testDroidPassword)
            throws MalformedURLException
    {

        // Form parameters for an OAuth password grant; the user name and password come straight
        // from the caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("grant_type", "password");
        params.put("username", testDroidUserName);
        params.put("password", testDroidPassword);
        String jsonResponse = RestAssured.given().parameters(params).header("Accept", "application/json").post(new URL("https://devicecloud.example/cloud/oauth/token")).asString();
        // The raw body is checked for the failure text before parsing, so a rejected login fails
        // here even when the body holds no token field.
        if (jsonResponse.contains("Authentication failure"))
        {
            throw new RuntimeException("Authentication failure when getting Device Cloud Access Token.");
        }
        // The raw token is only returned; getGeneratedToken caches it with the "Bearer " prefix.
        String token = JsonPath.from(jsonResponse).get("access_token");
        // Without this check a missing access_token would be cached as the header value "Bearer
        // null".
        if (token == null)
        {
            throw new RuntimeException("No access token in the Device Cloud token response.");
        }
        return token;
    }
    
    /**
     * Returns softwareVersion.releaseVersion of the first device whose displayName equals
     * deviceName. For example, a device {"displayName":"Phone
     * A","softwareVersion":{"releaseVersion":"12"}} gives "12" for "Phone A". It returns null when
     * no device matches, the body cannot be parsed or the URL is malformed.
     */
    public String getDeviceOsVersion(String deviceName, String userName, String password)
    {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("limit", "0");
            String jsonResponse = RestAssured.given().parameters(params).header("Accept", "application/json")
                    .header("Authorization", getGeneratedToken(userName, password))
                    .get(new URL("https://devicecloud.example/cloud/api/v2/devices")).asString();
            JSONParser parser = new JSONParser();
            try {
                // getting objects of json response
                Object obj = parser.parse(jsonResponse);
                JSONObject jsonObject = (JSONObject) obj;
                // The body must be a JSON object with a "data" array; any other shape makes these
                // casts throw ClassCastException, which is not caught here.
                JSONArray dcs = (JSONArray) jsonObject.get("data");
                // iterate through devices until device name is found
                @SuppressWarnings("unchecked")
                Iterator<JSONObject> iterator = dcs.iterator();
                while (iterator.hasNext()) {
                    JSONObject device = iterator.next();
                    String deviceDisplayName = (String) device.get("displayName");
                    // The match is exact and case-sensitive, and the loop stops at the first
                    // matching device.
                    if (deviceDisplayName.equals(deviceName)) {
                        JSONObject version = (JSONObject) device.get("softwareVersion");
                        return (String) version.get("releaseVersion");
                    }
                }
            } catch (ParseException e) {
                logger.error("Parse exception occured when checking for device os version.");
                e.printStackTrace();
                // Parse errors are logged and reported to the caller only as null, the same result
                // as no match.
                return null;
            }
        } catch (MalformedURLException e) {
            logger.error("Malformed URL Exception occured trying to reach Acme Device Cloud API.");
            return null;
        }
        // Reached when the loop ends without a match.
        return null;
    }
    
    /**
     * Uses the same request and search as getDeviceOsVersion, but returns the device's top-level
     * "osType" string. It gives null in the same cases.
     */
    public String getDeviceOsType(String deviceName, String userName, String password)
    {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("limit", "0");
            String jsonResponse = RestAssured.given().parameters(params).header("Accept", "application/json")
                    .header("Authorization", getGeneratedToken(userName, password))
                    .get(new URL("https://devicecloud.example/cloud/api/v2/devices")).asString();
            JSONParser parser = new JSONParser();
            try {
                // getting objects of json response
                Object obj = parser.parse(jsonResponse);
                JSONObject jsonObject = (JSONObject) obj;
                JSONArray dcs = (JSONArray) jsonObject.get("data");
                // iterate through devices until device name is found
                @SuppressWarnings("unchecked")
                Iterator<JSONObject> iterator = dcs.iterator();
                while (iterator.hasNext()) {
                    JSONObject device = iterator.next();
                    String deviceDisplayName = (String) device.get("displayName");
                    if (deviceDisplayName.equals(deviceName)) {
                        // The value is cast straight to String with no check, so a missing key
                        // gives null.
                        return (String) device.get("osType");
                    }
                }
            } catch (ParseException e) {
                logger.error("Parse exception occured when checking for device avaialbility.");
                e.printStackTrace();
                return null;
            }
        } catch (MalformedURLException e) {
            logger.error("Malformed URL Exception occured trying to reach Acme Device Cloud API.");
            return null;
        }
        return null;
    }
    /**
     * Queries device cloud for device by name to see if it is currently available 
     * @param deviceName name of the device to query for
     * @param userName username associated with device cloud credentials
     * @param password password associated with device cloud credentials
     * @return true if device is available and false if device is locked or offline
     */
    public boolean isDeviceAvailable(String deviceName, String userName, String password)
    {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("limit", "0");
            String jsonResponse = RestAssured.given().parameters(params).header("Accept", "application/json")
                    .header("Authorization", getGeneratedToken(userName, password))
                    .get(new URL("https://devicecloud.example/cloud/api/v2/devices")).asString();
            JSONParser parser = new JSONParser();
            try {
                // getting objects of json response
                Object obj = parser.parse(jsonResponse);
                JSONObject jsonObject = (JSONObject) obj;
                JSONArray dcs = (JSONArray) jsonObject.get("data");
                // iterate through devices until device name is found
                @SuppressWarnings("unchecked")
                Iterator<JSONObject> iterator = dcs.iterator();
                while (iterator.hasNext()) {
                    JSONObject device = iterator.next();
                    String deviceDisplayName = (String) device.get("displayName");
                    if (deviceDisplayName.equals(deviceName)) {
                        // Both flags are read as Boolean objects and unboxed in the test below.
                        Boolean locked = (Boolean) device.get("locked");
                        Boolean online = (Boolean) device.get("online");
                        // A device is available only when locked is false and online is true. For
                        // example, locked=false with online=false gives false.
                        if (!locked && online) {
                            logger.info(String.format("Device [%s] is availble.", deviceName));
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (ParseException e) {
                logger.error("Parse exception occured when checking for device avaialbility.");
                e.printStackTrace();
                // A parse error, a malformed URL and an unknown device all give false. A caller
                // cannot tell them from a busy device.
                return false;
            }
        } catch (MalformedURLException e) {
            logger.error("Malformed URL Exception occured trying to reach Acme Device Cloud API.");
            return false;
        }
        return false;
    }

    /**
     * Posts the file as multipart to the project's files/application path, for example
     * projects/42/files/application for projectId "42". The token is fetched with credentials from
     * the environment settings. Returns the raw JSON response body, unparsed.
     */
    public String uploadApplicationFile(String projectId, File file)
    {
        // Starts as an empty string, so a malformed URL makes the method return "" instead of
        // null.
        String jsonResponse = "";
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("limit", "0");
            jsonResponse = RestAssured.given().multiPart(file).parameters(params).header("Accept", "application/json")
                    .header("Authorization", getGeneratedToken(env.getTestDroidUserName(), env.getTestDroidPassword()))
                    .post(new URL("https://devicecloud.example/cloud/api/v2/me/projects/" + projectId
                            + "/files/application")).asString();
        }
        catch (MalformedURLException e)
        {
            // The URL error is only printed, and the caller still gets the empty string.
            e.printStackTrace();
        }
        return jsonResponse;
    }
}

package com.norvavo.auto.framework.pageframework.util.drivers.devicelab.api;

import static com.jayway.restassured.RestAssured.given;
import static com.jayway.restassured.path.json.JsonPath.from;

import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.enums.DevicePlatform;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.jayway.restassured.path.json.JsonPath;
import com.jayway.restassured.response.Response;
import com.jayway.restassured.specification.RequestSpecification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Wrapper class for the Applause Device Cloud API, with helper methods for the
 * api services used by the framework.
 */
public class DeviceLabApiUtils {

	/**
	 * Transport and JSON factory are shared by every instance, since they are static.
	 */
	static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
	static final JsonFactory JSON_FACTORY = new JacksonFactory();
	private static LogController logger = new LogController(DeviceLabApiUtils.class);
	public static final String TEST_DROID_AUTH = "/oauth/token";
	/**
	 * Both tokens are static, so all instances share them. Each getGeneratedToken call overwrites
	 * them.
	 */
	private static String accessToken = null;
	private static String refreshToken = null;
	public static EnvironmentUtil env = EnvironmentUtil.getInstance();
	/**
	 * Credentials of this client: the TD_USERNAME and TD_PASSWORD environment variables unless a
	 * caller passes its own.
	 */
	private String userName = System.getenv("TD_USERNAME");
	private String password = System.getenv("TD_PASSWORD");

	public DeviceLabApiUtils() {
	}

	/**
	 * @param url the lab API endpoint, e.g. "https://lab.example/cloud/"; the testDroidApiEndpoint
	 *            setting, when given, wins over it
	 */
	public DeviceLabApiUtils(String url) {
		EnvironmentUtil.setTestDroidApiEndpoint(url);
	}

	/**
	 * Get a Testdroid token.
	 * 
	 * @return {String} token
	 * @throws MalformedURLException
	 */
	private String getGeneratedToken() throws MalformedURLException {
		// Assigns the shared static field that getTestDroidAccessToken has already set, so the
		// value read back here is the same token.
		accessToken = getTestDroidAccessToken(userName, password);
		return "Bearer " + accessToken;
	}
	
	/**
	 * Authenticate with the Testdroid Cloud endpoint and receive an access
	 * token.
	 * 
	 * @return accessToken {String} : Testdroid access token for the session.
	 * @throws MalformedURLException
	 */
	private static String getTestDroidAccessToken(String userName, String password) throws MalformedURLException {
		logger.debug(String.format("Attempting to authenticate with url %s, username: %s, and password: *****",
				EnvironmentUtil.getTestDroidApiEndpoint() + "oauth/token", userName));
		Map<String, String> params = new HashMap<>();
		params.put("client_id", "testdroid-cloud-api");
		params.put("grant_type", "password");
		params.put("username", userName);
		params.put("password", password);
		
		String jsonResponse = given().parameters(params).header("Accept", "application/json").post(new URL(EnvironmentUtil.getTestDroidApiEndpoint() + "oauth/token"))
				.asString();
		// Failure is detected only by this substring in the body. Any other error body goes to the
		// else branch, and the missing keys then yield null tokens.
		if (jsonResponse.contains("Authentication failure"))
			throw new RuntimeException(
					String.format("An authentication failure occurred when trying to authenticate. JSON response was: %s", jsonResponse));
		else {
			logger.debug("Successfully authenticated and acquired an access token.");
			// The refresh token is stored but never read by the shown methods.
			accessToken = from(jsonResponse).get("access_token");
			refreshToken = from(jsonResponse).get("refresh_token");
		}
		return accessToken;
	}
	
	/**
	 * Get the os version of a device via api call
	 * 
	 * @param deviceName
	 * 
	 * @return osVersion {String} : the version number as accessed by the api
	 */
	public String getDeviceOsVersion(String deviceName) {
		
		// set return var
		String osVersion = null;

		try {
			
			// build request params and url
			Map<String, String> params = new HashMap<String, String>();
			// Every device and run listing in this class sends limit=0 and then walks the full
			// "data" array that comes back.
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				
				// parse response for list of devices
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();
				
				// process response and return device os version number as returned from the api
				while (iterator.hasNext()) {
					JSONObject device = (JSONObject) iterator.next();
					String deviceDisplayName = (String) device.get("displayName");

					// Stops at the first match, so a later device with a duplicate display name is
					// never seen.
					if (deviceDisplayName.equals(deviceName)) {
						JSONObject version = (JSONObject) device.get("softwareVersion");
						osVersion = (String) version.get("releaseVersion");
						break;
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device os version.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return osVersion;
	}

	/**
	 * Check to get device Id
	 * 
	 * @param deviceName
	 * 
	 * @return deviceId {String} : the device id from the api matching target device name
	 */
	public String getDeviceId(String deviceName) {
		
		// set return var
		String deviceId = null;

		try {
			// build request
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				// parse response
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				// process for device name or return `null` if not found
				while (iterator.hasNext()) {
					JSONObject device = (JSONObject) iterator.next();
					String deviceDisplayName = (String) device.get("displayName");

					if (deviceDisplayName.equals(deviceName)) {
						deviceId = device.get("id").toString();
						break;
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for deviceId.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return deviceId;
	}

	/**
	 * Get a TestDroid project timeout
	 * 
	 * @param projectId
	 * 
	 * @return {String} timeOut
	 */
	public String getProjectTimeout(String projectId) {
		
		// set return var
		String timeOut;
		
		// build api endpoint for project configuration
		try {
			logger.debug(String.format("Getting timeout for project: %s", projectId));

			// build request
			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken());

			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/config"));
			String jsonResponse = response.asString();
			
			// parse response for project timeout
			timeOut = JsonPath.with(jsonResponse).getString("timeout");
			logger.debug(String.format("Project %s has a timeout of %s seconds.", projectId, timeOut));

		} catch (MalformedURLException e) {
			timeOut = null;
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return timeOut;
	}

	/**
	 * Set a TestDroid project timeout
	 * 
	 * @param projectId
	 * @param timeout
	 */
	public void setProjectTimeout(String projectId, String timeout) {

		// build api endpoint for project configuration
		try {
			logger.debug(String.format("Setting timeout to %s for project %s with the following endpoint [%s]", 
					timeout, projectId, EnvironmentUtil.getTestDroidApiEndpoint() + "api/v2/me/projects/" + projectId + "/config"));
			
			// build request
			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
					.formParam("timeout", timeout);

			// make call to api to set project timeout
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/config"));
			
			// parse response
			String jsonResponse = response.asString();
			String resultTimeOut = JsonPath.with(jsonResponse).getString("timeout");
			logger.debug(jsonResponse);
			
			// check that the timeout was set properly
			if (!resultTimeOut.equals(timeout)) {
				logger.error(String.format("The timeout wasn't set properly. Expected new timeout to be %s, but was %s",
						timeout, resultTimeOut));
			} else
				logger.debug(String.format("Successfully set the timeout to %s seconds", resultTimeOut));
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}
	}

	/**
	 * Return the highest run id for a particular project
	 * 
	 * @param projectId
	 * 
	 * @return runId {String}
	 */
	public String getLastTestRunForProject(String projectId) {
		
		// set return var
		int lastRunId = 0;

		try {
			// build request
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "/api/v2/me/projects/" + projectId + "/runs"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				// process and find the last run
				while (iterator.hasNext()) {
					JSONObject testRun = (JSONObject) iterator.next();
					// Parses into an int, so an id above Integer.MAX_VALUE throws
					// NumberFormatException, which is not caught here.
					int thisRunId = Integer.parseInt(testRun.get("id").toString());

					if (thisRunId > lastRunId) {
						lastRunId = thisRunId;
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device os version.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return Integer.toString(lastRunId);
	}
	
	/**
	 * Return the highest run id for a particular project, signing in with the given credentials
	 * 
	 * @param projectId
	 * @param userName
	 * @param password
	 * 
	 * @return runId {String}
	 */
	public String geLastTestRunForProject(String projectId, String userName, String password) {
		this.userName = userName;
		this.password = password;
		return getLastTestRunForProject(projectId);
	}

	/**
	 * Get test run id from run name via api
	 * 
	 * @param projectId
	 * @param runName
	 * 
	 * @return thisRunId {String}
	 */
	public String getTestRunForProject(String projectId, String runName) {
		
		// set return var
		String thisRunId = null;

		try {
			// build request
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "/api/v2/me/projects/" + projectId + "/runs"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				// parse response
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				// process -  find if there is a test run matching passed target run name
				while (iterator.hasNext()) {
					JSONObject testRun = (JSONObject) iterator.next();
					String thisRunName = testRun.get("displayName").toString();

					// There is no break here, so when several runs share the name, the one that
					// comes last in the response wins.
					if (thisRunName.equals(runName)) {
						thisRunId = testRun.get("id").toString();
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device os version.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}
		return thisRunId;
	}

	/**
	 * Fetch all session ID numbers for a given test run on a given TestDroid project
	 * 
	 * @param projectId
	 * @param runId 
	 * 
	 * @return sessions {ArrayList<String>}
	 */
	public ArrayList<String> getSessionIdsForTestRun(String projectId, String runId) {
		
		// initialize return var and concrete sessions ArrayList
		ArrayList<String> sessions = new ArrayList<String>();

		try {
			
			// build api call
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "/api/v2/me/projects/" + projectId + "/runs/" + runId + "/device-sessions"));
			
			// parse response and find list of sessions
			String jsonResponse = response.asString();
			// Prints the raw response to stdout as well as going through the logger.
			System.out.println(jsonResponse);
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				// place all session ids into arraylist to be returned
				while (iterator.hasNext()) {
					JSONObject testRun = (JSONObject) iterator.next();
					String session = testRun.get("id").toString();
					sessions.add(session);
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device os version.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return sessions;
	}

	/**
	 * Fetch and download a zip file for a session on the target TestDroid project.
	 * 
	 * @param projectId
	 * @param runId
	 * @param sessionId
	 * 
	 * @return isFileDownloaded {boolean}
	 */
	public boolean getSessionOutputFiles(String projectId, String runId, String sessionId) {
		
		logger.error("Downloading Session results for session " + sessionId);
		boolean isFileDownloaded = false;

		InputStream inputStream = null;

		// build request
		try {

			RequestSpecification httpBuilder = given().header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "/api/v2/projects/" + projectId + "/runs/" + runId
							+ "/device-sessions/" + sessionId
							+ "/output-file-set/files.zip"));

			inputStream = response.asInputStream();

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		// try to create project target file and write results of api call for the zip to the file
		File targetFile = new File(sessionId + ".zip");

		try {
			FileUtils.copyInputStreamToFile(inputStream, targetFile);
			// True only when the stream copy finished without an IOException.
			isFileDownloaded = true;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Problem downloading results file - " + e.getMessage());
		}
		logger.error(String.format("TD Results file wsaved to: [%s]", targetFile.getAbsolutePath()));

		return isFileDownloaded;
	}

	/**
	 * Print the display name and os version of every device returned by the api
	 */
	public void printOutAllDeviceNames() {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				while (iterator.hasNext()) {
					JSONObject device = (JSONObject) iterator.next();
					System.out.println((String) device.get("displayName") + " "
							+ getDeviceOsVersion((String) device.get("displayName")));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device os version.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}
	}

	/**
	 * Get the os type of a device via api call
	 * 
	 * @param deviceName
	 * 
	 * @return osType
	 */
	public String getDeviceOsType(String deviceName) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				while (iterator.hasNext()) {
					JSONObject device = (JSONObject) iterator.next();
					String deviceDisplayName = (String) device.get("displayName");

					if (deviceDisplayName.equals(deviceName)) {
						return (String) device.get("osType");
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return null;
	}

	/**
	 * Check if device is available via api call
	 * 
	 * @param deviceName
	 * 
	 * @return true if the device is online and not locked
	 */
	public boolean isDeviceAvailable(String deviceName) {
		try {
			logger.debug(String.format("Checking to see if device '%s' is available", deviceName));
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");
				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();

				while (iterator.hasNext()) {
					JSONObject device = (JSONObject) iterator.next();
					String deviceDisplayName = (String) device.get("displayName");

					if (deviceDisplayName.equals(deviceName)) {
						Boolean locked = (Boolean) device.get("locked");
						Boolean online = (Boolean) device.get("online");

						if (!locked && online) { // This will check to see if
													// the device is online and
													// ready to use.
							logger.info(String.format("Device [%s] is available.", deviceName));
							return true;
						} else {
							return false;
						}
					}
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		// Reached when no device has the name or a request failed. Both cases look the same to the
		// caller as "not available".
		return false;
	}

	/**
	 * Create a device group with the given name and OsType.
	 * 
	 * @param deviceGroupName
	 *            : name of the device group to be created.
	 * @param osType
	 *            : can be IOS or ANDROID
	 * @return String id of the deviceGroup.
	 */
	public String createDeviceGroup(String deviceGroupName, DevicePlatform osType) {
		String createdDeviceGroupId = null;
		// Only IOS and ANDROID are sent. Any other platform is logged and returns null without a
		// request.
		if (osType.name().equals("IOS") || osType.name().equals("ANDROID")) {
			try {
				logger.debug(String.format("Creating deviceGroup with name: [%s] and osType: [%s]", deviceGroupName, osType));
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", deviceGroupName);
				params.put("osType", osType.name());

				RequestSpecification httpBuilder =
						given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
				Response response =
						httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint() + "api/v2/me/device-groups"));
				String jsonResponse = response.asString();
				JSONParser parser = new JSONParser();

				try {
					Object obj = parser.parse(jsonResponse);
					JSONObject jsonObject = (JSONObject) obj;
					try {
						// A response without "id" makes toString throw NullPointerException. That
						// is caught and treated as creation failure, so the method returns null.
						createdDeviceGroupId = jsonObject.get("id").toString();
					} catch (NullPointerException e) {
						logger.error("Failed to create new deviceGroup.");
					}
				} catch (ParseException e) {
					logger.error("Parse exception occured while deviceGroup creation.");
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			}
		} else {
			logger.error(String.format("osType: [%s] is not supported by TD REST api. Supported: 'IOS','ANDROID'", osType));
		}

		return createdDeviceGroupId;
	}

	/**
	 * Add device to specific deviceGroup.
	 * 
	 * @param deviceGroupId
	 *            : id of device group.
	 * @param deviceId
	 *            : Id of specific device to be added to deviceGroup.
	 * @return true if device successfully added to device group.
	 */
	public boolean addDeviceToGroup(String deviceGroupId, String deviceId) {
		boolean isDeviceSuccessfullyAdded = false;
		try {
			logger.debug(String.format("Adding device with id: [%s] to group with id: [%s]", deviceId, deviceGroupId));
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", deviceId);

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/device-groups/" + deviceGroupId + "/devices"));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				try {
					// The string is built only to force a NullPointerException when "id" is
					// absent.
					jsonObject.get("id").toString();
					isDeviceSuccessfullyAdded = true;
				} catch (NullPointerException e) {
					logger.error("Failed to add Device to deviceGroup.");
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured while adding device to deviceGroup.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return isDeviceSuccessfullyAdded;
	}

	/**
	 * Check if device group is available
	 * 
	 * @param deviceGroupId
	 * @return isGroupAvailable {boolean}
	 */
	public boolean isDeviceGroupAvailable(String deviceGroupId) {
		boolean isGroupAvailable = false;

		try {
			logger.debug(String.format("Checking to see if deviceGroup '%s' is available", deviceGroupId));
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/device-groups/" + deviceGroupId));
			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;

				try {
					String actualDeviceGroupId = jsonObject.get("id").toString();

					if (actualDeviceGroupId.equals(deviceGroupId)) {
						logger.info(String.format("DeviceGroup [%s] is available", deviceGroupId));
						isGroupAvailable = true;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("DeviceGroup '%s' not found for current user", deviceGroupId));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return isGroupAvailable;
	}

	/**
	 * Specify TestDroid projectId and a file (APP bundle/ remote test run zip)
	 * to be uploaded to TestDroid Cloud website for combined test remote test
	 * run.
	 * 
	 * @param projectId
	 * @param file
	 * @return true if the uploaded file name matches the given file
	 */
	public boolean uploadApplicationFile(String projectId, File file) {
		String jsonResponse = "";

		try {

			RequestSpecification httpBuilder =
					given().multiPart(file).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response = httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint() + "api/v2/me/projects/"
					+ projectId + "/files/application"));

			jsonResponse = response.asString();
			logger.info(jsonResponse);
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;

				try {
					String name = (String) jsonObject.get("name");
					// A missing "name" makes contains throw NullPointerException. That is logged,
					// and the method falls through to return false.
					if (file.toString().contains(name)) {
						logger.info(String.format("Uploaded APP pkg [%s] to project with id: [%s]", file.toString(), projectId));
						return true;
					} else {
						return false;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("APP pkg [%s] was not uploaded", file.toString()));
					e.printStackTrace();
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Specify TestDroid projectId and a file (Jar file with java tests) to be
	 * uploaded to TestDroid Cloud website for combined test remote test run.
	 * 
	 * @param projectId
	 * @param file
	 * @return true if the uploaded file name matches the given file
	 */
	public boolean uploadTestsFile(String projectId, File file) {

		String jsonResponse = "";
		try {

			RequestSpecification httpBuilder =
					given().multiPart(file).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response = httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint() + "api/v2/me/projects/"
					+ projectId + "/files/test"));

			jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;

				try {
					String name = (String) jsonObject.get("name");
					if (file.toString().contains(name)) {
						logger.info(String.format("Uploaded tests pkg [%s] to project with id: [%s]", file.toString(), projectId));
						return true;
					} else {
						return false;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("Tests pkg [%s] was not uploaded", file.toString()));
					return false;
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Call TestDroid API to set auto retries count
	 * 
	 * @param projectId
	 * @return always true
	 */
	public boolean setRetries(String projectId) {
		String jsonResponse;
		try {
			String envMaxRetries = EnvironmentUtil.getTestDroidMaxRetries();

			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
					.formParam("maxAutoRetriesCount", envMaxRetries);
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/config"));

			jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				try {
					String retries = jsonObject.get("maxAutoRetriesCount").toString();
					// A mismatch returns true without logging anything.
					if (!retries.equals(envMaxRetries)) {
						return true;
					} else {
						logger.info("Max retries has been correctly set");
						return true;
					}
				} catch (NullPointerException e) {
					logger.error("Max retries has not been correctly set");
					return true;
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for max retries.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Set project config with specified deviceGroupId.
	 * 
	 * @param projectId
	 * 
	 * @param deviceGroupId
	 *            : deviceGroup used for deviceLab run.
	 * @return true if project config has been successfully updated.
	 */
	public boolean setProjectConfigDeviceGroupId(String projectId, String deviceGroupId) {
		boolean isConfigUpdated = false;
		String jsonResponse = "";

		try {

			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
					.formParam("usedDeviceGroupId", deviceGroupId);
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/config"));
			jsonResponse = response.asString();

			JSONParser parser = new JSONParser();
			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				try {
					String actualDeviceGroupId = jsonObject.get("usedDeviceGroupId").toString();

					if (actualDeviceGroupId.equals(deviceGroupId)) {
						logger.info(String.format("Updated config for project with id: [%s]", projectId));
						isConfigUpdated = true;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("Config for project with id: [%s] was not updated", projectId));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}

		return isConfigUpdated;
	}

	/**
	 * Set project config scheduler to be used for execution of tests.
	 * 
	 * @param projectId
	 * 
	 * @param scheduler
	 *            : 'parallel' - runs the tests on all selected devices
	 *            simultaneously. 'multiTestSingleDevice' - installs tests jar w/
	 *            all test cases to every device, and runs tests on each device
	 *            passed by the tests execution timeout. etc..
	 * @return true if project config has been successfully updated.
	 */
	public boolean setProjectConfigScheduler(String projectId, String scheduler) {
		boolean isConfigUpdated = false;

		try {

			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
					.formParam("scheduler", scheduler);
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/config"));

			String jsonResponse = response.asString();
			JSONParser parser = new JSONParser();
			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				try {
					String actualScheduler = jsonObject.get("scheduler").toString();

					if (actualScheduler.equals(scheduler)) {
						logger.info(String.format("Updated config for project with scheduler: [%s]", scheduler));
						isConfigUpdated = true;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("Config for project with id: [%s] was not updated", projectId));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for project config update.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}

		return isConfigUpdated;
	}

	/**
	 * Set TestDroid run name.
	 * 
	 * @param runId
	 * 
	 * @param name
	 *            (String format)
	 * @param projectId
	 *            (String format)
	 * @return true if the run name has been successfully updated.
	 */
	public boolean setRunName(String runId, String name, String projectId) {
		boolean isRunUpdated = false;

		try {

			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
					.formParam("displayName", name).formParam("projectId", projectId);
			Response response =
					httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/runs/" + runId));

			String jsonResponse = response.asString();

			JSONParser parser = new JSONParser();
			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;

				try {
					String actualRunName = jsonObject.get("displayName").toString();

					if (actualRunName.equals(name)) {
						logger.info(String.format("Updated run name for project [%s] with runId [%s] to [%s]", projectId, runId,
								actualRunName));
						isRunUpdated = true;
					}
				} catch (NullPointerException e) {
					logger.error(String.format("Run Id [%s] for project with id: [%s] was not updated", runId, projectId));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for project run name update.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}

		return isRunUpdated;
	}

	/**
	 * Start TestDroid cloud run for passed in projectId using specified
	 * deviceGroup.
	 * 
	 * @param projectId
	 * @param deviceGroupId
	 * @return id of the started run, or null if it could not be started
	 */
	public String startTestRun(String projectId, String deviceGroupId) {
		boolean isDeviceGroupAvailable = isDeviceGroupAvailable(deviceGroupId);
		boolean isProjectConfigSet = setProjectConfigDeviceGroupId(projectId, deviceGroupId);
		// Stays empty when either check fails or the URL is bad. Parsing "" then throws
		// ParseException, which is logged, and null is returned.
		String jsonResponse = "";
		String thisRunId = null;

		try {
			if (isDeviceGroupAvailable && isProjectConfigSet) {

				RequestSpecification httpBuilder =
						given().header("Accept", "application/json").header("Authorization", getGeneratedToken())
								.formParam("timeout", env.getTestDroidTestRunTimeOut());
				Response response =
						httpBuilder.post(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
								+ "api/v2/me/projects/" + projectId + "/runs"));

				jsonResponse = response.asString();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}
		JSONParser parser = new JSONParser();

		try {
			Object obj = parser.parse(jsonResponse);
			JSONObject jsonObject = (JSONObject) obj;
			// A response without "id" or "displayName" throws NullPointerException here, which is
			// logged like a parse failure.
			logger.debug(String.format("JSON Response: %s", jsonObject.toJSONString()));
			thisRunId = jsonObject.get("id").toString();
			String thisRunName = jsonObject.get("displayName").toString();
			logger.info(String.format("Started TD run with id: [%s] and Name: [%s]", thisRunId, thisRunName));

		} catch (ParseException | NullPointerException e) {
			logger.error(String.format("Could not start TD run. TD API response: [%s]", jsonResponse));
			e.printStackTrace();
		}
		
		return thisRunId;
	}

	/**
	 * Check current status of TestDroid test Run.
	 * 
	 * @param projectId
	 * @param runId
	 * @return testRunState as returned by the api
	 */
	public String getTestRunState(String projectId, String runId) {
		String jsonResponse = "";
		String testRunState = null;
		// Used only to build the browser link in the log. The request itself goes to the full
		// endpoint.
		String deviceCloudBaseURL = EnvironmentUtil.getTestDroidApiEndpoint().replace("cloud/", "");

		try {
			RequestSpecification httpBuilder = given().header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ "api/v2/me/projects/" + projectId + "/runs/" + runId));

			jsonResponse = response.asString();
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				try {
					// A missing "state" gives null rather than an exception, so the catch below
					// runs only if the parsed object itself is null.
					testRunState = (String) jsonObject.get("state");
					logger.info(String.format("TestRun state: [%s] TestRun URL: %s#service/testrun/%s/%s", testRunState, deviceCloudBaseURL,
							projectId, runId));
				} catch (NullPointerException e) {
					logger.error(String.format("Unable to get TestRun state for projectId: [%s] and runId: [%s]", projectId, runId));
				}
			} catch (ParseException e) {
				logger.error("Parse exception occured when checking for device avaialbility.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			e.printStackTrace();
		}
		return testRunState;
	}

	/**
	 * Get deviceSessionId of the first device run of a TestDroid test run.
	 * 
	 * @param projectId
	 * @param runId
	 * @return deviceSessionId
	 */
	public String getDeviceRunSessionId(String projectId, String runId) {
		String jsonResponse = null;
		String deviceSessionId = null;

		try {
			logger.info(String.format("Getting deviceSessionId for projectId: [%s] and runId: [%s]", projectId, runId));
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ String.format("api/v2/me/projects/%s/runs/%s/device-runs", projectId, runId)));
			jsonResponse = response.asString();

			JSONParser parser = new JSONParser();
			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");

				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();
				while (iterator.hasNext()) {
					JSONObject deviceRun = (JSONObject) iterator.next();
					deviceSessionId = deviceRun.get("deviceSessionId").toString();
					logger.info(String.format("deviceSessionId is: [%s]", deviceSessionId));
					break;
				}
			} catch (ParseException | NullPointerException e) {
				logger.error("Parse exception occured when getting deviceSessionId.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}

		return deviceSessionId;
	}

	/**
	 * Get TestDroid result file Id from passed in fileName
	 * 
	 * @param projectId
	 * @param runId
	 * @param fileName
	 * @return fileId
	 */
	public String getDeviceRunResultFileId(String projectId, String runId, String fileName) {
		String jsonResponse = null;
		String deviceSessionId = getDeviceRunSessionId(projectId, runId);
		String fileId = null;
		String fileState = null;

		try {
			logger.debug(String.format("Getting list of available files for deviceSessionId: [%s]", deviceSessionId));
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "0");

			RequestSpecification httpBuilder =
					given().parameters(params).header("Accept", "application/json").header("Authorization", getGeneratedToken());
			Response response =
					httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
							+ String.format("api/v2/me/projects/%s/runs/%s/device-sessions/%s/output-file-set/files", projectId, runId,
									deviceSessionId)));
			jsonResponse = response.asString();

			JSONParser parser = new JSONParser();
			try {
				Object obj = parser.parse(jsonResponse);
				JSONObject jsonObject = (JSONObject) obj;
				JSONArray dcs = (JSONArray) jsonObject.get("data");

				@SuppressWarnings("rawtypes")
				Iterator iterator = dcs.iterator();
				while (iterator.hasNext()) {
					JSONObject sessionFile = (JSONObject) iterator.next();
					String currentFileName = sessionFile.get("name").toString();
					// Compares names case-insensitively, so "JUnit.XML" matches "junit.xml". The
					// first match wins.
					if (currentFileName.toLowerCase().equals(fileName.toLowerCase())) {
						fileId = sessionFile.get("id").toString();
						// The state is only logged, so a file id is returned whatever state the
						// file is in.
						fileState = sessionFile.get("state").toString();
						logger.info(String.format("Device Run result file name: [%s] has id: [%s] and state: [%s]", fileName, fileId, fileState));
						break;
					}
				}
			} catch (ParseException | NullPointerException e) {
				logger.error("Parse exception occured when getting deviceRunResultFileId.");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
		}
		return fileId;
	}

	/**
	 * Download file from TestDroid to passed in local destinationPath
	 * 
	 * @param fileId
	 * @param destinationPath
	 * @return true if the file has been saved
	 */
	public boolean downloadFileFromTD(String fileId, String destinationPath) {
		boolean isFileDownloaded = false;
		if (fileId != null) {
			InputStream inputStream = null;
			try {
				RequestSpecification httpBuilder =
						given().header("Authorization", getGeneratedToken());
				Response response =
						httpBuilder.get(new URL(EnvironmentUtil.getTestDroidApiEndpoint()
								+ "api/v2/me/files/" + fileId + "/file"));
				inputStream = response.asInputStream();
			} catch (MalformedURLException e) {
				logger.error("Malformed URL Exception occured trying to reach Applause Device Cloud API.");
			}

			File targetFile = new File(destinationPath);

			try {
				FileUtils.copyInputStreamToFile(inputStream, targetFile);
				logger.info(String.format("TD Results file with id: [%s] saved to: [%s]", fileId, destinationPath));
				// True only when the copy did not throw. An IOException is printed but not logged.
				isFileDownloaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			logger.error(String.format("FileId: [%s] is not valid", fileId));

		return isFileDownloaded;
	}

}

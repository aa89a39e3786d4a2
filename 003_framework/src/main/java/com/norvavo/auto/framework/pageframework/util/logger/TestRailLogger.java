/*
 * Posts one test-case status to TestRail through APIClient, using the environment's TestRail URL
 * and credentials taken from environment variables. Failures are logged and printed, not thrown to
 * the caller.
 */
package com.norvavo.auto.framework.pageframework.util.logger;

import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.testrail.APIClient;
import com.norvavo.auto.framework.pageframework.util.logger.testrail.APIException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class TestRailLogger {
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private LogController logger = new LogController(TestRailLogger.class);

    /**
     * runId and caseId form the endpoint path, e.g. run 12 and case 345 give
     * "add_result_for_case/12/345"; status is sent as status_id.
     */
    public void logResult(String runId, String caseId, int status)  {
        APIClient client = new APIClient(env.getTestRailUrl());
        // System.getenv returns null when a variable is unset.
        client.setUser(System.getenv("TESTRAIL_USERNAME"));
        client.setPassword(System.getenv("TESTRAIL_TOKEN"));

        Map data = new HashMap();
        data.put("status_id", status);
        JSONObject r = null;

        try {
            r = (JSONObject) client.sendPost("add_result_for_case/"+runId+"/"+caseId+"", data);

        } catch (MalformedURLException e) {
            // Only this branch puts the stack trace into the logged message; the others log fixed
            // text.
            logger.error("MalformedURLException was thrown : "+ Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
        } catch (IOException e) {
            logger.error("IOException occurred");
            e.printStackTrace();
        } catch (APIException e) {
            logger.error("APIException was thrown");
            e.printStackTrace();
        }
    }
}

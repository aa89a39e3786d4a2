/*
 * Runnable check of the device lab API that fetches the session IDs of one fixed test run, prints
 * their count, then prints the output files of the first session.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.api.DeviceLabApiUtils;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;

import java.util.ArrayList;

public class DeviecLabAPITest {

    public static void main(String[] args) {
        EnvironmentUtil.getInstance();
        DeviceLabApiUtils api = new DeviceLabApiUtils();

        ArrayList<String> sessions = api.getSessionIdsForTestRun("2432880", "2480433");

        System.out.println(sessions.size());

        // Throws IndexOutOfBoundsException when the run has no sessions, after a count of 0 is
        // printed.
        System.out.println(api.getSessionOutputFiles("2432880", "2480433", sessions.get(0)));
    }
}

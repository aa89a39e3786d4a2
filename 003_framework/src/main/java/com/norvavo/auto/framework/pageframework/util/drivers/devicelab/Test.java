/*
 * Runnable entry point that builds a DeviceLabApiUtils for a fixed base URL and prints what
 * geLastTestRunForProject returns for one project and login.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.devicelab;

import com.norvavo.auto.framework.pageframework.util.drivers.devicelab.api.DeviceLabApiUtils;

public class Test {

    public static void main(String [] args)
    {
        DeviceLabApiUtils api = new DeviceLabApiUtils("https://devicelab.example/cloud/");
        System.out.println(api.geLastTestRunForProject("<PROJECT_ID>", "tester@mail.example", "<PASSWORD>"));

    }
}

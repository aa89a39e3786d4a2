/*
 * Reports details of a test device on AWS Device Farm, using the project and device pool names
 * read from the ssProjectId and ssDeviceGroupId environment variables. Every getter answers from
 * the first device in that pool that is compatible with Appium Java TestNG, fetched on the first
 * call and cached inside the private DeviceFarm client.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.awsdf;

import com.amazonaws.services.devicefarm.model.DevicePool;
import com.amazonaws.services.devicefarm.model.Project;

public class DeviceFarmHelper {

    private DeviceFarm api = new DeviceFarm();

    String projectName = System.getenv("ssProjectId");
    String devicePoolName = System.getenv("ssDeviceGroupId");

    /**
     * Sets the project before looking up the pool, because pool listing is scoped to the current
     * project.
     */
    public DeviceFarmHelper(){
        Project project = this.api.getProject(projectName);
        this.api.setProject(project);
        DevicePool devicePool = this.api.findDevicePool(devicePoolName);
        this.api.setDevicePool(devicePool);
    }

    public String getDeviceName(){
        return this.api.getDeviceName(this.devicePoolName);
    }

    public String getOSName(){
        return this.api.getDeviceOSName(this.devicePoolName);
    }

    public String getOSversion(){
        return this.api.getDeviceOSVersion(this.devicePoolName);
    }

    public String getManufacturer(){
        return this.api.getDeviceManufacturer(this.devicePoolName);
    }

    public String getFormFactor(){
        return this.api.getDeviceFormFactor(this.devicePoolName);
    }

}

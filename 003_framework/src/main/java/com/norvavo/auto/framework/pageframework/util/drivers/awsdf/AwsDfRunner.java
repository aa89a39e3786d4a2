/*
 * Runs one Appium TestNG test run on AWS Device Farm from start to finish, through a DeviceFarm
 * client that it owns. runTests looks up the project and device pool by name, uploads the app and
 * the test package zip, then schedules the run and blocks while it executes. It keeps the
 * resulting Run, so getResultFiles works only after runTests has been called.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.awsdf;

import com.amazonaws.services.devicefarm.model.DevicePool;
import com.amazonaws.services.devicefarm.model.Project;
import com.amazonaws.services.devicefarm.model.Run;
import com.amazonaws.services.devicefarm.model.Upload;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;

public class AwsDfRunner {
    /**
     * Minutes that scheduleRun waits for the run to finish; 20 allows up to 1200 one-second status
     * polls.
     */
    final Integer timeoutMinutes = 20;
    private static LogController logger = new LogController(DeviceFarm.class);
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private DeviceFarm api = new DeviceFarm();

    private String projectName;
    private String devicePoolName;
    private File appFile;
    private File zipFile;
    private Run runResult;

    public AwsDfRunner() {    }

    /**
     * The order of steps matters: the project must be set before pools are listed and uploads are
     * created, and the pool, app and package must be set on the client before scheduleRun reads
     * them. The result returned comes from the Run as the schedule call returned it.
     */
    public String runTests(String projectName, String runName, String devicePoolName, File appFile, File zipFile) {
        this.projectName = projectName;
        this.devicePoolName = devicePoolName;
        this.appFile = appFile;
        this.zipFile = zipFile;

        Project project = this.api.getProject(projectName);
        this.api.setProject(project);

        DevicePool devicePool = this.api.findDevicePool(devicePoolName);
        this.api.setDevicePool(devicePool);

        logger.info(String.format("Uploading app [%s].", appFile.toString()));
        Upload appUpload = this.api.createUpload(appFile, project);
        this.api.setApp(appUpload);

        logger.info(String.format("Uploading zip depencendies [%s].", zipFile.toString()));
        Upload zipUpload = this.api.createUpload(zipFile, project);
        this.api.setPackage(zipUpload);

        logger.info(String.format("Scheduling test run [%s].", runName));
        Run scheduledRun = this.api.scheduleRun(runName, this.timeoutMinutes);
        this.api.setRun(scheduledRun);
        runResult = scheduledRun;

        return scheduledRun.getResult();
    }

    public void getResultFiles() {
        this.api.downloadTestResults(runResult);
    }

}

/*
 * Drives one full AWS Device Farm test run through a DeviceFarm instance. It finds the project and
 * device pool by name, uploads the app and the zipped test package, then schedules the run, which
 * blocks until the run completes or the wait runs out. Each step stores its result on the
 * DeviceFarm object before the next step begins, because scheduling reads the project, pool, app
 * and package from there. The scheduled Run is kept so that its result files can be fetched
 * afterwards.
 */
package com.norvavo.auto.framework.pageframework.util.awsdevicefarm;

import com.amazonaws.services.devicefarm.model.DevicePool;
import com.amazonaws.services.devicefarm.model.Project;
import com.amazonaws.services.devicefarm.model.Run;
import com.amazonaws.services.devicefarm.model.Upload;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;

public class AwsDfRunner {
    private static LogController logger = new LogController(DeviceFarm.class);
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private DeviceFarm api = new DeviceFarm();
    private String projectName;
    private String devicePoolName;
    private File appFile;
    private File zipFile;
    private Run runResult;


    /**
     * This is the main method of the class. It uploads the app and the test package,
     * schedules the run and waits for it to complete.
     */

    public String runTests(String projectName, String runName, String devicePoolName,
                           File appFile, File zipFile) {

        this.projectName = projectName;
        this.devicePoolName = devicePoolName;
        this.appFile = appFile;
        this.zipFile = zipFile;
        // Lookups match the exact name; a name that matches nothing yields null, which is passed
        // on as is.
        Project project = api.getProject(projectName);
        api.setProject(project);

        DevicePool devicePool = api.findDevicePool(devicePoolName);
        api.setDevicePool(devicePool);

        logger.info(String.format("Uploading app [%s].", appFile.toString()));
        Upload appUpload = api.createUpload(appFile, project);
        api.setApp(appUpload);

        logger.info(String.format("Uploading zip depencendies [%s].", zipFile.toString()));
        Upload zipUpload = api.createUpload(zipFile, project);
        api.setPackage(zipUpload);

        logger.info(String.format("Scheduling test run [%s].", runName));
        // Blocks for up to ten minutes while the run is polled; each upload above has already
        // waited up to three minutes.
        Run scheduledRun = api.scheduleRun(runName);
        api.setRun(scheduledRun);
        this.runResult = scheduledRun;

        return scheduledRun.getResult();

    }

    /**
     * Call only after runTests, which sets runResult; the result files are written to the working
     * directory.
     */
    public void getResultFiles(){
        api.downloadTestResults(runResult);
    }

}

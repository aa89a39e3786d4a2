/*
 * Wraps an AWS Device Farm client to find or create projects, find device pools, upload app and
 * test package files, schedule an Appium Java TestNG run and download its TestNG XML results. The
 * instance holds the current project, device pool, app upload, test package upload and run as
 * shared state set through setters. getDevicePools, findRun and scheduleRun read that state, so
 * the project must be set first, and for scheduling the pool, app and package as well. Uploads
 * register a record and then send the file by HTTP PUT, and both uploads and runs are then polled
 * once a second until a final status or a time limit.
 */
package com.norvavo.auto.framework.pageframework.util.drivers.awsdf;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.devicefarm.AWSDeviceFarmClient;
import com.amazonaws.services.devicefarm.model.Artifact;
import com.amazonaws.services.devicefarm.model.ArtifactCategory;
import com.amazonaws.services.devicefarm.model.CreateProjectRequest;
import com.amazonaws.services.devicefarm.model.CreateProjectResult;
import com.amazonaws.services.devicefarm.model.CreateUploadRequest;
import com.amazonaws.services.devicefarm.model.DeleteDevicePoolRequest;
import com.amazonaws.services.devicefarm.model.DeleteProjectRequest;
import com.amazonaws.services.devicefarm.model.DeleteRunRequest;
import com.amazonaws.services.devicefarm.model.DeleteUploadRequest;
import com.amazonaws.services.devicefarm.model.Device;
import com.amazonaws.services.devicefarm.model.DevicePool;
import com.amazonaws.services.devicefarm.model.GetDevicePoolCompatibilityRequest;
import com.amazonaws.services.devicefarm.model.GetDevicePoolCompatibilityResult;
import com.amazonaws.services.devicefarm.model.GetDeviceRequest;
import com.amazonaws.services.devicefarm.model.GetDeviceResult;
import com.amazonaws.services.devicefarm.model.GetRunRequest;
import com.amazonaws.services.devicefarm.model.GetRunResult;
import com.amazonaws.services.devicefarm.model.GetUploadRequest;
import com.amazonaws.services.devicefarm.model.GetUploadResult;
import com.amazonaws.services.devicefarm.model.Job;
import com.amazonaws.services.devicefarm.model.ListArtifactsRequest;
import com.amazonaws.services.devicefarm.model.ListArtifactsResult;
import com.amazonaws.services.devicefarm.model.ListDevicePoolsRequest;
import com.amazonaws.services.devicefarm.model.ListDevicePoolsResult;
import com.amazonaws.services.devicefarm.model.ListJobsRequest;
import com.amazonaws.services.devicefarm.model.ListJobsResult;
import com.amazonaws.services.devicefarm.model.ListProjectsRequest;
import com.amazonaws.services.devicefarm.model.ListProjectsResult;
import com.amazonaws.services.devicefarm.model.ListRunsRequest;
import com.amazonaws.services.devicefarm.model.ListRunsResult;
import com.amazonaws.services.devicefarm.model.Project;
import com.amazonaws.services.devicefarm.model.Run;
import com.amazonaws.services.devicefarm.model.ScheduleRunRequest;
import com.amazonaws.services.devicefarm.model.ScheduleRunResult;
import com.amazonaws.services.devicefarm.model.ScheduleRunTest;
import com.amazonaws.services.devicefarm.model.TestType;
import com.amazonaws.services.devicefarm.model.Upload;
import com.amazonaws.services.devicefarm.model.UploadType;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class DeviceFarm {
    private static LogController logger = new LogController(DeviceFarm.class);
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    /**
     * Built once in the constructor and used for every Device Farm call this object makes.
     */
    private final AWSDeviceFarmClient client;

    //AWS Device Farm credentials
    private final String AWS_ACCESS_KEY_ID = System.getenv("DF_ACCESSKEY");
    /**
     * Both keys are read from the environment when the object is built and passed to the client by
     * the constructor, so they must be set before construction.
     */
    private final String AWS_SECRET_ACCESS_KEY = System.getenv("DF_SECRETKEY");

    /**
     * Every request from this client goes to the us-west-2 region.
     */
    private final Region region = Region.getRegion(Regions.US_WEST_2);

    private Project project;
    private DevicePool devicePool;
    /**
     * Written only by populateDeviceDetails; once it holds entries it is not refilled, so all
     * device getters describe the same device.
     */
    private Map<String, String> deviceDetails =  new HashMap<>();
    private Run run;
    private Upload app;
    private Upload testPackage;
    /**
     * Exact artifact name that getTestResultXMLFiles keeps; file artifacts with any other name are
     * skipped.
     */
    private String TestNGResultFilename = "Appium Java XML Output";


    /**
     * Builds the client from the environment keys and sets the region before any request is made.
     */
    public DeviceFarm() {
        this.client = new AWSDeviceFarmClient(new BasicAWSCredentials(AWS_ACCESS_KEY_ID, AWS_SECRET_ACCESS_KEY));
        this.client.setRegion(region);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public DevicePool getDevicePool(){
        return  this.devicePool;
    }

    public void setDevicePool(DevicePool devicePool){
        this.devicePool = devicePool;
    }

    public Run getRun() {
        return run;
    }

    public void setRun(Run run) {
        this.run = run;
    }

    public Upload getApp(){
        return this.app;
    }

    public void setApp(Upload upload){
        this.app = upload;
    }

    public Upload getPackage(){
        return this.testPackage;
    }

    public void setPackage(Upload upload){
        this.testPackage = upload;
    }

    /**
     * Each device getter first makes sure the details cache is filled. The pool name matters only
     * on the call that fills it, so a later call with another pool name still returns the cached
     * device.
     */
    public String getDeviceName(String devicePoolName){
        populateDeviceDetails(devicePoolName);
        return deviceDetails.get("name");
    }

    public String getDeviceOSName(String devicePoolName){
        populateDeviceDetails(devicePoolName);
        return deviceDetails.get("osName");
    }

    public String getDeviceOSVersion(String devicePoolName){
        populateDeviceDetails(devicePoolName);
        return deviceDetails.get("osVersion");
    }

    public String getDeviceManufacturer(String devicePoolName){
        populateDeviceDetails(devicePoolName);
        return deviceDetails.get("manufacturer");
    }

    public String getDeviceFormFactor(String devicePoolName){
        populateDeviceDetails(devicePoolName);
        return deviceDetails.get("formFactor");
    }

    /**
     * Returns the project list from a single listProjects call with no filters.
     */
    public List<Project> getProjects() {
        final ListProjectsResult projects = this.client.listProjects(new ListProjectsRequest());
        return projects.getProjects();
    }

    /**
     * Performs the same lookup as findProject: it returns null when no project has that name and
     * does not change the current project.
     */
    public Project getProject(String projectName) {
        return findProject(projectName);
    }

    /**
     * Creates a new project on every call, even when one with that name already exists, and makes
     * it the current project.
     */
    public Project createProject(String projectName){
        CreateProjectResult projectResult = this.client.createProject(new CreateProjectRequest().withName(projectName));
        this.project = projectResult.getProject();
        return this.project;
    }

    /**
     * Walks the listed projects and returns the first whose name matches exactly and
     * case-sensitively, or null if none does.
     */
    public Project findProject(String projectName){
        Project result = null;
        List<Project> projects = this.getProjects();
        for(Project p: projects){
            if(p.getName().equals(projectName)){
                result = p;
                break;
            }
        }
        if (result != null) {
            logger.debug(String.format("Found project: %s", result.getName()));
        }
        return result;
    }

    public void deleteProject(Project project) {
        this.client.deleteProject(new DeleteProjectRequest().withArn(project.getArn()));
    }

    /**
     * Reuses a project with the given name if one is found, otherwise creates it; in both cases it
     * becomes the current project.
     */
    public Project getOrCreateProject(String projectName){
        Project project = findProject(projectName);
        if (project == null){
            project = createProject(projectName);
        }
        logger.debug(String.format("Using project %s", project.toString()));
        setProject(project);
        return project;
    }

    public List<DevicePool> getDevicePools(){
        // The current project's ARN scopes the request, so with no project set getProject()
        // returns null and this line throws a NullPointerException.
        String projArn = getProject().getArn();
        ListDevicePoolsRequest poolRequest= new ListDevicePoolsRequest().withArn(projArn);
        ListDevicePoolsResult devicePools = this.client.listDevicePools(poolRequest);
        return devicePools.getDevicePools();
    }

    /**
     * Returns the first pool of the current project with exactly this name, or null.
     */
    public DevicePool findDevicePool(String devicePoolName){
        DevicePool result = null;
        for(DevicePool pool: getDevicePools()) {
            if(pool.getName().equals(devicePoolName)){
                result = pool;
                break;
            }
        }
        return result;
    }

    public void deleteDevicePool(DevicePool devicePool){
        this.client.deleteDevicePool(new DeleteDevicePoolRequest().withArn(devicePool.getArn()));
        logger.debug(String.format("Deleted Pool: %s", devicePool.getName()));
    }

    /**
     * Asks which devices in the named pool can run Appium Java TestNG tests. The pool is looked up
     * by name, so the current project must be set and the name must exist.
     */
    public List getDeviceCompatiblity(String devicePoolName){
        DevicePool devicePool = this.findDevicePool(devicePoolName);
        GetDevicePoolCompatibilityRequest compatibilityRequest = new GetDevicePoolCompatibilityRequest().withTestType(TestType.APPIUM_JAVA_TESTNG).withDevicePoolArn(devicePool.getArn());
        GetDevicePoolCompatibilityResult compatibilityResult = this.client.getDevicePoolCompatibility(compatibilityRequest);
        return compatibilityResult.getCompatibleDevices();
    }

    /**
     * Returns the first compatible device, or null when the list is empty.
     */
    public Device getFirstCompatibleDevice(String devicePoolName){
        Device firstDevice = null;
        List<Device> devices = this.getDeviceCompatiblity(devicePoolName);
        if(devices.size() > 0){
            firstDevice = devices.get(0);
        }
        return firstDevice;
    }

    /**
     * Runs the lookup only while the cache is empty: it takes the first compatible device, fetches
     * its full record by ARN and stores five fields under fixed keys, with osName taken from the
     * platform and osVersion from the os field.
     */
    private void populateDeviceDetails(String devicePoolName){
        if(this.deviceDetails.size() == 0){
            Device firstDevice = getFirstCompatibleDevice(devicePoolName);
            GetDeviceRequest deviceRequest = new GetDeviceRequest().withArn(firstDevice.getArn());
            GetDeviceResult deviceResult = this.client.getDevice(deviceRequest);
            Device device = deviceResult.getDevice();

            deviceDetails.put("name", device.getName());
            deviceDetails.put("osName", device.getPlatform());
            deviceDetails.put("osVersion", device.getOs());
            deviceDetails.put("manufacturer", device.getManufacturer());
            deviceDetails.put("formFactor", device.getFormFactor());
        }
    }


    /**
     * Registers the upload, which yields a record carrying a target URL, then sends the file bytes
     * there by PUT. The type comes from the extension, so app.apk becomes an Android app and
     * tests.zip an Appium Java TestNG test package. The returned record is the one from the create
     * call.
     */
    public Upload createUpload(File file, Project project) {

        CreateUploadRequest uploadRequest = new CreateUploadRequest()
                .withProjectArn(project.getArn())
                .withContentType("application/octet-stream")
                .withName(file.getName())
                .withType(this.guessUploadType(file));
        Upload upload = this.client.createUpload(uploadRequest).getUpload();
        logger.debug(String.format("Created upload df-object: %s",upload.getName()));
        this.httpPutFile(upload, file);
        return upload;
    }

    public void deleteUpload(Upload upload) {

        DeleteUploadRequest deleteUploadRequest = new DeleteUploadRequest()
                .withArn(upload.getArn());

        this.client.deleteUpload(deleteUploadRequest);
    }

    /**
     * Takes the text after the last dot and lower-cases it, so App.IPA maps to an iOS app. A name
     * without a dot gives lastIndexOf -1, and substring(0) then uses the whole name. Anything
     * other than apk, ipa or zip logs an error and returns null.
     */
    public UploadType guessUploadType(File file){
        UploadType uploadType = null;

        int dotIndex = file.getName().lastIndexOf('.');
        final String extension = file.getName().substring(dotIndex + 1).toLowerCase();

        switch(extension){
            case "apk":
                uploadType = UploadType.ANDROID_APP;
                break;
            case "ipa":
                uploadType = UploadType.IOS_APP;
                break;
            case "zip":
                uploadType =  UploadType.APPIUM_JAVA_TESTNG_TEST_PACKAGE;
                break;
            default:
                uploadType = null;
                logger.error("Unknown UploadType");
        }
        logger.debug(String.format(("Found file type: %s"), uploadType));
        return uploadType;
    }

    /**
     * Sends the file as the request body with the content type recorded on the upload, then polls
     * the upload status for up to three minutes before returning the response. Any exception from
     * the request is logged and rethrown wrapped in a RuntimeException.
     */
    public HttpResponse httpPutFile(Upload upload, File file){

        FileEntity entity = new FileEntity(file);

        CloseableHttpClient httpclient = HttpClients.custom()
            .build();

        final HttpPut httpPut = new HttpPut(upload.getUrl());
        httpPut.setHeader("Content-Type", upload.getContentType());
        httpPut.setEntity(entity);

        CloseableHttpResponse response = null;
        try {
            logger.debug(String.format("Performing file upload via HTTP PUT request."));
            response = httpclient.execute(httpPut);
        } catch ( Exception e ) {
            logger.error(String.format("Exception thrown during file upload: %s", e));
            throw new RuntimeException(e);
        } finally {
            // Released in every case so the connection is returned even when execute throws; the
            // client is closed with it, as each upload builds its own.
            httpPut.releaseConnection();
            HttpClientUtils.closeQuietly(httpclient);
        }
        logger.debug(String.format("Upload returned with [%s] status code.", response.getStatusLine().getStatusCode()));
        this.waitForUploadSuccess(upload, 3);

        return response;
    }

    /**
     * Polls the upload once a second for at most minutesToWait × 60 polls, so 3 gives 180. Returns
     * true on a succeeded status and false on failed, compared without regard to case, and null
     * when the limit is reached or the thread is interrupted; any other status keeps the loop
     * going.
     */
    public Boolean waitForUploadSuccess(final Upload upload, final Integer minutesToWait) {
        Boolean successStatus = null;
        Integer counter = 0;
        Integer milliseconds = 1000;
        String uploadResultStatus = null;
        final String UPLOAD_SUCCESS = "succeeded";
        final String UPLOAD_FAILED = "failed";

        while (successStatus == null && counter < ( minutesToWait * 60 ) ) {
            try {
                Thread.sleep(milliseconds);
            } catch ( InterruptedException e ) {
                // Keeps the interrupt and stops waiting, as when time runs out.
                Thread.currentThread().interrupt();
                break;
            }
            counter++;
            // Logs about every five seconds, on polls 5, 10, 15 and so on.
            if(counter % 5 == 0){
                logger.debug("Waiting for file upload to complete...");
            }
            GetUploadRequest uploadRequest = new GetUploadRequest().withArn(upload.getArn());
            GetUploadResult uploadResult = this.client.getUpload(uploadRequest);
            uploadResultStatus = uploadResult.getUpload().getStatus();
            if(uploadResultStatus.equalsIgnoreCase(UPLOAD_SUCCESS)){
                successStatus = true;
                logger.debug(String.format("Upload succeeded: %s", upload.getName()));
                break;
            } else if(uploadResultStatus.equalsIgnoreCase(UPLOAD_FAILED)){
                String uploadMetaData = uploadResult.getUpload().getMetadata().toString();
                successStatus = false;
                logger.debug(String.format("Upload failed: %s", upload.getName() + " " + uploadMetaData));
                break;
            }
        }
        return successStatus;
    }

    /**
     * The test package, app, device pool and project must be set beforehand, since their ARNs are
     * read here. Blocks until the run reaches completed status or minutesToWait minutes pass, then
     * returns the Run from the schedule response.
     */
    public Run scheduleRun(String runName, Integer minutesToWait){

        ScheduleRunTest runTestSpecifier = new ScheduleRunTest()
                .withType(TestType.APPIUM_JAVA_TESTNG)
                .withTestPackageArn(this.getPackage().getArn());

        ScheduleRunRequest runRequest = new ScheduleRunRequest()
                .withName(runName)
                .withTest(runTestSpecifier)
                .withAppArn(this.getApp().getArn())
                .withDevicePoolArn(this.getDevicePool().getArn())
                .withProjectArn(this.getProject().getArn());
        ScheduleRunResult runResult = this.client.scheduleRun(runRequest);

        logger.debug(String.format("Scheduled Run: %s", runResult.toString()));
        waitForRunCompleted(runResult.getRun(), minutesToWait);
        return runResult.getRun();
    }

    /**
     * Lists the runs of the given project; findRun passes the current project.
     */
    public List<Run> getRuns(Project project){
        List<Run> runs = null;
        ListRunsResult listRunsResult = this.client.listRuns(new ListRunsRequest().withArn(project.getArn()));
        runs = listRunsResult.getRuns();
        logger.debug(String.format("Retrieved %d Runs.", runs.size()));
        return runs;
    }

    public void deleteRun(Run run){
        this.client.deleteRun(new  DeleteRunRequest().withArn(run.getArn()));
        logger.debug(String.format("Deleted Run: %s", run.getName()));
    }

    /**
     * Returns the first run of the current project with exactly this name, or null, in which case
     * the ARN it logs is null.
     */
    public Run findRun(String runName){
        Run foundRun = null;
        for(Run run : this.getRuns(this.getProject())){
            if(run.getName().equals(runName)){
                foundRun = run;
                break;
            }
        }
        logger.debug(String.format("Found Run: %s", foundRun == null ? null : foundRun.getArn()));
        return foundRun;
    }

    /**
     * Polls once a second for up to minutesToWait × 60 polls, 1200 for 20 minutes. Returns true
     * only once the status reads completed, case-insensitively; on timeout or interrupt it returns
     * null, and it never returns false. Progress is logged once every 60 polls, about once a
     * minute.
     */
    public Boolean waitForRunCompleted(final Run run, final Integer minutesToWait) {
        Boolean successStatus = null;
        String runResultStatus = null;
        Integer counter = 0;
        Integer milliseconds = 1000;
        final String TEST_COMPLETED = "completed";

        while (successStatus == null && counter < ( minutesToWait * 60 ) ) {
            try {
                Thread.sleep(milliseconds);
            } catch ( InterruptedException e ) {
                // Keeps the interrupt and stops waiting, as when time runs out.
                Thread.currentThread().interrupt();
                break;
            }
            counter++;
            if(counter % 60 == 0){
                logger.debug("Waiting for Run to complete...");
            }
            GetRunRequest runRequest = new GetRunRequest().withArn(run.getArn());
            GetRunResult runResult  = this.client.getRun(runRequest);
            runResultStatus = runResult.getRun().getStatus();
            if(runResultStatus.equalsIgnoreCase(TEST_COMPLETED)){
                successStatus = true;
                logger.info(String.format("Run succeeded: %s", runResult.getRun().toString()));
                break;
            }
        }
        return successStatus;
    }

    /**
     * Lists the jobs of a run; downloadTestResults uses their list position as the index in file
     * names.
     */
    public List<Job> getJobs(Run run){
        List<Job> jobs = null;
        ListJobsResult listJobsResult = this.client.listJobs(new ListJobsRequest().withArn(run.getArn()));
        jobs = listJobsResult.getJobs();
        logger.debug(String.format("Retrieved %d jobs with Run: %s.", jobs.size(), run.getArn() ));
        return jobs;
    }

    public List<Artifact> getArtifacts(Job job){
        List<Artifact> artifacts = null;
        ListArtifactsResult listArtifactsResult = this.client.listArtifacts(new ListArtifactsRequest().withArn(job.getArn()));
        artifacts = listArtifactsResult.getArtifacts();
        logger.debug(String.format("Retrieved %d artifacts.", artifacts.size() ));
        return artifacts;
    }

    /**
     * Same as getArtifacts but restricted to the FILE category, which getTestResultXMLFiles then
     * filters by name.
     */
    public List<Artifact> getFileArtifacts(Job job){
        List<Artifact> artifacts = null;
        ArtifactCategory artifactCategory = ArtifactCategory.FILE;
        ListArtifactsRequest listArtifactsRequest =  new ListArtifactsRequest().withArn(job.getArn()).withType(artifactCategory);
        ListArtifactsResult listArtifactsResult = this.client.listArtifacts(listArtifactsRequest);
        artifacts = listArtifactsResult.getArtifacts();
        logger.debug(String.format("Retrieved %d file artifacts.", artifacts.size() ));
        return artifacts;
    }

    /**
     * Keeps only file artifacts whose name equals TestNGResultFilename exactly; returns an empty
     * list when none match.
     */
    public List<Artifact> getTestResultXMLFiles(Job job){
        List<Artifact> xmlArtifacts = new ArrayList<>();
        List<Artifact> artifacts = this.getFileArtifacts(job);
        for( Artifact artifact: artifacts){
            if (artifact.getName().equals(this.TestNGResultFilename)){
                logger.debug("Found ArtifactARN: " + artifact.getArn());
                xmlArtifacts.add(artifact);
            }
        }
        logger.debug(String.format("Retrieved %d xml-test-result artifacts.", xmlArtifacts.size() ));
        return xmlArtifacts;
    }

    /**
     * Downloads each matching XML artifact of each job in the run into the working directory. A
     * failed download is logged, and the loop moves on to the next artifact.
     */
    public void downloadTestResults(Run run){
        String filename;
        List<Job> jobs = this.getJobs(run);
        for( int i = 0; i < jobs.size(); i++ ){
            Job job  = jobs.get(i);
            logger.debug("Found job: " + job.getArn());
            List<Artifact> artifacts = this.getTestResultXMLFiles(job);
            for (Artifact artifact: artifacts){
                // Strips every character except letters, digits and underscore from the job name.
                // For job 0 named Phone A-1 (v2) with extension xml, the file is
                // TEST-0PhoneA1v2.xml. The index i keeps jobs whose names clean to the same text
                // in separate files.
                filename = job.getName().replaceAll("[^A-Za-z0-9_]","");
                filename =  String.format("TEST-%d%s.%s",i,filename,artifact.getExtension());
                try {
                    logger.info("Downloading resultFile: " + filename);
                    // copyURLToFile opens the artifact URL and writes its content to the file,
                    // creating or overwriting it.
                    FileUtils.copyURLToFile(new URL(artifact.getUrl()), new File(filename) );
                } catch ( IOException e) {
                    logger.error("Unable to download file: " + e);
                }
            }
        }
    }
}

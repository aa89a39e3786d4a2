/*
 * Wraps an AWS Device Farm client for one test workflow: find or create a project, pick a device
 * pool, upload files by HTTP PUT to the URL Device Farm returns, schedule an Appium Java TestNG
 * run, and download its TestNG XML result files. The instance holds the current project, device
 * pool, app, test package and run. The setters and getOrCreateProject fill these in, and
 * getDevicePools, findRun and scheduleRun read them, so they must be set first. Upload and run
 * status is tracked by polling once per second. Lookups by name scan the returned list and take
 * the first exact match.
 */
package com.norvavo.auto.framework.pageframework.util.awsdevicefarm;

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
import com.amazonaws.services.devicefarm.model.DevicePool;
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
import java.util.List;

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
     * Built once in the constructor from the two credential constants below and set to the
     * US_WEST_2 region; every service call in this class goes through it.
     */
    private final AWSDeviceFarmClient client;
    private final String AWS_ACCESS_KEY_ID = "YOUR_AWS_ACCESS_KEY_ID";
    private final String AWS_SECRET_ACCESS_KEY = "YOUR_AWS_SECRET_ACCESS_KEY";
    private final Region region = Region.getRegion(Regions.US_WEST_2);
    private Project project;
    private DevicePool devicePool;
    private Run run;
    private Upload app;
    private Upload testPackage;
    /**
     * The exact artifact name that getTestResultXMLFiles matches to pick the result files out of a
     * job's file artifacts.
     */
    private String TestNGResultFilename = "Appium Java XML Output";


    public DeviceFarm() {
        client = new AWSDeviceFarmClient(
                new BasicAWSCredentials(AWS_ACCESS_KEY_ID, AWS_SECRET_ACCESS_KEY));
        client.setRegion(region);
    }

    public Project getProject() {
        return this.project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public DevicePool getDevicePool() {
        return this.devicePool;
    }

    public void setDevicePool(DevicePool devicePool) {
        this.devicePool = devicePool;
    }

    public Run getRun() {
        return this.run;
    }

    public void setRun(Run run) {
        this.run = run;
    }

    public Upload getApp() {
        return this.app;
    }

    public void setApp(Upload upload) {
        this.app = upload;
    }

    public Upload getPackage() {
        return this.testPackage;
    }

    public void setPackage(Upload upload) {
        this.testPackage = upload;
    }

    /**
     * Makes one listProjects call and returns that response's list as received.
     */
    public List<Project> getProjects() {
        ListProjectsResult projects = client.listProjects(new ListProjectsRequest());
        return projects.getProjects();
    }

    public Project getProject(String projectName) {
        return findProject(projectName);
    }

    /**
     * Also stores the new project as the current one, as getOrCreateProject does.
     */
    public Project createProject(String projectName) {
        CreateProjectResult projectResult;
        projectResult = client.createProject(new CreateProjectRequest().withName(projectName));
        project = projectResult.getProject();
        return project;
    }

    /**
     * Scans in list order and stops at the first exact, case-sensitive name match; returns null
     * when nothing matches, and the debug line then logs null.
     */
    public Project findProject(String projectName) {
        Project result = null;
        List<Project> projects = getProjects();
        for (Project p : projects) {
            if (p.getName().equals(projectName)) {
                result = p;
                break;
            }
        }
        logger.debug(String.format("Found project: %s", result != null ? result.getName() : null));
        return result;
    }

    public void deleteProject(Project project) {
        client.deleteProject(new DeleteProjectRequest().withArn(project.getArn()));
    }

    /**
     * Reuses an existing project of this name and creates one only when findProject returns null,
     * so repeated calls with the same name add no duplicates; either way the project becomes the
     * current one.
     */
    public Project getOrCreateProject(String projectName) {
        Project project = findProject(projectName);
        if (project == null) {
            project = createProject(projectName);
        }
        logger.debug(String.format("Using project %s", project.toString()));
        setProject(project);
        return project;
    }

    /**
     * Needs a current project, since pools are listed under that project's ARN; with none set,
     * getProject() is null and the call throws a NullPointerException.
     */
    public List<DevicePool> getDevicePools() {
        String projArn = getProject().getArn();
        ListDevicePoolsRequest poolRequest = new ListDevicePoolsRequest().withArn(projArn);
        ListDevicePoolsResult devicePools = client.listDevicePools(poolRequest);
        return devicePools.getDevicePools();
    }

    /**
     * Uses the same first-exact-match scan as findProject, over the current project's pools;
     * returns null when no pool has this name.
     */
    public DevicePool findDevicePool(String devicePoolName) {
        DevicePool result = null;
        for (DevicePool pool : getDevicePools()) {
            if (pool.getName().equals(devicePoolName)) {
                result = pool;
                break;
            }
        }
        return result;
    }

    public void deleteDevicePool(DevicePool devicePool) {
        client.deleteDevicePool(new DeleteDevicePoolRequest().withArn(devicePool.getArn()));
    }

    /**
     * Works in two steps. createUpload registers the name, type and content type with Device Farm
     * and gets back an Upload that carries a URL. Then httpPutFile sends the file bytes to that
     * URL and waits for processing. The returned Upload is the object from the create call, so its
     * status is the status at creation.
     */
    public Upload createUpload(File file, Project project) {

        CreateUploadRequest uploadRequest = new CreateUploadRequest()
                .withProjectArn(project.getArn())
                .withContentType("application/octet-stream")
                .withName(file.getName())
                .withType(guessUploadType(file));
        Upload upload = client.createUpload(uploadRequest).getUpload();
        logger.debug(String.format("Created upload df-object: %s", upload.getName()));
        httpPutFile(upload, file);
        return upload;
    }

    public void deleteUpload(Upload upload) {
        DeleteUploadRequest deleteUploadRequest = new DeleteUploadRequest().withArn(upload.getArn());
        client.deleteUpload(deleteUploadRequest);
    }

    /**
     * Takes the text after the last dot, in lower case: "app-release.APK" gives "apk" and
     * ANDROID_APP, and "tests.zip" gives the TestNG package type. A name with no dot has
     * lastIndexOf -1, so substring(0) is the whole name; that falls to the default case, which
     * logs an error and returns null.
     */
    public UploadType guessUploadType(File file) {
        UploadType uploadType = null;
        int i = file.getName().lastIndexOf('.');
        String extension = file.getName().substring(i + 1).toLowerCase();
        switch (extension) {
            case "apk":
                uploadType = UploadType.ANDROID_APP;
                break;
            case "ipa":
                uploadType = UploadType.IOS_APP;
                break;
            case "zip":
                uploadType = UploadType.APPIUM_JAVA_TESTNG_TEST_PACKAGE;
                break;
            default:
                uploadType = null;
                logger.error("Unknown UploadType");
                break;
        }
        logger.debug(String.format("Found file type: %s", uploadType));
        return uploadType;
    }

    /**
     * Builds a new HTTP client for each call and PUTs the whole file with the content type that
     * Device Farm recorded on the Upload. Any exception from execute is logged and rethrown as a
     * RuntimeException. After a response arrives, it waits up to three minutes for Device Farm to
     * process the upload. The Boolean from that wait is not returned; the caller gets only the
     * HTTP response.
     */
    public HttpResponse httpPutFile(Upload upload, File file) {

        FileEntity entity = new FileEntity(file);
        CloseableHttpClient httpclient = HttpClients
                .custom()
                .build();

        HttpPut httpPut = new HttpPut(upload.getUrl());
        httpPut.setHeader("Content-Type", upload.getContentType());
        httpPut.setEntity(entity);

        CloseableHttpResponse response;
        try {
            logger.debug(String.format("Performing file upload via HTTP PUT request."));
            response = httpclient.execute(httpPut);
        } catch (Exception e) {
            logger.error(String.format("Exception thrown during file upload: %s", e));
            throw new RuntimeException(e);
        } finally {
            // Runs even when execute fails, so the connection is returned before the exception
            // propagates; the client is closed with it, as each upload builds its own.
            httpPut.releaseConnection();
            HttpClientUtils.closeQuietly(httpclient);
        }

        // The status code is only logged here; the processing wait below runs whatever the code
        // is.
        logger.debug(String.format("Upload returned with [%s] status code.", response.getStatusLine().getStatusCode()));
        waitForUploadSuccess(upload, 3);
        return response;
    }

    /**
     * Sleeps one second, then asks Device Farm for the upload's status, up to minutesToWait × 60
     * times: 3 minutes gives at most 180 polls, with a progress line every fifth poll. Stops at
     * the first SUCCEEDED or FAILED status, compared ignoring case; on FAILED it logs the upload
     * metadata. Any other status keeps the loop polling.
     */
    public Boolean waitForUploadSuccess(Upload upload, Integer minutesToWait) {
        Boolean successStatus = null; // True if file upload succeeded; False if failed; null if still pending when time runs out.
        Integer counter = 0;
        Integer milliseconds = 1000;
        while (successStatus == null && counter < minutesToWait * 60) {
            // An interrupt is kept and stops the wait, as when time runs out.
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            counter++;

            if (counter % 5 == 0)
                logger.info("Waiting for file upload to complete...");

            GetUploadRequest uploadRequest = new GetUploadRequest().withArn(upload.getArn());
            GetUploadResult uploadResult = client.getUpload(uploadRequest);

            String uploadResultStatus = uploadResult.getUpload().getStatus();
            if (uploadResultStatus.equalsIgnoreCase("succeeded")) {
                successStatus = true;
                logger.info(String.format("Upload succeeded: %s", upload.getName()));
                break;
            } else if (uploadResultStatus.equalsIgnoreCase("failed")) {
                String uploadMetaData = uploadResult.getUpload().getMetadata().toString();
                successStatus = false;
                logger.info(String.format("Upload failed: %s", upload.getName() + " " + uploadMetaData));
                break;
            } else {
                continue;
            }

        }
        return successStatus;
    }

    /**
     * Needs the current test package, app, device pool and project all set, because their ARNs are
     * read here; if any is unset, a NullPointerException is thrown. Blocks for up to ten minutes
     * in waitForRunCompleted, whose return value is not used, then returns the Run object from the
     * schedule response.
     */
    public Run scheduleRun(String runName) {
        //construct Appium Java TestNG test
        ScheduleRunTest runTestSpecifier = new ScheduleRunTest()
                .withType(TestType.APPIUM_JAVA_TESTNG)
                .withTestPackageArn(getPackage().getArn());

        ScheduleRunRequest runRequest = new ScheduleRunRequest()
                .withName(runName)
                .withTest(runTestSpecifier)
                .withAppArn(getApp().getArn())
                .withDevicePoolArn(getDevicePool().getArn())
                .withProjectArn(getProject().getArn());

        ScheduleRunResult runResult = client.scheduleRun(runRequest);
        logger.debug(String.format("Scheduled Run: %s", runResult.toString()));

        waitForRunCompleted(runResult.getRun(), 10);

        return runResult.getRun();
    }

    /**
     * Makes one listRuns call under the project's ARN and returns the list as received.
     */
    public List<Run> getRuns(Project project) {
        List<Run> runs = null;
        ListRunsResult listRunsResult = client.listRuns(new ListRunsRequest().withArn(project.getArn()));
        runs = listRunsResult.getRuns();
        return runs;
    }

    public void deleteRun(Run run) {
        client.deleteRun(new DeleteRunRequest().withArn(run.getArn()));
    }

    /**
     * Searches the runs of the current project, so setProject or getOrCreateProject must be called
     * first; returns the first exact name match, or null.
     */
    public Run findRun(String runName) {
        Run foundRun = null;
        for (Run run : getRuns(getProject())) {
            if (run.getName().equals(runName)) {
                foundRun = run;
                break;
            }
        }
        return foundRun;
    }

    /**
     * Only "completed" (or an interrupt) ends the wait early, whatever the outcome of the run;
     * other states keep polling until minutesToWait × 60 one-second ticks have passed.
     */
    public Boolean waitForRunCompleted(Run run, Integer minutesToWait) {
        Boolean successStatus = null; // True if run completed; null if still pending when time runs out.
        String runResultStatus = null;
        Integer counter = 0;
        Integer milliseconds = 1000;

        // With the ten minutes that scheduleRun passes, this makes at most 600 polls and logs
        // progress every 30th; the return is true on completion and null otherwise, never false.
        while (successStatus == null && counter < minutesToWait * 60) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            counter++;

            if (counter % 30 == 0)
                logger.info("Waiting for Run to complete...");

            GetRunRequest runRequest = new GetRunRequest().withArn(run.getArn());
            GetRunResult runResult = client.getRun(runRequest);
            runResultStatus = runResult.getRun().getStatus();

            if (runResultStatus.equalsIgnoreCase("completed")) {
                successStatus = true;
                logger.info(String.format("Run succeeded: %s", runResult.getRun().toString()));
                break;
            } else {
                continue;
            }
        }
        return successStatus;
    }

    /**
     * Makes one listJobs call under the run's ARN and logs how many jobs came back.
     */
    public List<Job> getJobs(Run run) {
        List<Job> jobs = null;
        ListJobsResult listJobsResult = client.listJobs(new ListJobsRequest().withArn(run.getArn()));
        jobs = listJobsResult.getJobs();
        logger.debug(String.format("Found %d jobs with Run: %s.", jobs.size(), run.getArn()));
        return jobs;
    }

    public List<Artifact> getArtifacts(Job job) {
        List<Artifact> artifacts = null;
        ListArtifactsResult listArtifactsResult = client.listArtifacts(new ListArtifactsRequest().withArn(job.getArn()));
        artifacts = listArtifactsResult.getArtifacts();
        logger.debug(String.format("Found %d artifacts.", artifacts.size()));
        return artifacts;
    }

    /**
     * Works like getArtifacts but requests only the FILE category; getTestResultXMLFiles then
     * filters the result by name.
     */
    public List<Artifact> getFileArtifacts(Job job) {
        List<Artifact> artifacts = null;
        final ArtifactCategory artifactCategory = ArtifactCategory.FILE;
        ListArtifactsRequest listArtifactsRequest = new ListArtifactsRequest()
                .withArn(job.getArn())
                .withType(artifactCategory);
        ListArtifactsResult listArtifactsResult = client.listArtifacts(listArtifactsRequest);
        artifacts = listArtifactsResult.getArtifacts();
        logger.debug(String.format("Found %d file artifacts.", artifacts.size()));
        return artifacts;
    }

    /**
     * Keeps the file artifacts whose name equals TestNGResultFilename exactly; returns an empty
     * list, never null, when none match.
     */
    public List<Artifact> getTestResultXMLFiles(Job job) {
        List<Artifact> xmlArtifacts = new ArrayList<>();
        List<Artifact> artifacts = getFileArtifacts(job);
        for (Artifact artifact : artifacts) {
            if (artifact.getName().equals(TestNGResultFilename)) {
                logger.debug("Found ArtifactARN: " + artifact.getArn());
                xmlArtifacts.add(artifact);
            }
        }
        logger.debug(String.format("Found %d xml-test-result artifacts.", xmlArtifacts.size()));
        return xmlArtifacts;
    }

    /*
    Download test result .xml files from AWS.
     */
    public void downloadTestResults(Run run) {
        // The index i is the job's position in the list; it goes into each file name, so jobs with
        // the same name still get distinct files.
        List<Job> jobs = getJobs(run);
        for (int i = 0; i < jobs.size(); i++) {
            Job job = jobs.get(i);
            logger.debug("Found job: " + job.getArn());
            List<Artifact> artifacts = getTestResultXMLFiles(job);
            for (Artifact artifact : artifacts) {
                // The file name is "TEST-", then the job index, then the job name stripped to
                // letters, digits and underscores, then the artifact extension: job 0 named
                // "Device A-1" with extension "xml" gives "TEST-0DeviceA1.xml", written to the
                // current working directory.
                String filename = job.getName().replaceAll("[^A-Za-z0-9_]", "");
                filename = String.format("TEST-%d%s.%s", i, filename, artifact.getExtension());
                // A failed download is logged and skipped, so the remaining artifacts and jobs are
                // still fetched.
                try {
                    logger.info("Downloading resultFile: " + filename);
                    FileUtils.copyURLToFile(new URL(artifact.getUrl()), new File(filename));
                } catch (IOException e) {
                    logger.error("Unable to download file: " + e);
                }
            }
        }
    }

}

package com.norvavo.auto.framework.pageframework.util.environment.s3;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norvavo.auto.framework.pageframework.util.environment.EnvironmentUtil;
import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Lazy, unsynchronised singleton; concurrent first calls can build two instances.
 */
public class S3Utility {
    private static S3Utility instance;
    /**
     * Created by the constructor from the S3 settings (endpoint, region, credentials).
     */
    private static AmazonS3 s3;
    private EnvironmentUtil env = EnvironmentUtil.getInstance();
    private LogController logger = new LogController(S3Utility.class);


    private S3Utility() {
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(
                new BasicAWSCredentials(env.getS3AccessKey(), env.getS3SecretKey())));
        if (env.getS3Endpoint() != null) {
            builder.withEndpointConfiguration(new EndpointConfiguration(env.getS3Endpoint(), env.getS3Region()))
                    .withPathStyleAccessEnabled(true);
        } else {
            builder.withRegion(env.getS3Region());
        }
        s3 = builder.build();
    }


    public static S3Utility getInstance() {
        if (S3Utility.instance == null) {
            S3Utility.instance = new S3Utility();
        }
        return S3Utility.instance;
    }

    /**
     * Gets the latest build folder in the s3 bucket, by parsing out the highest version number.
     *
     * @param bucketName name of the bucket to check
     * @param prefix name of the prefix to use after the bucket name
     * @return name of the newest folder in the bucket
     */
    public String getLatestBuildNumberFolder(String bucketName, String prefix) {
        String delimiter = "/";
        // The trailing delimiter is needed so that stripping the prefix leaves just the folder
        // number.
        if (!prefix.endsWith(delimiter)) {
            prefix = prefix + delimiter;
        }
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix)
                .withDelimiter(delimiter);
        ObjectListing objects = s3.listObjects(listObjectsRequest);
        // With a delimiter, common prefixes are the immediate subfolders, for example
        // "android/12/".
        List<String> buildFolders = objects.getCommonPrefixes();
        int largest = 0;
        String temp;
        String largestFolderName = "";
        for (String folderName : buildFolders) {
            temp = folderName.replace(prefix, "");
            temp = temp.replace("/", "");
            // Every subfolder must be a plain integer; a name like "beta" throws
            // NumberFormatException.
            int thisFolder = Integer.parseInt(temp);
            // Starts from 0, so when there are no folders or all are 0 or negative the result is
            // "" and no build number gets set.
            if (thisFolder > largest) {
                largest = thisFolder;
                largestFolderName = folderName;
                env.setCustomerBuildNumber(Integer.toString(largest));

            }
        }
        return largestFolderName;

    }


    /**
     * Gets the specific build folder in the s3 bucket, by parsing out the specific version number.
     * @param bucketName name of the bucket to check
     * @param prefix name of the prefix to use after the bucket name
     * @param buildNumber version specific number of the build
     * @return name of the folder holding the requested build
     */
    public String getSpecificBuildNumberFolder(String bucketName, String prefix, int buildNumber) {
        String delimiter = "/";
        if (!prefix.endsWith(delimiter)) {
            prefix = prefix + delimiter;
        }
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix)
                .withDelimiter(delimiter);
        ObjectListing objects = s3.listObjects(listObjectsRequest);
        List<String> buildFolders = objects.getCommonPrefixes();
        int largest = 0;
        String temp;
        String largestFolderName = "";
        for (String folderName : buildFolders) {
            temp = folderName.replace(prefix, "");
            temp = temp.replace("/", "");
            // Same parse rule as above; one non-numeric folder aborts the search before a match is
            // reached.
            int thisFolder = Integer.parseInt(temp);
            if (thisFolder == buildNumber) {
                return folderName;

            }
        }

        throw new RuntimeException(String.format("Build [%d] does not existing in s3.", buildNumber));
    }

    public int checkForNewBuild(String bucketName, String prefix) {

        env.setBuildBucket(bucketName);
        // Prefix is assumed to have no trailing slash; for "android" and "android/12/" this strips
        // down to 12. An empty folder name throws NumberFormatException.
        int latestBuild = Integer.parseInt(getLatestBuildNumberFolder(env.getBuildBucket(), prefix)
                .replace(prefix + "/", "").replace("/", ""));
        logger.info(String.format("Latest Build from S3 is = " + latestBuild));

        String latest = "";
        String filenameAndroid = "last-android.txt";
        String filenameIOS = "last-ios.txt";

        logger.debug("Prefix = " + prefix);
        // Android is matched with contains but iOS with equals, so "ios/" or "ios-beta" falls
        // through to -1.
        if (prefix.contains("android")) {
            logger.debug("Fetching latest android build number from file");
            File f = new File(filenameAndroid);
            // First run: the marker file is created and 0 is returned, so the build is treated as
            // new.
            if (f.exists() == false) {
                logger.debug("File Did Not Exist.  Creating.");
                PrintWriter writer;
                try {
                    writer = new PrintWriter(filenameAndroid, "UTF-8");
                    writer.println(latestBuild);
                    logger.debug("Latest Build = " + latestBuild);
                    writer.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return 0;
            }
            File file = new File(filenameAndroid);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
                String line = null;
                // Only the first line is compared; an empty file returns -1.
                while ((line = reader.readLine()) != null) {
                    latest = line;
                    logger.info("Latest Build from File = " + latest);
                    // When the S3 build is newer the marker is updated, as in the iOS branch below.
                    if (Integer.parseInt(latest.trim()) < latestBuild) {
                        PrintWriter writer = new PrintWriter(filenameAndroid, "UTF-8");
                        writer.println(latestBuild);
                        writer.close();
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return -1;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else if (prefix.equals("ios")) {
            File f = new File(filenameIOS);
            if (f.exists() == false) {
                // create the file
                PrintWriter writer;
                try {
                    writer = new PrintWriter(filenameIOS, "UTF-8");
                    writer.println(latestBuild);
                    writer.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return 0;
            }
            // file exists, read it in
            File file = new File(filenameIOS);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    latest = line;
                    // No trim here, unlike Android, so a trailing space makes parseInt throw
                    // NumberFormatException.
                    if (Integer.parseInt(latest) < latestBuild) {
                        // newer than the one in the file
                        PrintWriter writer = new PrintWriter(filenameIOS, "UTF-8");
                        writer.println(latestBuild);
                        writer.close();
                        return 0;
                    } else { // the latest in S3 is less than or same number as
                        // tha one in the file, we can skip this one, its
                        // already been run
                        return -1;
                    }
                }
                return -1;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }


    /*
     * This method take a build number as a parameter and will download that specific build from the build bucket.
     * It will set the customerBuildNumber in the EnvironmentUtil and return the file that was downloaded.
     * */
    public File getSpecificBuild(String bucketName, String prefix, int buildNumber) {
        // Get the folder of the requested build
        String folderName = getSpecificBuildNumberFolder(bucketName, prefix, buildNumber);
        // Assumes prefix has no trailing slash; the remaining "/" characters are then removed.
        String buildNum = folderName.replace(prefix, "");
        buildNum = buildNum.replace("/", "");
        env.setCustomerBuildNumber(buildNum);

        // Get the s3Object corresponding to the build.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucketName)
                .withPrefix(folderName);
        // The whole point of this step was to get listObjectRequest that has a prefix pointing to the specific build
        // folder in s3

        ObjectListing objectListing = s3.listObjects(listObjectsRequest);

        // The ObjectListing can give us object summaries that will point the .apk or .ipa that needs to be downloaded
        String filePath = "";
        for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
            // we just need that one apk or ipa
            String key = objectSummary.getKey();
            // Takes the first .apk or .ipa in listing order; if there is none, filePath stays ""
            // and the get below fails.
            if (key.endsWith(".apk") || key.endsWith(".ipa")) {
                filePath = key;
                break;
            }
        }

        // Slashes become underscores so the whole key becomes a flat file name in the working
        // directory, for example "android_12_app.apk" becomes "android_12_app.apk" in one file
        // with no subfolders.
        File buildFile = new File(filePath.replace("/", "_"));

        s3.getObject(new GetObjectRequest(bucketName, filePath), buildFile);

        logger.info(String.format("Downloaded [%s] from build bucket.", buildFile.getName()));
        return buildFile;
    }


    /*
     * This method take a S3URI as a parameter and will download that file from the bucket and return the file
     * that was downloaded.
     */
    public File getSpecificBuildWithS3Uri(String s3UriString) {

        AmazonS3URI s3Uri = new AmazonS3URI(s3UriString);
        String bucketName = s3Uri.getBucket();
        String keyName = s3Uri.getKey();

        // The local name is the text after the last '/', which is empty for a URI ending in '/'.
        File buildFile = new File(s3UriString.substring(s3UriString.lastIndexOf('/') + 1));

        logger.info("Downloading app from Amazon S3.");
        s3.getObject(new GetObjectRequest(bucketName, keyName), buildFile);

        return buildFile;
    }

    public File getLatestBuild(String bucketName, String prefix) {

        // Get the latest updated build number
        String folderName = getLatestBuildNumberFolder(bucketName, prefix);

        // get that folder number
        String buildNum = folderName.replace(prefix, "");
        buildNum = buildNum.replace("/", "");
        env.setCustomerBuildNumber(buildNum);

        // Get the s3Object corresponding to the build.
        logger.debug("FolderName =" + folderName);
        logger.debug("BucketName = " + bucketName);

        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucketName)
                .withPrefix(folderName);
        // The whole point of this step was to get listObjectRequest that has a prefix pointing to the specific build
        // folder in s3

        ObjectListing objectListing = s3.listObjects(listObjectsRequest);

        // The ObjectListing can give us object summaries that will point the .apk or .ipa that needs to be downloaded
        String filePath = "";
        for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
            // we just need that one apk or ipa
            String key = objectSummary.getKey();
            if (key.endsWith(".apk") || key.endsWith(".ipa")) {
                filePath = key;
                break;
            }
        }

        File buildFile = new File(filePath.replace("/", "_"));

        s3.getObject(new GetObjectRequest(bucketName, filePath), buildFile);

        logger.info(String.format("Downloaded [%s] from build bucket.", buildFile.getName()));
        return buildFile;
    }

    // Checks if the customer bucket exists
    public boolean doesCustomerBucketExist() {
        // The environment singleton is refreshed before comparing; a null customer bucket name
        // throws NullPointerException.
        env = EnvironmentUtil.getInstance();
        List<Bucket> buckets = s3.listBuckets();
        for (Bucket bucket : buckets) {
            if (env.getCustomerS3BucketName().equals(bucket.getName())) {
                return true;
            }
        }
        return false;
    }

    // Creates a customer bucket and adds the policy
    public void createCustomerBucket() {
        logger.info(String.format("About to create bucket with name [%s]", env.getCustomerS3BucketName()));
        // Grants the fixed account read-only List and Get on both the bucket and its objects.
        String policyText = String.format(
                "{\"Version\": \"2012-10-17\",\"Statement\": [{\"Sid\": \"Allow Read-only Access\",\"Effect\": \"Allow\","
                        + "\"Principal\": {\"AWS\": \"arn:aws:iam::<AWS_ACCOUNT_ID>:root\"},\"Action\":[\"s3:List*\",\"s3:Get*\"],"
                        + "\"Resource\":[\"arn:aws:s3:::%s\",\"arn:aws:s3:::%s/*\"]}]}",
                env.getCustomerS3BucketName(), env.getCustomerS3BucketName());

        // The bucket must exist before a policy can be attached to it.
        s3.createBucket(env.getCustomerS3BucketName());

        s3.setBucketPolicy(env.getCustomerS3BucketName(), policyText);
        logger.info(String.format("Created bucket for customer [%s] with policy [%s]", env.getCustomerS3BucketName(),
                policyText));
    }

    // Writes a file to the bucket (this is used for device_report and other sharable files)
    public void writeStringFileInBucket(String fileName, File file) {

        // An existing key is overwritten.
        s3.putObject(new PutObjectRequest(env.getCustomerS3BucketName(), fileName, file));
    }

    // Generates the S3 uri to access the file
    public String getSignedS3URLForObject(String fileName) {
        java.util.Date expiration = new java.util.Date();
        long msec = expiration.getTime();
        // 889032704 ms is about 10.3 days; the SDK's SigV4 signing caps presigned URLs at 7 days,
        // so this can be rejected or cut short depending on the signer.
        msec += 889032704L; // roughly 10 days
        expiration.setTime(msec);

        GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(
                env.getCustomerS3BucketName(), fileName);
        generatePresignedUrlRequest.setMethod(HttpMethod.GET); // Default.
        generatePresignedUrlRequest.setExpiration(expiration);

        URL url = s3.generatePresignedUrl(generatePresignedUrlRequest);

        return url.toString();
    }
}

// Stands in for Amazon S3 (the 003 build bucket): org.gaul:s3proxy on 127.0.0.1 with an in-memory
// (jclouds "transient") store, seeded with a bucket of numbered build folders.
package com.norvavo.stubs;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.net.URI;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

public class S3StandIn {

    public static final String ACCESS_KEY = "local-access";
    public static final String SECRET_KEY = "local-secret";
    public static final String REGION = "us-east-1";

    private S3Proxy proxy;

    public S3StandIn(int port) throws Exception {
        // The transient blob store keeps objects only in memory, so everything seeded is lost when
        // the proxy stops, unlike S3.
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                .build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:" + port))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
        proxy.start();
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(20);
        }
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + proxy.getPort();
    }

    /** An S3 client of this store, for seeding. */
    public AmazonS3 client() {
        return AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(getEndpoint(), REGION))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY)))
                .build();
    }

    /** Puts build number {@code build} of {@code prefix} into the bucket, e.g. android/33/app-33.apk. */
    public void putBuild(String bucket, String prefix, int build, String extension) {
        AmazonS3 s3 = client();
        if (!s3.doesBucketExistV2(bucket)) {
            s3.createBucket(bucket);
        }
        s3.putObject(bucket, prefix + "/" + build + "/notes.txt", "build " + build);
        s3.putObject(bucket, prefix + "/" + build + "/app-" + build + "." + extension, "binary of build " + build);
    }

    public void stop() throws Exception {
        proxy.stop();
    }

    /** Usage: S3StandIn [port] (default 19000). Seeds bucket applause-jet with android builds 31-33 and ios 7-8. */
    public static void main(String[] args) throws Exception {
        S3StandIn s3 = new S3StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 19000);
        for (int build = 31; build <= 33; build++) {
            s3.putBuild("applause-jet", "android", build, "apk");
        }
        for (int build = 7; build <= 8; build++) {
            s3.putBuild("applause-jet", "ios", build, "ipa");
        }
        System.out.println("S3 stand-in at " + s3.getEndpoint() + " (access key " + ACCESS_KEY + ", secret key "
                + SECRET_KEY + "), bucket applause-jet: android/31..33, ios/7..8");
        Thread.currentThread().join();
    }
}

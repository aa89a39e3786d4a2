/*
 * Declares the HTTP endpoints this client uses to talk to the automation service, as a Retrofit
 * interface whose implementation Retrofit generates at runtime. Test runs are created client side
 * or server side, prepared, given a code bundle, polled for status and failure count, and
 * cancelled. Test results are created, given locator failures, assets and a final result. Driver
 * sessions get status reads and updates, heartbeats and TestNG uploads. The DTOs in this package
 * are the request bodies and replies of these calls.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.TestRunStatus;
import com.norvavo.auto.data.enums.TestSessionStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Paths start with a slash, so Retrofit resolves them against the host of the base URL and drops
 * any path the base URL has. Methods returning CompletableFuture<Response<T>> send the request at
 * once. The future completes with the Response even for error statuses, so callers must check
 * isSuccessful(), and it fails only on I/O or conversion errors. Methods returning Call<T> send
 * nothing until execute or enqueue is called.
 */
public interface AutoApi {
    /**
     * Create Driver Connection.
     *
     * @param driverParams Configuration params for the driver
     * @return Response
     */
    @POST("/api/v1.0/test-run/create-client-side")
    CompletableFuture<Response<SessionInfoDto>> createClientSideSession(
            @Body DriverConfigParamDto driverParams);

    @POST("/api/v1.0/test-run/activate-workspace-selenium-proxy")
    CompletableFuture<Response<SessionInfoDto>> serverSideProxyInit(@Body ServerSideCreateFromWorkspaceParamDto params);

    @POST("/api/v1.0/test-run/create-server-side")
    CompletableFuture<Response<ServerSideCreateRunDto>> createServerSideTestRun(
            @Body ServerSideCreateRunParamDto params);

    /**
     * Retrofit skips null query values, so a null reason leaves the parameter out, while a null
     * runId is rejected when the request is built.
     */
    @PUT("/api/v1.0/test-run/{id}/cancel")
    Call<Void> cancelTestRun(@Path("id") Long runId,
                             @Query("reason") String failureReason);

    @POST("/api/v1.0/test-result")
    CompletableFuture<Response<Void>> submitTestResult(@Body TestResultParamDto testResult);

    @POST("/api/v1.0/test-result/create-result")
    CompletableFuture<Response<CreateServerSideTestResultDto>> createServerSideTestResult(
            @Body CreateServerSideTestResultParamDto params);

    @POST("/api/v1.0/test-result/{id}/locator-failure")
    CompletableFuture<Response<CreateServerSideTestResultDto>> addLocatorFailedToTestResult(@Path("id") Long testResultId,
            @Body LocatorFailedParamDto locatorFailed);

    @Multipart
    @POST("/api/v1.0/test-result/{id}/upload")
    CompletableFuture<Response<Void>> uploadTestResultAsset(@Path("id") Long testResultId,
                                                            @Part MultipartBody.Part asset,
                                                            @Part("assetName") RequestBody assetName);

    @Multipart
    @POST("/api/v1.0/test-result/{id}/upload")
    CompletableFuture<Response<Void>> uploadTestResultAsset(@Path("id") Long testResultId,
                                                            @Part MultipartBody.Part asset,
                                                            @Part("assetName") RequestBody assetName,
                                                            @Part("isFailureScreenshot") Boolean isFailureScreenshot,
                                                            @Part("isLogs") Boolean isLogs);

    @GET("/api/v1.0/test-result/{id}/assets")
    CompletableFuture<Response<List<String>>> getAssetKeysForResult(@Path("id") Long testResultId);

    @Streaming
    @Headers("Accept: application/octet-stream")
    @GET("/api/v1.0/test-result/{id}/download-asset")
    CompletableFuture<Response<ResponseBody>> getAsset(@Path("id") Long testResultId,
                                           @Query("assetKey") String assetKey);

    @Multipart
    @POST("/api/v1.0/test-run/{id}/upload")
    CompletableFuture<Response<Void>> uploadTestRunCodeBundle(@Path("id") Long testRunId,
                                                              @Part MultipartBody.Part codeBundle);

    @PUT("/api/v1.0/test-run/{id}/prepare")
    CompletableFuture<Response<Void>> prepareTestRun(@Path("id") Long testRunId,
                                                     @Body TestRunPreparationRequestJson testRunPreparationRequest);

    @GET("/api/v1.0/test-run/{testRunId}/status")
    CompletableFuture<Response<TestRunStatus>> getTestRunStatus(@Path("testRunId") Long testRunId);

    @POST("/api/v1.0/driver-connection")
    Call<Void> createDriverConnectionMetric(@Body ConnectionMetricsDto metricsDto);

    @GET("/api/v1.0/driver-group/{id}/driverids")
    Call<List<Long>> getDriverIdList(@Path("id") Long driverGroupId);

    @POST("/api/check-deprecated")
    CompletableFuture<Response<Void>> checkDeprecated(@Query("sdkVersion") String sdkVersion);

    @PUT("/api/v1.0/test-run/prepare-edit/session/{sessionId}/driver/{driverId}")
    Call<Void> updatePreparedTestRun(@Path("sessionId") Long sessionId, @Path("driverId") Long driverId);

    @GET("/api/v1.0/driver-session/{sessionId}/status")
    CompletableFuture<Response<TestSessionStatus>> getTestSessionStatus(@Path("sessionId") Long sessionId);

    @PUT("/api/v1.0/driver-session/{sessionId}")
    CompletableFuture<Response<Void>> updateTestSessionStatus(@Path("sessionId") Long sessionId,
                                                              @Query("sessionStatus") TestSessionStatus testSessionStatus);

    /**
     * Takes a primitive long, so unlike the other id parameters it can never be null; the reply
     * streams the same way as getAsset.
     */
    @Streaming
    @Headers("Accept: application/octet-stream")
    @GET("/api/v1.0/test-run/{id}/results")
    CompletableFuture<Response<ResponseBody>> checkTestRunResultsAndDownload(@Path("id") long runId);

    @POST("/api/sdk-heartbeat")
    CompletableFuture<Response<Void>> sdkHeartbeat(@Query("sessionId") Long sessionId);

    @GET("/api/v1.0/test-run/{runId}/status")
    CompletableFuture<Response<TestRunStatus>> getTesRunStatus(@Path("runId") Long runId);

    @GET("/api/v1.0/test-run/{runId}/failureCount")
    CompletableFuture<Response<Long>> getTesRunFailureCount(@Path("runId") Long runId);

    @Multipart
    @POST("/api/v1.0/driver-session/{sessionId}/testng-results")
    CompletableFuture<Response<Void>> uploadTestNgResults(@Path("sessionId") String sessionId,
                                                          @Part MultipartBody.Part testNgResults);
}

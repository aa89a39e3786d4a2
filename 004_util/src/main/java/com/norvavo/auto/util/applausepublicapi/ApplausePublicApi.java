/*
 * Declares Retrofit endpoints that read a product's versions and the builds under a version. Each
 * call returns a CompletableFuture of the raw Response, so callers must check the status and body
 * themselves.
 */
package com.norvavo.auto.util.applausepublicapi;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface specification for Applause Public API.
 *
 */
public interface ApplausePublicApi {
  /**
   * Every call sends product_id as a query parameter, and Retrofit leaves out a query parameter
   * whose value is null.
   */
  @GET("/versions")
  CompletableFuture<Response<List<VersionDto>>> getVersions(
      @Query ("product_id") Long productId);

  @GET("/versions/{versionId}")
  CompletableFuture<Response<VersionDto>> getVersion(
      @Path("versionId") Long versionId, @Query ("product_id") Long productId);

  @GET("/versions/{versionId}/builds")
  CompletableFuture<Response<List<BuildDto>>> getBuilds(
      @Path("versionId") Long versionId, @Query ("product_id") Long productId);

  @GET("/versions/{versionId}/builds/{buildId}")
  CompletableFuture<Response<BuildDto>> getBuild(
      @Path("versionId") Long versionId, @Path("buildId") Long buildId,
      @Query ("product_id") Long productId);
}

/*
 * Retrofit interface for the TestRail API calls that TestRailLogger makes. Each method returns a
 * Call, which the caller runs with execute(). Paths are relative to the base URL, and
 * TestRailLogger's interceptor inserts index.php?/api/v2/ in front of each one.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface ITestRailService
{
	@GET("get_runs/{project_id}")
	Call<List<TestRunInfo>> getRuns(@Path("project_id") int projectId);

	/**
	 * The suite filter is written into the path template, so Retrofit substitutes both ids. For
	 * example, project 3 and suite 7 give get_sections/3&suite_id=7, and after the interceptor's
	 * rewrite that part lands in the query string.
	 */
	@GET("get_sections/{project_id}&suite_id={suite_id}")
	Call<List<SectionInfo>> getSections(@Path("project_id") int projectId, @Path("suite_id") int suiteId);

	@GET("get_cases/{project_id}&suite_id={suite_id}")
	Call<List<TestCaseInfo>> getTestCases(@Path("project_id") int projectId, @Path("suite_id") int suiteId);

	@POST("add_case/{section_id}")
	Call<TestCaseInfo> addCase(@Path("section_id") int sectionId, @Body TestCaseRequest body);

	@POST("add_run/{project_id}")
	Call<TestRunInfo> addRun(@Path("project_id") int projectId, @Body RunInfo body);

	@POST("delete_run/{run_id}")
	Call<ResponseBody> deleteRun(@Path("run_id") int runId);

	@POST("add_result_for_case/{run_id}/{case_id}")
	Call<ResponseBody> addResult(@Path("run_id") int runId, @Path("case_id") int case_id, @Body AddRunResultInfo body);

	/**
	 * Uses the same endpoint as addResult, but the body carries only a comment.
	 */
	@POST("add_result_for_case/{run_id}/{case_id}")
	Call<ResponseBody> addComment(@Path("run_id") int runId, @Path("case_id") int case_id, @Body AddCommentInfo body);

}

/*
 * Reports automated test results to TestRail through one Retrofit client, which the constructor
 * builds and every public method reuses. An OkHttp interceptor adds basic-auth and JSON headers to
 * each request and rewrites its URL into the API path form. Results and comments are posted
 * against a case found by title; when no title matches, the case is first created in the suite's
 * first section. Construction can also delete existing runs, controlled by a system property.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestRailLogger
{
	private Retrofit retrofit;
	private int projectId;
	private int suiteId;

	/**
	 * The project and suite ids stored here are used by every later call. testRailUrl becomes the
	 * Retrofit base URL, which Retrofit requires to end in '/'. The interceptor also uses it to
	 * split each outgoing URL.
	 */
	public TestRailLogger(final String testRailUserName, final String testRailPassword, final String testRailUrl, int testRailProjectId, int testRailSuiteId)
	{
		this.projectId = testRailProjectId;
		this.suiteId = testRailSuiteId;

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		// basic auth
		httpClient.addInterceptor(new Interceptor()
		{
			@Override
			public Response intercept(Chain chain) throws IOException
			{
				Request original = chain.request();

				// Request customization: add request headers
				String credentials = Credentials.basic(testRailUserName, testRailPassword);
				Request.Builder requestBuilder = original.newBuilder().addHeader("Authorization", credentials);
				requestBuilder.addHeader("Accept", "application/json");
				requestBuilder.addHeader("Content-Type", "application/json");

				requestBuilder.method(original.method(), original.body());

				String originalUrl = original.url().toString();

				// The split happens at the length of testRailUrl, on the assumption that the
				// request URL begins with it. For example, base B/ and request B/get_runs/3 become
				// B/index.php?/api/v2/get_runs/3. Because of the '?', OkHttp treats everything
				// after index.php as the query string, which is how the &suite_id= parts of the
				// service paths become extra query parameters.
				String part1 = originalUrl.substring(0, testRailUrl.length());
				String part2 = originalUrl.substring(testRailUrl.length(), originalUrl.length());

				String newUrl = part1 + "index.php?/api/v2/" + part2;
				requestBuilder.url(newUrl);

				Request request = requestBuilder.build();
				return chain.proceed(request);
			}
		});

		// logging
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Levels - Basic, headers, body (very verbose)
		if (System.getProperty("debug", "false").toLowerCase().equals("true"))
			logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		else
			logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		// This is added after the auth interceptor, so it logs the rewritten URL and the added
		// headers.
		httpClient.interceptors().add(logging);

		this.retrofit = new Retrofit.Builder().client(httpClient.build()).baseUrl(testRailUrl).addConverterFactory(GsonConverterFactory.create()).build();


		// cleanup any old runs whose name matches Au:
		String filter = System.getProperty("deleteTestRailRuns", "true");
		// Deletion is on unless the deleteTestRailRuns property is set to something other than
		// true, ignoring case. Pattern.matches requires the whole run name to match, so the regex
		// Au\: removes only runs named exactly Au:. An IOException from the lookup or from a
		// delete is printed, any remaining deletes are skipped, and construction still completes.
		if (Boolean.parseBoolean(filter))
		{
			try
			{
				List<TestRunInfo> infos = findRuns("Au\\:");
				for (TestRunInfo info : infos)
					deleteRun(info.id);

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates a run in the configured project and suite and returns the new run's id. Any status
	 * other than 200 throws a RuntimeException carrying the status code and message.
	 */
	public int addRun(String runName) throws IOException
	{
		ITestRailService service = retrofit.create(ITestRailService.class);
		RunInfo runInfo = new RunInfo();
		runInfo.name = runName;
		runInfo.suite_id = suiteId;
		retrofit2.Response<TestRunInfo> response = service.addRun(projectId, runInfo).execute();

		if (response.code() != 200)
		{
			String status = String.format("TestRail.addRun failed with error: %d (%s)", response.code(), response.message());
			throw new RuntimeException(status);
		}

		TestRunInfo newRun = response.body();
		return newRun.id;
	}

	/**
	 * Fetches every run in the project with one call and keeps those whose entire name matches the
	 * regex. For example, "Au.*" matches "Au: nightly" but "Au" does not. An unsuccessful response
	 * throws IOException, and a null or empty regex throws RuntimeException before any request is
	 * made.
	 */
	public List<TestRunInfo> findRuns(String runNameRegex) throws IOException
	{
		if (runNameRegex == null || (runNameRegex.length() == 0))
			throw new RuntimeException("runNameRegex cannot be null or empty");
		else
		{
			ITestRailService service = retrofit.create(ITestRailService.class);
			retrofit2.Response<List<TestRunInfo>> response = service.getRuns(projectId).execute();
			if (!response.isSuccessful())
				throw new IOException(String.format("TestRail.getRuns failed with error: %d (%s)", response.code(), response.message()));
			List<TestRunInfo> runs = response.body();
			List<TestRunInfo> matches = new ArrayList<>();
			for (TestRunInfo run : runs)
			{
				if (Pattern.matches(runNameRegex, run.name))
					matches.add(run);
			}

			return matches;
		}
	}

	/**
	 * Returns without reading the response code.
	 */
	public void deleteRun(int runId) throws IOException
	{
		ITestRailService service = retrofit.create(ITestRailService.class);
		service.deleteRun(runId).execute();
	}

	/**
	 * Finds or creates the case by title, then posts the status id, elapsed time and comment to
	 * that case in the given run. It returns the HTTP status code, or 0 when no case could be
	 * resolved. status must be non-null because getValue is called on it. version and defects stay
	 * null, and Gson leaves null fields out by default.
	 */
	public int addResult(String testCaseTitle, int runId, TestRailStatus status, String elapsed, String comment) throws IOException
	{
		if (testCaseTitle == null || (testCaseTitle.length() == 0))
			throw new RuntimeException("testCaseTitle cannot be null or empty");
		else
		{
			ITestRailService service = retrofit.create(ITestRailService.class);
			TestCaseInfo testCaseInfo = testCaseIdFromName(testCaseTitle, projectId, suiteId, service);
			if (testCaseInfo != null)
			{
				AddRunResultInfo addRunResultInfo = new AddRunResultInfo();
				addRunResultInfo.status_id = status.getValue();
				addRunResultInfo.comment = comment;
				addRunResultInfo.elapsed = elapsed;
				retrofit2.Response response = service.addResult(runId, testCaseInfo.id, addRunResultInfo).execute();
				return response.code();
			} else
				return 0;
		}
	}

	/**
	 * Follows the same lookup-then-post flow as addResult, but the body holds only the comment,
	 * which must be non-empty. It returns the HTTP status code, or 0 when no case was found or
	 * created.
	 */
	public int addComment(String testCaseTitle, int runId, String comment) throws IOException
	{
		if (testCaseTitle == null || (testCaseTitle.length() == 0))
			throw new RuntimeException("testCaseTitle cannot be null or empty");
		else if (comment == null || (comment.length() == 0))
			throw new RuntimeException("comment cannot be null or empty");
		else
		{
			ITestRailService service = retrofit.create(ITestRailService.class);
			TestCaseInfo testCaseInfo = testCaseIdFromName(testCaseTitle, projectId, suiteId, service);
			if (testCaseInfo != null)
			{
				AddCommentInfo addCommentInfo = new AddCommentInfo();
				addCommentInfo.comment = comment;
				retrofit2.Response response = service.addComment(runId, testCaseInfo.id, addCommentInfo).execute();
				return response.code();
			} else
				return 0;
		}
	}

	// Looks up test case id by name. Creates the test case in the first section if it doesn't exist.
	private static TestCaseInfo testCaseIdFromName(String testCaseTitle, int projectId, int suiteId, ITestRailService service) throws IOException
	{
		// Scans every case in the suite for an exact, case-sensitive title match and stops at the
		// first hit, so any later duplicates are never used.
		List<TestCaseInfo> infoList = service.getTestCases(projectId, suiteId).execute().body();
		TestCaseInfo info = null;
		for (TestCaseInfo testCaseInfo : infoList)
		{
			if (testCaseInfo.title.equals(testCaseTitle))
			{
				info = testCaseInfo;
				break;
			}
		}

		// With no match, the case is added to the first section that get_sections returns. For
		// example, if sections come back with ids 10 then 11, the new case goes into section 10.
		// An empty section list throws IndexOutOfBoundsException. A failed add_case leaves a null
		// body, which both callers turn into a return of 0.
		if (info == null)
		{
			List<SectionInfo> sectionInfos = service.getSections(projectId, suiteId).execute().body();
			int sectionId = sectionInfos.get(0).id;

			TestCaseRequest testCaseRequest = new TestCaseRequest();
			testCaseRequest.title = testCaseTitle;
			info = service.addCase(sectionId, testCaseRequest).execute().body();
		}

		return info;
	}

}

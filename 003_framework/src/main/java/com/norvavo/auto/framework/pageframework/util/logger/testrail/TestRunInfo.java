/*
 * Run entry from get_runs or add_run. name is matched by findRuns, and id is used for deletes and
 * results.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class TestRunInfo
{
	int id;
	String name;
}

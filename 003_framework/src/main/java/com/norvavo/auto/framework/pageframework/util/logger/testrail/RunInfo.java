/*
 * Body for add_run, giving the suite to run and the run's name.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class RunInfo
{
	int suite_id;
	String name;
}

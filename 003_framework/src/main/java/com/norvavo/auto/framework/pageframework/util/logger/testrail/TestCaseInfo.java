/*
 * Case entry from get_cases or add_case, matched by its title.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class TestCaseInfo
{
	int id;
	String title;

}

/*
 * Body for add_case, supplying only the new case's title.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class TestCaseRequest
{
	String title;
}

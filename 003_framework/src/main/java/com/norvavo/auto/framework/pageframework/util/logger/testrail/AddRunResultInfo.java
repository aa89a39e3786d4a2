/*
 * Result body for add_result_for_case. Gson uses the field names as JSON keys.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class AddRunResultInfo
{
	int status_id;
	String comment;
	String version;
	String elapsed;
	String defects;
}

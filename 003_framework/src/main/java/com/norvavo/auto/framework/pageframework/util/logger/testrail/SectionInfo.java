/*
 * Section entry from get_sections. Only its id is read.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class SectionInfo
{
	int id;
}

/*
 * Request body carrying only the comment text for a TestRail result post.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

class AddCommentInfo
{
	String comment;
}

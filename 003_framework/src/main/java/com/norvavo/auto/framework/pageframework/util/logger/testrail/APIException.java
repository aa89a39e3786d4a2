/*
 * Checked exception type for TestRail API client failures, carrying a message.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

public class APIException extends Exception {
  public APIException(String msg) {
    super(msg);
  }
}

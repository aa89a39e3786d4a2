/*
 * Declares an empty class with no fields or methods.
 */
package com.norvavo.auto.framework.pageframework.util.queryhelpers;

public class QueryHelper {
}

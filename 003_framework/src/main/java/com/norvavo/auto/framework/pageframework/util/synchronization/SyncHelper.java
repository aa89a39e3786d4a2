/*
 * Declares a class with no fields or methods.
 */
package com.norvavo.auto.framework.pageframework.util.synchronization;

public class SyncHelper {

}

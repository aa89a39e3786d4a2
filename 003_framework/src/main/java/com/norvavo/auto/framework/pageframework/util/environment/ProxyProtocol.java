/*
 * Two protocol choices for a proxy: HTTP or HTTPS.
 */
package com.norvavo.auto.framework.pageframework.util.environment;

public enum ProxyProtocol {
    HTTP, HTTPS
}

/*
 * Implementers return a WebSnapshotManager and supply their own no-argument void
 * waitUntilVisibleImpl body.
 */
package com.norvavo.auto.framework.pageframework.web;

import com.norvavo.auto.framework.pageframework.util.screenshots.WebSnapshotManager;

public interface IPageFactoryObject {

	public WebSnapshotManager getSnapshotManager();

	public abstract void waitUntilVisibleImpl();

}

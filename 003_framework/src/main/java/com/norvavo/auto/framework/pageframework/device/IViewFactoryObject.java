/*
 * Implementers expose a MobileSnapshotManager and supply their own no-argument void
 * waitUntilVisibleImpl body.
 */
package com.norvavo.auto.framework.pageframework.device;

import com.norvavo.auto.framework.pageframework.util.screenshots.MobileSnapshotManager;

public interface IViewFactoryObject {

	MobileSnapshotManager getSnapshotManager();

	public abstract void waitUntilVisibleImpl();

}

/*
 * Callback for changes to configured elements, identified by type and id.
 */
package com.vmware.o11n.plugin.database.configuration;

public interface DatabaseListener {

	public void elementUpdated(String type, String id);

	public void elementRemoved(String type, String id);

	public void invalidateFactories();

}

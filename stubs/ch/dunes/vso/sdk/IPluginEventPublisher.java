// Stand-in for the host's event sink, which the host hands a plug-in when it creates it: the
// plug-in tells it here when an object it serves changes or goes away.
package ch.dunes.vso.sdk;

public interface IPluginEventPublisher {

	void elementUpdated(String type, String id);

	void elementRemoved(String type, String id);

	void invalidateFactories();
}

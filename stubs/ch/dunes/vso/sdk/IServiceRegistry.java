// Stand-in for the host's ch.dunes.vso.sdk.IServiceRegistry: hands a plug-in the host's services by name.
package ch.dunes.vso.sdk;

public interface IServiceRegistry {

	Object getService(String name);
}

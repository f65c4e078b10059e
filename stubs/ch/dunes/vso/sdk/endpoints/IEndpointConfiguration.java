// Stand-in for the host's ch.dunes.vso.sdk.endpoints.IEndpointConfiguration: one entry of the configuration store.
package ch.dunes.vso.sdk.endpoints;

import java.util.Collection;

public interface IEndpointConfiguration {

	String getId();

	String getNativeId();

	Collection<String> getKeys();

	void delete(String key);

	void setString(String key, String value);

	String getString(String key);

	void setPassword(String key, String value);

	String getPassword(String key);
}

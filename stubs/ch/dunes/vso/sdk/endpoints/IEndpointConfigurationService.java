// Stand-in for the host's ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService: the configuration store.
package ch.dunes.vso.sdk.endpoints;

import java.io.IOException;
import java.util.Collection;

public interface IEndpointConfigurationService {

	String getVersion() throws IOException;

	Collection<IEndpointConfiguration> getEndpointConfigurations() throws IOException;

	IEndpointConfiguration newEndpointConfiguration() throws IOException;

	IEndpointConfiguration newEndpointConfiguration(String id) throws IOException;

	IEndpointConfiguration getEndpointConfiguration(String id) throws IOException;

	void saveEndpointConfiguration(IEndpointConfiguration configuration) throws IOException;

	void deleteEndpointConfiguration(String id) throws IOException;
}

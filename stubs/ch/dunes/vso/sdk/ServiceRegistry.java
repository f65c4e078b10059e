// Stand-in for the host's implementation of IServiceRegistry: hands out the endpoint
// configuration store under its interface name, and nothing else.
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

public class ServiceRegistry implements IServiceRegistry {

	private final IEndpointConfigurationService endpointConfigurationService;

	public ServiceRegistry(IEndpointConfigurationService endpointConfigurationService) {
		this.endpointConfigurationService = endpointConfigurationService;
	}

	@Override
	public Object getService(String name) {
		return IEndpointConfigurationService.class.getName().equals(name) ? endpointConfigurationService : null;
	}
}

// Stand-in for the host's configuration store: keeps its entries in memory. A new entry gets a
// generated id (or the one asked for) and, when first saved, a native id of its own; the version
// changes on every save and delete; a read hands out a copy of what was saved.
package ch.dunes.vso.sdk.endpoints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EndpointConfigurationService implements IEndpointConfigurationService {

	private final Map<String, EndpointConfiguration> configurations = new LinkedHashMap<String, EndpointConfiguration>();
	private long version;

	@Override
	public synchronized String getVersion() {
		return String.valueOf(version);
	}

	@Override
	public synchronized Collection<IEndpointConfiguration> getEndpointConfigurations() {
		List<IEndpointConfiguration> result = new ArrayList<IEndpointConfiguration>();
		for (EndpointConfiguration configuration : configurations.values()) {
			result.add(new EndpointConfiguration(configuration));
		}
		return result;
	}

	@Override
	public IEndpointConfiguration newEndpointConfiguration() {
		return newEndpointConfiguration(UUID.randomUUID().toString());
	}

	@Override
	public IEndpointConfiguration newEndpointConfiguration(String id) {
		return new EndpointConfiguration(id == null ? UUID.randomUUID().toString() : id);
	}

	@Override
	public synchronized IEndpointConfiguration getEndpointConfiguration(String id) {
		EndpointConfiguration configuration = configurations.get(id);
		return configuration == null ? null : new EndpointConfiguration(configuration);
	}

	@Override
	public synchronized void saveEndpointConfiguration(IEndpointConfiguration configuration) {
		EndpointConfiguration saved = new EndpointConfiguration((EndpointConfiguration) configuration);
		if (saved.nativeId == null) {
			saved.nativeId = UUID.randomUUID().toString();
		}
		configurations.put(saved.getId(), saved);
		version++;
	}

	@Override
	public synchronized void deleteEndpointConfiguration(String id) {
		configurations.remove(id);
		version++;
	}

	private static final class EndpointConfiguration implements IEndpointConfiguration {
		private final String id;
		private String nativeId;
		private final Map<String, String> strings = new LinkedHashMap<String, String>();
		private final Map<String, String> passwords = new LinkedHashMap<String, String>();

		EndpointConfiguration(String id) {
			this.id = id;
		}

		EndpointConfiguration(EndpointConfiguration other) {
			this(other.id);
			nativeId = other.nativeId;
			strings.putAll(other.strings);
			passwords.putAll(other.passwords);
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getNativeId() {
			return nativeId;
		}

		@Override
		public Collection<String> getKeys() {
			List<String> keys = new ArrayList<String>(strings.keySet());
			keys.addAll(passwords.keySet());
			return keys;
		}

		@Override
		public void delete(String key) {
			strings.remove(key);
			passwords.remove(key);
		}

		@Override
		public void setString(String key, String value) {
			strings.put(key, value);
		}

		@Override
		public String getString(String key) {
			return strings.get(key);
		}

		@Override
		public void setPassword(String key, String value) {
			passwords.put(key, value);
		}

		@Override
		public String getPassword(String key) {
			return passwords.get(key);
		}
	}
}

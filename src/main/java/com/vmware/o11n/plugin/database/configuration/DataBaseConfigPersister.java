/*
 * Maps Database objects to and from endpoint configurations in the platform's endpoint
 * configuration service, one configuration per database. It keeps the service version it last saw,
 * so that changed() can tell when the stored configurations differ from what was loaded. Every
 * write it makes refreshes that version, so its own writes are not later seen as outside changes.
 * On the first getAll, configurations from the old XML-based store are migrated into the endpoint
 * service and removed from that old store.
 */
package com.vmware.o11n.plugin.database.configuration;

import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.IServiceRegistry;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.configuration.old.DatabaseConfigPersisterOld;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataBaseConfigPersister {
	private static final Logger log = LoggerFactory
			.getLogger(DataBaseConfigPersister.class);

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String URL = "url";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String SESSION_MODE = "sessionMode";
	private static final String TABLE = "tables";

	private static IServiceRegistry registry;
	private static DataBaseConfigPersister instance;

	private String configurationVersion;
	private IEndpointConfigurationService endpointConfigurationService;

	/**
	 * Has to be called before the first getInstance, because the constructor looks up the endpoint
	 * service from this registry.
	 */
	public static void setRegistry(IServiceRegistry serviceRegistry) {
		registry = serviceRegistry;
	}

	public static DataBaseConfigPersister getInstance() {
		if (instance == null) {
			instance = new DataBaseConfigPersister();
		}
		return instance;
	}

	private DataBaseConfigPersister() {
		endpointConfigurationService = (IEndpointConfigurationService) registry
				.getService("ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService");
	}

	/**
	 * Null or empty means nothing has been loaded yet, so this reports a change and forces a first
	 * load.
	 */
	boolean changed() throws IOException {
		return configurationVersion == null
				|| configurationVersion.isEmpty()
				|| !configurationVersion.equals(endpointConfigurationService
						.getVersion());
	}

	public List<Database> getAll() throws IOException {
		// A null version means this is the first load, which is when the old SQL store is
		// migrated.
		if (configurationVersion == null) {
			try {
				DatabaseConfigPersisterOld persister = new DatabaseConfigPersisterOld();
				for (Database database : persister.getAll("SQL")) {
					// Creates an empty configuration under the old id, so that updateConfig takes
					// its existing-id branch, clears the keys and fills them in.
					createConfiguration(database.getId());
					updateConfig(database);

					// The old entry is found by the database name plus ".xml", and is deleted only
					// after its copy has been saved.
					persister.deleteConfig("SQL", database.getName() + ".xml");
				}
			} catch (DunesServerException e) {
				log.error(e.getMessage());
			} catch (LoginException e) {
				log.error(e.getMessage());
			}
		}
		List<Database> res = new ArrayList<Database>();
		// Version is read before the configurations, so a change made in between shows as a newer
		// version at the next check.
		configurationVersion = endpointConfigurationService.getVersion();
		Collection<IEndpointConfiguration> configs = endpointConfigurationService
				.getEndpointConfigurations();
		// Configurations that fail to convert are logged and left out, so the list can be shorter
		// than the stored set.
		for (IEndpointConfiguration config : configs) {
			try {
				Database database = getDatabaseFrom(config);
				res.add(database);
			} catch (DatabaseException e) {
				log.warn("Databse not loaded " + config.getId(), e);
			}
		}
		return res;
	}

	public void createConfiguration(String id) throws IOException {
		IEndpointConfiguration config = endpointConfigurationService
				.newEndpointConfiguration(id);
		endpointConfigurationService.saveEndpointConfiguration(config);
		configurationVersion = endpointConfigurationService.getVersion();
	}

	public void updateConfig(Database database) throws IOException {
		boolean newDb = database.getId() == null;
		IEndpointConfiguration config;
		// A database without an id gets the id of a fresh configuration, and that id is written
		// back into the object.
		if (newDb) {
			config = endpointConfigurationService.newEndpointConfiguration();
			database.setId(config.getId());
		} else {
			config = endpointConfigurationService
					.getEndpointConfiguration(database.getId());
			// Clears every stored key before writing, so table entries left from an earlier,
			// longer table list do not remain.
			for (String key : config.getKeys()) {
				config.delete(key);
			}
		}
		addDatabaseToConfig(config, database);
		endpointConfigurationService.saveEndpointConfiguration(config);
		configurationVersion = endpointConfigurationService.getVersion();
		// The configuration is read back after saving to get its native id, which is then recorded
		// on the new database.
		if (newDb) {
			config = endpointConfigurationService
					.getEndpointConfiguration(config.getId());
			database.setConfigurationId(config.getNativeId());
		}
	}

	public void deleteConfig(String id) throws IOException {
		endpointConfigurationService.deleteEndpointConfiguration(id);
		configurationVersion = endpointConfigurationService.getVersion();
	}

	private void addDatabaseToConfig(IEndpointConfiguration config,
			Database database) {
		config.setString(ID, database.getId());
		config.setString(NAME, database.getName());
		config.setString(TYPE, database.getType());
		config.setString(URL, database.getConnectionURL());
		config.setString(USERNAME, database.getUsername());
		config.setPassword(PASSWORD, database.getPassword());
		config.setString(SESSION_MODE, database.getSessionMode());
		// Tables are stored as numbered keys starting at 1, for example two tables give "tables1"
		// and "tables2".
		int i = 0;
		for (Table table : database.getTables()) {
			config.setString(TABLE + (++i), table.getName());
		}
	}

	private Database getDatabaseFrom(IEndpointConfiguration config) {
		Database database = new Database();
		database.setId(config.getString(ID));
		database.setName(config.getString(NAME));
		database.setType(config.getString(TYPE));
		database.setConnectionURL(config.getString(URL));
		database.setUsername(config.getString(USERNAME));
		database.setPassword(config.getPassword(PASSWORD));
		database.setSessionMode(config.getString(SESSION_MODE));
		database.setConfigurationId(config.getNativeId());

		// Any key with the "tables" prefix is read as a table name, in the order getKeys returns
		// the keys.
		for (String key : config.getKeys()) {
			if (key.startsWith(TABLE)) {
				database.addTables(config.getString(key));
			}
		}
		return database;
	}
}

package com.vmware.o11n.plugin.database;

import ch.dunes.vso.sdk.IPluginEventPublisher;
import ch.dunes.vso.sdk.IServiceRegistry;

import com.vmware.o11n.plugin.database.configuration.ConfigurationService;
import com.vmware.o11n.plugin.database.configuration.ConfigurationServiceImpl;
import com.vmware.o11n.plugin.database.configuration.DataBaseConfigPersister;
import com.vmware.o11n.plugin.database.configuration.DatabaseListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The plug-in's start: the host creates it with its service registry and its event sink, and
 * asks it for the objects that its workflows name by type and id.
 */
public class DatabasePluginFactory {

	private final ConfigurationService configurationService;

	public DatabasePluginFactory(IServiceRegistry registry, final IPluginEventPublisher publisher) {
		// The registry is handed over before the configuration service is first taken.
		DataBaseConfigPersister.setRegistry(registry);
		configurationService = ConfigurationServiceImpl.getInstance();
		// Each configuration event reaches the host unchanged, with the same type and id.
		configurationService.addChangeListener(new DatabaseListener() {
			public void elementUpdated(String type, String id) {
				publisher.elementUpdated(type, id);
			}

			public void elementRemoved(String type, String id) {
				publisher.elementRemoved(type, id);
			}

			public void invalidateFactories() {
				publisher.invalidateFactories();
			}
		});
	}

	/**
	 * Finds a Database by its id, a Table by Table.getId() or an ActiveRecord by
	 * ActiveRecord.getId(); null for any other type.
	 */
	public Object find(String type, String id) throws IOException {
		if (ConfigurationServiceImpl.DATABASE.equals(type)) {
			return configurationService.findById(id);
		} else if (Table.TYPE_NAME.equals(type)) {
			// A table id is the database id, then Table.NAME_DELIMITER, then the table's id within
			// that database. The first delimiter splits them.
			int delimiter = id.indexOf(Table.NAME_DELIMITER);
			Database database = configurationService.findById(id.substring(0, delimiter));
			// A database that is no longer configured gives null rather than an error.
			return database == null ? null : database.getTableById(id.substring(delimiter + Table.NAME_DELIMITER.length()));
		} else if (ActiveRecord.TYPE_NAME.equals(type)) {
			// An ActiveRecord id carries the whole record, so it is rebuilt from the id alone,
			// without a query.
			return ActiveRecord.deseriallize(id);
		}
		return null;
	}

	/**
	 * Lists the Databases; an empty list for any other type.
	 */
	public List<?> findAll(String type) throws IOException {
		if (ConfigurationServiceImpl.DATABASE.equals(type)) {
			return configurationService.getAll();
		}
		return Collections.emptyList();
	}
}

/*
 * Keeps an in-memory cache of database configurations keyed by id on top of the shared
 * DataBaseConfigPersister, and notifies registered listeners of changes. Writes go to the
 * persister first and then update the cache. Reads call reload, which re-reads the persister only
 * when its version has changed, and then reconciles the cache with what was loaded. Each public
 * method is synchronized on the singleton, so the map is only touched under that lock.
 */
package com.vmware.o11n.plugin.database.configuration;

import com.vmware.o11n.plugin.database.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationServiceImpl implements ConfigurationService {

	private static final Logger log = LoggerFactory.getLogger(ConfigurationServiceImpl.class);

	public static final String DATABASE = "Database";

	private static ConfigurationService instance;
	/**
	 * Guarded by the instance lock; it is only read or changed inside synchronized methods or
	 * reload, which they call.
	 */
	private final Map<String, Database> databaseMap = new HashMap<String, Database>();
	private DataBaseConfigPersister persister = DataBaseConfigPersister.getInstance();
	/**
	 * Copy-on-write, so firing events can iterate safely while another thread adds a listener.
	 */
	private final Collection<DatabaseListener> listeners = new CopyOnWriteArrayList<DatabaseListener>();

	public static synchronized ConfigurationService getInstance() {
		if (instance == null) {
			instance = new ConfigurationServiceImpl();
		}
		return instance;
	}

	private ConfigurationServiceImpl() {
	}

	private void fireDatabaseRemoved(final Database database) {
		for (DatabaseListener listener : listeners) {
			listener.elementRemoved(DATABASE, database.getId());
		}
	}

	private void fireDatabaseUpdated(final Database database) {
		for (DatabaseListener listener : listeners) {
			listener.elementUpdated(DATABASE, database.getId());
		}
	}

	/**
	 * A new database does not produce an elementUpdated event; listeners are only told to
	 * invalidate their factories.
	 */
	private void fireDatabaseAdded(final Database database) {
		for (DatabaseListener listener : listeners) {
			listener.invalidateFactories();
		}
	}

	private void reload() {
		try {
			// Skips the reload when the persisted version matches the one last read.
			if (!persister.changed()) {
				return;
			}
			List<Database> all = persister.getAll();
			Set<String> oldDatabases = new HashSet<String>(databaseMap.keySet());

			for (Database database : all) {
				Database old = databaseMap.get(database.getId());
				// Only new or changed entries replace the cached object and fire an update; equal
				// ones keep the existing instance.
				if (old == null || !database.equals(old)) {
					databaseMap.put(database.getId(), database);
					fireDatabaseUpdated(database);
				} 
			}

			for (Database database : all) {
				oldDatabases.remove(database.getId());
			}

			// Ids left over are cached but no longer persisted, so they are dropped and reported
			// as removed.
			for (String databaseId : oldDatabases) {
				Database database = databaseMap.remove(databaseId);
				fireDatabaseRemoved(database);
			}
		} catch (IOException e) {
			// A failed reload is logged, not thrown, so callers get the cache as it stood before.
			log.warn("Configuration version could not be retrieved", e);
		}
	}

	@Override
	public synchronized Database store(Database database) throws IOException {
		// This must be captured before updateConfig, because that call assigns the id to a new
		// database.
		boolean newDatabase = database.getId() == null;
		persister.updateConfig(database);
		databaseMap.put(database.getId(), database);
		if (newDatabase) {
			fireDatabaseAdded(database);
		} else {
			fireDatabaseUpdated(database);
		}
		return database;
	}

	@Override
	public synchronized void addChangeListener(final DatabaseListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void delete(Database database) throws IOException {
		persister.deleteConfig(database.getId());
		databaseMap.remove(database.getId());
		fireDatabaseRemoved(database);
	}

	@Override
	public synchronized Database findById(String databaseId) throws IOException {
		reload();
		return databaseMap.get(databaseId);
	}

	@Override
	public synchronized List<Database> getAll() throws IOException {
		reload();
		return new ArrayList<Database>(databaseMap.values());
	}

}

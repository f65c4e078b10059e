/*
 * Contract for storing, deleting and looking up database configurations by id, and for registering
 * listeners that hear about those changes.
 */
package com.vmware.o11n.plugin.database.configuration;

import com.vmware.o11n.plugin.database.Database;

import java.io.IOException;
import java.util.List;

public interface ConfigurationService {

	Database store(Database database) throws IOException;

	void delete(Database database) throws IOException;

	Database findById(String databaseId) throws IOException;

	List<Database> getAll() throws IOException;

	void addChangeListener(DatabaseListener databaseListener);
}

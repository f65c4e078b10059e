package com.vmware.o11n.plugin.database;

import com.vmware.o11n.plugin.database.dao.ActiveRecordDAO;
import com.vmware.o11n.plugin.database.dao.TableDAO;
import com.vmware.o11n.plugin.database.jdbc.ActiveRecordDAOImpl;
import com.vmware.o11n.plugin.database.jdbc.TableDAOImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of a Database. Provides access to the Tables and
 * DatabaseAccessObject that provides CRUD methods.
 *
 */
public class Database implements Serializable, Comparable<Database> {

    private static final Logger log = LoggerFactory.getLogger(Database.class);
	private static final long serialVersionUID = 1L;
	public static final String SESSION_SHARED = "Shared Session";
	public static final String SESSION_PER_USER = "Per User Session";
	

	/**
	 * Sorted by table name, so getTables and getMappedTableNames return names in ascending order.
	 */
	private final Map<String, Table> tables = new TreeMap<String, Table>();
	private String id;
	private String name;
	private String type;

	private String connectionURL;
	private String username;
	private String password;
	private String sessionMode;

	private String configurationId;
	private TableDAO tableDAO;
	/**
	 * Transient, so after deserialization it is rebuilt on first use by getActiveRecordDAO.
	 */
	private transient ActiveRecordDAO activeRecordDAO;

	public Database() {
		tableDAO = new TableDAOImpl(this);
		// New databases default to one shared session unless a mode is set.
		sessionMode = SESSION_SHARED;
	}

	/**
	 * The tableDAO and the Table objects are shared with the source, not copied. The tables still
	 * return the source from getDatabase. activeRecordDAO is not copied and is created on first
	 * use.
	 */
	public Database(Database other) {
		connectionURL = other.getConnectionURL();
		id = other.getId();
		name = other.getName();
		password = other.getPassword();
		sessionMode = other.getSessionMode();
		tableDAO = other.getTableDAO();
		type = other.getType();
		username = other.getUsername();
		configurationId = other.getConfigurationId();

		final List<Table> tableList = other.getTables();
		for (Table table : tableList) {
			tables.put(table.getName(), table);
		}
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getConnectionURL() {
		return this.connectionURL;
	}

	public void setConnectionURL(final String connectionURL) {
		this.connectionURL = connectionURL;
	}


	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
	
	public String getSessionMode() {
		return sessionMode;
	}
	
	public void setSessionMode(String sessionMode) {
		this.sessionMode = sessionMode;
	}

	/**
	 * Gets the dataBase specific TableDAO instance
	 * 
	 * @return the the dataBase specific TableDAO instance
	 */
	public TableDAO getTableDAO() {
		return tableDAO;
	}

	/**
	 * Sets the dataBase specific TableDAO instance
	 * 
	 * @param databaseAccessObject
	 *          dataBase specific TableDAO instance
	 */
	public void setTableDAO(final TableDAO databaseAccessObject) {
		this.tableDAO = databaseAccessObject;
	}

	@Override
	public String toString() {
		return "Database[name: " + getName() + ", type: " + type
				+ ", connectionURL: " + connectionURL + ", sessionMode: " + sessionMode
				+ ", username: " + username + "]";
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}

		final Database other = (Database) obj;
		// Identity is the name alone; the connection settings are not compared. hashCode uses the
		// same field to stay consistent.
		return new EqualsBuilder().append(this.getName(), other.getName()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(name).toHashCode();
	}

	public int compareTo(final Database other) {
		// Throws NullPointerException if this database's name is null.
		return this.getName().compareTo(other.getName());
	}

	/**
	 * Adds Tables defined by the specified table names to the Database
	 * 
	 * @param tableNames
	 *            and array with the Table names
	 * @return a List with the Tables that do exist with those names
	 */
	public List<Table> addTables(final String... tableNames)
			throws DatabaseException {
		// Fails before any lookup if no TableDAO is set.
		checkState();
		final List<Table> result = new ArrayList<Table>();
		for (String tableName : tableNames) {
			Table table;

			// A table that is already registered is reused and its columns are reloaded from the
			// database.
			if (tables.containsKey(tableName)) {
				table = tables.get(tableName);
			} else {
				table = new Table(tableName, this);
			}

			tableDAO.setTableColumns(table);
			final Collection<Column> columns = table.getColumns();
			// Only tables that report columns are treated as existing. A registered table that now
			// has no columns is left registered but is not returned.
			if (columns == null || columns.isEmpty()) {
				log.warn("Table " + tableName + " is not found in database " + getName()
						+ " connectionURL: " + connectionURL);
			} else {
				result.add(table);
			}
		}
		// Registration happens only after every name has been checked. An empty argument list
		// returns an empty list.
		for (Table table : result) {
			tables.put(table.getName(), table);
		}

		return result;
	}

	/**
	 * Removes a Table
	 * 
	 * @param name
	 *            the name of the table to be removed
	 * @return the removed Table or null if the Table didn't exist
	 */
	public Table removeTable(final String name) {
		return this.tables.remove(name);
	}

	/**
	 * Gets all the registered (mapped) Tables
	 * 
	 * @return the registered Tables
	 */
	public List<Table> getTables() {
		return new ArrayList<Table>(this.tables.values());
	}

	/**
	 * Gets the registered Table with the specified name
	 * 
	 * @param id
	 *            the Table name
	 * @return the registered Table with the specified name or null if no table
	 *         has been registered with that name
	 */
	public Table getTableById(final String id) {
		return this.tables.get(id);
	}

	/**
	 * Gets a complete list of the names of the unmapped tables from the
	 * underlying database.
	 * 
	 * @return a list of the names of the unmapped tables from the underlying
	 *         database.
	 */
	public List<String> getUnmappedTableNames() throws DatabaseException {
		return this.tableDAO.getUnmappedTableNames(tables.keySet());
	}

	/**
	 * Gets a complete list of the names of the tables from the underlying
	 * database.
	 * 
	 * @return a list of the names of the tables from the underlying database.
	 */
	public List<String> getAllTableNames() {
		// Passing an empty exclusion set returns every table, mapped or not.
		return tableDAO.getUnmappedTableNames(Collections.<String> emptySet());
	}

	/**
	 * Gets the names of the mapped tables (those that have been registered
	 * already).
	 * 
	 * @return the names of the mapped tables (those that have been registered
	 *         already).
	 */
	public List<String> getMappedTableNames() {
		return new ArrayList<String>(this.tables.keySet());
	}

	private void checkState() {
		if (tableDAO == null) {
			throw new IllegalStateException("DatabaseAccessObject must be set!");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The Id of the Connection Configuration object, that is associated with
	 * this Database
	 */
	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}

	/**
	 * Only the exact SESSION_PER_USER string counts. Any other value, including null, means
	 * shared.
	 */
	public boolean isPerUserSession() {
		return SESSION_PER_USER.equals(sessionMode);
	}

	public void validateDatabaseConnectionURL() {
		// Throws DatabaseException if the type is blank or matches no description.
		getDatabaseType().validateDatabaseConnectionURL(connectionURL);
	}

	public DatabaseType getDatabaseType() {
		return DatabaseType.getTypeByDescription(getType());
	}

	public ActiveRecord[] readCustomQuery(String query) {
		final List<ActiveRecord> results = getActiveRecordDAO().readRecords(query);
		return results.toArray(new ActiveRecord[results.size()]);
	}

	public int executeCustomQuery(String query) {
		return getActiveRecordDAO().executeCustomQuery(query);
	}

	private ActiveRecordDAO getActiveRecordDAO() {
		if (activeRecordDAO == null) {
			activeRecordDAO = new ActiveRecordDAOImpl(this);
		}
		return activeRecordDAO;
	}

}

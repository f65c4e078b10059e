/*
 * Opens a new JDBC connection for a Database through DriverManager, using one eagerly created
 * instance reached through getFactory. Each call first checks that the connection URL and type are
 * present. It then loads and instantiates the driver class of the DatabaseType matching the type
 * string, and connects with optional user and password properties. Connection failures surface as
 * DatabaseException, while driver-loading failures surface as IllegalArgumentException.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.DatabaseType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DatabaseConnectionFactory {

    /**
     * Property keys that DriverManager passes to the driver for credentials.
     */
    private static final String PASSWORD_DB_PROP = "password";
    private static final String USER_DB_PROP = "user";

    private static final Logger logger = LoggerFactory.getLogger(DatabaseConnectionFactory.class);

    private static final DatabaseConnectionFactory factory = new DatabaseConnectionFactory();

    private DatabaseConnectionFactory() {
        // nothing to init
    }

    public static DatabaseConnectionFactory getFactory() {
        return factory;
    }

    public Connection getConnection(Database database) throws DatabaseException {
        // simple validation of DB properties (we expect those at least they
        // should not be empty)
        simpleValidateProperties(database);

        // load the driver class
        loadDriverForType(database);

        // prepare connection properties
        Properties connectionProps = new Properties();
        // Credentials are added only when set, so a null username or password is simply absent
        // from the properties.
        if (database.getUsername() != null) {
            connectionProps.put(USER_DB_PROP, database.getUsername());
        }
        if (database.getPassword() != null) {
            connectionProps.put(PASSWORD_DB_PROP, database.getPassword());
        }

        try {
            // Every call opens a new connection; the factory keeps no reference, so the caller
            // owns closing it.
            return DriverManager.getConnection(database.getConnectionURL(), connectionProps);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    private void simpleValidateProperties(Database db) throws DatabaseException {

        // Blank means null, empty or whitespace only; a null database is reported with the same
        // message.
        if (db == null || StringUtils.isBlank(db.getConnectionURL()) || StringUtils.isBlank(db.getType())) {
            throw new DatabaseException("The database configuration properties are empty!");
        }
    }

    private void loadDriverForType(Database database) throws DatabaseException {

        String driverName = getDriverClassName(database.getType());

        try {
            // Loading the class lets a JDBC driver register itself with DriverManager; the
            // instance created here is discarded.
            Class.forName(driverName).newInstance();
        } catch (ClassNotFoundException e) {
            logger.error(e.getLocalizedMessage(), e);
            throw new IllegalArgumentException("The driver '" + driverName + "' for '" + database.getType() + "' database cannot be found!", e);
        } catch (InstantiationException e) {
            logger.error(e.getLocalizedMessage(), e);
            throw new IllegalArgumentException("The driver '" + driverName + "' for '" + database.getType() + "' database cannot be found!", e);
        } catch (IllegalAccessException e) {
            logger.error(e.getLocalizedMessage(), e);
            throw new IllegalArgumentException("The driver '" + driverName + "' for '" + database.getType() + "' database cannot be found!", e);
        }
    }

    private String getDriverClassName(String typeAsString) throws DatabaseException {
        // Looks up the DatabaseType by its description string and takes that type's driver class
        // name.
        return DatabaseType.getTypeByDescription(typeAsString).getDriverClassName();
    }

}

/*
 * Runs a unit of JDBC work on a connection opened for that one call. execute adapts a DBStatement,
 * which returns nothing, to call. call gets the connection from DatabaseConnectionFactory, passes
 * it to the callable and closes it in finally.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.jdbc.statements.DBCallable;
import com.vmware.o11n.plugin.database.jdbc.statements.DBStatement;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a unit of database work on a new connection to the given Database and always closes the
 * connection afterwards. SQLExceptions are wrapped in DatabaseException.
 */
public final class DBStatementExecutor {

    private static final Logger log = LoggerFactory.getLogger(DBStatementExecutor.class);

    private DBStatementExecutor() {
        // Prevent instantiation
    }

    public static void execute(Database database, final DBStatement statement) throws DatabaseException {
        // The adapter returns null as its Void result, so execute gives back nothing.
        call(database, new DBCallable<Void>() {
            @Override
            public Void call(Connection connection) throws SQLException {
                statement.doExecute(connection);
                return null;
            }
        });
    }

    public static <T> T call(Database database, DBCallable<T> callable) throws DatabaseException {
        // The connection is obtained before the try, so if getConnection throws there is nothing
        // to close and its exception propagates unchanged.
        Connection connection = DatabaseConnectionFactory.getFactory().getConnection(database);
        try {
            return callable.call(connection);
        } catch (SQLException e) {
            // Only SQLException is wrapped; an unchecked exception from the callable passes
            // through as is, with the connection still closed.
            throw new DatabaseException(e.getMessage(), e);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
                // A failure while closing is only logged, so it never replaces the returned value
                // or the exception already in flight.
                log.warn(e.getMessage(), e);
            }
        }
    }
}

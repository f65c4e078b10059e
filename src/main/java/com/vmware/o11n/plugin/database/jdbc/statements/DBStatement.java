/*
 * A database action run on a supplied connection, returning nothing.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBStatement {
   void doExecute(Connection connection) throws SQLException;
}

/*
 * A database action run on a supplied connection, yielding a typed result.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBCallable<T> {
   T call(Connection connection) throws SQLException;
}

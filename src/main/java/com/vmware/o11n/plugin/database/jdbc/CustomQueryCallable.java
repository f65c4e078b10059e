/*
 * Runs one caller-supplied SQL string as an update through a PreparedStatement with no parameters
 * bound, returning the affected row count and closing the statement even on failure.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.jdbc.statements.DBCallable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CustomQueryCallable implements DBCallable<Integer> {

    private final String query;

    public CustomQueryCallable(String customQuery) {
        query = customQuery;
    }

    @Override
    public Integer call(Connection connection) throws SQLException {
        PreparedStatement ps = null;
        int rowsAffected = 0;
        try {
            ps = connection.prepareStatement(query);
            rowsAffected = ps.executeUpdate();
        } finally {
            // ps stays null if prepareStatement throws, so only a statement that was created gets
            // closed.
            if (ps != null) {
                ps.close();
            }
        }

        return rowsAffected;
    }
}

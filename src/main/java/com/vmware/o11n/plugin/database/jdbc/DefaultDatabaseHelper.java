/*
 * Supplies the generic ListTableNamesStatement, built from the names of tables already mapped;
 * TableDAOImpl obtains it through the database type's helper.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.DatabaseHelper;
import com.vmware.o11n.plugin.database.jdbc.statements.ListTableNamesStatement;

import java.util.Collection;

public class DefaultDatabaseHelper implements DatabaseHelper {

    @Override
    public ListTableNamesStatement getListTablesStatement(Collection<String> mappedTableNames) {
        return new ListTableNamesStatement(mappedTableNames);
    }
}

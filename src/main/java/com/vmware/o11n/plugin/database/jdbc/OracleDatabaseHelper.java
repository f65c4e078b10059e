/*
 * Supplies the Oracle-specific OracleListTableNamesStatement in place of the generic one, passing
 * along the mapped table names; callers still receive it as a ListTableNamesStatement.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.DatabaseHelper;
import com.vmware.o11n.plugin.database.jdbc.statements.ListTableNamesStatement;
import com.vmware.o11n.plugin.database.jdbc.statements.OracleListTableNamesStatement;

import java.util.Collection;

public class OracleDatabaseHelper implements DatabaseHelper {

    @Override
    public ListTableNamesStatement getListTablesStatement(Collection<String> mappedTableNames) {
        return new OracleListTableNamesStatement(mappedTableNames);
    }

}

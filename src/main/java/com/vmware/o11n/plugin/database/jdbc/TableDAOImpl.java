/*
 * Loads a table's column metadata and lists table names through JDBC statements that
 * DBStatementExecutor runs against the Database given at construction. setTableColumns fills the
 * Table from a GetTableColumnsCall. getUnmappedTableNames asks the database type's helper for a
 * listing statement, so a type such as Oracle can supply its own query, then runs that statement
 * and returns its names.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.dao.TableDAO;
import com.vmware.o11n.plugin.database.jdbc.statements.GetTableColumnsCall;
import com.vmware.o11n.plugin.database.jdbc.statements.ListTableNamesStatement;

import java.util.Collection;
import java.util.List;

/**
 * Meant to perform db-related operations with Table.
 */
public class TableDAOImpl implements TableDAO {

    private static final long serialVersionUID = -5559619470032476146L;

    private final Database database;

    public TableDAOImpl(Database database) {
        this.database = database;
    }

    @Override
    public void setTableColumns(Table table) throws DatabaseException {
        GetTableColumnsCall getTableColumnsCallable = new GetTableColumnsCall(table);
        List<Column> columns = DBStatementExecutor.call(database, getTableColumnsCallable);
        // The column list read from the database is stored on the passed Table, which the caller
        // keeps using.
        table.setColunms(columns);
    }

    @Override
    public List<String> getUnmappedTableNames(Collection<String> mappedTableNames) throws DatabaseException {
        ListTableNamesStatement listTableNamesSt = database.getDatabaseType().getHelper().getListTablesStatement(mappedTableNames);
        DBStatementExecutor.execute(database, listTableNamesSt);
        // Names are read from the statement only after execute has run it.
        return listTableNamesSt.getTableNames();
    }

}

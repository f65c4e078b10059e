package com.vmware.o11n.plugin.database;

import com.vmware.o11n.plugin.database.jdbc.statements.ListTableNamesStatement;

import java.util.Collection;

/**
 * Per-database-type source of statements that need vendor-specific SQL.
 */
public interface DatabaseHelper {

	/**
	 * Constructs a ListTableNamesStatement instance, that will be used for
	 * retrieving the currently defined tables.
	 * @param unwantedTables table names to be excluded from the result
	 */
	ListTableNamesStatement getListTablesStatement(Collection<String> unwantedTables);

}

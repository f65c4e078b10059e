/*
 * Contract for loading a table's column definitions and for listing table names that have not been
 * mapped yet, given a collection of names.
 */
package com.vmware.o11n.plugin.database.dao;

import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface TableDAO extends Serializable {
	
	void setTableColumns(Table table) throws DatabaseException;

	List<String> getUnmappedTableNames(Collection<String> collection) throws DatabaseException;

}

/*
 * Data access contract for reading, saving, updating and deleting records in a mapped table, using
 * maps of column criteria or raw SQL strings.
 */
package com.vmware.o11n.plugin.database.dao;

import com.vmware.o11n.plugin.database.ActiveRecord;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;

import java.util.List;
import java.util.Map;

public interface ActiveRecordDAO {

	/**
	 * Value 0, named as the no-limit setting for numOfRecords in readRecords.
	 */
	int UNLIMITED_NUM_OF_RECORDS = 0;

	List<ActiveRecord> readRecords(Table table,
			Map<String, Object> searchCriteria, int numOfRecords)
			throws DatabaseException;

	ActiveRecord readSingleRecord(Table table,
			Map<String, Object> searchCriteria);

	/**
	 * validateUnique makes saving fail when a record with the same key fields already exists.
	 */
	ActiveRecord save(Table table, ActiveRecord activeRecord, boolean validateUnique)
			throws DatabaseException;

	int update(Table table, ActiveRecord record,
			Map<String, Object> values) throws DatabaseException;

	int delete(Table table, Map<String, Object> searchCriteria, boolean validateUnique)
			throws DatabaseException;

	/**
	 * Takes a complete SQL statement as given, unlike the criteria-based methods above.
	 */
	List<ActiveRecord> readRecords(final String sqlQuery);

	/**
	 * Returns an int count for a raw SQL statement rather than records.
	 */
	int executeCustomQuery(final String sqlQuery);
}

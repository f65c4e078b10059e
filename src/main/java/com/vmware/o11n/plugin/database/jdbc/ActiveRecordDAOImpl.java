/*
 * Reads, inserts, updates and deletes table rows and runs free-form SQL over JDBC. Each request
 * becomes a statement object or callable that is handed to DBStatementExecutor. Reads go through
 * SelectRecordsStatement with a filter map and a row cap. readSingleRecord, and the uniqueness
 * checks in save and delete, reuse readRecords before writing. update builds its own parameterized
 * SQL and binds values in the same map order used to build it. Most calls use the Database given
 * to the constructor, while update and delete run against the table's own database.
 */
package com.vmware.o11n.plugin.database.jdbc;

import com.vmware.o11n.plugin.database.ActiveRecord;
import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.dao.ActiveRecordDAO;
import com.vmware.o11n.plugin.database.jdbc.statements.CustomQueryStatement;
import com.vmware.o11n.plugin.database.jdbc.statements.DBCallable;
import com.vmware.o11n.plugin.database.jdbc.statements.DeleteRecordCall;
import com.vmware.o11n.plugin.database.jdbc.statements.InsertRecordStatement;
import com.vmware.o11n.plugin.database.jdbc.statements.SelectRecordsStatement;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActiveRecordDAOImpl implements ActiveRecordDAO {

    /**
     * Suffix written after each column name in update, so every value is bound as a JDBC parameter
     * rather than placed in the SQL text.
     */
    private static final String EQUALS_SIGN = " = ?";
    private final Database database;

    private static final Logger LOG = LoggerFactory.getLogger(ActiveRecordDAOImpl.class);

    public ActiveRecordDAOImpl(Database database) {
        this.database = database;
    }

    @Override
    public List<ActiveRecord> readRecords(Table table, Map<String, Object> filterMap, int maxRows) {
        SelectRecordsStatement selectRecords = new SelectRecordsStatement(table, filterMap);
        // maxRows caps how many rows the statement fetches; after execution the statement holds
        // the resulting records for getActiveRecords.
        selectRecords.setMaxRows(maxRows);
        DBStatementExecutor.execute(database, selectRecords);
        return selectRecords.getActiveRecords();
    }

    @Override
    public ActiveRecord readSingleRecord(Table table, Map<String, Object> example) {
        // A fresh filter leaves the caller's example map untouched; null values and blank strings
        // are dropped and other strings are trimmed, e.g. {name:" bob ", id:null} becomes
        // {name:"bob"}.
        Map<String, Object> filter = new HashMap<String, Object>();
        if (example != null) {
            for (Entry<String, Object> entry : example.entrySet()) {
                Object value = entry.getValue();

                if (value != null) {
                    if (value instanceof String) {
                        value = StringUtils.trimToNull((String) value);

                        if (value == null) {
                            continue;
                        }
                    }

                    filter.put(entry.getKey(), value);
                }
            }
        }

        // Asks for at most two rows, enough to tell a unique match from an ambiguous one.
        List<ActiveRecord> records = readRecords(table, filter, 2);

        // Returns null both when nothing matches and when two or more rows match, so callers
        // cannot tell these cases apart.
        if (records.size() != 1) {
            return null;
        }

        return records.get(0);
    }

    @Override
    public ActiveRecord save(Table table, ActiveRecord record, boolean validateUnique) {
        // String table, ActiveRecord record - mandatory

        Map<String, Object> keyFields = record.getKeyFields();
        // The uniqueness check uses only the key fields, while the insert writes all fields.
        Map<String, Object> fields = record.getFields();

        if (validateUnique) {
            // With validateUnique, any existing row matching the key fields aborts the insert with
            // DatabaseException before anything is written.
            List<ActiveRecord> recordsFound = readRecords(table, keyFields, 1);

            if (!recordsFound.isEmpty()) {
                throw new DatabaseException("Create record for " + table.getName() + " failed. There's already such a record ");
            }
        }

        InsertRecordStatement insertRecordStmt = new InsertRecordStatement(table, fields);
        DBStatementExecutor.execute(database, insertRecordStmt);
        LOG.debug("DB recors was created successfully!");
        // Returns the same record instance that was passed in; nothing from the insert is copied
        // back into it.
        return record;
    }

    /**
     * Maps a caller-supplied key to the table's column name, failing with DatabaseException for
     * keys the table lacks; update calls it for every key before any SQL runs.
     */
    private static String getColumnName(Table table, String name) throws DatabaseException {
        Column column = table.getColumnByName(name);
        if (column == null) {
            throw new DatabaseException("Unknown column '" + name + "' for table " + table.getName());
        }
        return column.getName();
    }

    /**
     * Removes entries whose value is null or a blank string; removal goes through the values
     * view's iterator, which deletes the entry from the map itself.
     */
    private void deleteNullValues(Map<String, Object> values) {

        Iterator<?> it = values.values().iterator();
        while (it.hasNext()) {
            Object value = it.next();

            if (value instanceof String && StringUtils.isBlank((String) value)) {
                value = null;
            }

            if (value == null) {
                it.remove();
            }
        }
    }

    @Override
    public int update(Table table, ActiveRecord record, Map<String, Object> values) throws DatabaseException {

        // Copying the key fields into a LinkedHashMap keeps the record unchanged while pruning,
        // and fixes one where-clause order for both building and binding.
        Map<String, Object> criteria = new LinkedHashMap<String, Object>(record.getKeyFields());
        deleteNullValues(criteria);
        // Unlike criteria, values is passed straight to Table.removeBlankStrings rather than
        // copied first.
        Table.removeBlankStrings(values);

        // Validate.notEmpty throws IllegalArgumentException for a null or empty map, which also
        // guarantees that the first it.next() calls below have an element.
        Validate.notEmpty(criteria, "Criteria should not be empty!");
        Validate.notEmpty(values, "Update values should not be empty!");

        StringBuilder builder = new StringBuilder();
        builder.append("update ").append(table.getName()).append(" set ");

        // Values {name, age} with criteria {id} build "update T set name = ?, age = ? where id =
        // ?"; an unknown column fails here before any connection is used.
        Iterator<String> it = values.keySet().iterator();
        builder.append(getColumnName(table, it.next())).append(EQUALS_SIGN);
        while (it.hasNext()) {
            builder.append(", ").append(getColumnName(table, it.next())).append(EQUALS_SIGN);
        }
        builder.append(" where ");

        it = criteria.keySet().iterator();
        builder.append(getColumnName(table, it.next())).append(EQUALS_SIGN);

        while (it.hasNext()) {
            builder.append(" and ").append(getColumnName(table, it.next())).append(EQUALS_SIGN);
        }

        final String sql = builder.toString();

        // Runs against table.getDatabase(), not the database field used by the read methods.
        return DBStatementExecutor.call(table.getDatabase(), new DBCallable<Integer>() {
            @Override
            public Integer call(Connection connection) throws SQLException {
                PreparedStatement st = connection.prepareStatement(sql);
                try {
                    // JDBC parameters are 1-based: values take 1..n in the iteration order used
                    // for the set clause, then criteria continue from n+1, so in the example
                    // name=1, age=2, id=3.
                    int index = 1;

                    Iterator<Entry<String, Object>> it = values.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, Object> entry = it.next();
                        // Never null here, because getColumnName already rejected unknown keys
                        // while the SQL was built.
                        Column column = table.getColumnByName(entry.getKey());

                        Object value = JsTypeConverter.unwrapValue(entry.getValue());

                        // Empty values are bound as typed SQL NULL using the column's type id.
                        if (JsTypeConverter.isEmpty(value)) {
                            st.setNull(index++, table.getColumnByName(entry.getKey()).getTypeId());
                            continue;
                        }

                        // Booleans are converted by JsTypeConverter; date columns get a
                        // java.sql.Timestamp built from the value's milliseconds, so the value
                        // must be a java.util.Date; everything else is passed with the column's
                        // type id for the driver to convert.
                        if (JsTypeConverter.isBoolean(column.getTypeId())) {
                            st.setBoolean(index++, JsTypeConverter.getBooleanValueFor(value));
                        } else if (JsTypeConverter.isDate(column.getTypeId())) {
                            Timestamp t = new Timestamp(((Date) value).getTime());
                            st.setObject(index++, t, column.getTypeId());
                        } else {
                            st.setObject(index++, value, column.getTypeId());
                        }
                    }

                    // Criteria bind after all values, continuing the same index, with the same
                    // per-type conversion.
                    it = criteria.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, Object> entry = it.next();

                        Column column = table.getColumnByName(entry.getKey());
                        Object value = JsTypeConverter.unwrapValue(entry.getValue());

                        if (JsTypeConverter.isEmpty(value)) {
                            st.setNull(index++, table.getColumnByName(entry.getKey()).getTypeId());
                            continue;
                        }

                        if (JsTypeConverter.isBoolean(column.getTypeId())) {
                            st.setBoolean(index++, JsTypeConverter.getBooleanValueFor(value));
                        } else if (JsTypeConverter.isDate(column.getTypeId())) {
                            Timestamp t = new Timestamp(((Date) value).getTime());
                            st.setObject(index++, t, column.getTypeId());
                        } else {
                            st.setObject(index++, value, column.getTypeId());

                        }

                    }

                    // Returns the driver's count of updated rows; the finally block closes the
                    // statement even when binding or execution throws.
                    return st.executeUpdate();

                } finally {

                    st.close();
                }

            }
        });
    }

    @Override
    public int delete(Table table, Map<String, Object> criteria, boolean validateForUniqueness) throws DatabaseException {

        // Criteria are pruned before both the uniqueness check and the delete, so both see the
        // same filter.
        Table.removeBlankStrings(criteria);
        Table.removeEmptyValues(criteria);

        if (validateForUniqueness) {
            // Reads at most two rows: two means the criteria are ambiguous and nothing is deleted,
            // while zero or one lets the delete proceed.
            List<ActiveRecord> records = readRecords(table, criteria, 2);
            if (records.size() > 1) {
                // we expect only one database record to be deleted!
                throw new DatabaseException("More than one record matches the search criteria " + criteria);
            }
        }

        DBCallable<Integer> deleteCall = new DeleteRecordCall(table, criteria);
        // The row count from DeleteRecordCall is returned as is.
        return DBStatementExecutor.call(table.getDatabase(), deleteCall);
    }

    @Override
    public List<ActiveRecord> readRecords(String customQuery) {

        // The query text is passed to the statement unmodified, and its rows come back as
        // ActiveRecord objects after execution.
        final CustomQueryStatement statement = new CustomQueryStatement(customQuery);
        DBStatementExecutor.execute(database, statement);
        return statement.getActiveRecords();
    }

    @Override
    public int executeCustomQuery(String customQuery) {
        // For statements that change data rather than return rows; returns the affected row count.
        DBCallable<Integer> statement = new CustomQueryCallable(customQuery);
        return DBStatementExecutor.call(database, statement);
    }
}

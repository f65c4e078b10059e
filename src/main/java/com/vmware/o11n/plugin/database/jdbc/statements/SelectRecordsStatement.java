/*
 * Runs a SELECT on one table with optional equality filters and stores each returned row as an
 * ActiveRecord on this object. The constructor drops empty filter values, converts boolean ones
 * and keeps names and values in two parallel lists. doExecute builds the SQL from those lists,
 * binds each value by its list position and reads back either every column or only the requested
 * ones. Results are read through getActiveRecords after execution.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import com.vmware.o11n.plugin.database.ActiveRecord;
import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectRecordsStatement implements DBStatement {
   private final Table table;
   private final String[] resultColumns;
   private final List<String> filterColumns;
   private final List<Object> filterValues;
   private final List<ActiveRecord> activeRecords;
   /**
    * Passed to setMaxRows; under JDBC the default of 0 means no limit.
    */
   private int maxRows;

   private static final Logger log = LoggerFactory
         .getLogger(SelectRecordsStatement.class);

   public SelectRecordsStatement(Table table, String[] resultColumns, Map<String, Object> filterMap) {
      this.table = table;
      // Cloned so that later changes to the caller's array cannot alter the query.
      this.resultColumns = resultColumns.clone();
      this.activeRecords = new ArrayList<ActiveRecord>();
      this.filterColumns = new ArrayList<String>(filterMap.size());
      this.filterValues = new ArrayList<Object>(filterMap.size());

      // filterColumns and filterValues stay the same length, with index i of one matching index i
      // of the other.
      for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
    	  Object value = entry.getValue();
         if(!JsTypeConverter.isEmpty(value)) {
        	 Column column = table.getColumnByName(entry.getKey());
        	 filterColumns.add(entry.getKey());
        	 if(JsTypeConverter.isBoolean(column.getTypeId())) {
        		 filterValues.add(JsTypeConverter.getBooleanValueFor(value));
        	 } else {
        		 filterValues.add(value);
        	 }
         }
      }
   }

   public SelectRecordsStatement(Table table, Map<String, Object> filterMap) {
      this(table, new String[] { "*" }, filterMap);
   }

   public List<ActiveRecord> getActiveRecords() {
      return activeRecords;
   }

   public int getMaxRows() {
      return maxRows;
   }

   public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
   }

   public void doExecute(final Connection connection) throws SQLException {
      StringBuffer queryBuilder = new StringBuffer();
      queryBuilder.append("SELECT ").append(buildSelect())
            .append(" FROM ").append(table.getName());
      if(!filterColumns.isEmpty()) {
        queryBuilder.append(" WHERE ").append(buildWhereClause());
      }

      PreparedStatement ps = connection.prepareStatement(queryBuilder.toString());
      ResultSet resultSet = null;
      try {
         ps.setMaxRows(maxRows);
         for (int i = 0; i < filterValues.size(); i++) {
            Column column = table.getColumnByName(filterColumns.get(i));
            Object value = JsTypeConverter.unwrapValue(filterValues.get(i));
            // Date columns need a java.util.Date value, which is sent as a Timestamp. Other
            // values, including the booleans converted earlier, are bound with the column's SQL
            // type.
            if(JsTypeConverter.isDate(column.getTypeId())) {
            	Timestamp timestamp = new Timestamp(((Date) value).getTime());
                ps.setObject(i + 1, timestamp, column.getTypeId());
            } else {
                ps.setObject(i + 1, value, column.getTypeId());
            }
         }

         resultSet = ps.executeQuery();
         while (resultSet.next()) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            // With select-all, the map keys are the column names reported by the result metadata;
            // otherwise they are the requested names exactly as given.
            if (isSelectAll()) {
               for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                  resultMap.put(resultSet.getMetaData().getColumnName(i), JsTypeConverter.wrapValue(resultSet.getObject(i)));
               }
            } else {
               for (String columnName : resultColumns) {
                  resultMap.put(columnName, JsTypeConverter.wrapValue(resultSet.getObject(columnName)));
               }
            }
            activeRecords.add(new ActiveRecord(resultMap));
         }
      } finally {
         if(ps != null) {
            try{
               ps.close();
            }catch(Exception e){
               log.warn(e.getMessage(), e);
            }
         }
      }
   }

   private String buildSelect() {
      StringBuilder selectClause = new StringBuilder();
      // Any "*" among the requested columns turns the whole select list into "*", and the other
      // names are ignored.
      if (isSelectAll()) {
         selectClause.append('*');
      } else {
         for (int i = 0; i < resultColumns.length; i++) {
            selectClause.append(resultColumns[i]);
            if (i < resultColumns.length - 1) {
               selectClause.append(',');
            }
         }
      }
      return selectClause.toString();
   }

   /**
    * Example: filters a and b give "a = ?  and b = ? ". Positions 1 and 2 are then bound to
    * filterValues 0 and 1.
    */
   private String buildWhereClause() {
      StringBuilder whereClause = new StringBuilder();
      for (int i = 0; i < filterColumns.size(); i++) {
         whereClause.append(filterColumns.get(i)).append(" = ? ");
         if (i < filterColumns.size() - 1) {
            whereClause.append(" and ");
         }
      }
      return whereClause.toString();
   }

   private boolean isSelectAll() {
      for (String column : resultColumns) {
         if ("*".equals(column)) {
            return true;
         }
      }
      return false;
   }
}

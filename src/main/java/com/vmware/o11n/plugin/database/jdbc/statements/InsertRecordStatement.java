/*
 * Inserts one row into a table from a map of column names to values. The column list, the
 * placeholders and the bound parameters are each produced by walking table.getColumns in the same
 * order. Each pass skips columns whose value is empty, so only supplied columns appear in the
 * INSERT. Map keys that match no column are never read.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class InsertRecordStatement implements DBStatement {
   private final Table table;
   private final Map<String, Object> fields;

   public InsertRecordStatement(Table table, Map<String, Object> fields) {
      this.table = table;
      this.fields = fields;
   }

   public void doExecute(final Connection connection) throws SQLException {
      List<Column> columns = table.getColumns();
      final String query = prepareInsertStatement(table, columns);
      PreparedStatement ps = null;
      try {
         ps = connection.prepareStatement(query);
         int pos = 1;
         for (Column column : columns) {
            Object value = JsTypeConverter.unwrapValue(fields.get(column.getName()));
            if(!JsTypeConverter.isEmpty(value)) {
               int typeId = column.getTypeId();
               // Booleans go through setBoolean. Dates must be java.util.Date and are sent as a
               // Timestamp. Everything else goes through setObject with the column's SQL type.
               if (JsTypeConverter.isBoolean(typeId)) {
            	   ps.setBoolean(pos++, JsTypeConverter.getBooleanValueFor(value));
               } else if (JsTypeConverter.isDate(typeId)) {
                  Timestamp timestamp = new Timestamp(((Date) value).getTime());
                  ps.setObject(pos++, timestamp, typeId);
               } else {
                  ps.setObject(pos++, value, typeId);
               }
            } 
         }
         ps.executeUpdate();
      } finally {
         if (ps != null) {
            ps.close();
         }
      }
   }

   private String prepareInsertStatement(Table table, List<Column> columns) {
      StringBuilder query = new StringBuilder();
      String columnsAsString = getColumnNamesAsQueryString(columns);
      // Example: columns (id, name, note) with only id and name set give "INSERT INTO t(id,name)
      // VALUES(?,?)".
      query.append("INSERT INTO ").append(table.getName()).append("(").append(columnsAsString).append(") VALUES(");
      boolean hasPlaceholder = false;
      for (int i = 0; i < columns.size(); i++) {
         Object value = fields.get(columns.get(i).getName());
         if(!JsTypeConverter.isEmpty(value)) {
        	 query.append("?,");
        	 hasPlaceholder = true;
         }
      }
      // The check keeps the opening parenthesis from being removed when no column has a value; in
      // that case the text becomes "INSERT INTO t() VALUES()".
      if(hasPlaceholder) {
    	query.deleteCharAt(query.length() - 1);  
      }
      query.append(")");
      return query.toString();
   }

   private String getColumnNamesAsQueryString(List<Column> columns) {
      StringBuilder columnsAsString = new StringBuilder();
      for (Column column : columns) {
    	  Object value = fields.get(column.getName());
    	  if(!JsTypeConverter.isEmpty(value)) {
	    	  columnsAsString.append(column.getName()).append(",");
    	  }
      }
      // Removes the trailing comma only when at least one name was written.
      if(columnsAsString.length() > 0) {
    	  columnsAsString.deleteCharAt(columnsAsString.length() - 1);
      }
      return columnsAsString.toString();
   }
}

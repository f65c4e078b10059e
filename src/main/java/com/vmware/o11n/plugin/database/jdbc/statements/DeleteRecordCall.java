/*
 * Deletes the rows of one table that match equality criteria and returns the JDBC update count.
 * createSqlQuery writes one "column = ?" condition per criterion whose value is not empty. call
 * prepares that text and binds values while walking the same map in the same order. Each
 * parameter's SQL type comes from the table's column metadata.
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
import java.util.Map;

public class DeleteRecordCall implements DBCallable<Integer> {
   private final Table table;
   private final Map<String, Object> criteria;

   public DeleteRecordCall(Table table, Map<String, Object> criteria) {
      this.table = table;
      this.criteria = criteria;
   }

   /**
    * Example: criteria where only id has a non-empty value give "DELETE FROM t WHERE id = ? AND ".
    * Trimming the last five characters, " AND ", leaves "DELETE FROM t WHERE id = ?". With no
    * criteria at all, no WHERE is written.
    */
   public String createSqlQuery() {
      StringBuilder builder = new StringBuilder();
      builder.append("DELETE FROM ").append(table.getName());
      if (criteria.size() > 0) {
         builder.append(" WHERE ");
      }
      boolean hasCondition = false;
      for (Map.Entry<String, Object> entry : criteria.entrySet()) {
         String columnName = entry.getKey();
         if(!JsTypeConverter.isEmpty(entry.getValue())) {
				builder.append(columnName).append(" = ?").append(" AND ");
				hasCondition = true;
         }
      }
      if(hasCondition) {
      	int len = builder.length();
      	builder.delete(len - 5, len);
      } else if (criteria.size() > 0) {
      	// Only empty criteria: trims the bare " WHERE " (7 characters), so every row is deleted.
      	builder.setLength(builder.length() - 7);
      }
      return builder.toString();
   }
   
   /**
    * index advances only for non-empty values, so parameters follow the order of the placeholders.
    * Date columns need a java.util.Date value, which is sent as a Timestamp.
    */
   public Integer call(Connection connection) throws SQLException {
      PreparedStatement st = connection.prepareStatement(createSqlQuery());
      try {
         int index = 1;
         for (Map.Entry<String, Object> entry : criteria.entrySet()) {
            Column column = table.getColumnByName(entry.getKey());
            Object value = JsTypeConverter.unwrapValue(entry.getValue());
            if(!JsTypeConverter.isEmpty(value)) {
               int typeId = column.getTypeId();
               if (JsTypeConverter.isBoolean(typeId)) {
            	   st.setBoolean(index++, JsTypeConverter.getBooleanValueFor(value));
               } else if (JsTypeConverter.isDate(typeId)) {
                  Timestamp timestamp = new Timestamp(((Date) value).getTime());
                  st.setObject(index++, timestamp, typeId);
               } else {
                  st.setObject(index++, value, typeId);
               }
            }
         }
         return st.executeUpdate();
      } finally {
         st.close();
      }
   } 
}

/*
 * Runs one query on the connection it is given and turns each result row into an ActiveRecord,
 * with values converted by JsTypeConverter.wrapValue. The records collect in one list that
 * getActiveRecords returns as is, so running the same instance twice appends the rows of both
 * runs.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import com.vmware.o11n.plugin.database.ActiveRecord;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a caller-supplied SQL query with no parameters bound and keeps one ActiveRecord per row,
 * keyed by column label.
 */
public class CustomQueryStatement implements DBStatement {
   private final String query;
   /**
    * Filled by doExecute; callers receive this live list, not a copy.
    */
   private final List<ActiveRecord> activeRecords = new ArrayList<ActiveRecord>();

   public CustomQueryStatement(String query) {
      this.query = query;
   }

   public List<ActiveRecord> getActiveRecords() {
      return activeRecords;
   }

   public void doExecute(final Connection connection) throws SQLException {
      PreparedStatement ps = connection.prepareStatement(query);
      try {
         ResultSet resultSet = ps.executeQuery();
         ResultSetMetaData metaData = resultSet.getMetaData();
         while (resultSet.next()) {
            // A fresh map for each row is keyed by column label, so an AS alias becomes the key,
            // as in SELECT NAME AS WHO. When two columns share a label, the later one overwrites
            // the earlier.
            Map<String, Object> resultMap = new HashMap<String, Object>();
            // JDBC numbers columns from 1, hence the inclusive bound.
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
               resultMap.put(metaData.getColumnLabel(i), JsTypeConverter.wrapValue(resultSet.getObject(i)));
            }
            activeRecords.add(new ActiveRecord(resultMap));
         }
      } finally {
         // Closing the statement also closes its result set.
         ps.close();
      }
   }
}

/*
 * Collects table names, drops any already present in mappedTableNames and sorts the rest
 * alphabetically. A subclass can supply its own query and pass processResult the index of the
 * column that holds the name. The sorted names are kept in the list that getTableNames returns.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListTableNamesStatement implements DBStatement {
   private static final String JDBC_TABLE_OBJ = "TABLE";

   private final List<String> tableNames = new ArrayList<String>();
   private final Collection<String> mappedTableNames;
   
   public ListTableNamesStatement(Collection<String> mappedTableNames) {
      this.mappedTableNames = mappedTableNames;
   }

   public List<String> getTableNames() {
      return tableNames;
   }

   public void doExecute(final Connection connection) throws SQLException {
      ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[]{JDBC_TABLE_OBJ});
      // Column 3 of the getTables result is TABLE_NAME. The type filter keeps only entries of type
      // TABLE, so views are excluded.
      processResult(rs, 3);
   }

   protected final void processResult(ResultSet rs, int columnIndex) throws SQLException {
      try {
         while (rs.next()) {
            String tableName = rs.getString(columnIndex);
            if (!mappedTableNames.contains(tableName)) {
               tableNames.add(tableName);
            }
         }
      } finally {
         rs.close();
      }
      Collections.sort(tableNames);
   }
}

/*
 * Reads a table's columns from JDBC database metadata, with no catalog or schema restriction, and
 * turns each row into a Column.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GetTableColumnsCall implements DBCallable<List<Column>> {
   private final Table table;

   public GetTableColumnsCall(Table table) {
      this.table = table;
   }

   public List<Column> call(Connection connection) throws SQLException {
      ResultSet rs = connection.getMetaData().getColumns(null, null, table.getName(),  null);
      List<Column> columns = new ArrayList<Column>();
      try {
         while (rs.next()) {
            // Metadata columns 4, 5 and 11 are COLUMN_NAME, DATA_TYPE and NULLABLE. The flag is
            // true unless the column is reported as nullable, so unknown nullability also counts
            // as true.
            columns.add(new Column(rs.getString(4), table, rs.getInt(5),
                rs.getInt(11) != DatabaseMetaData.columnNullable));
         }
      } finally {
         rs.close();
      }
      return columns;
   }
}

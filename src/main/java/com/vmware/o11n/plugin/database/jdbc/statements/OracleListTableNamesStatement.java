/*
 * Lists the tables owned by the current Oracle user through the user_objects view, then reuses the
 * parent's filtering and sorting.
 */
package com.vmware.o11n.plugin.database.jdbc.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public final class OracleListTableNamesStatement extends ListTableNamesStatement {
   
   public OracleListTableNamesStatement(Collection<String> mappedTableNames) {
      super(mappedTableNames);
   }

   @Override
   public void doExecute(Connection connection) throws SQLException{
      PreparedStatement selectUserTablesStmnt = connection.prepareStatement("select object_name from user_objects where object_type = 'TABLE'");
      try {
         ResultSet resultSet = selectUserTablesStmnt.executeQuery();
         // processResult closes the result set; the statement is closed here afterwards.
         processResult(resultSet, 1);
      } finally {
         selectUserTablesStmnt.close();
      }
   }
}

package adobe.postgresql.jdbc.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import adobe.postgresql.util.KeyList;

/**
 * Implements an isolation-supporting ResultSet. The initial result set is
 * used to collect a list of key values; these values are then used, one by
 * one, to build new single-row result sets. In this way, the rows will
 * represent a single serialization point in time, but the resulting set will
 * remain in a random access.
 *
 */
public final class KeyedRowSet extends AbstractResultSet {

 static private String footprint = "$Revision$";

 private BaseConnection connection;
 private KeyList keys;
 private PreparedStatement statement;
 private String table;
 private String keyColumn;
 private int keyColumnIndex;
 private String columns;
 private String extraWhere;
 private boolean atEnd;



 /**
  * Create a new keyed row set.
  * @param connection the connection used to prepare the key query.
  * @param tableName the table to select from.
  * @param columnList the columns to select.
  * @param extraWhere text appended after the key condition, or null.
  * @param keyName the name of the key column.
  * @param keyIndex the index of the key column in the source rows.
  */

 KeyedRowSet(BaseConnection connection, String tableName, String columnList,
             String extraWhere, String keyName, int keyIndex){

   this.connection = connection;
   this.table = tableName;
   this.columns = columnList;
   this.extraWhere = extraWhere;
   this.keyColumn = keyName;
   this.keyColumnIndex = keyIndex;
  }



 @Override
 public int getResultSetType(){ return ResultSet.TYPE_SCROLL_SENSITIVE;}


 @Override
 public void close() throws SQLException {
   if(statement != null){
     statement.close();
     statement = null;
     rows = null;
   }
   super.close();
   keys = null;
  }


 @Override
 public void reset() throws SQLException {
   if(statement != null){
     statement = null;
     rows = null;
   }
   super.reset();
   keys = null;
  }


 @Override
 public void initialize() throws SQLException{

   super.initialize();
   // Rows are fetched one-based, so row N of the source is fetched as rowIndex N-1 plus one; the
   // loop stops early once rowCount keys are read.
   int rowIndex = 0;
   keys = new KeyList();

   while( rows.fetchRow(rowIndex + 1) ){

     // Add the value of the key column to the list.
     keys.add( rows.getValue(keyColumnIndex, 10).toObject() );

     // A nonzero rowCount caps the key list; with zero the pre-increment never matches and every
     // source row is read.
     if( ++rowIndex == rowCount ) break;
    }
   rows.close();
   rows = null;  // Let the GC clean this up.
   // After this point rowCount is the number of keys actually collected, which can be below the
   // earlier value.
   totalRows = rowCount = rowIndex;


   // Now we need to set up a key query.
   StringBuilder query = new StringBuilder();
   query.append("SELECT ");
   query.append(columns);
   query.append(" FROM ");
   query.append(table);
   query.append(" WHERE ");
   query.append(keyColumn);
   query.append(" = ? ");
   // The extra text is appended verbatim after the key condition, so it must begin with its own
   // connective such as AND.
   if (extraWhere != null) query.append(extraWhere);

   // Override the connection settings while the statement is prepared.
   int oldFetchSize = connection.fetchSize;
   try{

     // Set the query mode for the key lookup.
     connection.queryFlags = 2;

     // Temporarily change the fetch size to zero.
     connection.fetchSize = 0;

     // Now prepare the statement.
     statement = connection.prepareStatement( query.toString() );

     // Set the parameterized flag on this statement.
     if (statement != null) ((ExtendedStatement)statement).parameterized = true;

    }
   finally{
     // Return to normal.
     connection.queryFlags = 0;
     connection.fetchSize = oldFetchSize;
    }

  }


 /**
  * Fetch a row.
  *
  * @param rowIndex row to fetch.
  * @exception SQLException if the key query fails.
  */

 @Override
 public boolean fetchRow(int rowIndex) throws SQLException {

   // Weak test for a nonempty set of keys.
   try{

    // An empty key list reports no row for every position, so a set built from no source rows is
    // empty.
    if(keys.size() == 0) return false;
    atEnd = false;
    // Positions are one-based here; position 1 binds the first collected key.
    statement.setObject(1, keys.get(rowIndex-1));

    // Make sure the value is clear before running the query, so we can
    // assert whether it's a valid result set.
    rows = null;

    // Execute the statement
    connection.queryFlags = 2;
    ResultSetImpl results = (ResultSetImpl) statement.executeQuery();

    // Set the rows up.
    if (results.next()) rows = results.rowSource;
    else atEnd = true;

    // Return to normal.
    connection.queryFlags = 0;

    // Done
    return true;
   }
   catch(SQLException ex){
     // Flags are reset here on failure; a successful lookup resets them before returning.
     connection.queryFlags = 0;
     throw ex;
    }
  }

 @Override
 protected void refreshRow() throws SQLException {
       // Refreshing reruns the key lookup for the current cursor, so the row reflects the table at
       // refresh time.
       fetchRow( cursor );
    }
 
 @Override
 public boolean isAtEnd() throws SQLException {
    return this.atEnd;
 }

 @Override
 public BaseData getValue(int index, int expectedType) throws SQLException {
    // rows is null after a lookup that found nothing, so reading a value then needs isAtEnd
    // checked first.
    return rows.getValue( index, expectedType );
 }




}

package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import adobe.postgresql.util.CharUtil;

/**
 * Implements updatable result sets.
 *
 */

public final class UpdatableResultSet extends AbstractResultSet {

 static private String footprint = "$Revision$";

 // The table and field information for the update.
 private String table;
 private FieldList metadata;

 // These arrays track the update values for the current row.
 // Because of the potential size, we allocate them on demand.
 private BaseData[] updateValues;
 private boolean[] updated;
 private BaseData[] newValues;

 // Contain the reference to the connection, so that we can
 // prepare statements for updating.
 private BaseConnection connection;

 // This is the prepared statement we use for updates.
 private PreparedStatement updateStatement;
 private PreparedStatement deleteStatement;
 private PreparedStatement insertStatement;

 // These tables record which parameters are installed on the last
 // executed statement.
 private int[] updateParams;
 private int[] deleteParams;
 private int[] insertParams;

 // Tracks when we're in insert mode.
 boolean onInsertRow;
 String quote;

 // Index of the key column that is written without quotes.
 private int keyIndex;


 /**
  * Create a new updatable result set.
 **/

 UpdatableResultSet( BaseConnection con, String name, FieldList list,
                     String quoteCharacter, int startKeys) throws SQLException{
   this.connection = con;
   this.table = name;
   this.metadata = list;
   this.quote = quoteCharacter;
   onInsertRow = false;
   keyIndex = startKeys;
  }


 @Override
 public void close() throws SQLException {

   super.close();
   if( updateStatement != null ) updateStatement.close();
   if( deleteStatement != null ) deleteStatement.close();
   if( insertStatement != null ) insertStatement.close();

  }


 @Override
 public void reset() throws SQLException {
   rows.reset();
  }


 @Override
 public int getConcurrency(){ return ResultSet.CONCUR_UPDATABLE; }
 

 /**
  * Get a value from our ResultSet. Because everything is updatable, every
  * value read is cached for a later update.
 **/

 @Override
 public BaseData getValue(int column, int expectedType) throws SQLException {

   //  If a new value has been set, return it.
   if( (newValues != null) && (newValues[column-1] != null) )
     return newValues[column-1];

   // If we're on an insert row and get here, then throw an exception.
   if( onInsertRow )
     throw exceptions.createWithArgs( 6102, 
                             new String[]{Integer.toString(column)} );

   // For kind-1 row sources the hidden columns before this one are cached first, since they cannot
   // be read later.
   if( rows.getKind() == 1 ) fillUpTo(column);

   // Get the value as defined in the results.
   BaseData value = rows.getValue( column, expectedType );

   // Check the update parameters.
   ensureUpdateArrays();

   // Now update the value by either creating or copying.
   if( (updateValues[column-1] == null) ||
       !updateValues[column-1].hasType( value.getType() ) ){

     FieldInfo field = metadata.getField(column);
     updateValues[column-1] = connection.processor.createValue( value.getType(), field);

    }

   updateValues[column-1].copyFrom(value);
   updated[column-1] = true;  // Set this value as "to update".

   return value;
  }
 
 /**
  * This method makes sure that every hidden field before the given column
  * is cached in the updateValues array, fetching the missing ones from
  * the cursor.
 **/

 private void fillUpTo( int column) throws SQLException{
   // We're blocking, so make sure all hidden values are properly set up.
   ensureUpdateArrays();
   // Columns before the given one-based column are filled; fillUpTo(n+1) includes column n.
   column--;
   for( int k=0; k < column; k++ ){

     // Only hidden columns not already cached are read from the cursor.
     if( !updated[k] && metadata.getField(k+1).hidden ){

       FieldInfo field = metadata.getField(k + 1);
       int colKind = field.columnIndex;
       BaseData value = rows.getValue( k + 1, colKind );
       if( (updateValues[k]==null) || !updateValues[k].hasType(colKind) )
         updateValues[k] = connection.processor.createValue( value.getType(), field);
       updateValues[k].copyFrom(value);
       updated[k] = true;  // Set this value as "to update".
      }

    }
  }


 /**
  * This method is called to try to update the value in the result set we're
  * currently on. We refetch if the update structure is blocking.
 **/

 @Override
 public void setValue(int column, BaseData value) throws SQLException {

    // Caching hidden columns up to and including this one keeps the original key values for the
    // WHERE clause.
    if( (rows.getKind() == 1) && !onInsertRow )
      fillUpTo(column+1);

    // Get to the base location. Is this an insert row or a normal row?
    ensureNewRowArray();

    // Finally set the value.
    newValues[column-1] = value;
  }


 /**
  * Write the new values of our current row to the database.
 **/

 @Override
 public void updateRow() throws SQLException {

   // Check the parameter tables.
   ensureKeyArrays();
   ensureNewRowArray();

   // How many values are being updated?
   if( countNewValues() == 0 ) return;

   // A stream can be read only once: its content is kept as bytes or text, so the row still shows it.
   for( int k=0; k<newValues.length; ++k ){
     int type = (newValues[k] == null) ? 0 : newValues[k].getType();
     if( (type >= 14) && (type <= 18) ) newValues[k] = connection.processor.createValue( (type == 14) ? 2 : 10,
         metadata.getField(k+1), newValues[k].getObject( (type == 14) ? 2 : 10, -1, -9999, connection, exceptions ) );
    }

   // Now build or check the update statement.
   updateStatement = 
      executeChange( updateStatement, updateParams,
                     "UPDATE " + table + " set ", " = ? ", true, "", "WHERE ",
                     6057, 6056);

  }
 
  @Override
  public void clearNewValues() throws SQLException{
   if(newValues != null) {
     for(int k=0; k<newValues.length; k++)
       newValues[k] = null;
    }
  }
 

 /**
  * Delete a row from the current ResultSet and the underlying database.
 **/

 @Override
 public void deleteRow() throws SQLException {

   // Check the update parameters for our delete statement.
   ensureKeyArrays();

   // Now that all is good, we can construct the "where" clause.
   deleteStatement = executeChange(
       deleteStatement, deleteParams,
       "DELETE FROM " + table, null, false, " ", " WHERE ",
       6057, 6059 );

  }
 

 /**
  * Move to the inserting row.
 **/

 @Override
 public void enterInsertMode() throws SQLException {
   clearNewValues();
   onInsertRow = true;
  }


  @Override
  public void leaveInsertMode() throws SQLException {
   clearNewValues();
   onInsertRow = false;
  }

  /**
   * Insert a row into the current ResultSet and the underlying database.
  **/

  @Override
  public void insertRow() throws SQLException {

    // Check the parameters in our insert statement.
    ensureKeyArrays();

    // Construct the SQL one piece at a time.
    String insertSql = "INSERT INTO " + table;
    ensureNewRowArray();

    // Now query for the count.
    int count = metadata.getStat(1);
    boolean wrote = false;

    // With no values set, the statement form depends on the processor's empty insert style; style
    // 3 writes one "default" per column and style 4 one NULL per column.
    if(countNewValues() == 0){
      switch(connection.processor.getEmptyInsertStyle()){
        case 1:
          insertSql = insertSql + " default values";
          break;

        case 2:
          insertSql = insertSql + " values ()";
          break;

        case 3:
          insertSql = insertSql + " values (";
          count = metadata.getStat(1);
          for(int k=0; k<count; k++){
            if(k != 0) insertSql = insertSql + ",";
            insertSql = insertSql + "default";
           }
          insertSql = insertSql + " )";
          break;

        case 4:
          insertSql = insertSql + " values (";
          count = metadata.getStat(1);
          for(int k=0; k<count; k++){
            if(k != 0) insertSql = insertSql + ",";
            insertSql = insertSql + "NULL";
           }
          insertSql = insertSql + " )";
          break;

        default:
          throw owner.processor.exceptions.createByCode(6076);
       }

      // A null where clause makes executeChange skip hidden-column caching and key binding.
      insertStatement = executeChange(
            insertStatement, insertParams, insertSql, "", false,
            "", null, 6062, 0);
     }
    else{
      // Add all the column names.
      insertSql = insertSql + " (";
      for( int k=0; k<count; ++k ){

        // Get the column information.
        FieldInfo field = metadata.getField(k+1);

        // Check to see if the column has been defined yet. If it has, write it
        // to the output string.
        if( newValues[k] != null ){
          if(wrote) insertSql = insertSql + ", ";
          else wrote = true;
          // Column names here are quoted but not case-converted, unlike the names built in
          // executeChange.
          insertSql = insertSql + quote + field.columnName + quote;
         }
       } // End for each column

      // Specify the beginning of the value list.
      insertSql = insertSql + ") VALUES (";

      // Execute the statement.
      insertStatement = executeChange(
          insertStatement, insertParams, insertSql, "? ", false,
          ")", null, 6062, 0);
     } //End insert with columns

    }


 public PreparedStatement executeChange( 
      PreparedStatement statement, int[] params, String subject,
      String mid, boolean quoted, String terminator, String where,
      int failedError, int multipleError ) throws SQLException{

   // How many total values are being updated?
   int total = countNewValues();
   int whereTotal = 0;
   int matchCount = 0;
   int whereMatch = 0;
   boolean construct = false;

   // Build the update statement.
   int countOld = metadata.getStat(0);
   if( where != null ){
     // Caching every hidden column first ensures updateValues holds the row's key values for the
     // WHERE clause.
     fillUpTo(countOld+1);
     whereTotal = metadata.getStat(3);
    }

   // If we need to recreate our statement, then we do it now.
   if( needsNewStatement( statement, params) ){

     // Allocate the strings required for this.
     for( int k=0; k < countOld; ++k ){

       FieldInfo field = metadata.getField(k + 1);
       
       if( (mid != null) && (k < newValues.length) && (newValues[k] != null) ){

         boolean wasType = true;

         // Write the column name if requested.
         if( quoted )
           subject = subject + quote + 
                     CharUtil.convertCase(field.columnName, 2) + quote;
         subject = subject + mid;

         // Increment and check the entry count.
         if( (++matchCount < total) && wasType ) subject = subject + ", ";

        }

       // Now see if we need to do a where clause. 
       if( (where != null) && field.hidden ){

         String expr;
         // The column at keyIndex is written without quotes; all other key columns are quoted.
         if( keyIndex == k )
           expr = where + CharUtil.convertCase(field.columnName, 2);
         else
           expr = where + quote +  
             CharUtil.convertCase(field.columnName, 2) + quote;

         // Match a null value with IS NULL, anything else with a parameter.
         if( (updated[k]) && (updateValues[k].isNull()) ) where = expr + " IS NULL ";
         else where = expr + " = ? ";

         // Put an and in between if we need it.
         if( whereMatch < whereTotal - 1) where = where + "and ";
         ++whereMatch;

        }
       
      }

     subject = subject + terminator;
     if( where != null ) subject = subject + where;
     if( statement != null ) statement.close();

     // Temporarily clear the query state.
     QueryState old = connection.queryState;
     connection.queryState = null;

     // Build the prepared statement for update.
     statement = connection.prepareStatement( subject );

     // Restore the old state.
     connection.queryState = old;
     construct = true;

    }

   // Now get the parameters and set their new values.
   matchCount = 0;
   whereMatch = 0;
   for( int k=0; k < countOld; ++k ){

     FieldInfo field = metadata.getField(k + 1);
     if( (mid!=null) && (k < newValues.length) && (newValues[k] != null) ){
       bindValue(statement, matchCount + 1, newValues[k], field, false);
       ++matchCount;
      }

     if( (where!=null)&&(updated[k])&&(field.hidden)&&!(updateValues[k].isNull()) ){
       // Key parameters follow all value parameters, so with two new values the first key binds at
       // position 3.
       bindValue(statement, total+whereMatch + 1, updateValues[k], field, true);
       ++whereMatch;
      }
    }
   // The table records which columns were bound, letting the next call reuse this statement when
   // the same columns are set.
   fillParamIndexes( params );


   // We've set the values, now run the change.
   int value;
   try{
     value = statement.executeUpdate();
    }
   catch(SQLException sqlExp){

    // Close the statement if it's new. This will be reopened on the 
    // next go.
    if( construct ){ statement.close(); params[0] = -1; }

    // Throw the exception.
    throw owner.processor.exceptions.chainDefault(sqlExp, failedError);

   }

   // Make sure we've got one row, and one row only.
   if( value > 1 ){
     postWarning(
           multipleError, new String[]{Integer.toString(value)});
    }
   else if( value != 1 ){
     if( construct ){ statement.close(); params[0] = -1; }
     throw owner.processor.exceptions.createByCode(failedError);
    }

   // Return the statement.
   return statement;

  }

 private void ensureUpdateArrays(){

   if( updateValues == null ){
     int count = metadata.getStat(0);
     updateValues = new BaseData[count];
     updated = new boolean[count];
    }

 }


 /**
  * Size the new row array up to handle all the columns in the table.
 **/

 private void ensureNewRowArray(){
   if(newValues == null) newValues = new BaseData[metadata.getStat(1)];
 }


 /**
  * Allocate the parameter tables, sized from the field information.
 **/

 private void ensureKeyArrays(){

   // One slot holds the count and each column may appear twice, once as a new value and once as a
   // key, hence twice the column count plus one.
   int size = metadata.getStat(0) * 2 + 1;
   if(deleteParams == null){
     deleteParams = new int[size];
     deleteParams[0] = 0;
    }
   if( insertParams == null){
     insertParams = new int[size];
     insertParams[0] = 0;
    }
   if( updateParams == null){
     updateParams = new int[size];
     updateParams[0] = 0;
    }
 }


 /**
  * Return the number of values set in the newValues column. 
 **/


 private int countNewValues(){

   int count = 0;

   // Count the values that have been set.
   if( newValues != null )
     for( int k=0; k<newValues.length; ++k )
       if( newValues[k] != null ) ++count;

   // Return the number of values that need an update.
   return count;

  }


 /**
  * Return the number of cached update values that are set and not null. 
 **/


 private int countUpdatedValues(){
   int count = 0;
   if(updateValues != null)
     for(int k=0; k<updateValues.length; k++)
       if(updated[k] && !updateValues[k].isNull()) ++count;
   return count;
  }




 /**
  * Set the value of a parameter of a prepared statement.
 **/

 private void bindValue( PreparedStatement statement, int position,
                         BaseData value, FieldInfo field, boolean update )
        throws SQLException{


   InputStream stream = null;
   Reader reader = null;
   if(value.isNull()) statement.setNull(position, field.getType() );
   else switch( value.getType() ){ 

     case 14:{

       BinaryStream bis = (BinaryStream) value.getBinaryStream(
                          -1, connection, owner.processor.exceptions);
       // The stream length is narrowed to int, so lengths beyond Integer.MAX_VALUE do not survive
       // the cast.
       statement.setBinaryStream(position, (InputStream) bis, (int) bis.length);
       break;
      }
       
     case 15: {

       InputStream binStream = (BinaryStream) value.getAsciiStream( 
                           -1, connection, owner.processor.exceptions );
       statement.setAsciiStream( position, binStream, (int) ((BinaryStream) binStream).length);
       break;
      }

     case 16:

     case 17:

     case 18:
     {
       reader = (LimitedLengthReader) value.getCharacterStream(
                         -1, connection, owner.processor.exceptions);
       statement.setCharacterStream( position, reader, 
                                     (int)((LimitedLengthReader)reader).length);
       break;
       }

     case 21:
       // Bound as the exact decimal of its unscaled value and scale, so no digit is lost.
       statement.setBigDecimal( position, value.getBigDecimal( owner.processor.exceptions ) );
       break;

     case 107:
     case 119:
        { statement.setTimestamp(position,
                value.convertTo(Types.TIMESTAMP, owner.processor.exceptions).toTimestamp());
       }
       break;

     default:
       Object newValue = value.toObject();
       if(newValue instanceof TimestampValue)
         newValue = ((TimestampValue)newValue).toTimestamp();
       statement.setObject(position, newValue);
    }

   // Pass the column flags on to the parameter.
   int typeNumber = field.getFlags();
   if( typeNumber != 0 )
     ((ExtendedStatement)statement).parameters.getField( position ).flags = typeNumber;

   // Set the parameter type for visible columns.
   if( field.visible )
     ((ExtendedStatement)statement).parameters.getField( position ).sqlType = 
                                                2009;

  }


 private boolean needsNewStatement( PreparedStatement statement, int[] iparams ){

   // If we're null, then we need to definitely have a new statement.
   if( statement == null ) return true;

   // If the count doesn't match, then we need the statement.
   if( iparams[0] != (countNewValues() + countUpdatedValues()) ) return true;

   // Check each set of new values and make sure they appear in the statement. 
   int match = 0;
   if( newValues != null )
     for( int k=0; k<newValues.length; ++k )
       if( newValues[k] != null ){
         for(match=0; match<iparams[0] && iparams[match+1]!=k; ++match);
         if( match == iparams[0] ) return true;
        }

   if( updateValues != null )
     for( int k=0; k<updateValues.length; ++k )
       if( updated[k] && !updateValues[k].isNull() ){
         // Key entries are stored offset by 10000, keeping them distinct from new-value column
         // indexes.
         for(match=0; match<iparams[0] && iparams[match+1]!=(k+10000); ++match);
         if( match == iparams[0] ) return true;
        }

 
   // We get here, then we're OK.
   return false;

  }

  
 /**
  * Set up the parameter table so that we denote which parameters
  * correspond to which columns. All parameters from the update
  * values are identified by an offset by 10000.
 **/

 private void fillParamIndexes( int[] params){

   // Set up a counter.
   int count = 1;

   // Make the first pass overwriting the table.
   if( newValues != null )
     for( int k=0; k<newValues.length; ++k )
       if( newValues[k] != null ){
         params[count] = k;
         ++count;
        }

   // Now the update values.
   if( updateValues != null )
     for( int k=0; k<updateValues.length; ++k )
       if( updated[k] && !updateValues[k].isNull() ){
         // The 10000 offset assumes fewer than 10000 columns, or a column index could collide with
         // a key entry.
         params[count] = k+10000;
         ++count;
        }

   // Now write the count to the first table.
   params[0] = count-1;

  }

 private void clearUpdates(){
   if(updated != null){
     for(int k=0; k<updated.length; k++)
       updated[k] = false;
    }
   // Moving the cursor drops pending new values and cached keys so they never apply to another
   // row.
   newValues = null;
 }

 @Override
 public boolean fetchRow( int position ) throws SQLException {
   clearUpdates();
   return rows.fetchRow( position );
 }



 @Override
 protected boolean next() throws SQLException {
   clearUpdates();
   return rows.next();
  }

 @Override
 protected boolean previous() throws SQLException {
   clearUpdates();
   return rows.previous();
 }
 

 @Override
 protected boolean absolute( int row ) throws SQLException {
   clearUpdates();
   return rows.absolute(row);
  }


 @Override
 protected boolean relative( int offset ) throws SQLException {
   clearUpdates();
   return rows.relative(offset);
  }

 @Override
 protected void refreshRow() throws SQLException {
   clearUpdates();
   rows.refreshRow();
  }
 

 @Override
 protected boolean first() throws SQLException {
   clearUpdates();
   return rows.first();
  }

 @Override
 protected boolean last() throws SQLException {
   clearUpdates();
   return rows.last();
 }


 @Override
 protected void beforeFirst() throws SQLException {
   clearUpdates();
   rows.beforeFirst();
  }
 

 @Override
 protected void afterLast() throws SQLException {
   clearUpdates();
   rows.afterLast();
  }


 @Override
 protected boolean isBeforeFirst() throws SQLException {
   return rows.isBeforeFirst();
  }

 @Override
 protected boolean isAfterLast() throws SQLException {
   return rows.isAfterLast();
  }

 @Override
 protected boolean isFirst() throws SQLException {
   return rows.isFirst();
  }

 @Override
 protected boolean isLast() throws SQLException{
   return rows.isLast();
  }

  @Override
  protected int getRow() throws SQLException {return rows.getRow();}

  @Override
  protected boolean isRowDeleted() throws SQLException {
    return rows.isRowDeleted();
  }

  @Override
  protected int getRowState() throws SQLException {
    return rows.getRowState();
  }

}

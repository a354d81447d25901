package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;

/**
 * An implementation of a result set which spools data with a sort wrapper.
 * To implement the sort wrapper, each member of the row is set
 * using an insertion sort as soon as it arrives. When a get method
 * is actually called, the data is then read back from an offset.
 */

public final class SpooledResultSet extends AbstractResultSet
{
 static private String footprint = "$Revision$";

 private ByteArrayBuffer spool;
 boolean loaded = false;
 SortKeys sortKeys;
 private BaseData[] currentRow;
 private BaseData[] previousRow;

 /**
  * Create a new spooled result set.
  */

 public SpooledResultSet( BaseConnection connection ){
   columnFilter = connection.processor;
  }


 @Override
 public void initialize() throws SQLException{
   // The spool must exist before buildIndex writes the four-byte index entries into it.
   spool = new ByteArrayBuffer();
   super.initialize();
   allocateRows();
   buildIndex();
  }


 public void setSortKeys( SortKeys keys ){
   sortKeys = keys;
  }


 @Override
 public void close() throws SQLException {
   super.close();
   try{ spool.release(); }
   catch(DataException dataExp){}
  }


 /**
  * Return the kind of this result set.
  */

 @Override
 public int getKind(){ return 2; }


 @Override
 public void setFetchSize( int value ){}




 /**
  * Fetch a row from this result set.
  * @param position the row to fetch.
  * @exception SQLException if any error occurs during the fetching process.
 **/

 @Override
 public boolean fetchRow( int position ) throws SQLException {
   // Positions are one-based; anything past the spooled row count reports no row without touching
   // the spool.
   if( position > rowCount ) return false;
   loadRow( position, false );
   return true;
  }


 /**
  * Build the index of records.
  * This is a table of INTs, 4 bytes long, which point to 
  * individual records in the spool. Each record is inserted into
  * the table in sort order as soon as it is read.
  */

 private void buildIndex() throws SQLException {

   // Set up some tracking variables.
   boolean in = false;
   int itemIndex = 1;

   // Loop once per record read from the server.
   do{

    in = rows.fetchRow(itemIndex);
    if(in){
      // Each incoming record goes into previousRow, the side that isInOrder compares against rows
      // loaded into currentRow.
      fillRow(previousRow, false);
      insertSorted(itemIndex);
      itemIndex++;
     }

   }while( in );

   loaded = true;
   // itemIndex ends one past the last record read, so three records leave rowCount at 3.
   rowCount = itemIndex-1;
  }


 private void insertSorted( int position ) throws SQLException {
 
   try{
     // Set some initial conditions.
     int updatePos;
     int bottom = 1;
     int top = position;
     // The search runs over already sorted positions 1..position-1 with position as the exclusive
     // top; for position 5 the first probe is row 3.
     int mid = (top + bottom) / 2;
     boolean lastTestResult = false;

     // Run a binary search for the sort position.
     if( position != 1 ){
       for(;;){
         int lastMid = mid;
         loadRow( mid, true );
         lastTestResult = isInOrder();
         if( lastTestResult ) bottom = mid;
         else top = mid;
         mid = (top + bottom) / 2;
         // The search ends once the midpoint stops moving, which happens when top and bottom are
         // adjacent.
         if( lastMid == mid ) break;
        }
       // A new record that sorts at or after the final probe goes one slot past it; otherwise it
       // takes the probe's zero-based slot.
       updatePos = mid - 1 + (lastTestResult ? 1 : 0);
      }
     else updatePos = 0;

     // Shift the index entries from the sort position up by one slot,
     // putting the new record at the sort position.
     int newNext = position;
     int oldNext = 0;
     while( updatePos < position ){
       // The last slot holds no entry yet, so it is written without reading an old value first.
       if( updatePos != position - 1 ){
         oldNext = spool.readInt( updatePos * 4 );
        }
       // Each write puts the carried entry in this slot and passes the displaced one upward,
       // shifting the tail by one; the new record's own number is written first.
       spool.writeInt( updatePos*4, newNext );
       newNext = oldNext;
       updatePos++;
      }
    }
   catch(DataException dataExp){
     SQLException e = owner.processor.exceptions.translateException(dataExp);
     throw owner.processor.exceptions.chainWithArgsOnly(e, 6043, new String[] {"TMPDIR"});
    }
                          
  }


 private void loadRow(int position, boolean sorted) throws SQLException {

   try{
     // Get the starting offset of this record.
     int pos = spool.readInt( 4*(position-1) );

     // Load the record from the file
     rows.fetchRow(pos);

     // Fill the row from this one.
     fillRow(currentRow, sorted);
    }
   catch(DataException dataExp){
     SQLException e = owner.processor.exceptions.translateException(dataExp);
     throw owner.processor.exceptions.chainWithArgsOnly(e, 6043, new String[] {"TMPDIR"});
    }

  }


 private void fillRow(BaseData[] row, boolean sorted) throws SQLException {

   // The sorted path copies only sort-key columns, enough for comparison during insertion and
   // cheaper than a full row.
   if ( sorted ){
     FieldInfo field;
     int fieldIndex;
     int rawIndex;

     // Get the values in the row.
     for( int k = 0, count = sortKeys.size(); k < count; ++k ){
       fieldIndex = sortKeys.valueAt(k);
       field = metadata.getField(fieldIndex);
       rawIndex = field.columnIndex;
       BaseData tempData = rows.getValue(fieldIndex, rawIndex);
       // Existing value holders are reused and only rebuilt when their type no longer matches the
       // raw column kind.
       if( (row[fieldIndex-1]==null) || !row[fieldIndex-1].hasType(rawIndex) ) 
         row[fieldIndex-1] = columnFilter.createValue( tempData.getType(), field);
       row[fieldIndex-1].copyFrom( tempData);
      }
    }
   else{

     // Now get the number of columns.
     int columns = metadata.getStat(1);

     // Get the values in the row.
     for( int k = 1; k <= columns; ++k ){
       FieldInfo field = metadata.getField(k);
       int rawIndex = field.columnIndex;
       BaseData tempData = rows.getValue(k, rawIndex);
       if( (row[k-1]==null) || !row[k-1].hasType(rawIndex) ) 
         row[k-1] = columnFilter.createValue( tempData.getType(), field);
       row[k-1].copyFrom( tempData);
      }
    }

  }


 private boolean isInOrder() throws SQLException {
  
   // Now compare every sort key until we find a nonequal.
   int fieldRef = 0;
   int decision = 0;
   // Keys are compared in order and the loop stops at the first key whose values differ.
   for(int k=0, count=sortKeys.size(); ((k < count) && (decision == 0)); ++k){
     fieldRef = sortKeys.valueAt(k);
     decision = BaseData.compare( previousRow[fieldRef-1], currentRow[fieldRef-1],
                                BaseData.getCompareMode(metadata.getField(fieldRef).getType() ),
                                owner.processor.collator, owner.processor.exceptions );
    }

   // Equal keys count as in order, so records with equal keys keep their arrival order.
   return ( decision >= 0 );    
  }


 private void allocateRows(){

   // Now find the number of columns in the table.
   int columns = metadata.getStat(1);

   currentRow = new BaseData[columns];
   previousRow = new BaseData[columns];
   
  }


 @Override
 public BaseData getValue(int column, int expectedType) throws SQLException {
   // Values come from the last row loaded; expectedType is not used here.
   return currentRow[column - 1];
  }



}

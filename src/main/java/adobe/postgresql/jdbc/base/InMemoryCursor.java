package adobe.postgresql.jdbc.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Public class that wraps a Driver <tt>ResultSet</tt> implementation
 * and saves all the rows to memory, and then returns them without
 * hitting the original <tt>rowSource</tt>.
 */
public final class InMemoryCursor extends AbstractResultSet {
	private static String footprint = "$Revision$";
    private ArrayList<BaseData[]> rowArrays = new ArrayList<BaseData[]>();
    private int copiedRows;    //the current number of rows in the rowArray
	private boolean exhausted; //true if our rowSource ResultSet has given up its data
    
    /**
     * Call the <tt>init</tt> method in the parent class and move to
     * the first row.
     */
    @Override
    public void init() throws SQLException {        
    	super.init();
    	// copy the first rows from the row source
    	moveToRow(1);
    }
    
    /**
     * Drop the row arrays and clean up other resources in parent class.
     */
   @Override
   public void close() throws SQLException {
        super.close();
        rowArrays = null;
    }
        
    /**
     * Returns TYPE_SCROLL_INSENSITIVE, since we're just
     * copying data from our row source.
     */
    @Override
    public int getResultSetType() {
    	return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }
    
    /**
     * Returns the concurrency code 2, as we're just copying data from 
     * our row source.
     */
    @Override
    public int getConcurrency() {
    	return 2;
    }

	public void setRowPosition(int row) {
		this.currentRow = row;
	}
	
    /**
     * Make sure the given row and the one after it have been copied
     * from the row source and return true if the given row exists.
     *
     * @param row the row offset
     * @return true if the row offset is greater than zero and the
     *		row number does not exceed copiedRows.
     */
	@Override
	public boolean moveToRow(int row) throws SQLException {
		//make sure we have the current row
		boolean result = true;
		if (row > copiedRows) {
			result = advanceRows(row - copiedRows);
		}
		// The next row is also copied so the end of the source is found one row early and
		// totalRows is set.
		if (result && row + 1 > copiedRows) {
			advanceRows(1);
		}
		return result;
	}
	
   private boolean advanceRows(int nRows) throws SQLException {
    	boolean result = true;
        for (int r = 0; result && r < nRows; r++) {
        	if (exhausted) {
        		result = false;
        	} else {
            	result = rowSource.next();
        	}
        	if (result) {
        		copiedRows++;
        		fetchRow();
        	} else {
        		// Once the source has no more rows, totalRows is fixed at the number of rows
        		// copied and later calls never read the source again.
        		exhausted = true;
        		this.totalRows = copiedRows;
        	}
        }
        return result;
    }
    
    private void fetchRow() throws SQLException {
        int nCols = metadata.getStat(FieldList.STAT_TOTAL);
        BaseData[] rowData = new BaseData[nCols];
        for(int i = 0; i < nCols; i++) {
    	    FieldInfo f = metadata.getField(i + 1);
            BaseData source = rowSource.getColumnData(i + 1, f.columnIndex);
            // Each value is copied because the row source can reuse its BaseData objects when it
            // moves to the next row.
            rowData[i] = source.copy();
        }
        rowArrays.add(rowData);
    }

    // returns the stored copy of the column value directly
    @Override
    public BaseData getColumnData(int column, int type) throws SQLException {
        // currentRow is one-based and the column index is one-based, both shifted to index the
        // zero-based lists.
        BaseData[] rowData = rowArrays.get(currentRow - 1);
        return rowData[column - 1];
    }
    
    /**
     * Reads all remaining rows from the row source and stashes them
     * inside this Cursor.
     */
    @Override
    protected boolean prefetch(int dir)
    throws SQLException {
        advanceRows(Integer.MAX_VALUE);
        return true;
    }
}

/*
 * A read-only cursor that keeps its own position and leaves row storage to a lower layer: value
 * reads, fetches, close, reset and fetch size go to rows when it is set and otherwise to
 * rowSource. Every positioning method ends in setPosition, mostly through moveTo, which asks the
 * lower layer for the row. totalRows is learned either when a one-step advance fails or when
 * getTotal reads ahead to the end. Update operations throw, and warnings build up in a chain on
 * this object.
 */
package adobe.postgresql.jdbc.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * A client-side cursor stacked on a row binder (rowSource) or on another cursor (rows).
 * The position is kept in currentRow (and cursor): 0 is before the first row, totalRows + 1 after
 * the last; totalRows is -1 until the end of the rows has been seen.
 */
public abstract class AbstractResultSet extends AbstractRowBinder {
    private static String footprint = "$Revision$";

    public AbstractRowBinder rowSource;
    /**
     * When both are set, rows wins in every delegating method, so rowSource is consulted only
     * while rows is null.
     */
    public AbstractResultSet rows;
    public FieldList metadata;
    public int cursor;
    public BaseConnection owner;
    SQLWarning warnings;

    public void init() throws SQLException {
        currentRow = 0;
        cursor = 0;
        totalRows = -1;
    }

    public void initialize() throws SQLException {
        init();
    }

    public int getResultSetType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public BaseData getValue(int column, int type) throws SQLException {
        return getColumnData(column, type);
    }

    /**
     * Values come from whatever row the lower layer last fetched, so a fetchRow to the wanted row
     * must come first.
     */
    @Override
    public BaseData getColumnData(int column, int type) throws SQLException {
        if (rows != null) {
            return rows.getValue(column, type);
        }
        return rowSource.getValue(column, type);
    }

    @Override
    public boolean fetchRow(int row) throws SQLException {
        if (moveToRow(row)) {
            setPosition(row);
            return true;
        }
        return false;
    }

    @Override
    protected boolean moveToRow(int row) throws SQLException {
        if (rows != null) {
            return rows.fetchRow(row);
        }
        return rowSource.fetchRow(row);
    }

    @Override
    public int getKind() {
        if (rows != null) {
            return rows.getKind();
        }
        if (rowSource != null) {
            return rowSource.getKind();
        }
        return 2;
    }

    @Override
    public void close() throws SQLException {
        if (rows != null) {
            rows.close();
        }
        else if (rowSource != null) {
            rowSource.close();
        }
    }

    @Override
    public void reset() throws SQLException {
        if (rows != null) {
            rows.reset();
        }
        else if (rowSource != null) {
            rowSource.reset();
        }
        init();
    }

    @Override
    public void setFetchSize(int value) {
        if (rows != null) {
            rows.setFetchSize(value);
        }
        else if (rowSource != null) {
            rowSource.setFetchSize(value);
        }
    }

    void setBufferLimit(int limit) {
    }

    /**
     * Reads all rows so that totalRows is known.
     */
    protected boolean prefetch(int where) throws SQLException {
        // Starts from the known total, or from the current row clamped at 0, and fetches one row
        // further each step; the last row that answered becomes totalRows. Standing on row 3 with
        // rows 4 and 5 present, the fetch of row 6 fails and totalRows becomes 5. Each successful
        // fetch also moves the position, which getTotal restores.
        int row = totalRows >= 0 ? totalRows : Math.max(currentRow, 0);
        while (totalRows < 0 && fetchRow(row + 1)) {
            row++;
        }
        if (totalRows < 0) {
            totalRows = row;
        }
        return true;
    }

    private void setPosition(int row) {
        currentRow = row;
        cursor = row;
    }

    protected int getTotal() throws SQLException {
        if (totalRows < 0) {
            int keep = currentRow;
            prefetch(0);
            // reading ahead may have moved the lower cursor: stand on the kept row again
            if (keep >= 1 && keep <= totalRows) {
                fetchRow(keep);
            }
            // The position is put back even when the kept row was before the first row or past the
            // end, where no fetch is made.
            setPosition(keep);
        }
        return totalRows;
    }

    /**
     * On success the position is the requested row; on failure it is one past the last row.
     */
    private boolean moveTo(int row) throws SQLException {
        // Past a known end, the cursor parks after the last row without asking the lower layer.
        if (totalRows >= 0 && row > totalRows) {
            setPosition(totalRows + 1);
            return false;
        }
        if (fetchRow(row)) {
            setPosition(row);
            return true;
        }
        if (totalRows < 0) {
            // A failed single step proves the end: on row 5, a failed fetch of row 6 sets
            // totalRows to 5. A failed jump from row 2 to row 10 proves nothing about rows 3 to 9,
            // so getTotal counts them.
            if (row == currentRow + 1) {
                totalRows = row - 1;
            }
            else {
                getTotal();
            }
        }
        setPosition(totalRows + 1);
        return false;
    }

    @Override
    protected boolean next() throws SQLException {
        // Already after the last row, the cursor stays there instead of fetching again.
        if (totalRows >= 0 && currentRow > totalRows) {
            return false;
        }
        return moveTo(currentRow + 1);
    }

    protected boolean previous() throws SQLException {
        int target = currentRow - 1;
        // From after the last row, previous lands on the last row itself.
        if (totalRows >= 0 && currentRow > totalRows) {
            target = totalRows;
        }
        if (target < 1) {
            setPosition(0);
            return false;
        }
        return moveTo(target);
    }

    protected boolean absolute(int row) throws SQLException {
        if (row < 0) {
            // Negative rows count back from the end: with 10 rows, -1 gives 10 and -11 gives 0,
            // which falls to before the first row.
            row = getTotal() + 1 + row;
            if (row < 1) {
                setPosition(0);
                return false;
            }
        }
        if (row == 0) {
            setPosition(0);
            return false;
        }
        return moveTo(row);
    }

    protected boolean relative(int offset) throws SQLException {
        // Targets below row 1 stop before the first row; targets past the end are left to moveTo.
        int target = currentRow + offset;
        if (target < 1) {
            setPosition(0);
            return false;
        }
        return moveTo(target);
    }

    protected boolean first() throws SQLException {
        return moveTo(1);
    }

    protected boolean last() throws SQLException {
        int total = getTotal();
        // For an empty result, position 1 equals totalRows + 1, so the cursor sits after the last
        // row.
        if (total == 0) {
            setPosition(1);
            return false;
        }
        return moveTo(total);
    }

    protected void beforeFirst() throws SQLException {
        setPosition(0);
    }

    protected void afterLast() throws SQLException {
        setPosition(getTotal() + 1);
    }

    protected boolean isBeforeFirst() throws SQLException {
        // This needs the total, so an unseen end makes it read all remaining rows; an empty result
        // is never before its first row.
        return currentRow == 0 && getTotal() > 0;
    }

    protected boolean isAfterLast() throws SQLException {
        // Nothing is read ahead: this is false while the total is unknown or the result is empty.
        return totalRows > 0 && currentRow > totalRows;
    }

    protected boolean isFirst() throws SQLException {
        return currentRow == 1;
    }

    protected boolean isLast() throws SQLException {
        return currentRow >= 1 && currentRow == getTotal();
    }

    protected int getRow() throws SQLException {
        // Positions before the first or after the last row report 0.
        if (currentRow < 1 || (totalRows >= 0 && currentRow > totalRows)) {
            return 0;
        }
        return currentRow;
    }

    protected boolean isRowDeleted() throws SQLException {
        return false;
    }

    protected int getRowState() throws SQLException {
        return 0;
    }

    protected void refreshRow() throws SQLException {
        if (currentRow >= 1) {
            fetchRow(currentRow);
        }
    }

    public boolean isAtEnd() throws SQLException {
        return rows != null && rows.isAtEnd();
    }

    /**
     * Each write operation throws error 6001 through notUpdatable, while clearNewValues and
     * leaveInsertMode do nothing.
     */
    public void setValue(int column, BaseData value) throws SQLException {
        throw notUpdatable();
    }

    public void updateRow() throws SQLException {
        throw notUpdatable();
    }

    public void deleteRow() throws SQLException {
        throw notUpdatable();
    }

    public void insertRow() throws SQLException {
        throw notUpdatable();
    }

    public void clearNewValues() throws SQLException {
    }

    public void enterInsertMode() throws SQLException {
        throw notUpdatable();
    }

    public void leaveInsertMode() throws SQLException {
    }

    private SQLException notUpdatable() {
        return exceptions.createWithArgs(6001, new String[] {"ResultSet is not updatable"});
    }

    /**
     * Adds a warning to this cursor; ResultSetImpl hands the chain to getWarnings.
     */
    void postWarning(int key, String[] args) {
        SQLException e = exceptions.createWithArgs(key, args);
        // The warning keeps the message, SQL state and error code of the exception built for the
        // key.
        SQLWarning w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
        if (warnings == null) {
            warnings = w;
        }
        else {
            // setNextWarning links the new warning at the end of the existing chain.
            warnings.setNextWarning(w);
        }
    }
}

package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A producer of rows. The current row is one-based; 0 is before the first row.
 */
public abstract class AbstractRowBinder {
    private static String footprint = "$Revision$";

    public int sqlType;
    public int currentRow;
    public int rowCount;
    public int totalRows = -1;
    public ColumnFilter columnFilter;
    public BaseExceptions exceptions;

    public AbstractRowBinder() {
    }

    public abstract BaseData getValue(int column, int type) throws SQLException;

    public BaseData getColumnData(int column, int type) throws SQLException {
        return getValue(column, type);
    }

    public boolean fetchRow(int row) throws SQLException {
        if (moveToRow(row)) {
            currentRow = row;
            return true;
        }
        return false;
    }

    protected boolean moveToRow(int row) throws SQLException {
        return row >= 1 && row <= rowCount;
    }

    protected boolean next() throws SQLException {
        int row = currentRow + 1;
        if (fetchRow(row)) {
            currentRow = row;
            return true;
        }
        return false;
    }

    public int getBinderType() {
        return 2;
    }

    public int getKind() {
        return getBinderType();
    }

    public int getConcurrency() {
        return 2;
    }

    public int getColumnCount() {
        return -1;
    }

    public void reset() throws SQLException {
        currentRow = 0;
    }

    public void close() throws SQLException {
    }

    public void setFetchSize(int rows) {
    }

    public void flushRows() throws SQLException {
    }

    public BaseImplBlob readBlob(RandomAccessFile randf) throws SQLException, IOException {
        return null;
    }

    public BaseClob readClob(RandomAccessFile randf) throws SQLException, IOException {
        return null;
    }

    public void writeBlob(RandomAccessFile randf, BaseImplBlob v) throws SQLException, IOException {
    }

    public void writeClob(RandomAccessFile randf, BaseClob v) throws SQLException, IOException {
    }
}

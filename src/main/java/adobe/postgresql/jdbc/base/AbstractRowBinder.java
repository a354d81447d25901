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
        // Valid rows are 1 through rowCount. 0 and negative rows fail.
        return row >= 1 && row <= rowCount;
    }

    /**
     * Fails at the last row and then leaves currentRow unchanged.
     */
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

    /**
     * Reads a blob written by writeBlob at the file's position: its length, then its bytes.
     */
    public BaseImplBlob readBlob(RandomAccessFile randf) throws SQLException, IOException {
        long length = randf.readLong();
        // The blob covers the length bytes that follow the 8-byte length, starting at the current
        // file pointer.
        return new TempBufferBlob(exceptions, new RandomAccessInputStream(randf, randf.getFilePointer(), length));
    }

    /**
     * Reads a clob written by writeClob at the file's position: its length in chars, then the
     * chars, two bytes each.
     */
    public BaseClob readClob(RandomAccessFile randf) throws SQLException, IOException {
        long length = randf.readLong();
        // Chars are stored two bytes each, so 5 chars span 10 bytes.
        return new ClobReader2(exceptions, new RandomAccessReader(randf, randf.getFilePointer(), length * 2));
    }

    /**
     * Writes a blob at the file's position: its length, then its bytes.
     */
    public void writeBlob(RandomAccessFile randf, BaseImplBlob v) throws SQLException, IOException {
        long length = v.length();
        randf.writeLong(length);
        byte[] buf = new byte[8192];
        // Blob positions are one-based. Chunks are at most 8192 bytes. For length 10000, 8192
        // bytes are read from position 1, then 1808 from position 8193.
        long pos = 1;
        while (pos <= length) {
            int n = v.readBytes(buf, 0, pos, (int) Math.min(buf.length, length - pos + 1));
            // Stops as soon as the blob yields no bytes.
            if (n <= 0) {
                break;
            }
            randf.write(buf, 0, n);
            pos += n;
        }
    }

    /**
     * Writes a clob at the file's position: its length in chars, then the chars, two bytes each.
     */
    public void writeClob(RandomAccessFile randf, BaseClob v) throws SQLException, IOException {
        long length = v.length();
        randf.writeLong(length);
        char[] buf = new char[4096];
        long pos = 1;
        while (pos <= length) {
            int n = v.readChars(buf, 0, pos, (int) Math.min(buf.length, length - pos + 1));
            if (n <= 0) {
                break;
            }
            for (int i = 0; i < n; i++) {
                // writeChar writes each char as two bytes, high byte first, which readClob counts
                // on.
                randf.writeChar(buf[i]);
            }
            pos += n;
        }
    }
}

/*
 * Serves result rows already held in memory, as a KeyList of ParameterInfo rows, through the same
 * accessor interface as live results. nextRow walks the list by position, and each value getter
 * reads a column of the current row, passing the shared exceptions object so conversion failures
 * are reported the same way. Column indexes passed in count from 0 and are shifted by one because
 * ParameterInfo columns count from 1.
 */
package adobe.postgresql.jdbc.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

import adobe.postgresql.util.KeyList;

// Class CachedResultSet gives access to result rows held in memory.

class CachedResultSet extends ResultAccessor {
    KeyList rows;
    /**
     * Null until the first successful nextRow, so value getters must not be called before then.
     */
    ParameterInfo currentRow;
    /**
     * Starts at -1 so that the first nextRow call moves to row 0.
     */
    int rowIndex = -1;

    CachedResultSet(KeyList rows, BaseExceptions exceptions) {
        this.rows = rows;
        this.exceptions = exceptions;
        currentRow = null;
        columnCount = 0;
    }

    @Override
    public int getColumnCount() throws SQLException {
        // An empty row list reports 0 columns instead of reading a first row that does not exist.
        return rows.size() == 0 ? 0 : ((ParameterInfo)rows.get(0)).getColumnCount();
    }

    @Override
    public int getColumnType(int index) throws SQLException {
        // Column types come from the first row alone, so this needs at least one row.
        return ((ParameterInfo)rows.get(0)).getColumn(index+1).sqlType;
    }
    @Override
    public String getColumnTypeName(int index) {
        return (null);
    }
    @Override
    public String getColumnName(int index) {
        return (null);
    }
    @Override
    public String getColumnLabel(int index) {
        return (null);
    }
    @Override
    public boolean isNullValue(int index) {
        return true;
    }
    @Override
    public int getColumnLength(int index) {
        return (0);
    }
    @Override
    public short getPrecision(int colIndex) {
        return 0;
    }
    @Override
    public short getScale(int colIndex) {
        return 0;
    }

    @Override
    public boolean nextRow() throws SQLException {
        // The index is bumped even when past the end, so every call after the last row keeps
        // returning false.
        if (isClosed()  ||  ++rowIndex >= rows.size()) {
            return false;
        }
        currentRow = (ParameterInfo)rows.get(rowIndex);
        return true;
    }

    @Override
    public boolean isNullAt(int index) throws SQLException {
        return currentRow.getColumn(index+1).isNull();
    }
    @Override
    public BigDecimal getBigDecimal(int index) throws SQLException {
        return currentRow.getColumn(index+1).getBigDecimal(exceptions);
    }
    @Override
    public boolean getBoolean(int index) throws SQLException {
        return currentRow.getColumn(index+1).getBoolean(exceptions);
    }
    @Override
    public byte getByte(int index) throws SQLException {
        return currentRow.getColumn(index+1).getByte(exceptions);
    }
    @Override
    public short getShort(int index) throws SQLException {
        return currentRow.getColumn(index+1).getShort(exceptions);
    }
    @Override
    public int getInt(int index) throws SQLException {
        return currentRow.getColumn(index+1).getInt(exceptions);
    }
    @Override
    public long getLong(int index) throws SQLException {
        return currentRow.getColumn(index+1).getLong(exceptions);
    }
    @Override
    public long readChars(int index, long startOffset, char[] buffer,
                          int count, int tgtOffset)
        throws SQLException {

        String[] param = { "getChars" };

        // Character reads are not served here; error 6174 names the unsupported method.
        throw exceptions.createWithArgs(6174, param);
    }
    @Override
    public String getString(int index) throws SQLException {
        return currentRow.getColumn(index+1).getString(-1, exceptions);
    }
    @Override
    public double getDouble(int index) throws SQLException {
        return currentRow.getColumn(index+1).getDouble(exceptions);
    }
    @Override
    public float getFloat(int index) throws SQLException {
        return currentRow.getColumn(index+1).getFloat(exceptions);
    }
    @Override
    public byte[] getBytes(int index) throws SQLException {
        return currentRow.getColumn(index+1).getBytes(-1, exceptions);
    }
    @Override
    public TimestampValue getObject(int index) throws SQLException {
        return currentRow.getColumn(index+1).getRef(exceptions);
    }

    @Override
    public Reader getCharacterStream(int index) throws SQLException {
        return currentRow.getColumn(index+1).getCharacterStream(-1, null, exceptions);
    }

    @Override
    public long readBytes(int index, long startOffset, byte[] buffer,
                          int tgtOffset, int count)
        throws SQLException {
        byte[] value = getBytes(index);

        // A null buffer is a length query: the full byte count is returned and nothing is copied.
        if (buffer == null)
            return value.length;

        // An offset past the end copies nothing; an offset equal to the length gives a count of 0
        // below.
        if (startOffset > value.length)
            return 0;

        // Clips the count to the bytes left: for 10 bytes, offset 4 and count 8, count becomes 6
        // and bytes 4 to 9 are copied.
        if (count > value.length - (int)startOffset)
            count = value.length - (int)startOffset;

        System.arraycopy(value, (int)startOffset, buffer, tgtOffset, count);
        return count;
    }

    @Override
    public long readBinaryChunk(int index, long startOffset, byte[] buffer,
                                int size, int tgtOffset)
        throws SQLException {
        String[] param = { "getBytesForChar" };

        // Chunked binary reads are refused with the same error code as readChars, naming this
        // method.
        throw exceptions.createWithArgs(6174, param);
    }

}

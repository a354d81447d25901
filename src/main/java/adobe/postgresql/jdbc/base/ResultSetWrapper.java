/*
 * Serves result data straight from a live JDBC ResultSet through the accessor interface, so
 * callers use 0-based column indexes that are shifted to JDBC's 1-based ones. Column metadata
 * comes from ResultSetMetaData read once at construction, and nextRow advances the underlying
 * cursor while applying the inherited start position and row limit. Values are read from the
 * current row of the ResultSet on demand, so each getter reflects whatever row nextRow last moved
 * to.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbcspy.SpyResultSet;
import adobe.postgresql.jdbcx.base.ResultSetWrapperBase;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// Class ResultSetWrapper gives access to result data of a live JDBC
// ResultSet, indexed by column index

class ResultSetWrapper extends ResultAccessor {
    ResultSet resultSet;
    ResultSetMetaData metaData;

    ResultSetWrapper(ResultSet resultSet, BaseExceptions exceptions) {
        this.resultSet = resultSet;
        this.exceptions = exceptions;
        this.columnCount = 2;

        try {
            // If getMetaData throws, metaData stays null and every metadata method below depends
            // on it.
            this.metaData = resultSet.getMetaData();
        } catch (SQLException e) {
            //  ignore the exception, we just won't have any metaData
        }
    }

    @Override
    public int getColumnCount() throws SQLException {
        return metaData.getColumnCount();
    }

    @Override
    public int getColumnType(int index) throws SQLException {
        return metaData.getColumnType(index+1);
    }

    @Override
    public String getColumnTypeName(int index) throws SQLException {
        return metaData.getColumnTypeName(index+1);
    }
    @Override
    public String getColumnName(int index) throws SQLException {
        return metaData.getColumnName(index+1);
    }
    @Override
    public String getColumnLabel(int index) throws SQLException {
        ResultSet rsLocal = resultSet;
        ResultSetImpl actualResult;

        // A spy is unwrapped before a wrapper, so a spy around a wrapper reaches the inner result
        // set, while a wrapper around a spy does not.
        if (rsLocal instanceof SpyResultSet) {
            // Report the contained value if its a spy class.
            rsLocal = ((SpyResultSet)rsLocal).realResultSet;
        }

        if (rsLocal instanceof ResultSetWrapperBase) {
            // Report the contained value if its a wrapper class.
            rsLocal = ((ResultSetWrapperBase)rsLocal).wrappedResultSet;
        }

        // Only the driver's own ResultSetImpl exposes its field list; the label comes from the
        // field's type label.
        if (rsLocal instanceof ResultSetImpl) {
            // Okay we can report the field charset.
            actualResult = (ResultSetImpl)rsLocal;

            // Column numbers count from 1
            return actualResult.fields.getField
                (index+1).getTypeLabel();
        } else {
            // We can't get what we need, just go with UTF8.
            return "UTF-8";
        }
    }
    @Override
    public boolean isNullValue(int index) throws SQLException {
        // Reports true only when the columnNullable bit is set, so a column whose nullability is
        // unknown reports false.
        return ((metaData.isNullable(index+1) & ResultSetMetaData.columnNullable)
                != 0);
    }
    @Override
    public int getColumnLength(int index) throws SQLException {
        return metaData.getPrecision(index+1);
    }
    @Override
    public short getPrecision(int colIndex) throws SQLException {
        // The int precision is narrowed to short, so values above 32767 wrap.
        return (short)metaData.getPrecision(colIndex+1);
    }
    @Override
    public short getScale(int colIndex) throws SQLException {
        return (short)metaData.getScale(colIndex+1);
    }

    @Override
    public boolean nextRow() throws SQLException {
        // move to start position
        if (offsetBase == 0  &&  startPosition > 1) {
            // skip the rows before the start position
            for (int i = 1;  i < startPosition;  ++i) {
                // Running out of rows while skipping ends the walk at once: a start position of 5
                // on a three-row result returns false.
                if (resultSet.next() == false) {
                    return false;
                }
            }
        }
        // Caps returned rows at maxLength: with startPosition 3 and maxLength 2, the first call
        // skips rows 1 and 2 and returns row 3, the second returns row 4, and the third returns
        // false.
        if (isClosed()  ||  offsetBase >= maxLength) {
            return false;
        }
        if (resultSet.next()) {
            ++offsetBase;
            return true;
        }
        return false;
    }

    @Override
    public boolean isNullAt(int index) throws SQLException {
        // Nullness is judged by whether getObject returns null rather than by wasNull.
        return (resultSet.getObject(index+1) == null);
    }
    @Override
    public BigDecimal getBigDecimal(int index) throws SQLException {
        return resultSet.getBigDecimal(index+1);
    }
    @Override
    public boolean getBoolean(int index) throws SQLException {
        return resultSet.getBoolean(index+1);
    }
    @Override
    public byte getByte(int index) throws SQLException {
        return resultSet.getByte(index+1);
    }
    @Override
    public short getShort(int index) throws SQLException {
        return resultSet.getShort(index+1);
    }
    @Override
    public int getInt(int index) throws SQLException {
        return resultSet.getInt(index+1);
    }
    @Override
    public long getLong(int index) throws SQLException {
        return resultSet.getLong(index+1);
    }
    @Override
    public long readChars(int index, long startOffset, char[] buffer,
                          int count, int tgtOffset)
        throws SQLException {

        String[] param = { "getChars" };

        throw exceptions.createWithArgs(6174, param);
    }
    @Override
    public String getString(int index) throws SQLException {
        return resultSet.getString(index+1);
    }
    @Override
    public double getDouble(int index) throws SQLException {
        return resultSet.getDouble(index+1);
    }
    @Override
    public float getFloat(int index) throws SQLException {
        return resultSet.getFloat(index+1);
    }
    @Override
    public byte[] getBytes(int index) throws SQLException {
        return resultSet.getBytes(index+1);
    }
    @Override
    public TimestampValue getObject(int index) throws SQLException {
        // Every column is read as a timestamp and wrapped, with null as the second argument.
        return new TimestampValue(resultSet.getTimestamp(index+1), null);
    }

    @Override
    public Reader getCharacterStream(int index) throws SQLException {
        return resultSet.getCharacterStream(index+1);
    }

    @Override
    public long readBytes(int index, long startOffset, byte[] buffer,
                          int tgtOffset, int count)
        throws SQLException {
        // Reads the whole column value, then applies the same length-query, offset and clipping
        // rules as the in-memory accessor.
        byte[] value = resultSet.getBytes(index+1);

        if (buffer == null)
            return value.length;

        if (startOffset > value.length)
            return 0;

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

        // Chunked binary reads are refused with error 6174, naming the unsupported method.
        throw exceptions.createWithArgs(6174, param);
    }

}

/*
 * Presents a RowSource through the ResultAccessor interface, passing almost every column read and
 * metadata query straight to the source with the same index. The one place with its own logic is
 * nextRow, which applies paging using the inherited fields offsetBase, startPosition and
 * maxLength. On the first call with startPosition above 1 it silently advances the source past the
 * leading rows. After that it delivers rows only while the accessor is open and fewer than
 * maxLength rows have been counted. getBytes sizes its array with a probing readBytes call before
 * filling it.
 */
package adobe.postgresql.jdbc.base;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

class ForwardingResultSet extends ResultAccessor {

	/**
	 * Every accessor reads from the source's current row, and nextRow is what moves that row
	 * forward.
	 */
	RowSource source;

	ForwardingResultSet(RowSource row, BaseExceptions exceptions) {
		source = row;
		this.exceptions = exceptions;
		columnCount = 1;
	}

	@Override
	public int getColumnCount() throws SQLException {
		return source.getColumnCount();
	}

	@Override
	public int getColumnType(int ix) throws SQLException {
		return source.getColumnType(ix);
	}

	@Override
	public String getColumnTypeName(int ix) throws SQLException {
		return null;
	}

	@Override
	public String getColumnName(int ix) throws SQLException {
		return source.getColumnName(ix);
	}

	@Override
	public String getColumnLabel(int ix) throws SQLException {
		return source.getColumnLabel(ix);
	}

	@Override
	public boolean isNullValue(int ix) throws SQLException {
		return source.isNullValue(ix);
	}

	@Override
	public int getColumnLength(int ix) throws SQLException {
		return source.getColumnLength((ix));
	}

	@Override
	public short getPrecision(int ix) throws SQLException {
		return source.getPrecision(ix);
	}

	@Override
	public short getScale(int ix) throws SQLException {
		return source.getScale(ix);
	}

	@Override
	public boolean nextRow() throws SQLException {
		// Skip to the start position before the first row is delivered.
		if (offsetBase == 0 && startPosition > 1) {
			// For example, with startPosition 3 the source is advanced twice here and the first
			// delivered row is the source's third row; these skipped rows do not increase
			// offsetBase.
			for (int fwd = 1; fwd < startPosition; fwd++) {
				source.next();
			}
		}
		// offsetBase counts delivered rows, so with maxLength 2 the third call returns false
		// without touching the source.
		if (!isClosed() && offsetBase < maxLength) {
			if (source.next()) {
				// The count only grows when the source actually produced a row, so an exhausted
				// source leaves it unchanged.
				offsetBase++;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isNullAt(int colNo) throws SQLException {
		return source.isNullAt(colNo);
	}

	@Override
	public BigDecimal getBigDecimal(int colNo) throws SQLException {
		return source.getBigDecimal(colNo);
	}

	@Override
	public boolean getBoolean(int colNo) throws SQLException {
		return source.getBoolean(colNo);
	}

	@Override
	public byte getByte(int colNo) throws SQLException {
		return source.getByte(colNo);
	}

	@Override
	public short getShort(int colNo) throws SQLException {
		return source.getShort(colNo);
	}

	@Override
	public int getInt(int colNo) throws SQLException {
		return source.getInt(colNo);
	}

	@Override
	public long getLong(int colNo) throws SQLException {
		return source.getLong(colNo);
	}

	@Override
	public String getString(int colNo) throws SQLException {
		return source.getString(colNo);
	}

	@Override
	public long readChars(int pos, long posInColumn, char[] dst, int dstPos, int len)
			throws SQLException {
		return (source.readChars(pos, posInColumn, dst, dstPos, len));
	}

	@Override
	public double getDouble(int colNo) throws SQLException {
		return (source.getDouble(colNo));
	}

	@Override
	public float getFloat(int colNo) throws SQLException {
		return (source.getFloat(colNo));
	}

	@Override
	public byte[] getBytes(int pos) throws SQLException {
		// A null buffer asks for the column length only.
		int length = (int) source.readBytes(pos, 0L, (byte[]) null, 0, 0);
		// A reported length of 0 gives an empty array and the second read is skipped.
		byte[] buffer = new byte[length];
		if (length > 0) {
			source.readBytes(pos, 0L, buffer, 0, buffer.length);
		}
		return buffer;
	}

	@Override
	public TimestampValue getObject(int colNo) throws SQLException {
		// The column is returned as the source's TimestampValue rather than as a general Java
		// object.
		return source.getTimestampValue(colNo);
	}

	@Override
	public Reader getCharacterStream(int pos) throws SQLException {
		// The whole column value is read as one string up front and then wrapped as a stream.
		return new StringReader(source.getString(pos));
	}

	@Override
	public long readBytes(int pos, long posInColumn, byte[] dst, int dstPos, int len)
			throws SQLException {
		return source.readBytes(pos, posInColumn, dst, dstPos, len);
	}

	@Override
	public long readBinaryChunk(int pos, long posInColumn, byte[] value, int dst,
			int len) throws SQLException {
		return source.readBinaryChunk(pos, posInColumn, value, dst, len);
	}

	@Override
	public boolean isRowDeleted(int column) throws SQLException {
		return source.isRowDeleted(column);
	}

}

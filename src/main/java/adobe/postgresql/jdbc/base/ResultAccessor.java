/*
 * The base class for reading result rows. Subclasses supply column metadata, row movement and
 * typed reads through the abstract methods. The base keeps the column count, a start position and
 * length limit, and defaults for deletion, after-last and closed checks. Three static factories
 * pick an implementation by source: a token list, a RowSource or a java.sql.ResultSet. The
 * reported position is startPosition - 1 + offsetBase. setStartPosition takes effect only while
 * offsetBase is zero, so once an offset is in place the position moves only through that offset.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Abstract representation of result set contents, with factories for
 * implementations backed by a token list, a row source or a JDBC result set.
 */

public abstract class ResultAccessor {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  public static final int MODE_NONE = 0;
  public static final int MODE_FORWARD = 1;
  public static final int MODE_SCROLL = 2;

  BaseExceptions exceptions;
  int columnCount;

  static final short DEFAULT_SHORT = 0;
  static final short MIN_SHORT = Short.MIN_VALUE;
  static final int UNKNOWN_INT = -1;
  static final int UNKNOWN_INDEX = -1;

  /**
   * Added to the zero-based start when a position is reported. While it is non-zero, new start
   * positions are ignored.
   */
  public int offsetBase = 0;
  /**
   * Defaults to the largest int, held in a long; setMaxLength accepts any value without a range
   * check.
   */
  public long maxLength = Integer.MAX_VALUE;
  /**
   * One-based, so the defaults (start 1, offset 0) report position 0.
   */
  public long startPosition = 1;

  public int fetchRow() throws SQLException {
    // For example, startPosition 5 and offsetBase 10 give 14. The sum is narrowed to int here,
    // while getPosition returns the same sum as a long.
    return (int) (startPosition - 1) + offsetBase;
  }

  // common

  public abstract boolean isNullValue(int forColumn) throws SQLException;

  // metadata

  public abstract short getPrecision(int forColumn) throws SQLException;

  public abstract short getScale(int forColumn) throws SQLException;

  public abstract int getColumnLength(int forColumn) throws SQLException;

  public abstract int getColumnType(int forColumn) throws SQLException;

  public abstract String getColumnTypeName(int forColumn) throws SQLException;

  public abstract String getColumnName(int forColumn) throws SQLException;

  public abstract String getColumnLabel(int forColumn) throws SQLException;

  // navigation

  public abstract boolean nextRow() throws SQLException;

  /**
   * By default no row counts as deleted, whatever the offset.
   */
  public boolean isRowDeleted(int offset) throws SQLException {
    return false;
  }

  // data access

  public abstract boolean isNullAt(int forColumn) throws SQLException;

  public abstract boolean getBoolean(int forColumn) throws SQLException;

  public abstract byte getByte(int forColumn) throws SQLException;

  public abstract short getShort(int forColumn) throws SQLException;

  public abstract int getInt(int forColumn) throws SQLException;

  public abstract long getLong(int forColumn) throws SQLException;

  public abstract double getDouble(int forColumn) throws SQLException;

  public abstract float getFloat(int forColumn) throws SQLException;

  public abstract java.math.BigDecimal getBigDecimal(int forColumn)
      throws SQLException;

  public abstract TimestampValue getObject(int forColumn)
      throws SQLException;

  public abstract long readChars(int forColumn, long atOffset, char[] intoBuffer,
      int bufferOffset, int length) throws SQLException;

  public abstract String getString(int forColumn) throws SQLException;

  public abstract java.io.Reader getCharacterStream(int forColumn)
      throws SQLException;

  public abstract byte[] getBytes(int forColumn) throws SQLException;

  public abstract long readBytes(int forColumn, long atOffset, byte[] intoBuffer,
      int bufferOffset, int length) throws SQLException;

  public abstract long readBinaryChunk(int forColumn, long atOffset, byte[] intoBuffer,
      int bufferOffset, int length) throws SQLException;

  public boolean isAfterLast() {
    return false;
  }

  public void close() {
    if (isClosed()) {
    }
  }

  // static factories

  public static ResultAccessor fromTokens(KeyList tokens, BaseExceptions exceptions) {
    // Each factory hands its source and exception helper to the matching subclass constructor and
    // returns it as the base type.
    return new CachedResultSet(tokens, exceptions);
  }

  public static ResultAccessor fromRows(RowSource rows,
      BaseExceptions exceptions) {
    return new ForwardingResultSet(rows, exceptions);
  }

  public static ResultAccessor fromResultSet(ResultSet rs, BaseExceptions exceptions) {
    return new ResultSetWrapper(rs, exceptions);
  }

  public boolean isClosed() {
    return false;
  }

  public void setMaxLength(long maxLength) {
    this.maxLength = maxLength;
  }

  public void setStartPosition(long startPosition) {
    // A non-zero offsetBase blocks the change, and the current start is kept.
    if (offsetBase == 0)
      this.startPosition = startPosition;
  }

  public long getPosition() {
    return (startPosition - 1) + offsetBase;
  }

  public int getColumnCount() throws SQLException {
    // Stays 0 unless a subclass sets it.
    return columnCount;
  }
}

package adobe.postgresql.jdbc.base;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import adobe.postgresql.util.StreamUtil;
import adobe.postgresql.util.Encoding;

/**
 * Generic string storage.
 */
public class StringData extends BaseData {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * The string value.
   */
  protected String stringValue;

  /**
   * The streaming option.
   */
  private boolean streaming;

  /**
   * Creates a new StringData object.
   */
  public StringData() {
    // Streaming starts on; getClob briefly turns it off to get an unwrapped reader.
    streaming = true;
    sqlType = 10;
  }

  /**
   * Sets the streaming option.
   */
  @Override
  public void setStreaming(boolean v) {
    streaming = v;
  }

  /**
   * Populates this object with the contents of another,
   * assuming the two objects are programmed as the same
   * SQL type.
   */
  @Override
  public void copyFrom(BaseData src)
                     throws SQLException {
    super.copyFrom(src);
    if (!isNull) {
      if (src instanceof StringData) {
        // A StringData source shares its string; other types are turned into text with no length
        // limit.
        stringValue = ((StringData) src).stringValue;
      } else stringValue = src.getString(-1, connection.exceptions);
    }
    // The type is forced back to 10 after super.copyFrom, whatever the source type was.
    sqlType = 10;
  }

  /**
   * Gets the value from the ParamArray.
   */
  @Override
  protected void loadBinding() throws SQLException {
    String tmp = (String) bindValues[0];
        if (tmp == null) {
      isNull = true;
        } else {
      isNull = false;
        }
        stringValue = tmp;
  }

  /**
   * Sets the value.
   */
  @Override
  public void setObject(int sqlType, java.lang.Object v) throws SQLException {
    this.sqlType = sqlType;
    bindingSet = false;
    bindValues = null;
    if (v == null) {
      isNull = true;
      stringValue = null;
    } else {
      isNull = false;
      // A value of another class (a UUID, for one) is held as its text.
      stringValue = v.toString();
    }
  }

  @Override
  public void setObject(java.lang.Object v) throws SQLException {
    // The SQL type is worked out from the object's own class before storing it.
    setObject(getSqlTypeForObject(v), v);
  }

  /**
   * Sets the external SQL type.
   */
  @Override
  public void setNull(int sqlType) throws SQLException {
    if (!isValidSqlType(sqlType)) throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
    isNull = true;
    this.sqlType = sqlType;
    stringValue = null;
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Indicates that this object is not bound.
   */
  @Override
  public void clearValue() {
    isNull = true;
    stringValue = null;
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Sets the value.
   */
  @Override
  public void setString(String v) throws SQLException {
    // setString always resets the type to 10, unlike setObject, which keeps the caller's type.
    sqlType = 10;
    bindingSet = false;
    bindValues = null;
    if (v == null) {
      isNull = true;
      stringValue = null;
    } else {
      isNull = false;
      stringValue = v;
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public java.lang.Object getObject() throws SQLException {
    if (isNull) return null;
    else return stringValue;
  }

  /**
   * Returns the value, as a stream of ASCII bytes.
   */
  @Override
  public java.io.InputStream getAsciiStream(int maxLength, 
                                            BaseConnection connImpl,
                                            BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      java.io.InputStream result = StreamUtil.toAsciiStream(stringValue);
      // The character count is used as the byte count, which matches only when each character fits
      // in one ASCII byte.
      int byteCount = stringValue.length();
      if (result != null) {
        if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
        if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
      }
      return result;
    }
  }

  /**
   * Returns the value, as a stream of ASCII bytes.
   */
  @Override
  public java.io.InputStream getAsciiStream(int maxLength, 
                                            BaseConnection connImpl,
                                            BaseExceptions exceptions, 
                                            boolean returnNullOnProblem) throws SQLException {
    if (isNull) return null;
    else {
      java.io.InputStream result = StreamUtil.toAsciiStream(stringValue);
      int byteCount = stringValue.length();
      if (result != null) {
        if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
        if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
      }
      return result;
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        //Automatically throws NumberFormatException if stringValue isn't valid.
        return new BigDecimal(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value.
   * A little complicated because a string of "0" or "false" must
   * be interpreted as a boolean false.
   */
  @Override
  public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
    if (isNull) return false;
    else {
      boolean result;

      //Leading/trailing spaces confuse the comparisons.
      String source;
      // For type 10 the raw string is used; for other types the text comes through getString.
      if (sqlType == 10) source = stringValue.trim();
      else source = getString(-1, exceptions).trim();

      // Only true, t, 1 and false, f, 0, in any letter case, are accepted; anything else raises
      // error 6024.
      if (source.equalsIgnoreCase("true") ||
          source.equalsIgnoreCase("t") ||
          source.equalsIgnoreCase("1")) result = true;
      else if (source.equalsIgnoreCase("false") ||
               source.equalsIgnoreCase("f") ||
               source.equalsIgnoreCase("0")) result = false;
      else throw exceptions.getException(6024);
      return result;
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public byte getByte(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0;
    else {
      try {
        //Automatically throws NumberFormatException if stringValue isn't valid.
        return Byte.parseByte(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a byte array.
   * Doesn't make any representational format change.
   */
  @Override
  public byte [] getBytes(int maxLength,
                          Encoding byteEncoding,
                          BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      // The text is encoded before truncation, so the limit counts encoded bytes, not characters.
      byte [] srcArray = toBytes(stringValue, byteEncoding, exceptions);
      byte [] dstArray = srcArray;
      if ((maxLength != -1) &&
          (srcArray.length > maxLength)) {
        dstArray = new byte[maxLength];
        System.arraycopy(srcArray, 0, dstArray, 0, maxLength);
      }
      return dstArray;
    }
  }

  /**
   * Returns the value, as a character stream.
   * Doesn't make any representational format change, if possible.
   */
  @Override
  public java.io.Reader getCharacterStream(int maxLength, 
                                          BaseConnection connImpl,
                                          BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      java.io.Reader reader = new java.io.StringReader(stringValue);
      int charCount = stringValue.length();
      if ((reader != null) &&
          (streaming)) {
      if (!(reader instanceof LimitedLengthReader)) reader = new LimitedLengthReader(reader, charCount, connImpl, exceptions);
        // The reader's limit is half of maxLength, e.g. 100 allows 50 characters.
        if (maxLength != -1) ((LimitedLengthReader) reader).limit = maxLength / 2;
      }
      return reader;
    }
  }

  /**
   * Returns the value, as a character stream.
   * Doesn't make any representational format change, if possible.
   */
  @Override
  public java.io.Reader getCharacterStream(int maxLength, 
                                          BaseConnection connImpl,
                                          BaseExceptions exceptions, 
                                          boolean returnNullOnProblem) throws SQLException {
    if (isNull) return null;
    else {
      java.io.Reader reader = new java.io.StringReader(stringValue);
      int charCount = stringValue.length();
      if ((reader != null) &&
          (streaming)) {
      if (!(reader instanceof LimitedLengthReader)) reader = new LimitedLengthReader(reader, charCount, connImpl, exceptions);
        if (maxLength != -1) ((LimitedLengthReader) reader).limit = maxLength / 2;
      }
      return reader;
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public short getShort(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0;
    else {
      try {
        //Automatically throws NumberFormatException if stringValue isn't valid.
        return Short.parseShort(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public int getInt(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0;
    else {
      try {
        //Automatically throws NumberFormatException if stringValue isn't valid.
        return Integer.parseInt(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public long getLong(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0L;
    else {
      try {
        // This goes through the class's own parseLong rather than Long.parseLong.
        return parseLong(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public float getFloat(BaseExceptions exceptions) throws SQLException {
    if (isNull) return (float) 0.0;
    else {
      try {
        //Automatically throws NumberFormatException if stringValue isn't valid.
        return Float.valueOf(stringValue.trim()).floatValue();
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public double getDouble(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0.0d;
    else {
      try {
        // Unlike the other numeric getters, the string is not trimmed here.
        return parseDouble(stringValue);
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a string.
   */
  @Override
  public String getString() throws SQLException {
    // No null check: the stored string is returned as it is, which is null when the value is null.
    return this.stringValue;
  }

  /**
   * Returns the value, as a string.
   */
  @Override
  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      String result = stringValue;
      if ((maxLength != -1) &&
          (result.length() > maxLength)) result = result.substring(0, maxLength);
      return result;
    }
  }

  /**
   * Returns the value, as a DATE object.
   */
  @Override
  public Date getDate(int pointInTimeSqlType, BaseExceptions exceptions) throws SQLException {
    if (isNull) {
      return null;
    } else {
      java.sql.Date date;
      try {
        String s = stringValue.trim();
        // Only the yyyy-[m]m-[d]d form is accepted; anything else becomes error 6024.
        date = java.sql.Date.valueOf(s);
        return date;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a Time object.
   */
  @Override
  public Time getTime(int pointInTimeSqlType, BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        return Time.valueOf(stringValue.trim());
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a timestamp object.
   */
  @Override
  public TimestampValue getTimestamp(int pointInTimeSqlType, BaseExceptions exceptions) throws SQLException {
    // The type code -9999 selects plain string parsing; any other type parses against the
    // connection.
    if (isNull || pointInTimeSqlType == -9999) {
      if (isNull) return null;
      else {
        try {
          return TimestampValue.parseDateTimeString(stringValue.trim());
        } catch (Exception x) {
          if (x instanceof SQLException) throw (SQLException) x;
          else throw exceptions.getException(6024);
        }
      }
    } else {
      // The connection-based path trims the string itself; a malformed number is error 6024.
      try {
        return TimestampValue.parseWithConnection(stringValue, connection);
      } catch (NumberFormatException x) {
        throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a CLOB object.
   */
  @Override
  public Clob getClob(BaseConnection connImpl,
                      BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      // Streaming is turned off so the CLOB wraps the plain StringReader; if the call throws, it
      // is not turned back on.
      streaming = false;
      java.io.Reader reader = this.getCharacterStream(-1, connImpl, exceptions);
      streaming = true;
      ClobReader2 theClob = new ClobReader2(exceptions, reader);
      return new NativeClobWrapper(theClob, connImpl, exceptions);
    }
  }

  /**
   * Writes binary data to the supplied stream.
   */
  @Override
  public void writeTo(BinaryValueSource dos) throws SQLException {
    if (isNull) dos.writeInt(-1);
    else dos.writeString(stringValue);
  }

  /**
   * Reads binary data from the supplied stream.
   */
  @Override
  public void readFrom(BinaryValueSink dis) throws SQLException {
    // A null string from the stream marks a null value, matching the -1 that write puts out for
    // null.
    String tmp = dis.readString();
    if (tmp == null) {
      isNull = true;
      stringValue = null;
    } else {
      stringValue = tmp;
      isNull = false;
    }
    bindingSet = false;
    bindValues = null;
  }
}

package adobe.postgresql.jdbc.base;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StreamUtil;

// This module implements the UUID type in terms of a byte array;
// the string form is built from the 16 bytes on demand.

public class UuidData extends BaseData {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * The UUID bytes.
   */
  private byte [] uuidBytes;

  /**
   * The streaming option.
   */
  private boolean streaming;

  /**
   * Creates a new UuidData.
   */
  public UuidData() {
    // Streaming starts on, so character and binary streams come back wrapped in a length-limited
    // reader or stream unless setStreaming turns it off.
    streaming = true;
    sqlType = 101;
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
      if (src instanceof UuidData) {
        // The array reference is shared with the source, not copied, so a later change to the
        // source's bytes shows up here too.
        uuidBytes = ((UuidData) src).uuidBytes;
      } else throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
    }
    // The type is forced back to 101 after super.copyFrom, which may have copied the source's
    // type.
    sqlType = 101;
  }

  /**
   * Gets the value from the ParamArray.
   */
  @Override
  protected void loadBinding() throws SQLException {
    // The first parameter slot must hold a byte array or null; anything else fails with a
    // ClassCastException.
    byte [] tmp = (byte []) bindValues[0];
        if (tmp == null) {
      isNull = true;
        } else {
      isNull = false;
        }
        // A null slot leaves uuidBytes null as well, so the null flag and the field agree.
        uuidBytes = tmp;
  }

  /**
   * Sets the external SQL type.
   */
  @Override
  public void setNull(int sqlType) throws SQLException {
    // The type is checked before any field changes, so a rejected call leaves the current value in
    // place.
    if (!isValidSqlType(sqlType)) throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
    isNull = true;
    this.sqlType = sqlType;
    // Clearing the bytes and the binding together keeps a later loadBinding from reviving an old
    // value.
    uuidBytes = null;
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Indicates that this object is not bound.
   */
  @Override
  public void clearValue() {
    isNull = true;
    uuidBytes = null;
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Sets the value.
   */
  @Override
  public void setBytesTyped(byte [] v, int sqlType) throws SQLException {
    // The caller's type is kept as given, unlike copyFrom, which always resets it to 101.
    this.sqlType = sqlType;
    bindingSet = false;
    bindValues = null;
    if (v == null) {
      isNull = true;
      uuidBytes = null;
    } else {
      isNull = false;
      // The caller's array is held by reference; changing it afterwards changes this value.
      uuidBytes = v;
    }
  }

  /**
   * Sets the value.
   * Enforces use of a byte array!
   */
  @Override
  public void setObject(int sqlType, java.lang.Object v) throws SQLException {
    this.sqlType = sqlType;
    bindingSet = false;
    bindValues = null;
    if (v == null) {
      isNull = true;
      uuidBytes = null;
    } else {
      isNull = false;
      // Any non-null value must be a byte array; another type fails with a ClassCastException
      // before uuidBytes changes, though the type and null flag are already updated.
      uuidBytes = (byte []) v;
    }
  }

  /**
   * Returns the value.
   */
  @Override
  public java.lang.Object getObject() throws SQLException {
    // A non-null value comes back as the 36-character hex string rather than the stored bytes.
    if (isNull) return null;
    else return this.toUuidString();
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
      try {
        String uuidString = this.toUuidString();
        java.io.InputStream result = StreamUtil.toAsciiStream(uuidString);
        // The UUID text is pure hex and hyphens, so its character count equals its ASCII byte
        // count, 36 for 16 bytes.
        int byteCount = uuidString.length();
        if (result != null) {
          // The ASCII stream is wrapped whatever the streaming option says, unlike the character
          // and binary streams.
          if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
          // A limit of -1 means no limit; any other value caps the bytes the stream will give out.
          if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
        }
        return result;
      } catch (Exception x) {
        // SQLExceptions pass through unchanged; any other failure, such as a too-short byte array,
        // becomes error 6024.
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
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
      try {
        String uuidString = this.toUuidString();
        java.io.InputStream result = StreamUtil.toAsciiStream(uuidString);
        int byteCount = uuidString.length();
        if (result != null) {
          if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
          if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
        }
        return result;
            } catch (Exception x) {
              if (x instanceof SQLException) throw (SQLException) x;
              else throw exceptions.getException(6024);
            }
        }
    }

  /**
   * Returns the value, as a byte array.
   */
  @Override
  public byte [] getBytes() throws SQLException {
    // No null check here: this returns whatever uuidBytes holds, which is null when the value is
    // null.
    return uuidBytes;
  }

  /**
   * Returns the value, as a byte array.
   */
  @Override
  public byte [] getBytes(int maxLength,
                          Encoding byteEncoding,
                          BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        // With no limit, or a limit not smaller than the array, the stored array itself is
        // returned, not a copy.
        byte [] result = uuidBytes;
        if ((maxLength != -1) &&
            (result.length > maxLength)) {
          // Only a truncated result is a fresh array, e.g. a limit of 8 on 16 bytes copies the
          // first 8.
          byte [] copy = new byte[maxLength];
          System.arraycopy(result, 0, copy, 0, maxLength);
          result = copy;
        }
        return result;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a character stream.
   */
  @Override
  public java.io.Reader getCharacterStream(int maxLength, 
                                           BaseConnection connImpl,
                                           BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        String uuidString = this.toUuidString();
        java.io.Reader result = new java.io.StringReader(uuidString);
        int charCount = uuidString.length();
        if ((result != null) &&
            (streaming)) {
          if (!(result instanceof LimitedLengthReader)) result = new LimitedLengthReader(result, charCount, connImpl, exceptions);
          // The reader's limit is half of maxLength, so maxLength 72 allows 36 characters; this
          // treats the limit as a byte count at two bytes per character.
          if (maxLength != -1) ((LimitedLengthReader) result).limit = maxLength / 2;
        }
        return result;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as a character stream.
   */
  @Override
  public java.io.Reader getCharacterStream(int maxLength, 
                                           BaseConnection connImpl,
                                           BaseExceptions exceptions, 
                                           boolean returnNullOnProblem) throws SQLException {
    if (isNull) return null;
    else {
      try {
        String uuidString = this.toUuidString();
        java.io.Reader result = new java.io.StringReader(uuidString);
        int charCount = uuidString.length();
        if ((result != null) &&
            (streaming)) {
          if (!(result instanceof LimitedLengthReader)) result = new LimitedLengthReader(result, charCount, connImpl, exceptions);
          if (maxLength != -1) ((LimitedLengthReader) result).limit = maxLength / 2;
        }
        return result;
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
    // Like getString(int, ...), a null value returns null without reaching toUuidString.
    if (isNull) return null;
    return this.toUuidString();
  }

  /**
   * Returns the value, as a string.
   */
  @Override
  public String getString(int maxLength,
                          BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        String result = this.toUuidString();
        if ((maxLength != -1) &&
            (result.length() > maxLength)) result = result.substring(0, maxLength);
        return result;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as an inputstream.
   */
  @Override
  public java.io.InputStream getBinaryStream(int maxLength, 
                                             BaseConnection connImpl,
                                             BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      try {
        // The stream reads the stored array directly, so its length comes from however many bytes
        // are held.
        java.io.InputStream result = new ByteArrayInputStream(uuidBytes);
        int byteCount = uuidBytes.length;
        if ((result != null) &&
            (streaming)) {
          if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
          if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
        }
        return result;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Returns the value, as an inputstream.
   */
  @Override
  public java.io.InputStream getBinaryStream(int maxLength, 
                                             BaseConnection connImpl,
                                             BaseExceptions exceptions, 
                                             boolean returnNullOnProblem) throws SQLException {
    if (isNull) return null;
    else {
      try {
        java.io.InputStream result = new ByteArrayInputStream(uuidBytes);
        int byteCount = uuidBytes.length;
        if ((result != null) &&
            (streaming)) {
          if (!(result instanceof BinaryStream)) result = new BinaryStream(result, byteCount, connImpl, exceptions);
          if (maxLength != -1) ((BinaryStream) result).limit = maxLength;
        }
        return result;
      } catch (Exception x) {
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  /**
   * Writes binary data to the supplied stream.
   */
  @Override
  public void writeTo(BinaryValueSource dos) throws SQLException {
    // A length of -1 marks null; read relies on this same marker.
    if (isNull) dos.writeInt(-1);
    else {
      // A length prefix is written before the bytes, so read knows how many to take.
      dos.writeInt(uuidBytes.length);
      dos.write(uuidBytes, 0, uuidBytes.length);
    }
  }

  /**
   * Reads binary data from the supplied stream.
   */
  @Override
  public void readFrom(BinaryValueSink dis) throws SQLException {
    int actualLength = dis.readInt();
    // On null the old bytes are kept, but isNull hides them from every getter that checks it.
    if (actualLength == -1) isNull = true;
    else {
      // The existing array is reused only when its length matches, so a shared array from copyFrom
      // or setBytes may be overwritten in place.
      if (uuidBytes == null ||
          uuidBytes.length != actualLength) uuidBytes = new byte[actualLength];
      dis.readBytes(uuidBytes, 0, actualLength);
      isNull = false;
    }
    // After a read the value stands on its own, so any earlier parameter binding is dropped.
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Converts the uuidBytes to a UUID string.
   */
  private String toUuidString() {
    // Needs at least 16 bytes; fewer throws ArrayIndexOutOfBoundsException, and bytes past 16 are
    // ignored.
    // Convert to hex string representation.
    char hex[] =
      {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    char str[] = new char[36];

    // Each byte gives two hex digits, high nibble first; masking with 0x0f drops the sign bits
    // that a right shift of a negative byte brings in.
    str[0] = hex[(uuidBytes[3] >> 4) & 0x0f];
    str[1] = hex[uuidBytes[3] & 0x0f];
    str[2] = hex[(uuidBytes[2] >> 4) & 0x0f];
    str[3] = hex[uuidBytes[2] & 0x0f];
    str[4] = hex[(uuidBytes[1] >> 4) & 0x0f];
    str[5] = hex[uuidBytes[1] & 0x0f];
    // The first group takes bytes 3, 2, 1, 0 in that order, so the first four bytes are shown
    // little-endian.
    str[6] = hex[(uuidBytes[0] >> 4) & 0x0f];
    str[7] = hex[uuidBytes[0] & 0x0f];

    str[8] = '-';

    // The second and third groups also swap byte order: 5, 4 then 7, 6.
    str[9] = hex[(uuidBytes[5] >> 4) & 0x0f];
    str[10] = hex[uuidBytes[5] & 0x0f];
    str[11] = hex[(uuidBytes[4] >> 4) & 0x0f];
    str[12] = hex[uuidBytes[4] & 0x0f];

    str[13] = '-';

    str[14] = hex[(uuidBytes[7] >> 4) & 0x0f];
    str[15] = hex[uuidBytes[7] & 0x0f];
    str[16] = hex[(uuidBytes[6] >> 4) & 0x0f];
    str[17] = hex[uuidBytes[6] & 0x0f];

    str[18] = '-';

    // From byte 8 onward the bytes appear in stored order, e.g. bytes 8 and 9 give the fourth
    // group.
    str[19] = hex[(uuidBytes[8] >> 4) & 0x0f];
    str[20] = hex[uuidBytes[8] & 0x0f];
    str[21] = hex[(uuidBytes[9] >> 4) & 0x0f];
    str[22] = hex[uuidBytes[9] & 0x0f];

    str[23] = '-';

    str[24] = hex[(uuidBytes[10] >> 4) & 0x0f];
    str[25] = hex[uuidBytes[10] & 0x0f];
    str[26] = hex[(uuidBytes[11] >> 4) & 0x0f];
    str[27] = hex[uuidBytes[11] & 0x0f];
    str[28] = hex[(uuidBytes[12] >> 4) & 0x0f];
    str[29] = hex[uuidBytes[12] & 0x0f];
    str[30] = hex[(uuidBytes[13] >> 4) & 0x0f];
    str[31] = hex[uuidBytes[13] & 0x0f];
    str[32] = hex[(uuidBytes[14] >> 4) & 0x0f];
    str[33] = hex[uuidBytes[14] & 0x0f];
    str[34] = hex[(uuidBytes[15] >> 4) & 0x0f];
    str[35] = hex[uuidBytes[15] & 0x0f];

    // The result is always 36 characters in uppercase hex: 32 digits and 4 hyphens at positions 8,
    // 13, 18 and 23.
    return new String(str);
  }
}

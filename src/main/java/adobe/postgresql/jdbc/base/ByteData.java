/*
 * Holds a value as a reusable byte buffer plus a valid length. The bytes come from setters,
 * bindings, copies or a spill read, and every path goes through store or readFrom. Getters hand
 * out copies of the valid prefix. getString renders code 2 as PostgreSQL hex text and every other
 * code as ISO-8859-1 text. writeTo and readFrom spill the value as an int length (-1 for null)
 * followed by the bytes.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.sql.SQLException;

/**
 * Holds a byte array: a binary value (code 2), or the raw text bytes of a column that the wire
 * reader subclasses parse on demand.
 */
public class ByteData extends BaseData implements Cloneable {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * Lower-case hex digits, indexed by a nibble value from 0 to 15.
   */
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  /**
   * The bytes; only the first dataLength are valid. The array only grows.
   */
  protected byte[] data;
  protected int dataLength;

  public ByteData(BaseConnection connection, int sqlType, int size) {
    super(connection, sqlType);
    // A size of zero or less still gets a 16-byte buffer, so data is never null or empty.
    data = new byte[size > 0 ? size : 16];
  }

  /**
   * Every setter funnels into store. It replaces the bytes and drops any pending binding and
   * cached object, so a later getter cannot see a stale value.
   */
  private void store(byte[] b, int off, int len) {
    // A null array is taken as an SQL NULL and leaves the length at zero.
    if (b == null) {
      clearValue();
      dataLength = 0;
      return;
    }
    // The buffer only grows: a shorter value reuses the old array and sets dataLength. Bytes past
    // dataLength are leftovers and must never be read.
    if (len > data.length) data = new byte[len];
    System.arraycopy(b, off, data, 0, len);
    dataLength = len;
    isNull = false;
    bindingSet = false;
    bindValues = null;
    cacheValid = false;
    cachedObject = null;
  }

  @Override
  protected void loadBinding() throws SQLException {
    byte[] b = (byte[]) bindValues[0];
    if (b == null) isNull = true;
    else store(b, 0, b.length);
  }

  @Override
  public void copyFrom(BaseData source) throws SQLException {
    super.copyFrom(source);
    if (isNull) return;
    if (source instanceof ByteData) {
      ByteData s = (ByteData) source;
      store(s.data, 0, s.dataLength);
    } else {
      byte[] b = source.getBytes(-1, (Encoding) null, exceptionsFor(null));
      store(b, 0, b.length);
    }
  }

  @Override
  public BaseData copy() throws SQLException {
    try {
      ByteData c = (ByteData) clone();
      // clone() is shallow, so without this line the copy and the original would share one buffer
      // and overwrite each other's bytes.
      c.data = data.clone();
      if (bindingSet) c.copyFrom(this);
      return c;
    } catch (CloneNotSupportedException x) {
      return super.copy();
    }
  }

  @Override
  public byte[] getBytes(int maxLength, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    // A negative maxLength means no limit. maxLength 0 gives an empty array, and a limit above
    // dataLength is ignored.
    int len = maxLength >= 0 && maxLength < dataLength ? maxLength : dataLength;
    byte[] b = new byte[len];
    System.arraycopy(data, 0, b, 0, len);
    return b;
  }

  /**
   * A binary value reads as PostgreSQL's hex text; the text of a wire value is ASCII.
   */
  @Override
  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    String s;
    // For bytes {0x1F, 0xA0} the result is "\x1fa0", which is 2 + 2·n characters for n bytes.
    if (sqlType == 2) {
      char[] c = new char[2 + 2 * dataLength];
      c[0] = '\\';
      c[1] = 'x';
      for (int i = 0; i < dataLength; i++) {
        // The mask with 15 after the shift undoes sign extension. For 0xA0, which is -96 as a
        // byte, -96 >> 4 is -6, and -6 & 15 is 10, giving 'a'.
        c[2 + 2 * i] = HEX[(data[i] >> 4) & 15];
        c[3 + 2 * i] = HEX[data[i] & 15];
      }
      s = new String(c);
    } else {
      // ISO-8859-1 maps each byte to exactly one char, so byte counts and char counts match here.
      s = new String(data, 0, dataLength, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
    // The cut happens after the hex rendering, so for code 2 maxLength also counts the leading
    // "\x".
    if (maxLength >= 0 && s.length() > maxLength) s = s.substring(0, maxLength);
    return s;
  }

  @Override
  public Object getObject() throws SQLException {
    return getBytes(-1, (Encoding) null, null);
  }

  @Override
  public void setBytes(byte[] value) throws SQLException {
    store(value, 0, value == null ? 0 : value.length);
  }

  @Override
  public void setObject(int type, Object value) throws SQLException {
    // Only byte arrays or null are accepted. Any other object is a conversion error, whatever the
    // type argument says.
    if (value != null && !(value instanceof byte[])) throw conversionError(null);
    setBytes((byte[]) value);
  }

  @Override
  public void setBytesTyped(byte[] value, int type) throws SQLException {
    setBytes(value);
  }

  @Override
  public void setRawBytes(byte[] value, int offset, int length, boolean binary, int type) throws SQLException {
    store(value, offset, length);
  }

  @Override
  public void writeTo(BinaryValueSource out) throws SQLException {
    // A length of -1 marks NULL; readFrom treats any negative length as NULL.
    if (isNull()) {
      out.writeInt(-1);
      return;
    }
    out.writeInt(dataLength);
    out.writeBytes(data, 0, dataLength);
  }

  @Override
  public void readFrom(BinaryValueSink in) throws SQLException {
    // A spilled value replaces whatever was bound, so the binding is dropped before the read.
    bindingSet = false;
    bindValues = null;
    int len = in.readInt();
    isNull = len < 0;
    if (isNull) return;
    // The buffer grows the same way as in store, so the read bytes always fit.
    if (len > data.length) data = new byte[len];
    in.readBytes(data, 0, len);
    dataLength = len;
  }
}

/*
 * Stores one parameter or result value as a plain Java object and answers the typed getters from
 * it, with sqlType recording what kind of value it is. Setters replace the object and may change
 * sqlType. Getters convert on demand, turning Date, Timestamp and TimestampValue objects into one
 * another and reading streams, readers or Clobs into text. Reading a stream or reader as text
 * swaps the stored value for the resulting String, so later reads still find the data. writeTo and
 * readFrom save and restore the value in a fixed order, and readFrom picks the shape to read from
 * sqlType.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Holds a Java-side value the other holders do not: a date (11), time (12) or timestamp (13), an
 * ASCII stream (15, 17), a character stream (16, 18) or a Clob (20).
 */
public class ObjectData extends BaseData {

  private static String footprint = "$Revision$";

  /**
   * The held object. Its Java class, not only sqlType, decides how the getters below convert it.
   */
  protected Object value;

  public ObjectData(BaseConnection connection, int sqlType) {
    super(connection, sqlType);
  }

  @Override
  protected void loadBinding() throws SQLException {
    value = bindValues[0];
    isNull = value == null;
  }

  @Override
  public void clearValue() {
    super.clearValue();
    value = null;
  }

  @Override
  public void copyFrom(BaseData source) throws SQLException {
    super.copyFrom(source);
    // When the copy comes out null, value is left as it was and the getters stop at their isNull
    // checks.
    if (isNull) return;
    // Another ObjectData shares its object. Any other holder is converted by this holder's
    // sqlType: 11 to Date, 12 to Time, 13 to Timestamp, and anything else to a string.
    if (source instanceof ObjectData) value = ((ObjectData) source).value;
    else if (sqlType == 11) value = source.getDate(-9999, null);
    else if (sqlType == 12) value = source.getTime(-9999, null);
    else if (sqlType == 13) value = source.getTimestamp(-9999, null);
    else value = source.getString(-1, null);
  }

  @Override
  public void setObject(int type, Object v) throws SQLException {
    // The given type overwrites sqlType even when it differs from the type the holder was created
    // with.
    clearValue();
    sqlType = type;
    value = v;
    isNull = v == null;
  }

  @Override
  public void setTimestamp(TimestampValue v) throws SQLException {
    setObject(13, v);
  }

  @Override
  public void setAsciiStream(InputStream v) throws SQLException {
    // Keeps 15 if that is already the type and otherwise uses 17, so writeTo and readFrom treat
    // the value as an ASCII stream either way.
    setObject(sqlType == 15 ? 15 : 17, v);
  }

  @Override
  public void setCharacterStream(Reader v) throws SQLException {
    setObject(sqlType == 16 ? 16 : 18, v);
  }

  @Override
  public void setClob(BaseClob v) throws SQLException {
    setObject(20, v);
  }

  @Override
  public Object getObject() throws SQLException {
    if (isNull()) return null;
    if (value instanceof TimestampValue) return ((TimestampValue) value).toTimestamp();
    return value;
  }

  @Override
  public boolean supportsStreams() {
    return value instanceof InputStream || value instanceof Reader;
  }

  @Override
  public Object getCachedValue() throws SQLException {
    return value;
  }

  /* Date and time */

  @Override
  public TimestampValue getTimestamp(int format, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    if (value instanceof TimestampValue) return (TimestampValue) value;
    // Timestamp is tested before java.util.Date because it is a subclass of it; the Date branch
    // keeps only milliseconds.
    if (value instanceof Timestamp) return new TimestampValue((Timestamp) value, null);
    if (value instanceof java.util.Date) return new TimestampValue(new Timestamp(((java.util.Date) value).getTime()), null);
    try {
      // Any other value is read as text and parsed. The read may consume a stream and replace
      // value with its string, and every exception is rewrapped through parseError.
      return parseDateTime(getString(-1, exceptions).trim());
    } catch (Exception x) {
      throw parseError(exceptions, x);
    }
  }

  @Override
  public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    if (value instanceof Timestamp) return (Timestamp) value;
    return getTimestamp(-9999, exceptions).toTimestamp();
  }

  /**
   * A parameter's instant seen in the zone of the calendar: the fields are those of that zone.
   */
  @Override
  public TimestampValue getTimestamp(int format, java.util.Calendar calendar, BaseExceptions exceptions) throws SQLException {
    // Only a java.util.Date with a calendar is rebuilt in the calendar's zone. A null calendar, a
    // null value, a TimestampValue or any object that is not a Date falls back to the parent.
    if (calendar == null || isNull() || value instanceof TimestampValue || !(value instanceof java.util.Date)) return super.getTimestamp(format, calendar, exceptions);
    return new TimestampValue(getTimestamp(exceptions), calendar);
  }

  @Override
  public Timestamp getTimestamp(java.util.Calendar calendar, BaseExceptions exceptions) throws SQLException {
    Timestamp t = getTimestamp(exceptions);
    if (t == null || calendar == null) return t;
    // Passing through Date drops the sub-millisecond part, so the nanos are copied back: a value
    // at .123456789 s is adjusted at .123 and then restored to .123456789.
    Timestamp r = new Timestamp(adjustToCalendar(new Date(t.getTime()), calendar, true).getTime());
    r.setNanos(t.getNanos());
    return r;
  }

  @Override
  public Date getDate(int format, java.util.Calendar calendar, BaseExceptions exceptions) throws SQLException {
    return adjustToCalendar(getDate(format, exceptions), calendar, true);
  }

  @Override
  public Time getTime(int format, java.util.Calendar calendar, BaseExceptions exceptions) throws SQLException {
    return adjustToCalendar(getTime(format, exceptions), calendar, true);
  }

  @Override
  public Date getDate(int format, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    if (value instanceof Date) return (Date) value;
    return super.getDate(format, exceptions);
  }

  @Override
  public Time getTime(int format, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    if (value instanceof Time) return (Time) value;
    return super.getTime(format, exceptions);
  }

  /* Text and streams */

  @Override
  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    String s;
    try {
      // A Reader is drained in 4096-char chunks by readAll. An InputStream is decoded as
      // ISO-8859-1, which maps each byte to the char with the same code.
      if (value instanceof Reader) s = readAll((Reader) value);
      else if (value instanceof InputStream) s = new String(((InputStream) value).readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
      else if (value instanceof BaseClob) {
        BaseClob c = (BaseClob) value;
        // The Clob is read whole into a buffer of its length. An empty Clob skips the read, and n
        // limits the string to the chars actually returned.
        char[] buf = new char[(int) c.length()];
        int n = buf.length == 0 ? 0 : c.readChars(buf, 0, 1, buf.length);
        s = new String(buf, 0, n);
      } else s = value.toString();
    } catch (IOException x) {
      throw parseError(exceptions, x);
    }
    // A drained stream or reader cannot be read again, so the full text replaces it. The cut to
    // maxLength comes afterwards, so the stored value stays complete.
    if (value instanceof Reader || value instanceof InputStream) value = s;
    // A negative maxLength means no limit; with maxLength 3, "abcdef" comes back as "abc".
    if (maxLength >= 0 && s.length() > maxLength) s = s.substring(0, maxLength);
    return s;
  }

  private static String readAll(Reader r) throws IOException {
    StringBuilder b = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = r.read(buf)) != -1; ) b.append(buf, 0, n);
    return b.toString();
  }

  @Override
  public byte[] getBytes(int maxLength, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    if (value instanceof InputStream) {
      try {
        // A stream is first swapped for its ISO-8859-1 text and then encoded with the given
        // encoding. Truncation counts bytes, not chars.
        value = new String(((InputStream) value).readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
      } catch (IOException x) {
        throw parseError(exceptions, x);
      }
    }
    byte[] b = toBytes(getString(-1, exceptions), encoding, exceptions);
    if (maxLength >= 0 && b.length > maxLength) b = java.util.Arrays.copyOf(b, maxLength);
    return b;
  }

  @Override
  public InputStream getAsciiStream(int maxLength, BaseConnection conn, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    if (isNull()) return null;
    // Returns the held stream itself, so whoever reads it consumes the value; a later text read
    // sees only what is left.
    if (value instanceof InputStream) return (InputStream) value;
    return super.getAsciiStream(maxLength, conn, exceptions, returnNullOnProblem);
  }

  @Override
  public Reader getCharacterStream(int maxLength, BaseConnection conn, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    if (isNull()) return null;
    if (value instanceof Reader) return (Reader) value;
    return super.getCharacterStream(maxLength, conn, exceptions, returnNullOnProblem);
  }

  @Override
  public Clob getClob(BaseConnection conn, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    BaseExceptions ex = exceptionsFor(exceptions);
    if (value instanceof BaseClob) return new NativeClobWrapper((BaseClob) value, conn, ex);
    return new NativeClobWrapper(new ClobReader2(ex, getCharacterStream(-1, conn, ex)), conn, ex);
  }

  /* Spill */

  @Override
  public void writeTo(BinaryValueSource out) throws SQLException {
    // The null flag is always written first, matching readFrom, which reads it before anything
    // else.
    out.writeBoolean(isNull());
    if (isNull) return;
    // Streams and readers are written as they are; the flag passed is true for the ASCII types 15
    // and 17.
    if (value instanceof InputStream) out.writeStream((InputStream) value, sqlType == 15 || sqlType == 17);
    else if (value instanceof Reader) out.writeReader((Reader) value);
    else if (value instanceof BaseClob) out.writeClob((BaseClob) value);
    else if (value instanceof String && (sqlType == 15 || sqlType == 17)) out.writeStream(new java.io.ByteArrayInputStream(((String) value).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), true);
    else if (value instanceof String && (sqlType == 16 || sqlType == 18)) out.writeReader(new java.io.StringReader((String) value));
    else {
      // The remaining values, dates and times, are saved as epoch milliseconds plus nanos, and
      // readFrom's default branch reads them back in that order.
      TimestampValue t = getTimestamp(-9999, null);
      out.writeLong(t.getMillis());
      out.writeInt(t.getNanos());
    }
  }

  @Override
  public void readFrom(BinaryValueSink in) throws SQLException {
    bindingSet = false;
    bindValues = null;
    isNull = in.readBoolean();
    if (isNull) {
      value = null;
      return;
    }
    // The shape read is chosen by sqlType, not by what was written, so it must be the sqlType that
    // writeTo used.
    switch (sqlType) {
      case 15:
      case 17: value = in.readStream(); break;
      case 16:
      case 18: value = in.readReader(); break;
      case 20: value = in.readClob(); break;
      default: {
        Timestamp t = new Timestamp(in.readLong());
        t.setNanos(in.readInt());
        // setNanos replaces the fraction carried in the millis, while Date and Time keep only the
        // milliseconds.
        value = sqlType == 11 ? (Object) new Date(t.getTime()) : sqlType == 12 ? (Object) new Time(t.getTime()) : (Object) t;
      }
    }
  }
}

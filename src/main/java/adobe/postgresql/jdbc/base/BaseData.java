/*
 * Holds one SQL value for the driver: an internal type code, a null flag, the owning connection, a
 * pending binding that is loaded lazily and a cache that subclasses may fill. Every getter that is
 * not overridden throws a conversion error, but the date-time, stream, scaled-decimal and number
 * getters build on getString, getBytes and getBigDecimal, so a subclass can override just those.
 * Every typed setter goes through setObject(int, Object) with a fixed type code, and
 * setObject(Object) picks that code with getSqlTypeForObject. Static tables map java.sql.Types
 * codes to sizes, Java class names, internal codes and compare modes, and compare orders two
 * values by those modes.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.BigNumber;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The root of every value object. A value carries an internal type code (1-23 for the Java-side
 * kinds, 101-209 for special holders, 151-174 for the wire readers), a null flag and the owning
 * connection. Every getter not overridden by a subclass raises a conversion error.
 */
public abstract class BaseData {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * The internal type code of the value.
   */
  protected int sqlType;

  /**
   * The owning connection; the factory sets it on objects built without one.
   */
  protected BaseConnection connection;

  /**
   * True while the value is SQL NULL.
   */
  protected boolean isNull = true;

  /**
   * True when bindValues holds the value, which loadBinding takes on the next isNull().
   */
  protected boolean bindingSet;
  /**
   * Read only while bindingSet is true. The base loadBinding looks only at element 0 to set the
   * null flag; clearValue and copyFrom drop the array.
   */
  protected Object[] bindValues;

  /**
   * A converted form of the value kept by subclasses that convert lazily.
   */
  protected boolean cacheValid;
  /**
   * getCachedValue returns this only while cacheValid is true. clearValue and copyFrom reset both
   * fields, so a conversion made from an earlier value is never handed out for a new one.
   */
  protected Object cachedObject;

  /**
   * The bounds are kept as BigDecimal so a decimal value can be checked against an integer kind
   * before it is narrowed; for example 200 compares above byteMax (127).
   */
  protected static final BigDecimal byteMin = BigDecimal.valueOf(Byte.MIN_VALUE);
  protected static final BigDecimal byteMax = BigDecimal.valueOf(Byte.MAX_VALUE);
  protected static final BigDecimal shortMin = BigDecimal.valueOf(Short.MIN_VALUE);
  protected static final BigDecimal shortMax = BigDecimal.valueOf(Short.MAX_VALUE);
  protected static final BigDecimal intMin = BigDecimal.valueOf(Integer.MIN_VALUE);
  protected static final BigDecimal intMax = BigDecimal.valueOf(Integer.MAX_VALUE);
  protected static final BigDecimal longMin = BigDecimal.valueOf(Long.MIN_VALUE);
  protected static final BigDecimal longMax = BigDecimal.valueOf(Long.MAX_VALUE);

  /**
   * One shared proleptic calendar for the date-time decoding of BinaryData.
   */
  static class CalendarHolder {
    /**
     * One Calendar shared by every user of the holder; the nested class is initialised, and the
     * calendar built, only when the field is first touched. Calendar keeps mutable fields, so this
     * is shared state.
     */
    static Calendar calendar = new GregorianCalendar();
  }

  /**
   * Leaves connection null and sqlType 0, while isNull keeps its initial true; setConnection or
   * the factory supplies the connection later.
   */
  public BaseData() {
  }

  /**
   * The value starts as NULL until a subclass or a setter stores one.
   */
  public BaseData(BaseConnection connection, int sqlType) {
    this.connection = connection;
    this.sqlType = sqlType;
  }

  /* State */

  public int getType() {
    // setNull(int) and copyFrom can change this code after construction.
    return sqlType;
  }

  /**
   * A pending binding becomes the real value here: the first call after bindingSet loads it
   * through takeBinding and later calls just read the flag. This is why getters test isNull()
   * rather than the field.
   */
  public boolean isNull() {
    if (bindingSet) takeBinding();
    return isNull;
  }

  public void setConnection(BaseConnection connection) {
    this.connection = connection;
  }

  /**
   * The base accepts only its own code. hasType, supportsType and isValidSqlType all delegate
   * here, so a subclass that widens this one method widens all three.
   */
  public boolean acceptsType(int type) {
    return type == sqlType;
  }

  public final boolean hasType(int type) {
    return acceptsType(type);
  }

  protected final boolean supportsType(int type) {
    return acceptsType(type);
  }

  protected final boolean isValidSqlType(int type) {
    return acceptsType(type);
  }

  /**
   * Copies the base state of another value: null flag, connection and type. The binding is
   * cleared; subclasses copy the value itself.
   */
  public void copyFrom(BaseData source) throws SQLException {
    // The source's binding is loaded first; reading source.isNull directly would otherwise see the
    // flag from before the binding.
    if (source.bindingSet) source.takeBinding();
    isNull = source.isNull;
    // A source without a connection leaves this value's own connection in place.
    if (source.connection != null) connection = source.connection;
    sqlType = source.sqlType;
    // The copy never inherits a pending binding or a cache; the subclass copies the value itself
    // after calling this method.
    bindingSet = false;
    bindValues = null;
    cacheValid = false;
    cachedObject = null;
  }

  /**
   * Returns a new value of the same type holding the same value.
   */
  public BaseData copy() throws SQLException {
    // Needs a non-null connection, because the factory is reached through connection.columnFilter.
    // The connection is set before copyFrom so that the new object has one even when the source's
    // is null.
    BaseData result = connection.columnFilter.createData(getType(), null);
    result.connection = connection;
    result.copyFrom(this);
    return result;
  }

  /**
   * A failed load is not reported; the value becomes NULL instead. bindingSet is cleared either
   * way, so a binding is loaded at most once.
   */
  private void takeBinding() {
    try {
      loadBinding();
    } catch (SQLException e) {
      isNull = true;
    }
    bindingSet = false;
  }

  /**
   * Requires bindValues to hold at least one element whenever bindingSet is true. Subclasses that
   * read more of the array replace this method.
   */
  protected void loadBinding() throws SQLException {
    Object v = bindValues[0];
    isNull = v == null;
  }

  /**
   * Resets the value to NULL and drops any binding and cache, but keeps sqlType and connection.
   */
  public void clearValue() {
    isNull = true;
    bindingSet = false;
    bindValues = null;
    cacheValid = false;
    cachedObject = null;
  }

  /**
   * A code that acceptsType refuses raises an error with SQLState HY000. Otherwise the value is
   * cleared and the given code recorded, which lets a subclass that accepts several codes switch
   * between them.
   */
  public void setNull(int type) throws SQLException {
    if (!acceptsType(type)) throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
    clearValue();
    sqlType = type;
  }

  /**
   * Uses the current code, which the base acceptsType always accepts.
   */
  public final void setNull() throws SQLException {
    setNull(getType());
  }

  protected SQLException abort(BaseExceptions exceptions) throws SQLException {
    return null;
  }

  public void release() throws SQLException {
  }

  public void close() throws IOException {
  }

  /**
   * isStreamed reads this, so overriding it also changes isStreamed.
   */
  public boolean supportsStreams() {
    return false;
  }

  public final boolean isStreamed() {
    return supportsStreams();
  }

  /**
   * The held stream, reader or object for spilling; null when the value holds none.
   */
  public Object getCachedValue() throws SQLException {
    return cacheValid ? cachedObject : null;
  }

  public void setStreaming(boolean streaming) {
  }

  public boolean isCopyable() {
    return true;
  }

  /* Spill to disk */

  public void writeTo(BinaryValueSource out) throws SQLException {
    // Spilling is refused unless a subclass overrides writeTo and readFrom; serialize and
    // deserialize are final wrappers around them.
    throw conversionError(null);
  }

  public void readFrom(BinaryValueSink in) throws SQLException {
    throw conversionError(null);
  }

  public final void serialize(BinaryValueSource out) throws SQLException {
    writeTo(out);
  }

  public final void deserialize(BinaryValueSink in) throws SQLException {
    readFrom(in);
  }

  /* Errors */

  protected BaseExceptions exceptionsFor(BaseExceptions exceptions) {
    // The factory is chosen in this order: the argument, then the connection's factory, then a new
    // plain factory built on every call that reaches this point.
    if (exceptions != null) return exceptions;
    if (connection != null && connection.exceptions != null) return connection.exceptions;
    return plainExceptions();
  }

  /**
   * An exception factory with the common message texts, for values that have no connection.
   */
  static BaseExceptions plainExceptions() {
    // If building the factory with message texts throws SQLException, the no-argument factory is
    // used, so an error can still be produced.
    try {
      return new BaseExceptions(new BaseMessages(), false);
    } catch (SQLException e) {
      return new BaseExceptions();
    }
  }

  protected SQLException conversionError(BaseExceptions exceptions) {
    // Every getter and setter that a subclass does not override ends up here.
    return exceptionsFor(exceptions).createByCode(6008);
  }

  protected SQLException parseError(BaseExceptions exceptions, Exception cause) {
    // A SQLException cause is returned unchanged, so an error raised by a parser is not wrapped
    // twice. Any other cause is attached to a new error.
    if (cause instanceof SQLException) return (SQLException) cause;
    SQLException e = exceptionsFor(exceptions).createByCode(6024);
    if (cause != null) e.initCause(cause);
    return e;
  }

  protected SQLException rangeError(BaseExceptions exceptions) {
    // Used by getNumber when a decimal does not fit in the long-backed BigNumber.
    return exceptionsFor(exceptions).createWithStateOnly(6104, "22003");
  }

  /* Getters */

  public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public byte getByte(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public short getShort(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public int getInt(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public long getLong(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public float getFloat(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public double getDouble(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  /**
   * A null value or a negative scale returns the value unchanged. Otherwise it rounds HALF_UP:
   * 2.345 at scale 2 gives 2.35, 2.344 gives 2.34, and 2.3 at scale 3 is padded to 2.300.
   */
  public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
    BigDecimal d = getBigDecimal(exceptions);
    if (d == null || scale < 0) return d;
    return d.setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  public BigNumber getNumber(BaseExceptions exceptions) throws SQLException {
    BigDecimal d = getBigDecimal(exceptions);
    if (d == null) return null;
    // A negative scale is brought to 0 first: 1.2E+3 (unscaled 12, scale -3) becomes 1200 at scale
    // 0. More than 63 bits means the unscaled value is outside long, so Long.MAX_VALUE passes and
    // one more raises the range error. 12.34 gives BigNumber(1234, 2).
    if (d.scale() < 0) d = d.setScale(0);
    if (d.unscaledValue().bitLength() > 63) throw rangeError(exceptions);
    return new BigNumber(d.unscaledValue().longValue(), d.scale());
  }

  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public byte[] getBytes(int maxLength, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public final byte[] getBytes(int maxLength, BaseExceptions exceptions) throws SQLException {
    return getBytes(maxLength, (Encoding) null, exceptions);
  }

  public final byte[] getByteArray(int maxLength, BaseExceptions exceptions) throws SQLException {
    return getBytes(maxLength, (Encoding) null, exceptions);
  }

  /**
   * Parses the text of the value as a timestamp; the date-time subclasses override it.
   */
  public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
    // The isNull() test comes first so a pending binding is loaded. The text is read without a
    // length limit, and any failure while parsing, checked or unchecked, goes through parseError.
    if (isNull()) return null;
    String s = getString(-1, exceptions);
    if (s == null) return null;
    try {
      return parseDateTime(s.trim()).toTimestamp();
    } catch (Exception x) {
      throw parseError(exceptions, x);
    }
  }

  /**
   * Parses "date time", a date alone or a time alone (on 1970-01-01).
   */
  protected static TimestampValue parseDateTime(String s) throws SQLException {
    // A space after the first character selects date and time. Otherwise a '-' at index 1 or later
    // selects a date alone; the search starts at index 1, so a '-' at the very start does not
    // count. Anything else, such as "12:30:00", is parsed as a time.
    if (s.indexOf(' ') > 0) return TimestampValue.parseDateTimeString(s);
    if (s.indexOf('-', 1) > 0) return TimestampValue.parseParts(s, null, 0);
    return TimestampValue.parseParts(null, s, 0);
  }

  /**
   * The millisecond value is moved from the default zone's wall clock to the calendar's. The nanos
   * are saved and restored because the Timestamp(long) constructor keeps only whole milliseconds
   * of fraction.
   */
  public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException {
    Timestamp t = getTimestamp(exceptions);
    if (t == null || calendar == null) return t;
    int nanos = t.getNanos();
    Timestamp r = new Timestamp(shiftToCalendar(t.getTime(), calendar, false));
    r.setNanos(nanos);
    return r;
  }

  public TimestampValue getTimestamp(int format, BaseExceptions exceptions) throws SQLException {
    Timestamp t = getTimestamp(exceptions);
    if (t == null) return null;
    // The base ignores format and wraps the parsed Timestamp, with null as the second argument.
    return new TimestampValue(t, null);
  }

  public TimestampValue getTimestamp(int format, Calendar calendar, BaseExceptions exceptions) throws SQLException {
    TimestampValue v = getTimestamp(format, exceptions);
    if (v == null || calendar == null) return v;
    // The calendar is applied by TimestampValue, not by shiftToCalendar.
    return TimestampValue.convertToCalendar(v, calendar);
  }

  public final TimestampValue convertTo(int format, BaseExceptions exceptions) throws SQLException {
    return getTimestamp(format, exceptions);
  }

  public Date getDate(int format, BaseExceptions exceptions) throws SQLException {
    Timestamp t = getTimestamp(exceptions);
    if (t == null) return null;
    // The date is taken from the wall-clock fields in the default zone; the time of day is
    // dropped.
    return Date.valueOf(t.toLocalDateTime().toLocalDate());
  }

  public Date getDate(int format, Calendar calendar, BaseExceptions exceptions) throws SQLException {
    Date d = getDate(format, exceptions);
    if (d == null || calendar == null) return d;
    // Same shift as for timestamps: the default zone's fields are re-read in the calendar's zone.
    return adjustToCalendar(d, calendar, false);
  }

  public Time getTime(int format, BaseExceptions exceptions) throws SQLException {
    Timestamp t = getTimestamp(exceptions);
    if (t == null) return null;
    // Time.valueOf(LocalTime) drops the fraction of a second, and the next line adds back whole
    // milliseconds. For nanos 123456789, 123456789 / 1000000 = 123 and 123 % 1000 = 123 ms are
    // added.
    Time r = Time.valueOf(t.toLocalDateTime().toLocalTime());
    r.setTime(r.getTime() + t.getNanos() / 1000000 % 1000);
    return r;
  }

  public Time getTime(int format, Calendar calendar, BaseExceptions exceptions) throws SQLException {
    Time t = getTime(format, exceptions);
    if (t == null || calendar == null) return t;
    // The calendar shift goes through the same helper as getDate(format, calendar).
    return adjustToCalendar(t, calendar, false);
  }

  public Blob getBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public Clob getClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    throw conversionError(exceptions);
  }

  public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getAsciiStream(maxLength, connection, exceptions, false);
  }

  /**
   * The stream is built from the text with no encoding step of its own, and a NULL value gives a
   * null stream. In the base form the connection and returnNullOnProblem arguments do not affect
   * the result.
   */
  public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    String s = getString(maxLength, exceptions);
    if (s == null) return null;
    return StreamUtil.toAsciiStream(s);
  }

  public final InputStream getTextStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getAsciiStream(maxLength, connection, exceptions);
  }

  public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getCharacterStream(maxLength, connection, exceptions, false);
  }

  /**
   * A NULL value gives a null reader rather than an empty one.
   */
  public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    String s = getString(maxLength, exceptions);
    if (s == null) return null;
    return new StringReader(s);
  }

  public final Reader openCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getCharacterStream(maxLength, connection, exceptions);
  }

  public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getBinaryStream(maxLength, connection, exceptions, false);
  }

  /**
   * The bytes come from getBytes with no encoding, so the stream reads whatever byte form the
   * subclass returns there.
   */
  public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    byte[] b = getBytes(maxLength, (Encoding) null, exceptions);
    if (b == null) return null;
    return new ByteArrayInputStream(b);
  }

  public final InputStream getLobStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    return getBinaryStream(maxLength, connection, exceptions);
  }

  public final InputStream openBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    return getBinaryStream(maxLength, connection, exceptions, returnNullOnProblem);
  }

  /**
   * UTF-16 (big-endian) bytes of the text, as setUnicodeStream takes them.
   */
  public InputStream getUnicodeStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    String s = getString(maxLength, exceptions);
    if (s == null) return null;
    // Two bytes per UTF-16 code unit: "abc" gives 6 bytes, 00 61 00 62 00 63.
    return new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
  }

  /* The native value */

  public Object getObject() throws SQLException {
    // Used as the fallback of getObject(int, ...) for codes with no specific getter.
    throw conversionError(null);
  }

  public final Object toObject() throws SQLException {
    return getObject();
  }

  /**
   * Converts the value to the Java kind of the given internal type code.
   */
  public Object getObject(int type, int maxLength, int format, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
    // A NULL value returns null before any conversion. Codes 15 and 17 both give ASCII streams and
    // 16 and 18 both give readers; 22, 23 and any unlisted code fall through to getObject().
    // Asking for code 4 from a subclass that does not override getInt raises the conversion error.
    if (isNull()) return null;
    switch (type) {
      case 1: return Byte.valueOf(getByte(exceptions));
      case 2: return getBytes(maxLength, (Encoding) null, exceptions);
      case 3: return Short.valueOf(getShort(exceptions));
      case 4: return Integer.valueOf(getInt(exceptions));
      case 5: return Long.valueOf(getLong(exceptions));
      case 6: return Float.valueOf(getFloat(exceptions));
      case 7: return Double.valueOf(getDouble(exceptions));
      case 8: return getBigDecimal(exceptions);
      case 9: return Boolean.valueOf(getBoolean(exceptions));
      case 10: return getString(maxLength, exceptions);
      case 11: return getDate(format, exceptions);
      case 12: return getTime(format, exceptions);
      case 13: return getTimestamp(exceptions);
      case 14: return getBinaryStream(maxLength, connection, exceptions);
      case 15:
      case 17: return getAsciiStream(maxLength, connection, exceptions);
      case 16:
      case 18: return getCharacterStream(maxLength, connection, exceptions);
      case 19: return getBlob(connection, exceptions);
      case 20: return getClob(connection, exceptions);
      case 21: return getNumber(exceptions);
      default: return getObject();
    }
  }

  public SqlArrayValue getValueAs(int type, ExecutionContext context) throws SQLException {
    throw conversionError(null);
  }

  /* Plain getters, used on parameter values */

  public String getString() throws SQLException {
    // Each plain getter passes a null factory, so errors use the connection's factory or a plain
    // one, and -1 as the length means no limit.
    return getString(-1, null);
  }

  public byte[] getBytes() throws SQLException {
    return getBytes(-1, (Encoding) null, null);
  }

  public boolean getBoolean() throws SQLException {
    return getBoolean(null);
  }

  public short getShort() throws SQLException {
    return getShort(null);
  }

  public int getInt() throws SQLException {
    return getInt(null);
  }

  public long getLong() throws SQLException {
    return getLong(null);
  }

  public float getFloat() throws SQLException {
    return getFloat(null);
  }

  public double getDouble() throws SQLException {
    return getDouble(null);
  }

  public Date getDate() throws SQLException {
    return getDate(-9999, null);
  }

  public Time getTime() throws SQLException {
    return getTime(-9999, null);
  }

  public Blob getBlob() throws SQLException {
    return getBlob(connection, null);
  }

  public Clob getClob() throws SQLException {
    return getClob(connection, null);
  }

  public InputStream getBinaryStream() throws SQLException {
    return getBinaryStream(-1, connection, null);
  }

  public Reader getCharacterStream() throws SQLException {
    return getCharacterStream(-1, connection, null);
  }

  public InputStream getAsciiStream() throws SQLException {
    return getAsciiStream(-1, connection, null);
  }

  public InputStream getUnicodeStream() throws SQLException {
    return getUnicodeStream(-1, connection, null);
  }

  public InputStream getUrlStream() throws SQLException {
    // The text is opened as a java.net.URL. A malformed address (MalformedURLException is an
    // IOException) and read failures both come back through parseError.
    String s = getString(-1, null);
    if (s == null) return null;
    try {
      return new java.net.URL(s).openStream();
    } catch (IOException x) {
      throw parseError(null, x);
    }
  }

  /* Setters; a value object takes only the kinds its class holds */

  public void setObject(Object value) throws SQLException {
    // The base two-argument form throws, so each setter below fails unless a subclass overrides
    // setObject(int, Object). Each setter passes its fixed code: setString uses 10, setInt 4, and
    // so on.
    setObject(getSqlTypeForObject(value), value);
  }

  public void setObject(int type, Object value) throws SQLException {
    throw conversionError(null);
  }

  public final void setValue(Object value) throws SQLException {
    setObject(value);
  }

  public final void setValue(int type, Object value) throws SQLException {
    setObject(type, value);
  }

  public void setString(String value) throws SQLException {
    setObject(10, value);
  }

  public void setBoolean(boolean value) throws SQLException {
    setObject(9, Boolean.valueOf(value));
  }

  public void setByte(byte value) throws SQLException {
    setObject(1, Byte.valueOf(value));
  }

  public void setShort(short value) throws SQLException {
    setObject(3, Short.valueOf(value));
  }

  public void setInt(int value) throws SQLException {
    setObject(4, Integer.valueOf(value));
  }

  public void setLong(long value) throws SQLException {
    setObject(5, Long.valueOf(value));
  }

  public void setFloat(float value) throws SQLException {
    setObject(6, Float.valueOf(value));
  }

  public void setDouble(double value) throws SQLException {
    setObject(7, Double.valueOf(value));
  }

  public void setBigDecimal(BigDecimal value) throws SQLException {
    setObject(8, value);
  }

  public void setBytes(byte[] value) throws SQLException {
    setObject(2, value);
  }

  public void setBytesTyped(byte[] value, int type) throws SQLException {
    setObject(type, value);
  }

  public void setStringTyped(String value, int type) throws SQLException {
    setObject(type, value);
  }

  /**
   * Only the type and the value reach setObject here; length, scale and signed are not passed on.
   */
  public void setRawBytes(byte[] value, int length, int scale, boolean signed, int type) throws SQLException {
    setObject(type, value);
  }

  public void setRawString(String value, boolean signed, int type) throws SQLException {
    setObject(type, value);
  }

  public void setNumber(BigNumber value) throws SQLException {
    setObject(21, value);
  }

  /**
   * Stores through setNumber, so the value is kept under code 21.
   */
  public final void setGeometry(BigNumber value) throws SQLException {
    setNumber(value);
  }

  public void setBinaryStream(InputStream value) throws SQLException {
    setObject(14, value);
  }

  public void setAsciiStream(InputStream value) throws SQLException {
    setObject(17, value);
  }

  public void setCharacterStream(Reader value) throws SQLException {
    setObject(18, value);
  }

  public void setBlob(BaseImplBlob value) throws SQLException {
    setObject(19, value);
  }

  public void setClob(BaseClob value) throws SQLException {
    setObject(20, value);
  }

  public void setTimestamp(TimestampValue value) throws SQLException {
    setObject(13, value);
  }

  public void setArray(Object[] value, int type) throws SQLException {
    setObject(type, value);
  }

  /* Helpers for the subclasses */

  protected byte[] toBytes(String s, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    // Null text gives null bytes. Without an encoding UTF-8 is used; otherwise the encoding's
    // DataException is turned into a parse error.
    if (s == null) return null;
    if (encoding == null) return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    try {
      return encoding.encode(s);
    } catch (DataException x) {
      throw parseError(exceptions, x);
    }
  }

  protected final byte[] stringToBytes(String s, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    return toBytes(s, encoding, exceptions);
  }

  /**
   * Parses a long, also from a decimal text with a zero fraction or an exponent ("12.0", "1e3").
   */
  protected long parseLong(String s) {
    // A plain integer is parsed directly. Otherwise BigDecimal parsing and longValueExact accept
    // "12.0" (12) and "1e3" (1000). "12.5" or a value outside long throws ArithmeticException, and
    // text that is not a number throws NumberFormatException; both are unchecked.
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException x) {
      return new BigDecimal(s).longValueExact();
    }
  }

  protected final long parseLongValue(String s) {
    return parseLong(s);
  }

  /**
   * Parses a double, taking PostgreSQL's spellings of the special values.
   */
  protected double parseDouble(String s) {
    // The special spellings are matched without regard to case after trimming, so "infinity" and
    // "nan" are accepted. Anything else goes to Double.parseDouble, which throws
    // NumberFormatException.
    String t = s.trim();
    if (t.equalsIgnoreCase("NaN")) return Double.NaN;
    if (t.equalsIgnoreCase("Infinity") || t.equalsIgnoreCase("+Infinity")) return Double.POSITIVE_INFINITY;
    if (t.equalsIgnoreCase("-Infinity")) return Double.NEGATIVE_INFINITY;
    return Double.parseDouble(t);
  }

  protected final double parseDoubleValue(String s) {
    return parseDouble(s);
  }

  protected final double toDouble(String s) {
    return parseDouble(s);
  }

  protected double toDouble(BigDecimal d) {
    // Values beyond the double range become an infinity, and digits past double precision are
    // rounded away.
    return d.doubleValue();
  }

  /**
   * The internal type code of a Java object, as setObject(Object) uses it.
   */
  protected int getSqlTypeForObject(Object o) {
    // Null keeps the current code so that a NULL set keeps the value's type. An InputStream maps
    // to 14 (binary), never to the ASCII codes. Objects of an unlisted class also fall back to the
    // current code.
    if (o == null) return getType();
    if (o instanceof String) return 10;
    if (o instanceof Integer) return 4;
    if (o instanceof Long) return 5;
    if (o instanceof Short) return 3;
    if (o instanceof Byte) return 1;
    if (o instanceof Boolean) return 9;
    if (o instanceof Float) return 6;
    if (o instanceof Double) return 7;
    if (o instanceof BigDecimal) return 8;
    if (o instanceof BigNumber) return 21;
    if (o instanceof byte[]) return 2;
    if (o instanceof Date) return 11;
    if (o instanceof Time) return 12;
    if (o instanceof TimestampValue || o instanceof Timestamp) return 13;
    if (o instanceof InputStream) return 14;
    if (o instanceof Reader) return 18;
    if (o instanceof BaseImplBlob) return 19;
    if (o instanceof BaseClob) return 20;
    if (o instanceof Object[]) return 23;
    return getType();
  }

  /**
   * Moves a value built from wall-clock fields in the default zone to the same fields in the zone
   * of the calendar (or back, when toLocal is true).
   */
  private static long shiftToCalendar(long millis, Calendar calendar, boolean toLocal) {
    // The calendar is cloned so the caller's Calendar is not changed. With toLocal false, 12:00
    // wall-clock time in a default zone of UTC+1 becomes the instant 12:00 UTC, one hour later
    // than the input.
    Calendar from = toLocal ? (Calendar) calendar.clone() : Calendar.getInstance();
    Calendar to = toLocal ? Calendar.getInstance() : (Calendar) calendar.clone();
    from.setTimeInMillis(millis);
    // Clearing first stops fields left over in the target from affecting the result. ERA is copied
    // because a GregorianCalendar YEAR is always positive, so without ERA a BC year would be read
    // as AD.
    to.clear();
    to.set(Calendar.ERA, from.get(Calendar.ERA));
    to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
           from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
    to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
    return to.getTimeInMillis();
  }

  protected Date adjustToCalendar(Date d, Calendar calendar, boolean toLocal) {
    if (d == null || calendar == null) return d;
    return new Date(shiftToCalendar(d.getTime(), calendar, toLocal));
  }

  protected Time adjustToCalendar(Time t, Calendar calendar, boolean toLocal) {
    if (t == null || calendar == null) return t;
    return new Time(shiftToCalendar(t.getTime(), calendar, toLocal));
  }

  /**
   * Decodes len bytes of packed decimal digits (two per byte, high half first) from off as a day
   * count with scale digits of fraction: results[0] gets the whole days, results[1] the fraction
   * as seconds of the day.
   */
  protected void decodeDigits(int off, int len, int[] results, int scale, byte[] bytes) {
    // Each byte holds two decimal digits, high nibble first; masking with 15 after the shift
    // removes the sign extension of negative bytes. The first 2*len - scale digits are whole days
    // and the rest are the fraction. Bytes 0x12 0x50 at scale 2 give 12 days, and fraction 50 with
    // unit 100 gives 50 * 86400 / 100 = 43200 seconds.
    long whole = 0;
    long fraction = 0;
    long unit = 1;
    int digits = 2 * len;
    for (int i = 0; i < digits; i++) {
      int b = bytes[off + i / 2];
      int d = (i % 2 == 0 ? b >> 4 : b) & 15;
      if (i < digits - scale) {
        whole = whole * 10 + d;
      } else {
        fraction = fraction * 10 + d;
        unit *= 10;
      }
    }
    results[0] = (int) whole;
    // The product is computed in long before division, so the fraction digits times 86400 do not
    // overflow int; the result is at most 86399.
    results[1] = (int) (fraction * 86400L / unit);
  }

  /**
   * Decodes len bytes from off as an unsigned big-endian number into results[2] (nanoseconds).
   */
  protected void decodeTail(int off, int len, int[] results, byte[] bytes) {
    // Each byte is masked to 0..255 before shifting in, so bytes 0x01 0x00 give 256 and a byte
    // 0xff is not sign-extended.
    int v = 0;
    for (int i = 0; i < len; i++) v = (v << 8) | (bytes[off + i] & 0xff);
    results[2] = v;
  }

  /* Static tables, keyed by java.sql.Types */

  /**
   * {display size, precision, scale, radix} of a java.sql.Types code; -1 keeps the current value.
   */
  public static int[] getTypeInfo(int type) {
    // A new array is returned on each call, so callers may change it. The widths follow the text
    // forms: INTEGER's 11 is the length of "-2147483648" and BIGINT's 20 the length of
    // "-9223372036854775808".
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN: return new int[] {1, 1, 0, -1};
      case Types.TINYINT: return new int[] {4, 3, 0, 10};
      case Types.SMALLINT: return new int[] {6, 5, 0, 10};
      case Types.INTEGER: return new int[] {11, 10, 0, 10};
      case Types.BIGINT: return new int[] {20, 19, 0, 10};
      case Types.REAL: return new int[] {15, 7, -1, 10};
      case Types.FLOAT:
      case Types.DOUBLE: return new int[] {25, 15, -1, 10};
      case Types.NUMERIC:
      case Types.DECIMAL: return new int[] {-1, -1, -1, 10};
      case Types.DATE: return new int[] {10, 10, 0, -1};
      case Types.TIME: return new int[] {8, 8, 0, -1};
      case Types.TIME_WITH_TIMEZONE: return new int[] {14, 14, 0, -1};
      case Types.TIMESTAMP: return new int[] {26, 26, 6, -1};
      case Types.TIMESTAMP_WITH_TIMEZONE: return new int[] {32, 32, 6, -1};
      default: return new int[] {-1, -1, -1, -1};
    }
  }

  public static int[] getTypeDefaults(int type) {
    return getTypeInfo(type);
  }

  /**
   * "[B" is the name Class.getName gives for byte[]. TINYINT and SMALLINT report Integer, like
   * INTEGER.
   */
  public static String getClassName(int type) {
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.REAL: return "java.lang.Float";
      case Types.FLOAT:
      case Types.DOUBLE: return "java.lang.Double";
      case Types.NUMERIC:
      case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR: return "java.lang.String";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: return "[B";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE: return "java.sql.Time";
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE: return "java.sql.Timestamp";
      case Types.BLOB: return "java.sql.Blob";
      case Types.CLOB: return "java.sql.Clob";
      case Types.NCLOB: return "java.sql.NClob";
      case Types.ARRAY: return "java.sql.Array";
      case Types.SQLXML: return "java.sql.SQLXML";
      case Types.STRUCT: return "java.sql.Struct";
      default: return "java.lang.Object";
    }
  }

  public static String getColumnClassName(int type) {
    return getClassName(type);
  }

  /**
   * The internal type code whose Java kind JDBC gives for a java.sql.Types kind (the element class
   * of PgArray's typed arrays); text (10) for the character and the other kinds.
   */
  public static int mapType(int type) {
    // Every unlisted kind, including CHAR and VARCHAR, maps to text (10). SQLXML maps to 18, the
    // character-stream code.
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN: return 9;
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER: return 4;
      case Types.BIGINT: return 5;
      case Types.REAL: return 6;
      case Types.FLOAT:
      case Types.DOUBLE: return 7;
      case Types.NUMERIC:
      case Types.DECIMAL: return 8;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: return 2;
      case Types.DATE: return 11;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE: return 12;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE: return 13;
      case Types.BLOB: return 19;
      case Types.CLOB:
      case Types.NCLOB: return 20;
      case Types.SQLXML: return 18;
      default: return 10;
    }
  }

  public static int getConversionType(int type) {
    return mapType(type);
  }

  /**
   * An array able to hold the elements of an array of the given java.sql.Types kind.
   */
  public static Object[] createArray(int type, int length) {
    // Every type gives a plain Object[] of the given length with all elements null.
    return new Object[length];
  }

  public static final int COMPARE_NUMERIC = 0;
  public static final int COMPARE_STRING = 1;
  public static final int COMPARE_DATETIME = 2;
  public static final int COMPARE_BINARY = 3;

  /**
   * Boolean kinds map to 9 and so compare numerically, through getBigDecimal. BLOB (19) and the
   * binary kinds (2) compare by bytes, and CLOB, SQLXML and text compare as strings.
   */
  public static int getCompareMode(int type) {
    switch (mapType(type)) {
      case 1: case 3: case 4: case 5: case 6: case 7: case 8: case 9: return COMPARE_NUMERIC;
      case 11: case 12: case 13: return COMPARE_DATETIME;
      case 2: case 14: case 19: return COMPARE_BINARY;
      default: return COMPARE_STRING;
    }
  }

  /**
   * Compares two values in the given mode; NULL sorts first.
   */
  public static int compare(BaseData a, BaseData b, int mode, java.text.Collator collator, BaseExceptions exceptions) throws SQLException {
    // A missing object counts as NULL. Two NULLs are equal (0), and a single NULL sorts before any
    // value (-1 or 1).
    boolean an = a == null || a.isNull();
    boolean bn = b == null || b.isNull();
    if (an || bn) return an == bn ? 0 : (an ? -1 : 1);
    switch (mode) {
      case COMPARE_NUMERIC:
        return a.getBigDecimal(exceptions).compareTo(b.getBigDecimal(exceptions));
      case COMPARE_DATETIME:
        return a.getTimestamp(exceptions).compareTo(b.getTimestamp(exceptions));
      case COMPARE_BINARY: {
        byte[] x = a.getBytes(-1, (Encoding) null, exceptions);
        byte[] y = b.getBytes(-1, (Encoding) null, exceptions);
        int n = Math.min(x.length, y.length);
        for (int i = 0; i < n; i++) {
          // Bytes compare unsigned: 0x80 (128) sorts after 0x7f (127) even though the signed byte
          // is -128. With an equal prefix the shorter array sorts first.
          if (x[i] != y[i]) return (x[i] & 0xff) - (y[i] & 0xff);
        }
        return x.length - y.length;
      }
      default: {
        String x = a.getString(-1, exceptions);
        String y = b.getString(-1, exceptions);
        // Without a collator, String.compareTo orders by UTF-16 code unit.
        return collator != null ? collator.compare(x, y) : x.compareTo(y);
      }
    }
  }

  /**
   * The inverse of StreamUtil.encodeBytes: hexadecimal text back to bytes.
   */
  public static byte[] decodeBytes(String text, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    // Two hex digits make one byte, and the length is halved with integer division, so an odd last
    // character is not read: "abc" gives the single byte 0xab. A pair that is not hex raises an
    // error with code 6024 and the NumberFormatException as its cause.
    if (text == null) return null;
    int n = text.length() / 2;
    byte[] b = new byte[n];
    try {
      for (int i = 0; i < n; i++) {
        b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
      }
    } catch (NumberFormatException x) {
      SQLException e = (exceptions != null ? exceptions : plainExceptions()).createByCode(6024);
      e.initCause(x);
      throw e;
    }
    return b;
  }
}

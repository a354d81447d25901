/*
 * Holds one primitive value whose kind is fixed at construction, keeping it in the single field
 * that matches that kind. Setters and bindings go through storeObject and store, which convert an
 * incoming long, double, boolean, number or string to the kind and check its range. Getters read
 * back through asLong or asDouble, which widen whichever field is live. A direct store always
 * makes the value non-null and drops any pending binding (bindingSet with bindValues). writeTo and
 * readFrom spill and restore the value as a null flag followed by the kind's own width.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds one primitive value: a float, or, through the thin subclasses FixedData (boolean),
 * VariableData (byte), BaseTypedData (short), StatusData (int), LongData (long) and DoubleData
 * (double), one of the other primitive kinds. The conversions switch on the kind held.
 */
public class BaseScalarData extends BaseData implements Cloneable {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * The kind a holder has decides which value field below is live and which branch each conversion
   * switch takes.
   */
  protected static final int KIND_BOOLEAN = 0;
  protected static final int KIND_BYTE = 1;
  protected static final int KIND_SHORT = 2;
  protected static final int KIND_INT = 3;
  protected static final int KIND_LONG = 4;
  protected static final int KIND_FLOAT = 5;
  protected static final int KIND_DOUBLE = 6;

  /**
   * Which of the value fields below holds the value.
   */
  private final int kind;

  protected boolean booleanValue;
  protected byte byteValue;
  protected short shortValue;
  /**
   * statusLength is the field that holds the value of the int kind.
   */
  protected int statusLength;
  protected long longValue;
  protected float floatValue;
  protected double doubleValue;

  /**
   * The public constructor makes a float holder; the typed subclasses pass their own kind through
   * the protected constructor.
   */
  public BaseScalarData(BaseConnection connection, int sqlType) {
    this(connection, sqlType, KIND_FLOAT);
  }

  protected BaseScalarData(BaseConnection connection, int sqlType, int kind) {
    super(connection, sqlType);
    this.kind = kind;
  }

  /**
   * The value as a long; fractions are cut off, NaN and values out of range fail.
   */
  private long asLong(BaseExceptions exceptions) throws SQLException {
    // Integer kinds widen exactly. Float and double go through the default branch, which accepts
    // the range from -2^63 inclusive to 2^63 exclusive and truncates toward zero: 2.9 gives 2,
    // -2.9 gives -2, and 1e19 or NaN raises rangeError.
    switch (kind) {
      case KIND_BOOLEAN: return booleanValue ? 1 : 0;
      case KIND_BYTE: return byteValue;
      case KIND_SHORT: return shortValue;
      case KIND_INT: return statusLength;
      case KIND_LONG: return longValue;
      default: {
        double d = asDouble();
        if (Double.isNaN(d) || d < -9.223372036854775808E18 || d >= 9.223372036854775808E18) throw rangeError(exceptions);
        return (long) d;
      }
    }
  }

  /**
   * The default branch is the long kind; a long above 2^53 can round here, e.g. 9007199254740993
   * becomes 9007199254740992.0.
   */
  private double asDouble() {
    switch (kind) {
      case KIND_FLOAT: return floatValue;
      case KIND_DOUBLE: return doubleValue;
      case KIND_BOOLEAN: return booleanValue ? 1 : 0;
      case KIND_BYTE: return byteValue;
      case KIND_SHORT: return shortValue;
      case KIND_INT: return statusLength;
      default: return longValue;
    }
  }

  /**
   * Both bounds are inclusive. The same check serves stores and the narrowing getters, e.g. 128
   * fails for the byte kind.
   */
  private long inRange(long v, long min, long max, BaseExceptions exceptions) throws SQLException {
    if (v < min || v > max) throw rangeError(exceptions);
    return v;
  }

  /**
   * Stores a value given as a long, double or boolean into the field of this holder's kind.
   */
  private void store(long l, double d, boolean isDouble) throws SQLException {
    // A double going into an integer kind is truncated before the kind's own range check, so
    // setDouble(300.7) on a byte holder gives 300, which inRange then rejects. The boolean, float
    // and double kinds keep the double as it is.
    if (isDouble && kind != KIND_FLOAT && kind != KIND_DOUBLE && kind != KIND_BOOLEAN) {
      if (Double.isNaN(d) || d < -9.223372036854775808E18 || d >= 9.223372036854775808E18) throw rangeError(null);
      l = (long) d;
    }
    switch (kind) {
      // A boolean taken from a double tests d != 0, so 0.5 stores true.
      case KIND_BOOLEAN: booleanValue = isDouble ? d != 0 : l != 0; break;
      case KIND_BYTE: byteValue = (byte) inRange(l, Byte.MIN_VALUE, Byte.MAX_VALUE, null); break;
      case KIND_SHORT: shortValue = (short) inRange(l, Short.MIN_VALUE, Short.MAX_VALUE, null); break;
      case KIND_INT: statusLength = (int) inRange(l, Integer.MIN_VALUE, Integer.MAX_VALUE, null); break;
      case KIND_LONG: longValue = l; break;
      case KIND_FLOAT: floatValue = isDouble ? (float) d : (float) l; break;
      default: doubleValue = isDouble ? d : (double) l; break;
    }
    // Any direct store sets the value as non-null and discards a pending binding, so the stored
    // value is the one this holder keeps.
    isNull = false;
    bindingSet = false;
    bindValues = null;
  }

  @Override
  public boolean acceptsType(int type) {
    // Only the exact SQL type given at construction is accepted.
    return type == sqlType;
  }

  @Override
  protected void loadBinding() throws SQLException {
    // Only the first bound value is used. Null marks SQL NULL; any other object goes through
    // storeObject, whose store clears bindingSet and bindValues, so the binding is consumed.
    Object v = bindValues[0];
    if (v == null) isNull = true;
    else storeObject(v);
  }

  private void storeObject(Object v) throws SQLException {
    if (v instanceof Boolean) store(((Boolean) v).booleanValue() ? 1 : 0, 0, false);
    else if (v instanceof Float || v instanceof Double) store(0, ((Number) v).doubleValue(), true);
    else if (v instanceof BigDecimal) {
      BigDecimal b = (BigDecimal) v;
      // Float and double kinds, and fractional values on any kind but long, take the double path:
      // 2.75 into an int holder stores 2. Whole values, and any value for the long kind, are
      // checked against longMin and longMax, and then longValue drops the fraction, so 12.9 stores
      // 12 in a long holder.
      if (kind == KIND_FLOAT || kind == KIND_DOUBLE || b.scale() > 0 && kind != KIND_LONG) store(0, b.doubleValue(), true);
      else if (b.compareTo(longMin) < 0 || b.compareTo(longMax) > 0) throw rangeError(null);
      else store(b.longValue(), 0, false);
    } else if (v instanceof Number) store(((Number) v).longValue(), 0, false);
    else if (v instanceof String) {
      String s = ((String) v).trim();
      try {
        // The text is trimmed first. The boolean kind takes "true" or "t" in any case, and exactly
        // "1", as true; any other text, such as "yes" or "2", is false. A NumberFormatException or
        // ArithmeticException from parsing becomes parseError.
        if (kind == KIND_BOOLEAN) store(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equals("1") ? 1 : 0, 0, false);
        else if (kind == KIND_FLOAT || kind == KIND_DOUBLE) store(0, parseDouble(s), true);
        else store(parseLong(s), 0, false);
      } catch (NumberFormatException | ArithmeticException x) {
        throw parseError(null, x);
      }
    } else throw conversionError(null);
  }

  @Override
  public void copyFrom(BaseData source) throws SQLException {
    super.copyFrom(source);
    // super.copyFrom carries over the null state; a null source copies nothing more.
    if (isNull) return;
    if (source instanceof BaseScalarData) {
      BaseScalarData s = (BaseScalarData) source;
      // Between scalar holders, a float or double source goes through double and any other source
      // through its exact long, so a long source reaches a long target without rounding. Other
      // sources are read with the getter that suits this holder's kind.
      if (s.kind == KIND_FLOAT || s.kind == KIND_DOUBLE) store(0, s.asDouble(), true);
      else store(s.asLong(null), 0, false);
    } else if (kind == KIND_BOOLEAN) store(source.getBoolean(null) ? 1 : 0, 0, false);
    else if (kind == KIND_FLOAT || kind == KIND_DOUBLE) store(0, source.getDouble(null), true);
    else store(source.getLong(null), 0, false);
  }

  @Override
  public BaseData copy() throws SQLException {
    try {
      BaseScalarData c = (BaseScalarData) clone();
      // The clone copies every field. When a binding is pending, the copy keeps only the null flag
      // and has bindingSet and bindValues cleared.
      if (bindingSet) { c.isNull = isNull(); c.bindingSet = false; c.bindValues = null; }
      return c;
    } catch (CloneNotSupportedException x) {
      // If cloning is refused, BaseData's own copy is used.
      return super.copy();
    }
  }

  /* Getters */

  @Override
  public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
    // SQL NULL reads as false here and as 0 in the numeric getters. A non-boolean kind is true
    // when its value is nonzero.
    if (isNull()) return false;
    if (kind == KIND_BOOLEAN) return booleanValue;
    return asDouble() != 0;
  }

  @Override
  public byte getByte(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    // Narrowing reads run asLong and then a bounds check, e.g. 70000 fails for getShort, while 3.9
    // through getByte gives 3.
    return (byte) inRange(asLong(exceptions), Byte.MIN_VALUE, Byte.MAX_VALUE, exceptions);
  }

  @Override
  public short getShort(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    return (short) inRange(asLong(exceptions), Short.MIN_VALUE, Short.MAX_VALUE, exceptions);
  }

  @Override
  public int getInt(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    return (int) inRange(asLong(exceptions), Integer.MIN_VALUE, Integer.MAX_VALUE, exceptions);
  }

  @Override
  public long getLong(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    return asLong(exceptions);
  }

  @Override
  public float getFloat(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    if (kind == KIND_FLOAT) return floatValue;
    return (float) asDouble();
  }

  @Override
  public double getDouble(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    return asDouble();
  }

  @Override
  public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    switch (kind) {
      case KIND_FLOAT:
      case KIND_DOUBLE: {
        double d = asDouble();
        // NaN and infinities have no decimal form and fail. A float goes through Float.toString,
        // so 0.1f gives 0.1 and not the longer exact binary value.
        if (Double.isNaN(d) || Double.isInfinite(d)) throw parseError(exceptions, null);
        return kind == KIND_FLOAT ? new BigDecimal(Float.toString(floatValue)) : BigDecimal.valueOf(d);
      }
      default: return BigDecimal.valueOf(asLong(exceptions));
    }
  }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    String s;
    switch (kind) {
      case KIND_BOOLEAN: s = booleanValue ? "true" : "false"; break;
      case KIND_FLOAT: s = Float.toString(floatValue); break;
      case KIND_DOUBLE: s = Double.toString(doubleValue); break;
      default: s = Long.toString(asLong(exceptions)); break;
    }
    // A negative maxLength means no limit; otherwise the text is cut, e.g. 12345 with maxLength 3
    // gives "123".
    if (maxLength >= 0 && s.length() > maxLength) s = s.substring(0, maxLength);
    return s;
  }

  @Override
  public byte[] getBytes(int maxLength, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    // Float and double give their raw IEEE bits; the other kinds give their integer value.
    long v = kind == KIND_DOUBLE ? Double.doubleToLongBits(doubleValue)
           : kind == KIND_FLOAT ? Float.floatToIntBits(floatValue) : asLong(exceptions);
    // The width depends on the kind, and the loop fills bytes from the last one back, giving
    // big-endian order: int 258 gives {0,0,1,2}, and boolean true gives {1}.
    int n = kind == KIND_BOOLEAN || kind == KIND_BYTE ? 1 : kind == KIND_SHORT ? 2
          : kind == KIND_INT || kind == KIND_FLOAT ? 4 : 8;
    byte[] b = new byte[n];
    for (int i = n - 1; i >= 0; i--, v >>= 8) b[i] = (byte) v;
    return b;
  }

  @Override
  public Object getObject() throws SQLException {
    if (isNull()) return null;
    switch (kind) {
      case KIND_BOOLEAN: return Boolean.valueOf(booleanValue);
      case KIND_BYTE: return Byte.valueOf(byteValue);
      // A short comes back as Integer, the JDBC mapping for SMALLINT.
      case KIND_SHORT: return Integer.valueOf(shortValue);
      case KIND_INT: return Integer.valueOf(statusLength);
      case KIND_LONG: return Long.valueOf(longValue);
      case KIND_FLOAT: return Float.valueOf(floatValue);
      default: return Double.valueOf(doubleValue);
    }
  }

  /* Setters */

  @Override
  public void setObject(int type, Object value) throws SQLException {
    // A null object clears the value instead of going through storeObject.
    if (value == null) {
      clearValue();
      return;
    }
    storeObject(value);
  }

  @Override
  public void setBoolean(boolean value) throws SQLException {
    // Integer setters take the long path and float or double setters the double path, so setFloat
    // on an int holder truncates and then checks the range.
    store(value ? 1 : 0, 0, false);
  }

  @Override
  public void setByte(byte value) throws SQLException {
    store(value, 0, false);
  }

  @Override
  public void setShort(short value) throws SQLException {
    store(value, 0, false);
  }

  @Override
  public void setInt(int value) throws SQLException {
    store(value, 0, false);
  }

  @Override
  public void setLong(long value) throws SQLException {
    store(value, 0, false);
  }

  @Override
  public void setFloat(float value) throws SQLException {
    store(0, value, true);
  }

  @Override
  public void setDouble(double value) throws SQLException {
    store(0, value, true);
  }

  @Override
  public void setString(String value) throws SQLException {
    // setObject does not use the type code, so strings and BigDecimal are converted according to
    // their runtime class.
    setObject(10, value);
  }

  @Override
  public void setBigDecimal(BigDecimal value) throws SQLException {
    setObject(8, value);
  }

  /* Spill */

  @Override
  public void writeTo(BinaryValueSource out) throws SQLException {
    // The layout is the null flag first, then only for non-null values the kind's fixed-width
    // field. readFrom reads in the same order and must be called on a holder of the same kind.
    out.writeBoolean(isNull());
    if (isNull) return;
    switch (kind) {
      case KIND_BOOLEAN: out.writeBoolean(booleanValue); break;
      case KIND_BYTE: out.writeByte(byteValue); break;
      case KIND_SHORT: out.writeShort(shortValue); break;
      case KIND_INT: out.writeInt(statusLength); break;
      case KIND_LONG: out.writeLong(longValue); break;
      case KIND_FLOAT: out.writeFloat(floatValue); break;
      default: out.writeDouble(doubleValue); break;
    }
  }

  @Override
  public void readFrom(BinaryValueSink in) throws SQLException {
    // Reading replaces the value outright, so a pending binding is dropped first.
    bindingSet = false;
    bindValues = null;
    isNull = in.readBoolean();
    if (isNull) return;
    switch (kind) {
      case KIND_BOOLEAN: booleanValue = in.readBoolean(); break;
      case KIND_BYTE: byteValue = in.readByte(); break;
      case KIND_SHORT: shortValue = in.readShort(); break;
      case KIND_INT: statusLength = in.readInt(); break;
      case KIND_LONG: longValue = in.readLong(); break;
      case KIND_FLOAT: floatValue = in.readFloat(); break;
      default: doubleValue = in.readDouble(); break;
    }
  }
}

/*
 * Holds one NUMERIC value as a BigNumber, with the isNull flag deciding whether that number is
 * meaningful. Values arrive through setNumber, setObject, copyFrom, readFrom, or a bound parameter
 * read by loadBinding. setNumber, setObject, setNull and clearValue also clear bindingSet and
 * bindValues. Getters return zero, false or null when isNull is set, and otherwise convert the
 * BigNumber. writeTo and readFrom share one layout: a boolean null flag, then, for a non-null
 * value, the unscaled long followed by the int scale.
 */
package adobe.postgresql.jdbc.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import adobe.postgresql.util.BigNumber;

/**
 * NUMERIC type data.
 */
public class NumericData2 extends BaseData {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * The BigNumber representation.
   */
  private BigNumber number;

  /**
   * Creates a new NumericData2 object.
   */
  public NumericData2() {
    // NUMERIC values here use type code 21, which copyFrom, setNumber and setObject all restore.
    sqlType = 21;
  }

  /**
   * Populates this object with the contents of another,
   * assuming the two objects are programmed as the same
   * SQL type.
   */
  @Override
  public void copyFrom(BaseData src)
                     throws SQLException {
    // isNull is tested only after super.copyFrom, so the null check sees the state it leaves.
    super.copyFrom(src);
    if (!isNull) {
      // A NumericData2 source shares its BigNumber instance, while any other source is converted
      // through its own getNumber.
      if (src instanceof NumericData2) number = ((NumericData2) src).number;
      else {
        number = src.getNumber(connection.exceptions);
      }
    }
    sqlType = 21;
  }
  
  /**
   * Gets the value from the ParamArray.
   */
  @Override
  protected void loadBinding() throws SQLException {
    // bindValues[0] must hold a BigNumber or null; any other class throws ClassCastException here.
    BigNumber obj = (BigNumber) bindValues[0];
    if (obj == null) {
      isNull = true;
    } else {
      isNull = false;
      number = obj;
    }
  }

  @Override
  public void setNull(int sqlType) throws SQLException {
    // The type is checked before any field changes, so a rejected type leaves the current value
    // intact.
    if (!isValidSqlType(sqlType)) throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
    isNull = true;
    this.sqlType = sqlType;
    number = null;
    bindingSet = false;
    bindValues = null;
  }

  @Override
  public void clearValue() {
    isNull = true;
    number = null;
    bindingSet = false;
    bindValues = null;
  }

  @Override
  public void setNumber(BigNumber num) throws SQLException {
    sqlType = 21;
    bindingSet = false;
    bindValues = null;

    if (num == null) {
      isNull = true;
      number = null;
    } else {
      isNull = false;
      number = num;
    }
  }

  @Override
  public void setObject(int sqlType, Object obj) throws SQLException {
    // The sqlType argument is not used, 21 is stored whatever is passed, and a non-BigNumber obj
    // throws ClassCastException.
    if (obj == null) isNull = true;
    else {
      number = (BigNumber) obj;
      isNull = false;
    }
    this.sqlType = 21;
    bindingSet = false;
    bindValues = null;
  }

  @Override
  public Object getObject() throws SQLException {
    if (isNull) return null;
    else return this.number;
  }

  @Override
  public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
    if (isNull) return null;
    else {
      BigInteger bi;
      try {
        // Rebuilds the exact decimal from its unscaled value and scale: unscaled 12345 with scale
        // 2 gives 123.45.
        bi = new BigInteger(number.getUnscaledDigits());
        return new BigDecimal(bi, number.getScale());
      } catch (Exception x) {
        // Any failure other than an SQLException becomes error 6024 from the supplied exceptions.
        if (x instanceof SQLException) throw (SQLException) x;
        else throw exceptions.getException(6024);
      }
    }
  }

  @Override
  public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
    // Any nonzero value, judged through doubleValue, counts as true.
    if (isNull) return false;
    else return (number.doubleValue() != 0);
  }

  @Override
  public byte getByte(BaseExceptions exceptions) throws SQLException {
    // The cast keeps only the low 8 bits of longValue, so 300 becomes 44.
    if (isNull) return 0;
    else return (byte) number.longValue();
  }

  @Override
  public short getShort(BaseExceptions exceptions) throws SQLException {
    // The cast keeps only the low 16 bits, so 70000 becomes 4464.
    if (isNull) return 0;
    else return (short) number.longValue();
  }

  @Override
  public int getInt(BaseExceptions exceptions) throws SQLException {
    // The cast keeps only the low 32 bits of longValue.
    if (isNull) return 0;
    else return (int) number.longValue();
  }

  @Override
  public long getLong(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0L;
    else return number.longValue();
  }

  @Override
  public float getFloat(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0.0f;
    else return (float) number.doubleValue();
  }

  @Override
  public double getDouble(BaseExceptions exceptions) throws SQLException {
    if (isNull) return 0.0d;
    else return number.doubleValue();
  }

  @Override
  public String getString(int decimalPlaces, BaseExceptions exceptions) throws SQLException {
    // decimalPlaces is not applied here; the text comes straight from the BigNumber.
    if (isNull) return null;
    else return number.toString();
  }

  @Override
  public BigNumber getNumber(BaseExceptions exceptions) throws SQLException {
    // No null check: a null value may return a stale number left by loadBinding or setObject.
    return this.number;
  }

  @Override
  public void writeTo(BinaryValueSource dos) throws SQLException {
    dos.writeBoolean(isNull);
    if (isNull == false) {
      dos.writeLong(number.getUnscaledValue());
      dos.writeInt(number.getScale());
    }
  }

  @Override
  public void readFrom(BinaryValueSink dis) throws SQLException {
    // Fields are read in the order writeTo writes them: null flag, unscaled long, then scale.
    isNull = dis.readBoolean();
    if (isNull == false) {
      long unscaledValue = dis.readLong();
      int scale = dis.readInt();
      this.number = new BigNumber(unscaledValue, scale);
    } else this.number = null;
    // Dropping the binding leaves the value just read as the only source of this object's value.
    bindingSet = false;
    bindValues = null;
  }

  /**
   * Creates a copy of this object and returns it.
   * No data conversion involved.
   */
  @Override
  public BaseData copy() throws SQLException {
    // Only the number is copied, into a new BigNumber; isNull and binding state are not set on the
    // copy.
    NumericData2 ni = new NumericData2();
    if (isNull == false) {
      ni.number = new BigNumber(number.getUnscaledValue(), number.getScale());
    }
    return ni;
  }
}

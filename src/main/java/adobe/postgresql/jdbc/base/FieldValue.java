/*
 * Holds one column or parameter value together with its SQL type, scale, calendar and encoding,
 * wrapping a BaseData object built by the connection's valueFactory. Typed setters reuse the
 * current BaseData when it accepts the requested type code; otherwise they ask the factory for a
 * new one, and then they mark the field as set. Getters mostly forward to the BaseData and pass
 * sqlType where the conversion depends on it. The valueSet flag and the BaseData together decide
 * isNull, and copyFrom lets one FieldValue take over another's data and descriptive fields.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.BigNumber;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

public class FieldValue implements ColumnTypeInfo {
  private static String footprint = "$Revision$";

  public static final int ONE_BIT = 1;
  public static final int TWO_BIT = 2;
  public static final int FOUR_BIT = 4;
  /**
   * Equal to Integer.MAX_VALUE; it also serves as the default sqlType for fields built without
   * one.
   */
  public static final int MAX_SIZE = 2147483647;

  /**
   * Stays at MAX_SIZE until a constructor or copyFrom supplies a real type; getSqlType reports
   * whatever is stored here.
   */
  public int sqlType = MAX_SIZE;
  /**
   * -1 means no scale was given.
   */
  public int scale = -1;
  public int length;
  public String fieldName;
  public Calendar calendar;
  public Encoding encoding;
  public String encodingName;
  private BaseConnection connection;
  /**
   * Tracks whether a setter, changeType or copyFrom has run since construction or the last reset;
   * isNull treats an unset field as null even if value still holds data.
   */
  private boolean valueSet;
  /**
   * May be null, and most getters forward to it without checking, so they require a value to
   * exist.
   */
  private BaseData value;

  public String extra = null;
  /** Column flags passed on by updatable result sets. */
  public int flags;


  /* Public constructor(s) */
  public FieldValue(BaseConnection connection) {
    // valueSet starts false here and in the next two constructors, so isNull reports true until a
    // setter runs.
    this.connection = connection;
    this.valueSet = false;
  }

  public FieldValue(int sqlType, BaseConnection connection) {
    this.connection = connection;
    this.sqlType = sqlType;
    this.valueSet = false;
  }

  public FieldValue(int sqlType, int scale, BaseConnection connection) {
    this.connection = connection;
    this.sqlType = sqlType;
    this.scale = scale;
    this.valueSet = false;
  }
  
  public FieldValue(FieldValue other, BaseConnection connection) throws SQLException {
    this.connection = connection;
    // The value is created with other's type first, so copyFrom finds a compatible instance and
    // copies into it instead of allocating again; if other is null, copyFrom discards it.
    value = connection.valueFactory.createValue(other.getType(), this);
    copyFrom(other, connection);
  }

  public FieldValue(int sqlType, int type, Object o, BaseConnection connection) throws SQLException {
    this.connection = connection;
    this.sqlType = sqlType;
    // sqlType is assigned before createValue receives this, so it is already on the object handed
    // to the factory; the field counts as set at once, unlike the constructors above.
    value = connection.valueFactory.createValue(type, this, o);
    valueSet = true;
  }
  
  public FieldValue(int sqlType, int type, Object o, int scale, BaseConnection connection) throws SQLException {
    this.connection = connection;
    this.sqlType = sqlType;
    this.scale = scale;
    // scale, like calendar in the next constructor, is stored before the factory sees this object.
    value = connection.valueFactory.createValue(type, this, o);
    valueSet = true;
  }

  public FieldValue(int sqlType, int type, Object o, Calendar calendar, BaseConnection connection) throws SQLException {
    this.connection = connection;
    this.sqlType = sqlType;
    this.calendar = calendar;
    value = connection.valueFactory.createValue(type, this, o);
    valueSet = true;
  }

  /**
   * A null other clears value entirely. Otherwise the existing BaseData is reused when it accepts
   * other's type, so repeated copies between fields of one type avoid allocation. length,
   * encoding, encodingName and flags are not copied.
   */
  public void copyFrom(FieldValue other, BaseConnection connection) throws SQLException {
    if (other.isNull()) {
      value = null;
    } else {
      /* Re-use value if already set with correct type */
      if (value == null || !value.acceptsType(other.getType())) {
	value = this.connection.valueFactory.createValue(other.getType(), this);
      }
      value.copyFrom(other.value);
    }

    // The descriptive fields are copied after the data, including a null calendar or fieldName
    // from other.
    sqlType = other.sqlType;
    scale = other.scale;
    calendar = other.calendar;
    fieldName = other.fieldName;
    // valueSet is copied as is, so copying from a reset field yields a field that also reads as
    // null.
    valueSet = other.valueSet;
    extra = other.extra;
  }

  public Time getTime(BaseExceptions exceptions) throws SQLException {
    return value.getTime(sqlType, exceptions);
  }

  public Date getDate(BaseExceptions exceptions) throws SQLException {
    return value.getDate(sqlType, exceptions);
  }

  /**
   * Returns the driver's TimestampValue, converted according to sqlType; getTimestamp below
   * returns a java.sql.Timestamp and does not pass sqlType.
   */
  public TimestampValue getRef(BaseExceptions exceptions) throws SQLException {
      return value.getTimestamp(sqlType, exceptions);
  }

  public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
    return value.getTimestamp(exceptions);
  }

  public Timestamp getTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException {
      return value.getTimestamp(cal, exceptions);
  }

  @Override
  public Encoding getEncoding(Properties props) {
    // An explicit encoding wins. Otherwise encodingName is resolved with props, and a name that
    // Encoding.forName rejects yields null, as does having neither.
    Encoding enc = null;
    if (encoding != null) {
      enc = encoding;
    } else if (encodingName != null) {
      try {
        enc = Encoding.forName(encodingName, props);
      } catch (DataException e) {
        /* Not much we can do */
      }
    }
    return enc;
  }
  /* Return the current connection */
  public BaseConnection getConnection() {
    return connection;
  }

  /* Returns the current type of the value */
  public int getType() {
    // 0 stands for having no value at all.
    if (value == null)
      return 0;
    else
      return value.getType();
  }

  /* Returns true if the value is null */
  public boolean isNull() {
    // The BaseData's own null flag is consulted only when a setter has run and a value exists;
    // every other state reads as null.
    if (valueSet && value != null)
      return value.isNull();
    else
      return true;
  }

  public boolean isValueSet() {
    return valueSet;
  }

  /**
   * Only clears the flag. value is kept so that the next setter of a compatible type can reuse it,
   * while isNull reports true in the meantime.
   */
  public void reset() {
    valueSet = false;
  }

  /**
   * A compatible BaseData is kept but set to null; an incompatible one is dropped so the next
   * setter creates a fresh one. Either way the field counts as set and reads as null.
   */
  public void changeType(int type) throws SQLException {
    if (value != null) {
      if (value.acceptsType(type)) {
	  value.setNull();
      } else {
	value = null;
      }
    }
    valueSet = true;
  }

  public BaseData getValue() {
    return value;
  }

  /**
   * Returns the same object as getValue.
   */
  public BaseData getData() {
    return value;
  }

  /**
   * Replaces the BaseData outright, with no type check.
   */
  public void setData(BaseData value) throws SQLException {
    setValue(value);
  }

  /**
   * With null, an existing value is set to null in place, and if there is none value stays null;
   * both read as null. A non-null o either builds a value whose type the factory picks from o, or
   * goes to the current value's setObject whatever its type.
   */
  public void setObject(Object o) throws SQLException {
    if (o == null) {
      if (value != null)
        value.setNull();
    } else if (value == null) {
      value = connection.valueFactory.createValue(o, this);
    } else {
      value.setObject(o);
    }
    valueSet = true;
  }

  /**
   * Null keeps a compatible value as a null of that type and drops an incompatible one. Non-null
   * data goes into a compatible value, or into a new one built from type and o.
   */
  public void setObject(int type, Object o) throws SQLException {
    if (o == null) {
      if (value != null) {
        if (value.acceptsType(type))
          value.setNull();
        else
          value = null;
      }
    } else if (value != null && value.acceptsType(type)) {
      value.setObject(type, o);
    } else {
      value = connection.valueFactory.createValue(type, this, o);
    }
    valueSet = true;
  }

  public void setValue(BaseData value) throws SQLException {
    this.value = value;
    this.valueSet = true;
  }

  public SqlArrayValue getValueAs(int sqlType, ExecutionContext ec) throws SQLException {
    return value.getValueAs(sqlType, ec);
  }

  /**
   * Create-then-set: a missing or incompatible value is replaced by an empty one of the given
   * type, which then receives the elements.
   */
  public void setArray(Object[] v, int type) throws SQLException {
      if (value == null || !value.acceptsType(type)) {
      value = connection.valueFactory.createValue(type, this);
    }
    value.setArray(v, type);
    valueSet = true;
  }

  /**
   * Returns null when there is no value, and the value cast to RowSetValue when its type code is
   * 22; otherwise it throws the error built from code 6008.
   */
  public RowSetValue getArrayValue(BaseExceptions exceptions) throws SQLException {
    if (value == null)
      return null;
    if (value.getType() == 22) {
      return (RowSetValue) value;
    } else {
      throw (exceptions.createByCode(6008));
    }
  }

  /**
   * Same shape as getArrayValue, with type code 23 and ArrayData.
   */
  public ArrayData getLobValue(BaseExceptions exceptions) throws SQLException {
    if (value == null)
      return null;
    if (value.getType() == 23) {
       return (ArrayData) value;
     } else {
       throw (exceptions.createByCode(6008));
     }
  }

  public InputStream getAsciiStream(int len, BaseConnection bc, BaseExceptions exceptions) throws SQLException {
      return value.getAsciiStream(len, bc, exceptions);
  }

  public InputStream getBinaryStream() throws SQLException {
      return value.getBinaryStream();
  }

  public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
      return value.getBigDecimal(scale, exceptions);
  }

    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
        return value.getBigDecimal(exceptions);
    }


    /**
     * A missing or incompatible value is rebuilt with r passed straight to the factory, so no
     * separate set call follows. setGeometry, setBinaryStream and setBlob work the same way with
     * codes 21, 14 and 19.
     */
    public void setBigDecimal(BigDecimal r) throws SQLException {
	if (value != null && value.acceptsType(8)) {
	    value.setBigDecimal(r);
	} else {
	    value = connection.valueFactory.createValue(8, this, r);
	}
	valueSet = true;

    }

    public void setGeometry(BigNumber r) throws SQLException {
	  if (value != null && value.acceptsType(21)) {
	      value.setGeometry(r);
	  } else {
	      value = connection.valueFactory.createValue(21, this, r);
	  }
	  valueSet = true;

    }

    public InputStream getUnicodeStream(int len, BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        return value.getUnicodeStream(len, bc, exceptions);

    }


    public InputStream getUnicodeStream() throws SQLException {
        return value.getUnicodeStream();
    }

    public void setBinaryStream(InputStream r) throws SQLException {
	if (value != null && value.acceptsType(14)) {
	    value.setBinaryStream(r);
	} else {
	    value = connection.valueFactory.createValue(14, this, r);
	}
	valueSet = true;
	
    }

    public Blob getBlob(BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        return value.getBlob(bc, exceptions);
    }


    public Blob getBlob() throws SQLException {
        return value.getBlob();
    }


    public void setBlob(BaseImplBlob r) throws SQLException {
	if (value != null && value.acceptsType(19)) {
	    value.setBlob(r);
	} else {
	    value = connection.valueFactory.createValue(19, this, r);
	}
	valueSet = true;

    }

    public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
        return value.getBoolean(exceptions);
    }

    public boolean getBoolean() throws SQLException {
        return value.getBoolean();
    }

    /**
     * Create-then-set: a missing or incompatible value is replaced by an empty one of type code 9,
     * and then setBoolean stores b. The other scalar setters below repeat this pattern with their
     * own codes.
     */
    public void setBoolean(boolean b) throws SQLException {
	if (value == null || !value.acceptsType(9)) {
	    value = connection.valueFactory.createValue(9, this);
	}
	value.setBoolean(b);
	valueSet = true;

    }

    public byte getByte(BaseExceptions exceptions) throws SQLException {
        return value.getByte(exceptions);
    }

    public void setByte(byte b) throws SQLException {
	if (value == null || !value.acceptsType(1)) {
	    value = connection.valueFactory.createValue(1, this);
	}
	value.setByte(b);
	valueSet = true;

    }

    public byte[] getBytes(int len, BaseExceptions exceptions) throws SQLException {
        // Same as the three-argument form with a null Encoding.
        return value.getBytes(len, (Encoding) null, exceptions);
    }

    public byte[] getBytes(int len, Encoding enc, BaseExceptions exceptions) throws SQLException {
        return value.getBytes(len, enc, exceptions);
    }

    public byte[] getBytes() throws SQLException {
        return value.getBytes();
   }

    public void setBytes(byte[] b) throws SQLException {
	if (value == null || !value.acceptsType(2)) {
	  value = connection.valueFactory.createValue(2, this);
	}
	value.setBytes(b);
	valueSet = true;
    }

    public Reader getCharacterStream(int len, BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        return value.getCharacterStream(len, bc, exceptions);

    }

    public Reader getCharacterStream() throws SQLException {
        return value.getCharacterStream();

    }


    public void setCharacterStream(Reader r) throws SQLException {
	if (value == null || !value.acceptsType(18)) {
	    value = connection.valueFactory.createValue(18, this);
	}
	value.setCharacterStream(r);
	valueSet = true;

    }

    public  Clob getClob(BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        return value.getClob(bc, exceptions);
    }

    public  Clob getClob() throws SQLException {
        return value.getClob();
    }


    public void setClob(BaseClob r) throws SQLException {
	if (value == null || !value.acceptsType(20)) {
	    value = connection.valueFactory.createValue(20, this);
	}
	value.setClob(r);
	valueSet = true;

    }

    public Date getDate(Calendar cal, BaseExceptions exceptions) throws SQLException {
      return value.getDate(sqlType, cal, exceptions);
    }

    public Date getDate(int fmt, BaseExceptions exceptions) throws SQLException {
        return value.getDate(fmt, exceptions);

    }
    
    public Date getDate() throws SQLException {
        return value.getDate();

    }

    public double getDouble(BaseExceptions exceptions) throws SQLException {
        return value.getDouble(exceptions);
    }

    public double getDouble() throws SQLException {
        return value.getDouble();
    }


    public void setDouble(double d) throws SQLException {
	if (value == null || !value.acceptsType(7)) {
	    value = connection.valueFactory.createValue(7, this);	
	}
	value.setDouble(d);
	valueSet = true;
    }

    public float getFloat(BaseExceptions exceptions) throws SQLException {
        return value.getFloat(exceptions);
    }

    public float getFloat() throws SQLException {
        return value.getFloat();
    }

    public void setFloat(float f) throws SQLException {
	// Uses the java.sql.Types constant, where the other scalar setters use a bare numeric code.
	if (value == null || !value.acceptsType(java.sql.Types.FLOAT)) {
	    value = connection.valueFactory.createValue(java.sql.Types.FLOAT, this);
	}
	value.setFloat(f);
	valueSet = true;
	
    }
    
    public int getInt() throws SQLException {
        return value.getInt();
    }

    public int getInt(BaseExceptions exceptions) throws SQLException {
        return value.getInt(exceptions);
   }

    public void setInt(int v) throws SQLException {
	if (value == null || !value.acceptsType(java.sql.Types.INTEGER)) {
	    value = connection.valueFactory.createValue(java.sql.Types.INTEGER, this);
	}
	value.setInt(v);
	valueSet = true;
    }

    public long getLong(BaseExceptions exceptions) throws SQLException {
        return value.getLong(exceptions);
    }

    public long getLong() throws SQLException {
        return value.getLong();
    }

    public void setLong(long l) throws SQLException {
	if (value == null || !value.acceptsType(5)) {
	    value = connection.valueFactory.createValue(5, this);
	}
	value.setLong(l);
	valueSet = true;
    }

    public void setBytesTyped(byte[] v, int type) throws SQLException {
        // Here and in the three setters below, the caller supplies the type code, so one field can
        // be switched to any type the factory accepts.
        if (value == null || !value.acceptsType(type)) {
	    value = connection.valueFactory.createValue(type, this);
        }
        value.setBytesTyped(v, type);
        valueSet = true;
    }

    public void setStringTyped(String s, int type) throws SQLException {
	if (value == null || !value.acceptsType(type)) {
	    value = connection.valueFactory.createValue(type, this);
	}
	value.setStringTyped(s, type);
	valueSet = true;
    }
    
    public void setRawBytes(byte[] v, int offset, int length, boolean binary, int type) throws SQLException {
	if (value == null || !value.acceptsType(type)) {
	    value = connection.valueFactory.createValue(type, this);
	}
	// The offset, length and binary flag pass through unchanged to the BaseData.
	value.setRawBytes(v, offset, length, binary, type);
	valueSet = true;
    }

    public void setRawString(String v, boolean binary, int type) throws SQLException {
	if (value == null || !value.acceptsType(type)) {
	    value = connection.valueFactory.createValue(type, this);
	}
	value.setRawString(v, binary, type);
	valueSet = true;
    }

    public Object getObject() throws SQLException {
	// One of the few getters that tolerate a missing value; it returns null instead of calling
	// into it.
	if (value == null) {
	    return null;
	} else {
	    return value.getObject();
	}
    }

    public Object getObject(int type, int handleNumerics, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
	// Adds this field's sqlType to the caller's arguments, so the conversion can depend on the
	// declared column type.
	return value.getObject(type, handleNumerics, sqlType, conn, exceptions);
    }

    public short getShort(BaseExceptions exceptions) throws SQLException {
        return value.getShort(exceptions);
    }

    public short getShort() throws SQLException {
        return value.getShort();
    }

    public void setShort(short v) throws SQLException {
	if (value == null || !value.acceptsType(3)) {
	    value = connection.valueFactory.createValue(3, this);
	}
	value.setShort(v);
	valueSet = true;
    }

    public  String getString(int len, BaseExceptions exceptions) throws SQLException {
        return value.getString(len, exceptions);
    }

    public  String getString() throws SQLException {
        return value.getString();
    }


    public void setString(String s) throws SQLException {
	if (value == null || !value.acceptsType(10)) {
	    value = connection.valueFactory.createValue(10, this);
	}
	value.setString(s);
	valueSet = true;
    }

    public Time getTime(Calendar cal, BaseExceptions exceptions) throws SQLException {
      return value.getTime(sqlType, cal, exceptions);
    }

    public Time getTime(int fmt, BaseExceptions exceptions) throws SQLException {
        return value.getTime(fmt, exceptions);

    }

    public TimestampValue getTimestamp2(Calendar cal, BaseExceptions exceptions) throws SQLException {
      // Calendar-aware TimestampValue form. The getTimestamp(Calendar, ...) above returns
      // java.sql.Timestamp and does not pass sqlType.
      return value.getTimestamp(sqlType, cal, exceptions);
    }

    public TimestampValue getTimestamp(int fmt, BaseExceptions exceptions) throws SQLException {
        return value.getTimestamp(fmt, exceptions);

    }

    public void setTimestamp(TimestampValue v) throws SQLException {
	if (value == null || !value.acceptsType(13)) {
	    value = connection.valueFactory.createValue(13, this);
	}
	value.setTimestamp(v);
	valueSet = true;
    }

    public InputStream getAsciiStream() throws SQLException {
	return value.getAsciiStream();
    }

    public InputStream getAsciiStream2(int len, BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        // Reads through the BaseData's getTextStream, not its getAsciiStream.
        return value.getTextStream(len, bc, exceptions);

    }

    public void setAsciiStream(InputStream r) throws SQLException {
	if (value == null || !value.acceptsType(17)) {
	    value = connection.valueFactory.createValue(17, this);
	}
	value.setAsciiStream(r);
	valueSet = true;
    }

    public InputStream getUrlStream() throws SQLException {
	return value.getUrlStream();

    }

    public InputStream getLobStream(int len, BaseConnection bc, BaseExceptions exceptions) throws SQLException {
        return value.getLobStream(len, bc, exceptions);
    }
    
    @Override
    public int getScale() {
      return scale;
    }

    @Override
    public int getSqlType() {
      return sqlType;
    }
    
    @Override
    public int getLength() {
      // length is a public field with no setter here, so it stays 0 unless outside code assigns
      // it.
      return length;
    }

    @Override
    public int getPrecision() {
        // Always 0, whatever the value holds.
        return 0;
    }
}

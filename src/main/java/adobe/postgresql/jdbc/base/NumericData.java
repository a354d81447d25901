package adobe.postgresql.jdbc.base;

import java.math.BigDecimal;
import java.sql.SQLException;

/*
 * NumericData is an implementation of BaseData in which the in-memory value is
 * a BigDecimal object. Because BigDecimal is generic enough to represent any
 * numeric value, this class supports all numeric types, as well as a String value.
 */
public class NumericData extends BaseData
{
	private static String footprint = "$Revision$";

	public NumericData()
	{
		sqlType = 8;
	}
	// This is the in-memory value, or null if isNull is true
	protected BigDecimal decimalValue;

	/*
	 * Copy the value from source. The new object is not an exact copy.
	 */
	@Override
	public void copyFrom(BaseData source) throws SQLException
	{
		// The base copy sets isNull and connection from source, so the value is read only when the
		// source holds one.
		super.copyFrom(source);

		if (!isNull)
		{
			// Another NumericData shares its BigDecimal reference; any other type is converted
			// through getBigDecimal.
			if (source instanceof NumericData)
				decimalValue = ((NumericData) source).decimalValue;
			else
				decimalValue = source.getBigDecimal(connection.exceptions);
		}

		sqlType = 8;
	}

	/*
	 * Load the value from the binding for this handle (after execute)
	 */
	@Override
	protected void loadBinding() throws SQLException
	{
		// A null bound value marks the field null but leaves the previous decimalValue in place.
		BigDecimal decimalValue = (BigDecimal) bindValues[0];
		if (decimalValue == null)
			isNull = true;
		else
		{
			isNull = false;
			this.decimalValue = decimalValue;
		}
	}

	@Override
	public void setBigDecimal(BigDecimal x) throws SQLException
	{
		if (x == null)
		{
			decimalValue = null;
			isNull = true;
		}
		else
		{
			decimalValue = x;
			isNull = false;
		}
		sqlType = 8;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		// A null argument sets isNull but keeps the old decimalValue; getObject and getBigDecimal
		// still return null because they test isNull first.
		if (x == null)
		{
			isNull = true;
		}
		else
		{
			// Any non-BigDecimal argument fails here with ClassCastException.
			decimalValue = (BigDecimal) x;
			isNull = false;
		}
		sqlType = 8;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void setNull(int a_sqlType) throws SQLException
	{
		if (!supportsType(a_sqlType))
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		isNull = true;
		sqlType = a_sqlType;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void clearValue()
	{
		isNull = true;
		decimalValue = null;
		bindingSet = false;
		bindValues = null;
	}

	/*
	 * Return the value as an Object
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull)
			return null;

		return decimalValue;
	}

	/*
	 * Return the object's value as a BigDecimal
	 */
	public BigDecimal getNumeric() throws SQLException
	{
		// Unlike getBigDecimal, this skips the isNull test and can return a stale value after
		// setObject(null).
		return decimalValue;
	}

	/*
	 * Return the object's value as a BigDecimal
	 */
	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		return decimalValue;
	}

	/*
	 * Return the object's value as a boolean. Null or zero means false, any
	 * other value returns true.
	 */
	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return false;

		// Zero at any scale, such as 0.00, gives false; a value too small for a double also rounds
		// to 0.0 and gives false.
		return decimalValue.doubleValue() != 0.0;
	}

	/*
	 * Return the object's value as a byte.
	 */
	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return 0;

		// Range is checked before narrowing because byteValue silently wraps; 200 would become
		// -56. Fractions within range are truncated toward zero.
		if (decimalValue.compareTo(byteMax) <= 0
				&& decimalValue.compareTo(byteMin) >= 0)
			return decimalValue.byteValue();

		throw exceptions.createException(6104);
	}

	/*
	 * Return the object's value as a short.
	 */
	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return 0;

		if (decimalValue.compareTo(shortMax) <= 0
				&& decimalValue.compareTo(shortMin) >= 0)
			return decimalValue.shortValue();

		throw exceptions.createException(6104);
	}

	/*
	 * Return the object's value as an int.
	 */
	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return 0;

		if (decimalValue.compareTo(intMax) <= 0
				&& decimalValue.compareTo(intMin) >= 0)
			return decimalValue.intValue();

		throw exceptions.createException(6104);
	}

	/*
	 * Return the object's value as a long.
	 */
	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return 0;

		if (decimalValue.compareTo(longMax) <= 0
				&& decimalValue.compareTo(longMin) >= 0)
			return decimalValue.longValue();

		throw exceptions.createException(6104);
	}

	/*
	 * Return the object's value as a float.
	 */
	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return (float) 0;

		// floatValue never throws; a magnitude beyond Float.MAX_VALUE comes back as infinity,
		// which is turned into error 6104.
		float value = decimalValue.floatValue();
		if (value != Float.POSITIVE_INFINITY
				&& value != Float.NEGATIVE_INFINITY)
			return value;

		throw exceptions.createException(6104);
	}

	/*
	 * Return the object's value as a double.
	 */
	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return (double) 0;

		double value = toDouble(decimalValue);
		if (value == Double.POSITIVE_INFINITY
				|| value == Double.NEGATIVE_INFINITY)
			throw exceptions.createException(6104);

		return value;
	}

	/*
	 * Return the object's value as a String. The length parameter is ignored.
	 */
	@Override
	public String getString(int length, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		return decimalValue.toString();
	}

	@Override
	public void readFrom(BinaryValueSink sink) throws SQLException
	{
		// The value travels as text; surrounding whitespace is trimmed before parsing, and a
		// malformed string throws NumberFormatException.
		String stringValue = sink.readString();
		if (stringValue == null)
			clearValue();
		else
			setBigDecimal(new BigDecimal(stringValue.trim()));
	}

	@Override
	public void writeTo(BinaryValueSource source) throws SQLException
	{
		// A null value is written as length -1 in place of a string.
		if (isNull)
			source.writeInt(-1);
		else
			source.writeString(decimalValue.toString());
	}
}

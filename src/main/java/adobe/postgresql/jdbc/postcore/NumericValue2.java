/*
 * Holds a numeric value as its text bytes and converts it on demand. Each getter first returns its
 * null default when isNull is set. getString turns the bytes into a String, and most number
 * getters parse that text through getDouble, range-check it against the target type and report
 * overflow as error 6104. getLong and getBigDecimal parse the text with BigDecimal instead, so no
 * digits are lost.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;

import java.math.BigDecimal;
import java.sql.SQLException;

public class NumericValue2 extends BinaryValue
{
	private static String footprint = "$Revision$";

	public NumericValue2 (PostgresConnection conn,int length)
	{
		super(conn.baseConnection, 156, length + 2);
	}

	/**
	 * Copies only the first dataLength bytes into the new object's buffer of the same size, and
	 * carries isNull over.
	 */
	public NumericValue2(NumericValue2 copyMe)
	{
		super(copyMe.connection,156,copyMe.data.length);
		dataLength = copyMe.dataLength;
		if(dataLength > 0)
			System.arraycopy(copyMe.data, 0, data, 0, copyMe.dataLength);
		isNull = copyMe.isNull;
	}

	@Override
	public BaseData copy() throws SQLException
	{
		return new NumericValue2(this);
	}

	@Override
	public String getString(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		char[] chars = new char[dataLength];
		for (int i=0;i<dataLength;i++) chars[i]=(char)data[i];
		String rc = new String(chars);
		// Clearing the sign bit turns -1 into Integer.MAX_VALUE, which means no limit; a limit of
		// 3 turns "123.45" into "123".
		int maxLength = maxLengthMod & 0x7FFFFFFF;
		if(maxLength != Integer.MAX_VALUE)
			if(maxLength < rc.length())
				rc = rc.substring(0,maxLength);
		return rc;
	}

	@Override
	public int getInt(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		double dbl = getDouble(bex);
		if((dbl > (double)Integer.MAX_VALUE) || (dbl < (double)Integer.MIN_VALUE))
			throw bex.createException(6104);
		// The cast truncates toward zero, so "12.9" gives 12 and "-12.9" gives -12.
		return (int)dbl;
	}

	@Override
	public final long getLong(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		// Numeric text is read exactly: a double keeps only 53 bits of a long.
		try
		{
			// RoundingMode.DOWN drops the fraction, and longValueExact throws ArithmeticException
			// for anything outside the long range, which becomes 6104 below.
			return new BigDecimal(getString(-1,bex)).setScale(0, java.math.RoundingMode.DOWN).longValueExact();
		}
		catch (ArithmeticException e)
		{
			throw bex.createException(6104);
		}
		catch (NumberFormatException e)
		{
		}
		// Reached only for text that BigDecimal rejects; "Infinity" parses to a double above
		// Long.MAX_VALUE and fails the range check.
		double dbl = getDouble(bex);
		if((dbl > (double)Long.MAX_VALUE) || (dbl < (double)Long.MIN_VALUE))
			throw bex.createException(6104);
		return (long)dbl;
	}

	@Override
	public final short getShort(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		double dbl = getDouble(bex);
		if((dbl > (double)Short.MAX_VALUE) || (dbl < (double)Short.MIN_VALUE))
			throw bex.createException(6104);
		return (short)dbl;
	}

	@Override
	public final BigDecimal getBigDecimal(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		try
		{
			return new BigDecimal(getString(-1,bex));
		}
		catch (NumberFormatException e)
		{
			// NaN and Infinity have no BigDecimal form.
			SQLException sqe = bex.createException(6024);
			sqe.initCause(e);
			throw sqe;
		}
	}

	@Override
	public final boolean getBoolean(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return false;
		// Goes through getInt, so "0.5" truncates to 0 and reads as false.
		return (0!=getInt(bex));
	}

	@Override
	public final byte getByte(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		double dbl = getDouble(bex);
		if((dbl > (double)Byte.MAX_VALUE) || (dbl < (double)Byte.MIN_VALUE))
			throw bex.createException(6104);
		return (byte)dbl;
	}

	@Override
	public double getDouble(BaseExceptions bex) throws SQLException
	{
		if (isNull) return 0;
		return Double.parseDouble(getString(-1,bex));
	}

	@Override
	public float getFloat(BaseExceptions bex) throws SQLException
	{
		if (isNull) return 0;
		return Float.parseFloat(getString(-1,bex));
	}
}

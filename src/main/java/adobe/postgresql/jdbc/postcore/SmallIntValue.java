/*
 * Holds a small integer as its decimal text bytes and parses it again on each call. getShort does
 * the parsing. Each other number getter, getBoolean and getBigDecimal widens or range-checks its
 * result, and a null value yields 0, false or null.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseData;

import java.math.BigDecimal;
import java.sql.SQLException;

public class SmallIntValue extends BinaryValue
{
	private static String footprint = "$Revision$";

	public SmallIntValue (PostgresConnection conn,int length)
	{
		super(conn.baseConnection, 153, length);
	}

	/**
	 * Copies the used bytes into a buffer of the same capacity and carries isNull over.
	 */
	public SmallIntValue(SmallIntValue copyMe)
	{
		super(copyMe.connection,153,copyMe.data.length);
		dataLength = copyMe.dataLength;
		if(dataLength > 0)
			System.arraycopy(copyMe.data, 0, data, 0, copyMe.dataLength);
		isNull = copyMe.isNull;
	}

	@Override
	public BaseData copy() throws SQLException
	{
		return new SmallIntValue(this);
	}

	@Override
	public String getString(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		char[] chars = new char[dataLength];
		for (int i=0;i<dataLength;i++) chars[i]=(char)data[i];
		String rc = new String(chars);
		int maxLength = maxLengthMod & 0x7FFFFFFF;
		if(maxLength != Integer.MAX_VALUE)
			if(maxLength < rc.length())
				rc = rc.substring(0,maxLength);
		return rc;
	}

	/**
	 * Expects at least one byte: an optional '-' followed only by ASCII digits. Nothing else is
	 * checked.
	 */
	@Override
	public short getShort(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		int index=0, rc=0;
		boolean negative;
		// A leading '-' skips the sign byte and marks the text negative.
		if('-'==data[0])
		{
			negative = true;
			index=1;
		}
		else
			negative = false;
		// digits are accumulated as a negative value and the sign is applied at the end
		for (;index<dataLength;index++)
			rc = ((rc*10) - (data[index]-'0'));
		// For "-123", rc runs -1, -12, -123 and is kept as it is; for "123" it ends at -123 and is
		// negated to 123.
		return negative ? (short)rc : (short)-rc;
	}

	@Override
	public final int getInt(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		short rc = getShort(bex);
		if((rc < Integer.MIN_VALUE) || (rc > Integer.MAX_VALUE))
			throw bex.createExceptionWithState(6104,"22003");
		return (int)rc;
	}

	@Override
	public final BigDecimal getBigDecimal(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		return new BigDecimal(getShort(bex));
	}

	@Override
	public final boolean getBoolean(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return false;
		// Any nonzero value, negatives included, reads as true.
		return (0!=getShort(bex));
	}

	@Override
	public long getLong(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		return (long)getShort(bex);
	}

	@Override
	public final byte getByte(BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return 0;
		long rc = getShort(bex);
		// "200" fits a short but exceeds Byte.MAX_VALUE, so it raises 6104 with state 22003.
		if((rc < Byte.MIN_VALUE) || (rc > Byte.MAX_VALUE))
			throw bex.createExceptionWithState(6104,"22003");
		return (byte)rc;
	}

	@Override
	public double getDouble(BaseExceptions bex) throws SQLException
	{
		if (isNull) return 0;
		// Widening a short is exact for both double and float.
		return (double)getShort(bex);
	}

	@Override
	public float getFloat(BaseExceptions bex) throws SQLException
	{
		if (isNull) return 0;
		return (float)getShort(bex);
	}
}

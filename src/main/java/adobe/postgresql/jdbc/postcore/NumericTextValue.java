/*
 * Holds a number sent as text and reads it as a whole number: getLong parses decimal digits with
 * an optional leading minus sign, and the other numeric getters derive from it, range-checking the
 * narrow types. Null reads as 0, false or null, and copy builds a separate instance with the same
 * length, bytes and null flag.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Numeric value delivered as text (type key 155)
 */
public class NumericTextValue extends BinaryValue
{
	private static String	footprint = "$Revision$";
  
	public NumericTextValue(final PostgresConnection bc, final int size)
	{
        super(bc.baseConnection,155,size);
	}

	public NumericTextValue(NumericTextValue other) {
		super(other.connection,155,other.data.length);
		dataLength = other.dataLength;
		if(dataLength > 0)
			System.arraycopy(other.data,0,data,0,other.dataLength);
		isNull = other.isNull;
	}

    @Override
    public BaseData copy() throws SQLException {
  		return new NumericTextValue(this);
    }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions)
  throws SQLException
  {
    if (isNull)
      return null;

   // Each byte becomes one char by a plain cast, with no charset decoding.
   char[] c = new char[dataLength];
   int i;
   for (i=0; i<dataLength; i++) c[i] = (char)data[i];
    
   String tmp = new String(c); 
    // Clearing the sign bit turns -1 into Integer.MAX_VALUE, meaning no cut; maxLength 3 on
    // "12345" returns "123".
    maxLength &= 0x7fffffff;
    if (maxLength != Integer.MAX_VALUE)
      if (maxLength < tmp.length())
        tmp = tmp.substring(0, maxLength);
    return tmp;
  }
  
	@Override
	public long getLong(BaseExceptions exceptions)
	throws SQLException
	{
		int i=0;
		long retVal = 0;
		boolean negative = false;

		if(isNull)
			return 0;

		if('-' == data[0])
		{
			negative = true;
			i++;
		}

		// accumulate negatively so that Long.MIN_VALUE is representable
		while(i < dataLength)
		{
			// Tracing "-42": the loop builds -4 then -42, which is returned as is; "42" builds the
			// same -42 and is negated to 42.
			retVal *= 10L;
			retVal -= (data[i] - '0');
			i++;
		}

		return negative ? retVal : -retVal;
	}

	@Override
	public final short getShort(BaseExceptions ex)
	throws SQLException {
	    if (this.isNull)
	      return (short)0;
	    long tmp = getLong(ex);
	    // Values outside the short range raise error 6104 with SQLSTATE 22003 rather than
	    // wrapping.
	    if(tmp < Short.MIN_VALUE || tmp > Short.MAX_VALUE)
	      throw ex.createExceptionWithState(6104, "22003");

	    return (short) tmp;
	}

	@Override
	public final int getInt(BaseExceptions ex)
	throws SQLException {
	    if (this.isNull)
	      return 0;
	    long tmp = getLong(ex);
	    if(tmp < Integer.MIN_VALUE || tmp > Integer.MAX_VALUE)
	      throw ex.createExceptionWithState(6104, "22003");

	    return (int) tmp;
     }

    @Override
    public final BigDecimal getBigDecimal(BaseExceptions ex)
	throws SQLException {
        if (this.isNull)
          return null;
		// Built from the long, so the BigDecimal always has scale 0.
		return new BigDecimal(getLong(ex));
    }

	@Override
	public final boolean getBoolean(BaseExceptions ex)
	throws SQLException {
        if (this.isNull)
          return false;
		// Any nonzero value, such as -1, reads as true.
		return 0 != getLong(ex);
    }

	@Override
	public final byte getByte(BaseExceptions ex)
	throws SQLException {
        if (this.isNull)
          return 0;
		long tmp = getLong(ex);
		if(tmp < Byte.MIN_VALUE || tmp > Byte.MAX_VALUE)
			throw ex.createExceptionWithState(6104, "22003");

		return (byte) tmp;
    }

	@Override
	public double getDouble(BaseExceptions ex)
	throws SQLException {
        if (this.isNull)
          return 0.;
		// Widened from the long, so the result is always a whole number.
		return getLong(ex);
	}

	@Override
	public float getFloat(BaseExceptions ex)
	throws SQLException {
        if (this.isNull)
          return 0.F;
		return (float)getLong(ex);
	}
}

/*
 * Exposes a four-byte integer column whose value is held as ASCII decimal text in the first
 * dataLength bytes of the inherited data array. getInt parses that text, and every other numeric
 * getter calls it and widens or range-checks the result. getString maps each byte straight to a
 * char. A NULL value reads as 0, 0.0, false or null, depending on the getter.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;

import java.math.BigDecimal;
import java.sql.SQLException;

public class Int4Value extends BinaryValue
{
    public Int4Value(PostgresConnection connection, int size)
    {
        super(connection.baseConnection, 154, size);
    }

    /**
     * Copy constructor used by copy(); it copies only the used bytes and the NULL flag.
     */
    public Int4Value(Int4Value source)
    {
        // The buffer is sized from the source array, so copying dataLength bytes always fits.
        super(source.connection, 154, source.data.length);
        dataLength = source.dataLength;
        if (dataLength > 0)
        {
            System.arraycopy(source.data, 0, data, 0, source.dataLength);
        }
        isNull = source.isNull;
    }

    @Override
    public BaseData copy() throws SQLException
    {
        return new Int4Value(this);
    }

    @Override
    public String getString(int len, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        // Each byte becomes one char unchanged, which preserves ASCII digits and the minus sign.
        char[] chars = new char[dataLength];
        for (int i = 0; i < dataLength; i++)
        {
            chars[i] = (char) data[i];
        }
        String s = new String(chars);
        // Clearing the sign bit turns the -1 "no limit" argument into Integer.MAX_VALUE (-1 &
        // 0x7fffffff = 0x7fffffff), so nothing is cut; a limit of 3 turns "12345" into "123".
        len &= 0x7fffffff;
        if (len != Integer.MAX_VALUE && len < s.length())
        {
            s = s.substring(0, len);
        }
        return s;
    }


    @Override
    public int getInt(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        int index = 0;
        int logValue = 0;
        boolean neg = false;
        // 45 and 48 are the ASCII codes of '-' and '0'.
        if (45 == data[0])
        {
            index++;
            neg = true;
        }
        for (; index < dataLength; index++)
        {
            // The number is built as a negative value and negated at the end, so "-2147483648"
            // fits in an int. For "-42", logValue goes 0, -4, -42 and is returned as is; "42" also
            // reaches -42 and is negated to 42.
            logValue = logValue * 10 - (data[index] - 48);
        }
        return neg ? logValue : -logValue;
    }


    @Override
    public final long getLong(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        // Widened from getInt, so the result is always within the int range.
        return getInt(exu);
    }


    @Override
    public final short getShort(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        int i = getInt(exu);
        // Values outside the short range are rejected with SQLState 22003 rather than wrapped
        // around by the cast.
        if ((i < Short.MIN_VALUE) || (i > Short.MAX_VALUE))
        {
            throw exu.createExceptionWithState(6104, "22003");
        }
        return (short) i;
    }


    @Override
    public final BigDecimal getBigDecimal(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        return new BigDecimal(getInt(exu));
    }


    @Override
    public final boolean getBoolean(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return false;
        }
        return 0 != getInt(exu);
    }


    @Override
    public final byte getByte(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }

        int i = getInt(exu);
        // Same rule as getShort, here with the range -128 to 127.
        if ((i < Byte.MIN_VALUE) || (i > Byte.MAX_VALUE))
        {
            throw exu.createExceptionWithState(6104, "22003");
        }
        return (byte) i;
    }


    @Override
    public double getDouble(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0.0;
        }
        return getInt(exu);
    }


    @Override
    public float getFloat(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0f;
        }
        return getInt(exu);
    }

    private static String footprint = "$Revision$";
}

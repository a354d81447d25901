/*
 * Reads one wire value: a four-byte length, then a short into shortValue when the length is
 * positive. A negative length marks it null, and zero leaves shortValue untouched.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseTypedData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public class BitValue2 extends BaseTypedData implements MessageHandler
{
	private static String footprint = "$Revision$";

	public BitValue2(PostgresConnection conn)
	{
		super(conn.baseConnection,169);
	}

	@Override
	public void readFrom(BufferedInput bi) throws SQLException
	{
		int len = bi.readInt();
		if(len > 0)
		{
			shortValue = bi.readShort();
		}
		isNull = (len < 0);
	}
}

/*
 * Reads one wire value: a four-byte length, then a float into floatValue when the length is
 * positive. A negative length marks it null, and zero leaves floatValue untouched.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseScalarData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public class ScalarValue extends BaseScalarData implements MessageHandler
{
	private static String footprint = "$Revision$";

	public ScalarValue(PostgresConnection conn)
	{
		super(conn.baseConnection,173);
	}

	@Override
	public void readFrom(BufferedInput bi) throws SQLException
	{
		int len = bi.readInt();
		if(len > 0)
		{
			floatValue = bi.readFloat();
		}
		isNull = (len < 0);
	}
}

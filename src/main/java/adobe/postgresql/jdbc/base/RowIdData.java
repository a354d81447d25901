/*
 * Data holder that passes the connection and type code 9 to FixedData.
 */
package adobe.postgresql.jdbc.base;

public class RowIdData extends FixedData
{
	public RowIdData(BaseConnection connection)
	{
		super(connection,9);
	}
}

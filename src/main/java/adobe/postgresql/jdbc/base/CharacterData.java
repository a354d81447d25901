/*
 * Data holder that passes the connection and java.sql.Types.CHAR to VariableData.
 */
package adobe.postgresql.jdbc.base;

public class CharacterData extends VariableData
{
	private static String footprint = "$Revision$";

	public CharacterData(BaseConnection connection)
	{
		super(connection,java.sql.Types.CHAR);
	}
}

/*
 * A prepared-statement subtype of ExtendedStatement that adds nothing of its own. Both
 * constructors only reach the parent, and the full one forwards every argument unchanged, so all
 * of its behaviour is inherited.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The PreparedStatement handed out when the connection runs in a failover mode.
 */
public class FailoverPreparedStatement extends ExtendedStatement
{
    private static String footprint = "$Revision$";

    public FailoverPreparedStatement()
    {
    }

    public FailoverPreparedStatement(BaseConnection conn, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, boolean returnGeneratedKeys, FieldList fields, String[] keyColumns)
            throws SQLException
    {
        super(conn, sql, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys, fields,
                keyColumns);
    }
}

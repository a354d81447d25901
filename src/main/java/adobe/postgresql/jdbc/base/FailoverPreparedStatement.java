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
            int resultSetHoldability, boolean updateParameters, FieldList fields, String[] binaryParameters)
            throws SQLException
    {
        super(conn, sql, resultSetType, resultSetConcurrency, resultSetHoldability, updateParameters, fields,
                binaryParameters);
    }
}

package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The Statement handed out when the connection runs in a failover mode.
 */
public class FailoverStatement extends ExecutionContext
{
    private static String footprint = "$Revision$";

    public FailoverStatement()
    {
    }

    /**
     * All four arguments go unchanged to ExecutionContext; this subclass adds no state or
     * behaviour of its own.
     */
    public FailoverStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

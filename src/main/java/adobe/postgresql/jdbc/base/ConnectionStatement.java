package adobe.postgresql.jdbc.base;

import java.sql.Connection;

/**
 * Remembers the connection a statement was made on before it was handed on.
 */
public class ConnectionStatement
{
    private static String footprint = "$Revision$";

    Connection predecessor;

    /**
     * Until initialize is called, predecessor stays null and getConnection returns null.
     */
    public ConnectionStatement()
    {
    }

    public ConnectionStatement(Connection predecessor)
    {
        initialize(predecessor);
    }

    public void initialize(Connection predecessor)
    {
        this.predecessor = predecessor;
    }

    public Connection getConnection()
    {
        return predecessor;
    }
}

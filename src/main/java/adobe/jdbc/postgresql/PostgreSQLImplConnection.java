package adobe.jdbc.postgresql;

import adobe.postgresql.jdbc.postcore.PostgresConnection;

/**
 * This is the Basic implementation for the PostgreSQL Connection  interface.
 */

public class PostgreSQLImplConnection extends PostgresConnection
{

}

/*
 * Answers database metadata for one PostgreSQL connection by reading the server product, version
 * numbers and extra keywords stored on that connection. Building metadata query text and type-info
 * rows is passed to MetadataQueries. It keeps no state beyond the connection, so each getter
 * returns whatever the connection holds at call time.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.DatabaseInfo;
import adobe.postgresql.jdbc.base.QueryParams;
import adobe.postgresql.jdbc.base.RowList;
import adobe.postgresql.jdbc.base.SortKeys;

import java.sql.SQLException;

/**
 * The server facts of a PostgreSQL connection, as read by
 * PostgresConnection from select version().
 */
public class PostgresDatabaseInfo extends DatabaseInfo
{
    private static String footprint = "$Revision$";

    private final PostgresConnection connection;

    public PostgresDatabaseInfo(PostgresConnection connection)
    {
        this.connection = connection;
    }

    public String getProductName()
    {
        return connection.serverProduct;
    }

    public String getProductVersion()
    {
        return connection.serverVersion;
    }

    public int getMajorVersion()
    {
        return connection.serverMajorVersion;
    }

    public int getMinorVersion()
    {
        return connection.serverMinorVersion;
    }

    public String getKeywords()
    {
        String[] extra = connection.getExtraKeywords();
        StringBuilder sb = new StringBuilder();
        // A null keyword array yields an empty string.
        if (extra != null)
        {
            for (String keyword : extra)
            {
                // A comma goes only before the second and later keywords, so {"LIMIT","ILIKE"}
                // yields "LIMIT,ILIKE" with no spaces.
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(keyword);
            }
        }
        return sb.toString();
    }

    public String getMetadataQuery(int kind, QueryParams params, SortKeys sortKeys) throws SQLException
    {
        return MetadataQueries.buildQuery(connection, kind, params, sortKeys);
    }

    public RowList getTypeInfoRows() throws SQLException
    {
        return MetadataQueries.buildTypeInfoRows(connection);
    }
}

package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Facts about the connected server that the database metadata reports.
 */
public abstract class DatabaseInfo
{
    private static String footprint = "$Revision$";

    /**
     * One instance is made per implementation connection by createDatabaseInfo and kept, so its
     * answers are reused for that connection's life.
     */
    public abstract String getProductName();

    public abstract String getProductVersion();

    public abstract int getMajorVersion();

    public abstract int getMinorVersion();

    /**
     * The server's SQL keywords beyond SQL:2003, comma separated.
     */
    public abstract String getKeywords();

    /**
     * The catalog query of a metadata call of the given kind.
     */
    public abstract String getMetadataQuery(int kind, QueryParams params, SortKeys sortKeys) throws SQLException;

    /**
     * The rows of DatabaseMetaData.getTypeInfo.
     */
    public abstract RowList getTypeInfoRows() throws SQLException;
}

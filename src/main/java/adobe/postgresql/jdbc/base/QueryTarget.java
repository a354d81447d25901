package adobe.postgresql.jdbc.base;

/**
 * The name QueryResult and the escape translators use for BaseQueryResult.
 */
public abstract class QueryTarget extends BaseQueryResult
{
    /**
     * No code in this class reads this string; it only carries the revision keyword.
     */
    private static String footprint = "$Revision$";
}

package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Reads a connection URL into connection properties.
 */
public abstract class BaseURLParser
{
    private static String footprint = "$Revision$";

    /**
     * Parses the URL into the properties. With null properties only tells whether the URL starts
     * with this driver's prefix.
     *
     * @return true when the URL is this driver's and (given properties) was read without fault
     */
    public abstract boolean accepts(String driverId, String url, BaseConnectionProperties props) throws SQLException;
}

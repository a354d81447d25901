/*
 * A BatchUpdateException whose update counts live in this class's own field. setUpdateCounts can
 * replace them after the exception is built, and getUpdateCounts returns that field rather than
 * the counts given to the superclass.
 */
package adobe.postgresql.jdbc.base;

import java.sql.BatchUpdateException;

/**
 * A batch failure whose update counts can be replaced after it is built.
 */
public class DriverBatchUpdateException extends BatchUpdateException
{
    private static String footprint = "$Revision$";

    private int[] counts;

    public DriverBatchUpdateException(String message, int[] updateCounts)
    {
        super(message, updateCounts);
        // The same array is kept here, so getUpdateCounts starts out reporting what the
        // constructor received.
        counts = updateCounts;
    }

    public DriverBatchUpdateException(String message, String sqlState, int vendorCode, int[] updateCounts)
    {
        super(message, sqlState, vendorCode, updateCounts);
        counts = updateCounts;
    }

    public void setUpdateCounts(int[] updateCounts)
    {
        counts = updateCounts;
    }

    @Override
    public int[] getUpdateCounts()
    {
        return counts;
    }
}

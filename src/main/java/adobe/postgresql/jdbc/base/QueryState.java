package adobe.postgresql.jdbc.base;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The statement pool of a connection. A pooled handle gives its statement back on close; the
 * connection takes it out again for the same SQL and result set settings. Beyond the maximum the
 * least recently returned statement is closed.
 */
public class QueryState
{
    private static String footprint = "$Revision$";

    private final int maxSize;
    private final LinkedHashMap<String, ExtendedStatement> pool = new LinkedHashMap<String, ExtendedStatement>();

    public QueryState(int maxSize)
    {
        this.maxSize = maxSize;
    }

    /**
     * The C or P prefix keeps prepared and callable statements with the same SQL apart, and the
     * SQL comes last after the colon. For example, key("SELECT 1", 1003, 1007, 1, false) gives
     * "P1003,1007,1:SELECT 1".
     */
    public static String key(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            boolean callable)
    {
        return (callable ? "C" : "P") + resultSetType + "," + resultSetConcurrency + "," + resultSetHoldability
                + ":" + sql;
    }

    static String key(ExtendedStatement stmt)
    {
        return key(stmt.sqlText, stmt.resultSetType, stmt.resultSetConcurrency, stmt.resultSetHoldability,
                stmt instanceof BaseCallableStatement);
    }

    /**
     * Takes the pooled statement for the key out of the pool, or gives null.
     */
    public synchronized ExtendedStatement take(String key)
    {
        // Removed rather than read, so one pooled statement never serves two handles at once.
        return pool.remove(key);
    }

    /**
     * Puts a statement back for reuse, its results, parameters and batch cleared. A statement that
     * is not poolable, or one whose key is already pooled, is closed instead.
     */
    public synchronized void release(ExtendedStatement stmt) throws SQLException
    {
        String key = key(stmt);
        // A maxSize of 0 or less turns pooling off. The pool holds one statement per key, so a
        // duplicate is closed.
        if (stmt.closed || !stmt.poolable || maxSize <= 0 || pool.containsKey(key)) {
            stmt.close();
            return;
        }
        stmt.clearResults();
        stmt.clearParameters();
        stmt.clearBatch();
        pool.put(key, stmt);
        // Entries keep insertion order and take removes them, so the first entry is the least
        // recently released.
        if (pool.size() > maxSize) {
            Iterator<ExtendedStatement> eldest = pool.values().iterator();
            ExtendedStatement old = eldest.next();
            eldest.remove();
            old.close();
        }
    }

    public synchronized int size()
    {
        return pool.size();
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    /**
     * Closes every pooled statement.
     */
    public synchronized void clear() throws SQLException
    {
        // One failed close does not stop the rest; the first error is thrown after the pool is
        // emptied.
        SQLException first = null;
        for (ExtendedStatement stmt : pool.values()) {
            try {
                stmt.close();
            }
            catch (SQLException e) {
                if (first == null)
                    first = e;
            }
        }
        pool.clear();
        if (first != null)
            throw first;
    }
}

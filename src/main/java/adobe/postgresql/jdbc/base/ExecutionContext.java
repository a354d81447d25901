/*
 * Implements java.sql.Statement on top of the connection's query object. Every execute path checks
 * that the statement is open, calls clearResults, sets up the query, then calls runQuery. runQuery
 * arms the timeout timer and moves to the first result through nextResult. Later results come from
 * getMoreResults. The statement shares its state with the query and with the result sets it
 * creates, which report back through resultSetClosed. A timer task on another thread can cancel
 * the query and set timedOut, which failed then turns into a timeout error. Text batches gather in
 * batchStatement and run through runBatch.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.extensions.ExtStatement;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The java.sql.Statement of the driver. SQL text is parsed into a SqlStatement (escapes are
 * translated on the way) and run through the connection's query object, which talks to the
 * server; each result with rows becomes a ResultSetImpl over the query's row stream.
 */
public class ExecutionContext implements Statement, ExtStatement
{
    private static String footprint = "$Revision$";

    /** Fires the query timeouts of every statement; its thread only sends cancel requests. */
    private static Timer timeoutTimer;

    public BaseConnection connection;
    public ColumnFilter impl;
    public BaseQueryResult query;
    public BaseExceptions exceptions;
    public WarningCollector warnings;
    public int resultSetType;
    public int resultSetConcurrency;
    public int resultSetHoldability;
    public int maxRows;
    public int fetchSize;
    public int fetchDirection = ResultSet.FETCH_FORWARD;
    public int maxFieldSize;
    public boolean closed;
    /**
     * In seconds; 0 means no timeout.
     */
    int queryTimeout;
    boolean escapeProcessing = true;
    boolean poolable;
    boolean closeOnCompletion;
    int longDataCacheSize;
    /** True for statements whose SQL is given once and run with parameters. */
    boolean prepared;
    EscapeProcessor translator;
    ResultSet currentResultSet;
    /**
     * -1 means the current result has no update count.
     */
    int updateCount = -1;
    /** The SqlStatement that collects Statement.addBatch texts. */
    SqlStatement batchStatement;
    int batchCount;
    /** Columns of a catalog result, given by the caller of executeMetadataQuery. */
    FieldList metadataFields;
    /** The last execution may still have results on the stream. */
    boolean resultsPending;
    /**
     * Volatile because the timer thread sets it and the executing thread reads it in failed.
     */
    private volatile boolean timedOut;
    /** A query of this statement is running (cancel has something to stop). */
    private volatile boolean running;
    /**
     * The task armed for the running query; null when no timeout is pending.
     */
    private TimerTask timeoutTask;

    public ExecutionContext()
    {
    }

    public ExecutionContext(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        initialize(conn, resultSetType, resultSetConcurrency, resultSetHoldability, false);
    }

    public void initialize(BaseConnection conn, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, boolean prepared) throws SQLException
    {
        this.connection = conn;
        this.impl = conn.columnFilter;
        this.exceptions = conn.exceptions;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
        this.prepared = prepared;
        // Starts with the connection's fetch size; setFetchSize then changes it for this statement
        // only.
        this.fetchSize = conn.fetchSize;
        this.longDataCacheSize = conn.getLongDataCacheSize();
        this.warnings = new WarningCollector(exceptions.getMessages());
        // The query must exist before the translator is set up, since a query that is a
        // QueryTarget becomes the translator's target below.
        this.query = impl.createQueryResult(resultSetType, resultSetConcurrency);
        this.query.initialize(impl, warnings);
        this.translator = impl.createEscapeTranslator();
        this.translator.setExceptions(exceptions);
        this.translator.setHandler(warnings);
        if (query instanceof QueryTarget)
            this.translator.setTarget((QueryTarget) query);
    }

    /**
     * Parses the text with the flags this statement's result set type asks for.
     */
    SqlStatement createSqlStatement(String sql) throws SQLException
    {
        int flags = SqlStatement.FLAG_NONE;
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
            flags |= SqlStatement.FLAG_SCROLLABLE;
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            flags |= SqlStatement.FLAG_UPDATABLE;
        if (resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT)
            flags |= SqlStatement.FLAG_HOLD;
        // For example, a scroll-insensitive, read-only statement with fetch size 50 gets
        // FLAG_SCROLLABLE | FLAG_FETCH.
        if (fetchSize > 0)
            flags |= SqlStatement.FLAG_FETCH;
        // Passing no translator is how setEscapeProcessing(false) turns escape translation off.
        return new SqlStatement(sql, flags, false, escapeProcessing ? translator : null, exceptions);
    }

    void checkOpen() throws SQLException
    {
        // state 1 means the connection is dead, so statements on it fail with error 6200 as if
        // closed.
        if (closed || impl == null || impl.state == 1)
            throw exceptions.createByCode(6200);
    }

    /**
     * Closes the open result set and reads whatever the server still sends for the last
     * execution, so the next command starts on a clean stream.
     */
    void clearResults() throws SQLException
    {
        if (currentResultSet != null) {
            ResultSet rs = currentResultSet;
            // The field is cleared before close. Otherwise the result set's callback to
            // resultSetClosed would match it and, under closeOnCompletion, close the whole
            // statement.
            currentResultSet = null;
            rs.close();
        }
        // Results are drained until nextResult returns 1 (no more results), skipping any sets or
        // counts left unread.
        if (resultsPending)
            while (query.nextResult() != 1)
                ;
        resultsPending = false;
        updateCount = -1;
        warnings.clear();
    }

    /**
     * Runs the statement held by the query and positions on its first result. Returns true when
     * that result has rows.
     */
    boolean runQuery(boolean batch) throws SQLException
    {
        // Limits are copied to the query on each run, so setter changes take effect from the next
        // execution.
        query.fetchSize = fetchSize;
        query.maxRows = maxRows;
        // The timer is armed before running is set and stopped in the finally block, so a timeout
        // cannot outlive this call.
        startTimer();
        running = true;
        try {
            if (batch) {
                query.executeBatch();
                // A batch reports no result set; runBatch reads its counts from the query
                // afterwards.
                return false;
            }
            query.execute();
            // Set before nextResult, because nextResult returns false at once when nothing is
            // pending.
            resultsPending = true;
            return nextResult();
        }
        catch (SQLException e) {
            // After a failure the stream is not drained, so the next clearResults does not try to
            // read it.
            resultsPending = false;
            throw failed(e);
        }
        finally {
            running = false;
            stopTimer();
        }
    }

    /**
     * Moves to the next result: a result set, an update count or nothing.
     */
    boolean nextResult() throws SQLException
    {
        currentResultSet = null;
        updateCount = -1;
        if (!resultsPending)
            return false;
        int state = query.nextResult();
        // Result states: 1 means no more results, 2 means rows, 3 means an update count. Any other
        // state returns false without a count.
        if (state == 1)
            resultsPending = false;
        if (state == 2) {
            // metadataFields is non-null only for executeMetadataQuery, whose catalog rows are
            // reshaped to the caller's columns.
            FieldList fields = query.describeColumns(metadataFields);
            AbstractRowBinder binder = query.createResultStream(query.getResultScope());
            currentResultSet = DriverHelper.classCreator.createResultSet(this, fields, binder);
            return true;
        }
        if (state == 3)
            updateCount = query.getUpdateCount();
        return false;
    }

    /**
     * Turns a cancel caused by the query timeout into the timeout error and lets the connection
     * apply its error handling.
     */
    SQLException failed(SQLException e) throws SQLException
    {
        if (timedOut) {
            // The flag is reset so that a later, unrelated failure is not also reported as a
            // timeout.
            timedOut = false;
            SQLException timeout = exceptions.createWithStateOnly(6085, "HYT00");
            // The timeout error, with SQLState HYT00, comes first, and the server's cancel error
            // is chained behind it.
            timeout.setNextException(e);
            e = timeout;
        }
        // Both the timeout error and plain errors go through the connection's fatal-error check.
        if (connection.isFatalError(e))
            connection.handleFatalError(this);
        return e;
    }

    void startTimer()
    {
        timedOut = false;
        if (queryTimeout <= 0)
            return;
        synchronized (ExecutionContext.class) {
            // A daemon thread, so a pending timeout never keeps the JVM alive.
            if (timeoutTimer == null)
                timeoutTimer = new Timer("QueryTimeout", true); // NO_I18N
        }
        timeoutTask = new TimerTask() {
            @Override
            public void run()
            {
                try {
                    // timedOut is set before the cancel, so the executing thread sees it when the
                    // cancelled query fails.
                    timedOut = true;
                    query.cancel();
                }
                catch (SQLException e) {
                    // the statement then simply runs on
                }
            }
        };
        // The product is taken in long arithmetic: 3,000,000 seconds × 1000 is 3,000,000,000, past
        // the int range.
        timeoutTimer.schedule(timeoutTask, queryTimeout * 1000L);
    }

    void stopTimer()
    {
        if (timeoutTask != null) {
            // If the task has already fired, timedOut stays set until failed or the next
            // startTimer resets it.
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    boolean executeText(String sql, boolean keys, String[] keyColumns) throws SQLException
    {
        return runText(sql, keys, keyColumns, 0, null);
    }

    boolean runText(String sql, boolean keys, String[] keyColumns, int metadataMode, FieldList fields)
            throws SQLException
    {
        checkOpen();
        clearResults();
        query.metadataMode = metadataMode;
        metadataFields = fields;
        query.setStatement(createSqlStatement(sql));
        // Plain text carries no parameter batches, so any left from an earlier run are cleared.
        query.paramBatches = null;
        query.returnGeneratedKeys = keys;
        query.returningColumns = keyColumns;
        return runQuery(false);
    }

    /**
     * Runs a catalog query whose rows are reshaped into the given columns by the metadata row
     * stream of the given kind.
     */
    public ResultSet executeMetadataQuery(String sql, int metadataMode, FieldList fields) throws SQLException
    {
        // A catalog query that yields no result set is error 6210, as in executeQuery.
        if (!runText(sql, false, null, metadataMode, fields))
            throw exceptions.createByCode(6210);
        return currentResultSet;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException
    {
        if (!executeText(sql, false, null))
            throw exceptions.createByCode(6210);
        return currentResultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException
    {
        return executeUpdateText(sql, false, null);
    }

    int executeUpdateText(String sql, boolean keys, String[] keyColumns) throws SQLException
    {
        // A statement that returns rows is rejected with 6211. An updateCount of -1, as for DDL,
        // is reported as 0.
        if (executeText(sql, keys, keyColumns))
            throw exceptions.createByCode(6211);
        return updateCount == -1 ? 0 : updateCount;
    }

    @Override
    public boolean execute(String sql) throws SQLException
    {
        return executeText(sql, false, null);
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return executeUpdateText(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS, null);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        // Generated keys by column index are not supported and always fail with 6189.
        throw exceptions.createByCode(6189);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        // Named key columns are passed to the query as its returning columns.
        return executeUpdateText(sql, true, columnNames);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        return executeText(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS, null);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        return executeText(sql, true, columnNames);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkOpen();
        FieldList fields = query.getGeneratedKeyFields();
        // With no key columns, the result has no columns and no rows rather than being null.
        if (fields == null)
            return DriverHelper.classCreator.createResultSet(this, new FieldList(),
                    new ArrayRowBinder(new BaseData[0][]));
        return DriverHelper.classCreator.createResultSet(this, fields, query.getGeneratedKeyRows());
    }

    @Override
    public void close() throws SQLException
    {
        if (closed)
            return;
        // The finally block marks the statement closed and stops the timer even if closing the
        // result set or the query throws. A second close then returns at once.
        try {
            ResultSet rs = currentResultSet;
            currentResultSet = null;
            if (rs != null)
                rs.close();
            query.close();
        }
        finally {
            stopTimer();
            closed = true;
        }
    }

    /**
     * Called by a result set of this statement when it closes.
     */
    public void resultSetClosed(ResultSet rs) throws SQLException
    {
        // Only the statement's current result set triggers close under closeOnCompletion. Result
        // sets detached from the field before closing never do.
        if (rs == currentResultSet && closeOnCompletion)
            close();
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        checkOpen();
        return maxFieldSize;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException
    {
        checkOpen();
        // Each limit setter rejects negative values with 6069, naming the method; zero is allowed.
        if (max < 0)
            throw exceptions.createWithArgs(6069, new String[] { "setMaxFieldSize" });
        maxFieldSize = max;
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        checkOpen();
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException
    {
        checkOpen();
        if (max < 0)
            throw exceptions.createWithArgs(6069, new String[] { "setMaxRows" });
        maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        checkOpen();
        escapeProcessing = enable;
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        checkOpen();
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException
    {
        checkOpen();
        if (seconds < 0)
            throw exceptions.createWithArgs(6069, new String[] { "setQueryTimeout" });
        queryTimeout = seconds;
    }

    @Override
    public void cancel() throws SQLException
    {
        checkOpen();
        // A cancel is sent only while a query runs, or while results are pending and the query is
        // not ready. Otherwise the call does nothing.
        if (running || resultsPending && !query.isReady())
            query.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        return warnings.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        checkOpen();
        warnings.clear();
    }

    @Override
    public void setCursorName(String name) throws SQLException
    {
        // The name is ignored; only the open check runs.
        checkOpen();
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        checkOpen();
        return currentResultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        checkOpen();
        // An update count is reported only when no result set is current.
        return currentResultSet != null ? -1 : updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
        checkOpen();
        // Rows still on the stream must be read before the next result, so the current result
        // set is closed whatever the argument asks for.
        if (currentResultSet != null) {
            ResultSet rs = currentResultSet;
            currentResultSet = null;
            rs.close();
        }
        try {
            return nextResult();
        }
        catch (SQLException e) {
            // Handled as in runQuery: pending results are abandoned and the error goes through
            // failed.
            resultsPending = false;
            throw failed(e);
        }
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        checkOpen();
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
                && direction != ResultSet.FETCH_UNKNOWN)
            throw exceptions.createWithArgs(6069, new String[] { "setFetchDirection" });
        fetchDirection = direction;
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        checkOpen();
        return fetchDirection;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        checkOpen();
        if (rows < 0)
            throw exceptions.createWithArgs(6069, new String[] { "setFetchSize" });
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        checkOpen();
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        checkOpen();
        return resultSetConcurrency;
    }

    @Override
    public int getResultSetType() throws SQLException
    {
        checkOpen();
        return resultSetType;
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        checkOpen();
        // The escape setting is fixed when the batch is first created; later setEscapeProcessing
        // calls do not change it.
        if (batchStatement == null)
            batchStatement = new SqlStatement(false, escapeProcessing ? translator : null, exceptions);
        batchStatement.addBatch(sql, SqlStatement.FLAG_NONE);
        batchCount++;
    }

    @Override
    public void clearBatch() throws SQLException
    {
        checkOpen();
        // A positive count means the batch statement exists. It is cleared and kept for reuse.
        if (batchCount > 0)
            batchStatement.clearBatch();
        batchCount = 0;
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        checkOpen();
        // An empty batch returns no counts without touching the server or the current results.
        if (batchCount == 0)
            return new int[0];
        clearResults();
        SqlStatement batch = batchStatement;
        // The batch is detached before it runs, so a failed batch is not left queued for the next
        // executeBatch.
        batchStatement = null;
        batchCount = 0;
        query.setStatement(batch);
        query.metadataMode = 0;
        metadataFields = null;
        query.paramBatches = null;
        query.returnGeneratedKeys = false;
        query.returningColumns = null;
        return runBatch();
    }

    /**
     * Runs the batch set up in the query; a failure becomes a BatchUpdateException with the counts
     * the server reported.
     */
    int[] runBatch() throws SQLException
    {
        try {
            runQuery(true);
            return query.getUpdateCounts();
        }
        catch (BatchUpdateException | SQLTimeoutException e) {
            // These already carry the right form (counts, or the timeout state) and pass through
            // unwrapped.
            throw e;
        }
        catch (SQLException e) {
            int[] counts = query.getUpdateCounts();
            // Any other error becomes a batch exception with the counts the server reported, or an
            // empty array when there are none.
            throw query.createBatchException(e, counts == null ? new int[0] : counts);
        }
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        checkOpen();
        return connection;
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        checkOpen();
        return resultSetHoldability;
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        // Answers without checkOpen, so it works on a closed statement.
        return closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException
    {
        checkOpen();
        this.poolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        checkOpen();
        return poolable;
    }

    @Override
    public void closeOnCompletion() throws SQLException
    {
        checkOpen();
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        checkOpen();
        return closeOnCompletion;
    }

    @Override
    public void setLongDataCacheSize(int size) throws SQLException
    {
        checkOpen();
        longDataCacheSize = size;
    }

    @Override
    public int getLongDataCacheSize() throws SQLException
    {
        checkOpen();
        return longDataCacheSize;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return JdbcWrapperSupport.isCastable(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        T result = JdbcWrapperSupport.castOrNull(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        return result;
    }
}

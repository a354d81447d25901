/*
 * Implements the JDBC Connection, plus the driver's internal and extension connection interfaces,
 * by keeping client-side state here and forwarding server work to one ColumnFilter object.
 * setColumnFilter must come first and open second. open hands the properties to the filter, opens
 * and initializes the server connection, and builds the SavepointManager that the transaction
 * methods use. Statements, metadata and other driver objects are built through
 * DriverHelper.classCreator. With autocommit off, a new server transaction is begun after each
 * successful commit and each rollback. A ColumnFilter whose state is 1 counts as dead, and the
 * connection then reports itself closed.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.base.BaseConnectionInternal;
import adobe.jdbc.extensions.DDBulkLoad;
import adobe.jdbc.extensions.ExtConnection;
import adobe.jdbc.extensions.ExtStatementPoolMonitor;
import adobe.postgresql.util.UtilDebug;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.security.auth.Subject;

/**
 * The JDBC connection handed to applications. It keeps the JDBC state (autocommit, savepoints,
 * read-only, client info) and leaves the server work to its implementation connection, a
 * ColumnFilter subclass.
 */
public class BaseConnection implements Connection, BaseConnectionInternal, ExtConnection
{
    private static String footprint = "$Revision$";

    /**
     * The implementation connection. implConnection, valueFactory and processor are the same
     * object under the names other classes use; setColumnFilter sets all of them.
     */
    public ColumnFilter columnFilter;
    public ColumnFilter implConnection;
    public ColumnFilter valueFactory;
    public ColumnFilter processor;

    public String driverName;
    public BaseExceptions exceptions;

    /** 0 = plain statements. */
    public int failoverMode;
    /** 1 or 2 = the server has primary keys. */
    public int serverType;
    /** 1 = identifiers are folded by getIdentifierCases. */
    public int identifierCaseMode;
    public int fetchSize;
    public int queryFlags;
    public int queryMode;
    /** The statement pool; null = no pooling. */
    public QueryState queryState;

    /**
     * Set by open and null before it; getEncodingContext substitutes an empty Properties while it
     * is null.
     */
    private BaseConnectionProperties properties;
    private UtilDebug debug;
    /**
     * Created by open; setAutoCommit, commit, both rollbacks, setSavepoint and releaseSavepoint
     * all rely on it.
     */
    private SavepointManager savepoints;
    /**
     * Starts true, and open sets it back to true; false means the code keeps a server transaction
     * begun between commits.
     */
    private boolean autoCommit = true;
    private boolean readOnly;
    private boolean closed;
    /**
     * The holdability used by every short overload of createStatement, prepareStatement and
     * prepareCall.
     */
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    /**
     * setTypeMap stores a non-null map as given, so getTypeMap returns that same object and later
     * changes by the caller show through.
     */
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    /**
     * Held only in this object; the client-info setters below change this map and send nothing to
     * the server.
     */
    private final Properties clientInfo = new Properties();

    public BaseConnection()
    {
    }

    /**
     * Must run before open, which reads columnFilter directly.
     */
    public void setColumnFilter(ColumnFilter filter)
    {
        columnFilter = filter;
        implConnection = filter;
        valueFactory = filter;
        processor = filter;
    }

    /**
     * Opens the server connection with the checked properties.
     */
    public void open(BaseConnectionProperties props, BaseExceptions exc, UtilDebug dbg) throws SQLException
    {
        this.properties = props;
        this.exceptions = exc;
        this.debug = dbg;
        // Links the exception factory back to this connection before anything can fail.
        exc.setConnection(this);
        // The properties are applied only when the filter has none yet, so a filter that was
        // already configured keeps its own.
        if (columnFilter.connectionProperties == null)
        {
            columnFilter.apply(props, this, exc);
        }
        // Each open installs a fresh warning collector; getWarnings and clearWarnings read this
        // one.
        columnFilter.warnings = new WarningCollector(exc.getMessages());
        // the used properties go to the debug output when one is set
        StringBuilder used = new StringBuilder("Connection properties:");
        for (String name : props.stringPropertyNames())
        {
            // A property is masked when its upper-cased name contains PASSWORD. For example,
            // "password" and "dbPassword" both print as ****, while "user=abc" prints as is. The
            // text is built even when no debug output is set.
            used.append(' ').append(name).append('=').append(name.toUpperCase().indexOf("PASSWORD") == -1 ? props.getProperty(name) : "****");
        }
        if (dbg != null)
        {
            dbg.println(used.toString());
        }
        // The server connection is opened before it is initialized; initializeConnection works on
        // the open connection.
        columnFilter.openConnection();
        columnFilter.initializeConnection();
        // Runs checkOpen, so the filter must not be in state 1 here. A value of 0 sets an infinite
        // socket read timeout.
        setNetworkTimeout(0);
        int[] capabilities = columnFilter.getCapabilities();
        // Only element 0 of the capabilities array is read.
        serverType = capabilities[0];
        identifierCaseMode = 1;
        queryMode = 1;
        savepoints = new SavepointManager(exc, this);
        // These are reset so a reopened object is open again with autocommit on.
        autoCommit = true;
        closed = false;
    }

    /**
     * Options of the form name=value;name=(value;with;parts) as Properties.
     */
    public static Properties parseOptions(String options)
    {
        // A null input gives an empty result, not null.
        Properties result = new Properties();
        if (options == null)
        {
            return result;
        }
        int depth = 0;
        int start = 0;
        // The loop runs one step past the end, and that position is read as ';' so the last pair
        // is stored without a trailing separator.
        for (int i = 0; i <= options.length(); i++)
        {
            char c = (i < options.length()) ? options.charAt(i) : ';';
            // Parentheses are only counted; they stay in the value. For example, "a=1;b=(x;y);c"
            // gives a=1, b=(x;y) and c with an empty value.
            if (c == '(')
            {
                depth++;
            }
            else if (c == ')' && depth > 0)
            {
                depth--;
            }
            else if (c == ';' && (depth == 0 || i == options.length()))
            {
                String pair = options.substring(start, i).trim();
                start = i + 1;
                int eq = pair.indexOf('=');
                // eq must be above 0, so "=v" has no key before '=' and is stored whole as a key
                // with an empty value. Empty pairs, as in ";;", are skipped. A repeated key keeps
                // its last value.
                if (eq > 0)
                {
                    result.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
                else if (pair.length() > 0)
                {
                    result.setProperty(pair, "");
                }
            }
        }
        return result;
    }

    public BaseDriverPropertyInfos getDriverPropertyInfos()
    {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        // Without a filter the result is an empty info set.
        if (columnFilter != null)
        {
            columnFilter.addDriverPropertyInfos(infos);
        }
        return infos;
    }

    public BaseExceptions getExceptions()
    {
        return exceptions;
    }

    /**
     * Returns the same object as getExceptions.
     */
    public BaseExceptions getContext()
    {
        return exceptions;
    }

    public BaseConnectionProperties getProperties()
    {
        return properties;
    }

    /**
     * The properties that Encoding.forName reads.
     */
    public Properties getEncodingContext()
    {
        // Never null, so Encoding.forName can read it before open as well.
        return (properties != null) ? properties : new Properties();
    }

    /**
     * Bytes of long data kept in memory; -1 = the default.
     */
    public int getLongDataCacheSize()
    {
        return -1;
    }

    /**
     * How a time-only text becomes a timestamp: 0 = on 1970-01-01.
     */
    public int getDateDefaultMode()
    {
        return 0;
    }

    /**
     * Case folding of identifiers: [0] unquoted to lower, [1] quoted to lower, [2] unquoted to
     * upper, [3] quoted to upper. The server folds unquoted names to lower case.
     */
    public boolean[] getIdentifierCases()
    {
        // Only index 0 is true: unquoted names fold to lower case, and quoted ones keep their
        // case.
        return new boolean[] { true, false, false, false };
    }

    /**
     * A connection error (SQLState class 08) or a dead implementation connection.
     */
    public boolean isFatalError(SQLException e)
    {
        // With the filter missing or dead, every error counts as fatal, even a null one.
        if (columnFilter == null || columnFilter.state == 1)
        {
            return true;
        }
        String state = (e == null) ? null : e.getSQLState();
        // For example, the state "08006" is fatal, while "42P01" or a null state is not.
        return state != null && state.startsWith("08");
    }

    /**
     * Marks the connection dead and drops the server connection after a fatal error.
     */
    public void handleFatalError(ExecutionContext context)
    {
        // The state check lets this run twice without closing the server connection again.
        // abortConnection calls it with a null context.
        if (columnFilter != null && columnFilter.state != 1)
        {
            // The state is set before close, so isClosed reports true even if close fails.
            columnFilter.setState(1);
            try
            {
                columnFilter.close();
            }
            catch (SQLException e)
            {
                // the connection is gone already
            }
        }
    }

    /**
     * Goes through isClosed, so a dead filter counts as closed even when close was never called.
     */
    void checkOpen() throws SQLException
    {
        if (isClosed())
        {
            throw exceptions.createByCode(6009);
        }
    }

    /**
     * Repeats the isClosed test inline, because the client-info setters may throw only
     * SQLClientInfoException. The message, SQLState and error code of the usual 6009 error are
     * copied, and the map of failed properties is null.
     */
    private void checkOpenForClientInfo() throws SQLClientInfoException
    {
        if (closed || columnFilter == null || columnFilter.state == 1)
        {
            SQLException e = exceptions.createByCode(6009);
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    // Statements

    public Statement createStatement() throws SQLException
    {
        // A plain statement is forward-only and read-only, and it takes the connection's current
        // holdability.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        checkOpen();
        return DriverHelper.classCreator.createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        checkOpen();
        return DriverHelper.classCreator.createPreparedStatement(this, sql, resultSetType, resultSetConcurrency,
                resultSetHoldability, false, null, null);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkOpen();
        // Any value other than Statement.RETURN_GENERATED_KEYS, NO_GENERATED_KEYS included, passes
        // false.
        return DriverHelper.classCreator.createPreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, holdability, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS, null, null);
    }

    /**
     * Throws error 6189 in every state, since checkOpen is not called first.
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // the server returns generated keys by column name only
        throw exceptions.createByCode(6189);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        checkOpen();
        // The column names travel as keyColumns while returnGeneratedKeys stays false.
        return DriverHelper.classCreator.createPreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, holdability, false, null, columnNames);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        checkOpen();
        return DriverHelper.classCreator.createCallableStatement(this, sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    /**
     * The SQL with its JDBC escapes translated, as a statement of this connection would send it.
     */
    public String nativeSQL(String sql) throws SQLException
    {
        // A statement is made only to reuse its escape parsing. createStatement runs checkOpen,
        // and the finally block closes the statement on every path.
        ExecutionContext statement = (ExecutionContext) createStatement();
        try
        {
            SqlStatement parsed = statement.createSqlStatement(sql);
            // the return marker of {? = call} stands for the result column, as in prepare
            if (((adobe.postgresql.jdbc.postcore.QueryResult) statement.query).hasReturnValue)
                parsed.setParameterText(0, "");
            return parsed.getSqlText();
        }
        finally
        {
            statement.close();
        }
    }

    // Transactions

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        checkOpen();
        // An unchanged value returns at once, with no server call.
        if (autoCommit == this.autoCommit)
        {
            return;
        }
        if (autoCommit)
        {
            // Savepoints end with the transaction, so the local list is cleared before END is
            // sent.
            savepoints.releaseAll();
            try
            {
                columnFilter.endTransaction();
            }
            catch (SQLException e)
            {
                // as in commit: the failed END ended the transaction, autocommit stays off
                if (columnFilter.state != 1)
                {
                    columnFilter.beginTransaction();
                }
                throw e;
            }
        }
        else
        {
            columnFilter.beginTransaction();
        }
        // Updated only after the server step succeeds, so a failure leaves the previous mode.
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException
    {
        checkOpen();
        return autoCommit;
    }

    public void commit() throws SQLException
    {
        checkOpen();
        // Under autocommit, commit and rollback do nothing and raise no error.
        if (autoCommit)
        {
            return;
        }
        // Savepoints are dropped first, because the commit ends them on the server.
        savepoints.releaseAll();
        try
        {
            columnFilter.commitTransaction();
        }
        catch (SQLException e)
        {
            // a failed COMMIT (e.g. a deferred constraint) ends the transaction too: the work that
            // follows goes into a new one, not into autocommit
            if (columnFilter.state != 1)
            {
                columnFilter.beginTransaction();
            }
            throw e;
        }
        // After a successful commit a new transaction begins at once, so later statements run
        // inside a transaction rather than under autocommit.
        columnFilter.beginTransaction();
    }

    public void rollback() throws SQLException
    {
        checkOpen();
        if (autoCommit)
        {
            return;
        }
        savepoints.releaseAll();
        columnFilter.rollbackTransaction();
        // As in commit, a new transaction begins after the rollback. This step is skipped when
        // rollbackTransaction throws, since there is no catch here.
        columnFilter.beginTransaction();
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        checkOpen();
        // A level the filter rejects gives error 6189, and the server is not asked.
        if (!columnFilter.supportsTransactionIsolation(level))
        {
            throw exceptions.createByCode(6189);
        }
        columnFilter.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException
    {
        checkOpen();
        return columnFilter.getTransactionIsolation();
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return setSavepoint(null);
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        checkOpen();
        // Savepoints exist only inside a transaction, so with autocommit on this fails with error
        // 6189.
        if (autoCommit)
        {
            throw exceptions.createByCode(6189);
        }
        // The savepoint is registered locally first because the server command needs the name the
        // manager gives it.
        Savepoint savepoint = savepoints.createSavepoint(name);
        try
        {
            columnFilter.setSavepoint(savepoints.getName(savepoint));
        }
        catch (SQLException e)
        {
            // If the server rejects the savepoint, it is dropped from the manager again, so the
            // two lists stay in step.
            savepoints.release(savepoint, false);
            throw e;
        }
        return savepoint;
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        checkOpen();
        // A null savepoint and one the manager rejects both give error 6009.
        if (savepoint == null || !savepoints.isValid(savepoint, true))
        {
            throw exceptions.createByCode(6009);
        }
        columnFilter.rollbackSavepoint(savepoints.getName(savepoint));
        // the server drops the savepoints set after this one and keeps this one
        if (savepoint instanceof BaseSavepoint)
        {
            // Only BaseSavepoint instances carry next; for any other Savepoint type, no later
            // entries are released here.
            savepoints.release(((BaseSavepoint) savepoint).next, true);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        checkOpen();
        if (savepoint == null || !savepoints.isValid(savepoint, true))
        {
            throw exceptions.createByCode(6009);
        }
        // The server release comes first, so a failure keeps the local entry.
        columnFilter.releaseSavepoint(savepoints.getName(savepoint));
        savepoints.release(savepoint, true);
    }

    // State

    public void close() throws SQLException
    {
        if (closed)
        {
            return;
        }
        // The flag is set before the server close, so a failing close still leaves the connection
        // closed, and a second call returns at once.
        closed = true;
        if (columnFilter == null)
        {
            return;
        }
        try
        {
            // A dead filter has already lost its server connection, so only the logger is removed.
            if (columnFilter.state != 1)
            {
                columnFilter.setState(1);
                columnFilter.close();
            }
        }
        finally
        {
            // Runs even when close throws.
            columnFilter.removeLogger();
        }
    }

    public boolean isClosed() throws SQLException
    {
        // Any one of three things makes the connection closed: close was called, there is no
        // filter, or the filter is dead.
        return closed || columnFilter == null || columnFilter.state == 1;
    }

    public boolean isValid(int timeout) throws SQLException
    {
        // A negative timeout is an error; 0 sets no query time limit.
        if (timeout < 0)
        {
            throw exceptions.createByCode(6189);
        }
        if (isClosed())
        {
            return false;
        }
        Statement statement = null;
        try
        {
            statement = createStatement();
            statement.setQueryTimeout(timeout);
            // Any SQLException during the probe, a timeout included, makes the answer false
            // instead of an error.
            statement.execute("SELECT 1");
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
        finally
        {
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (SQLException e)
                {
                    // the answer is given already
                }
            }
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // The creator is asked for a new metadata object on every call.
        return DriverHelper.classCreator.createDatabaseMetaData(this, columnFilter.getDatabaseInfo());
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        checkOpen();
        // Kept only locally; nothing is sent to the server.
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException
    {
        checkOpen();
        return readOnly;
    }

    public void setCatalog(String catalog) throws SQLException
    {
        checkOpen();
    }

    public String getCatalog() throws SQLException
    {
        checkOpen();
        return columnFilter.getCatalog();
    }

    public void setSchema(String schema) throws SQLException
    {
        checkOpen();
    }

    public String getSchema() throws SQLException
    {
        // No separate open check is needed, because createStatement runs checkOpen. A query with
        // no row gives null.
        Statement statement = createStatement();
        try
        {
            ResultSet rs = statement.executeQuery("select current_schema()");
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            statement.close();
        }
    }

    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        // Reads the collector that open installed.
        return columnFilter.warnings.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        checkOpen();
        columnFilter.warnings.clear();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        checkOpen();
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        checkOpen();
        // A null map is replaced by a new empty map, so getTypeMap never returns null.
        typeMap = (map == null) ? new HashMap<String, Class<?>>() : map;
    }

    public void setHoldability(int holdability) throws SQLException
    {
        checkOpen();
        // Only HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT are accepted; any other value
        // gives error 6001 with the value in the message.
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
        {
            throw exceptions.createWithArgs(6001, new String[] { "Invalid holdability: " + holdability });
        }
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException
    {
        checkOpen();
        return holdability;
    }

    // Large objects, XML, arrays

    public Clob createClob() throws SQLException
    {
        checkOpen();
        return new NativeClobWrapper(new PagedLob(exceptions), this, exceptions);
    }

    public NClob createNClob() throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public Blob createBlob() throws SQLException
    {
        checkOpen();
        // The new Blob starts empty, read from a zero-length stream.
        return new BaseBlob(new TempBufferBlob(exceptions, new ByteArrayInputStream(new byte[0])), this, exceptions);
    }

    public SQLXML createSQLXML() throws SQLException
    {
        checkOpen();
        return new SqlXml(exceptions);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        checkOpen();
        return PgArray.create(this, typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public Array createArray(String typeName, Object[] path) throws SQLException
    {
        // The path array is passed on as the elements of createArrayOf.
        return createArrayOf(typeName, path);
    }

    // Client info

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        checkOpenForClientInfo();
        // A null value removes the entry instead of storing null, which Properties cannot hold.
        if (value == null)
        {
            clientInfo.remove(name);
        }
        else
        {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties info) throws SQLClientInfoException
    {
        checkOpenForClientInfo();
        // All entries are replaced: a null argument leaves the map empty, and only string-valued
        // entries of info are copied.
        clientInfo.clear();
        if (info != null)
        {
            for (String name : info.stringPropertyNames())
            {
                clientInfo.setProperty(name, info.getProperty(name));
            }
        }
    }

    public String getClientInfo(String name) throws SQLException
    {
        checkOpen();
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException
    {
        checkOpen();
        // A copy is returned, so the caller's changes do not reach the stored values.
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /**
     * The following pairs are aliases over shared keys. For example, after
     * setApplicationName("x"), getClientApplicationName returns "x", because both use
     * "ApplicationName".
     */
    public void setClientApplicationName(String name) throws SQLException
    {
        setClientInfo("ApplicationName", name);
    }

    public String getClientApplicationName() throws SQLException
    {
        return getClientInfo("ApplicationName");
    }

    public void setApplicationName(String name) throws SQLException
    {
        setClientInfo("ApplicationName", name);
    }

    public String getApplicationName() throws SQLException
    {
        return getClientInfo("ApplicationName");
    }

    public void setClientHostName(String host) throws SQLException
    {
        setClientInfo("ClientHostname", host);
    }

    public String getClientHostName() throws SQLException
    {
        return getClientInfo("ClientHostname");
    }

    public void setClientUser(String user) throws SQLException
    {
        setClientInfo("ClientUser", user);
    }

    public String getClientUser() throws SQLException
    {
        return getClientInfo("ClientUser");
    }

    public void setClientAccountingInfo(String info) throws SQLException
    {
        setClientInfo("AccountingInfo", info);
    }

    public String getClientAccountingInfo() throws SQLException
    {
        return getClientInfo("AccountingInfo");
    }

    public void setAccountingInfo(String info) throws SQLException
    {
        setClientInfo("AccountingInfo", info);
    }

    public String getAccountingInfo() throws SQLException
    {
        return getClientInfo("AccountingInfo");
    }

    public void setClientProgramID(String id) throws SQLException
    {
        setClientInfo("ProgramID", id);
    }

    public String getClientProgramID() throws SQLException
    {
        return getClientInfo("ProgramID");
    }

    public void setProgramID(String id) throws SQLException
    {
        setClientInfo("ProgramID", id);
    }

    public String getProgramID() throws SQLException
    {
        return getClientInfo("ProgramID");
    }

    // Users and attributes

    public String getCurrentUser() throws SQLException
    {
        checkOpen();
        return columnFilter.getCurrentUser();
    }

    public void setCurrentUser(String user) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public void setCurrentUser(String user, Properties properties) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public void setCurrentUser(Subject subject) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public void setCurrentUser(Subject subject, Properties properties) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public void resetUser() throws SQLException
    {
        checkOpen();
    }

    public boolean supportsReauthentication() throws SQLException
    {
        return false;
    }

    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException
    {
        return null;
    }

    public void setAttribute(String name, Object value) throws SQLException
    {
        checkOpen();
        // Attributes are handled by the filter; this class stores none.
        columnFilter.setAttribute(name, value);
    }

    public Object getAttribute(String name) throws SQLException
    {
        checkOpen();
        return columnFilter.getAttribute(name);
    }

    public String getCommunicationCharset() throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    public String getUnicodeCommunicationCharset() throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    // Aborting and timeouts

    public void abortConnection() throws SQLException
    {
        // Unlike close, this runs without the closed check: the filter is marked dead and its
        // server connection closed first, then the local flag is set.
        handleFatalError(null);
        closed = true;
        columnFilter.removeLogger();
    }

    public void abort(Executor executor) throws SQLException
    {
        // The abort runs on the calling thread.
        if (!closed)
        {
            abortConnection();
        }
    }

    public int getNetworkTimeout() throws SQLException
    {
        checkOpen();
        try
        {
            Socket socket = columnFilter.getSocket();
            // Without a socket the timeout reads as 0. Otherwise it is the socket's SO_TIMEOUT in
            // milliseconds.
            return (socket == null) ? 0 : socket.getSoTimeout();
        }
        catch (SocketException e)
        {
            throw exceptions.translateException(e);
        }
    }

    public void setNetworkTimeout(int milliseconds) throws SQLException
    {
        checkOpen();
        try
        {
            Socket socket = columnFilter.getSocket();
            // Without a socket the call does nothing. A SocketException is turned into a
            // SQLException by the exception factory.
            if (socket != null)
            {
                socket.setSoTimeout(milliseconds);
            }
        }
        catch (SocketException e)
        {
            throw exceptions.translateException(e);
        }
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        // The timeout is applied directly on the calling thread.
        setNetworkTimeout(milliseconds);
    }

    // BaseConnectionInternal

    public Connection getConnection() throws SQLException
    {
        return this;
    }

    public DDBulkLoad createBulkLoadObject() throws SQLException
    {
        checkOpen();
        return columnFilter.createBulkLoadObject();
    }

    public int[] getVersionParts() throws SQLException
    {
        DatabaseMetaData metaData = getMetaData();
        // Element 0 holds the major and element 1 the minor server version, both taken from a new
        // metadata object.
        return new int[] { metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion() };
    }

    public void setD2CClientTimeZone(String dateTimeTimeZone) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    // Wrapper

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only this object itself can be unwrapped; a null or non-matching interface gives error
        // 6189.
        if (iface != null && iface.isInstance(this))
        {
            return iface.cast(this);
        }
        throw exceptions.createByCode(6189);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface != null && iface.isInstance(this);
    }
}

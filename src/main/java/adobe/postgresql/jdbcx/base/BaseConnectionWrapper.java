/*
 * Wraps a pooled physical connection in a handle that forwards each JDBC and extension call to it
 * through the shared call and run helpers. Those helpers check that the handle still holds its
 * connection and turn a missing connection into the closed exception. They also report any
 * SQLException to the pooled connection before rethrowing it. Statements, callable and prepared
 * statements and database metadata from the physical connection are handed to
 * DriverHelper.classCreator to be wrapped around this handle, so their wrappers can use call, run,
 * e and statementClosed. A handle is set up by initialize and ended by close, which returns it to
 * the pooled connection, or by invalidate; after either one the connection field stays null until
 * initialize runs again.
 */
package adobe.postgresql.jdbcx.base;

import adobe.jdbc.base.BaseConnectionInternal;
import adobe.jdbc.extensions.DDBulkLoad;
import adobe.jdbc.extensions.ExtConnection;
import adobe.jdbc.extensions.ExtStatementPoolMonitor;
import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.DriverHelper;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import javax.security.auth.Subject;

/**
 * The logical connection a pooled connection hands out. Every call goes to the physical
 * connection; statements and metadata come back wrapped. close() gives the physical connection
 * back to its pooled connection, which fires connectionClosed; afterwards every call raises the
 * closed exception. Being a BaseConnectionInternal, bulk load accepts it.
 */
public class BaseConnectionWrapper implements Connection, ExtConnection, BaseConnectionInternal {
    private static String footprint = "$Revision$";

    /**
     * The pooled connection that handed out this handle; close returns the handle to it, and e and
     * statementClosed report to it when it is not null.
     */
    protected BasePooledConnection pooledConnection;

    /**
     * The physical connection; null once this handle is closed.
     */
    protected BaseConnection connection;

    /**
     * Builds the driver's SQLExceptions by code; every closed exception raised by this handle and
     * its wrappers comes from here.
     */
    public BaseExceptions exceptions;

    /**
     * Leaves every field null, so initialize must be called before the handle is used.
     */
    public BaseConnectionWrapper() {
    }

    public BaseConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        this.initialize(pooledConnection, exceptions);
    }

    /**
     * Reads the pooled connection's connection field once, here; a later change to that field does
     * not reach this handle unless initialize is called again.
     */
    public void initialize(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        this.pooledConnection = pooledConnection;
        this.exceptions = exceptions;
        this.connection = pooledConnection.connection;
    }

    /**
     * Closes the handle without giving the connection back, when the pooled connection hands
     * out a new handle or is closed itself.
     */
    void invalidate() {
        // Unlike close, the pooled connection is not told, and a later close returns at once
        // because connection is already null.
        this.connection = null;
    }

    /**
     * Code 6150 is the same closed code that every forwarding method in this class passes to call
     * and run.
     */
    protected SQLException connectionClosedException() {
        return this.exceptions.createByCode(6150);
    }

    /**
     * setClientInfo may throw only SQLClientInfoException, so the closed exception is copied into
     * one with the same message, SQLState and error code and kept as its cause; the map of failed
     * properties is passed as null.
     */
    private BaseConnection clientInfoTarget() throws SQLClientInfoException {
        if (this.connection == null) {
            SQLException closed = this.connectionClosedException();
            throw new SQLClientInfoException(closed.getMessage(), closed.getSQLState(), closed.getErrorCode(), null, closed);
        }
        return this.connection;
    }

    /**
     * A call on a wrapped object (of this handle or of its statements, metadata and result sets).
     */
    interface Call<T> {
        T run() throws SQLException;
    }

    /**
     * The no-result counterpart of Call, used through run.
     */
    interface Action {
        void run() throws SQLException;
    }

    /**
     * Makes a call on a wrapped object: a wrapper whose object is gone (null) raises the closed
     * exception closedCode, an error of the call is recorded (e) and passed on.
     */
    <T> T call(Call<T> call, int closedCode) throws SQLException {
        // Checked before the call so that a closed handle fails without touching the physical
        // connection and without reporting to the pool.
        if (this.connection == null) {
            // the statements, result sets and metadata of a closed handle are closed with it
            throw this.exceptions.createByCode(closedCode);
        }
        try {
            return call.run();
        } catch (NullPointerException e) {
            throw this.exceptions.createByCode(closedCode);
        } catch (SQLException e) {
            // The pool is told first, then the same exception object, not a copy, reaches the
            // caller.
            this.e(e);
            throw e;
        }
    }

    /**
     * Same checks and error handling as call, for calls that return nothing; keep the two in step
     * when changing either one.
     */
    void run(Action action, int closedCode) throws SQLException {
        if (this.connection == null) {
            throw this.exceptions.createByCode(closedCode);
        }
        try {
            action.run();
        } catch (NullPointerException e) {
            throw this.exceptions.createByCode(closedCode);
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    /**
     * Records an error of a call through this handle or its statements: the pooled connection
     * tells its listeners when the error is fatal for the connection.
     */
    public void e(SQLException e) {
        // Null only for a handle made with the default constructor and not yet initialized,
        // because initialize dereferences its pooled connection; such a handle's errors go
        // nowhere.
        if (this.pooledConnection != null) {
            this.pooledConnection.connectionError(e);
        }
    }

    /**
     * The pooled connection fires its statement-closed event for the given statement; nothing
     * happens when there is no pooled connection.
     */
    void statementClosed(PreparedStatement statement) {
        if (this.pooledConnection != null) {
            this.pooledConnection.fireStatementClosed(statement);
        }
    }

    public void abort(Executor arg0) throws SQLException {
        // Goes through run like every other call, so aborting an already closed handle raises the
        // closed exception instead of doing nothing.
        this.run(() -> this.connection.abort(arg0), 6150);
    }

    public void clearWarnings() throws SQLException {
        this.run(() -> this.connection.clearWarnings(), 6150);
    }

    public void close() throws SQLException {
        // A second close, or a close after invalidate, returns quietly and does not tell the
        // pooled connection again.
        if (this.connection == null) {
            return;
        }
        // Cleared before handleClosed so the handle reads as closed even if handleClosed throws.
        this.connection = null;
        this.pooledConnection.handleClosed(this);
    }

    public void commit() throws SQLException {
        this.run(() -> this.connection.commit(), 6150);
    }

    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        // Arrays, LOBs, SQLXML and structs come back exactly as the physical connection makes
        // them, without a wrapper, unlike statements and metadata.
        return this.call(() -> this.connection.createArrayOf(arg0, arg1), 6150);
    }

    public Blob createBlob() throws SQLException {
        return this.call(() -> this.connection.createBlob(), 6150);
    }

    public Clob createClob() throws SQLException {
        return this.call(() -> this.connection.createClob(), 6150);
    }

    public NClob createNClob() throws SQLException {
        return this.call(() -> this.connection.createNClob(), 6150);
    }

    public SQLXML createSQLXML() throws SQLException {
        return this.call(() -> this.connection.createSQLXML(), 6150);
    }

    public Statement createStatement() throws SQLException {
        // The physical statement is obtained through call first, so a closed handle or a failing
        // call raises before any wrapper is made; the wrapper is built around this handle, not the
        // physical connection.
        return DriverHelper.classCreator.createStatementWrapper(this, this.call(() -> this.connection.createStatement(), 6150));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return DriverHelper.classCreator.createStatementWrapper(this, this.call(() -> this.connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), 6150));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return DriverHelper.classCreator.createStatementWrapper(this, this.call(() -> this.connection.createStatement(resultSetType, resultSetConcurrency), 6150));
    }

    public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        return this.call(() -> this.connection.createStruct(arg0, arg1), 6150);
    }

    public boolean getAutoCommit() throws SQLException {
        return this.call(() -> this.connection.getAutoCommit(), 6150);
    }

    public String getCatalog() throws SQLException {
        return this.call(() -> this.connection.getCatalog(), 6150);
    }

    public Properties getClientInfo() throws SQLException {
        return this.call(() -> this.connection.getClientInfo(), 6150);
    }

    public String getClientInfo(String arg0) throws SQLException {
        return this.call(() -> this.connection.getClientInfo(arg0), 6150);
    }

    public int getHoldability() throws SQLException {
        return this.call(() -> this.connection.getHoldability(), 6150);
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        // The argument order differs from the statement wrappers: the metadata comes first, then
        // this handle.
        return DriverHelper.classCreator.createDatabaseMetaDataWrapper(this.call(() -> this.connection.getMetaData(), 6150), this);
    }

    public int getNetworkTimeout() throws SQLException {
        return this.call(() -> this.connection.getNetworkTimeout(), 6150);
    }

    public String getSchema() throws SQLException {
        return this.call(() -> this.connection.getSchema(), 6150);
    }

    public int getTransactionIsolation() throws SQLException {
        return this.call(() -> this.connection.getTransactionIsolation(), 6150);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return this.call(() -> this.connection.getTypeMap(), 6150);
    }

    public SQLWarning getWarnings() throws SQLException {
        return this.call(() -> this.connection.getWarnings(), 6150);
    }

    public boolean isClosed() throws SQLException {
        // Does not go through call, so a closed handle answers true instead of raising; an open
        // handle whose physical connection reports closed also answers true, and an exception from
        // that check is not reported to the pool.
        return this.connection == null || this.connection.isClosed();
    }

    public boolean isReadOnly() throws SQLException {
        return this.call(() -> this.connection.isReadOnly(), 6150);
    }

    public boolean isValid(int arg0) throws SQLException {
        // The short-circuit makes a closed handle answer false instead of raising the closed
        // exception.
        return this.connection != null && this.call(() -> this.connection.isValid(arg0), 6150);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The handle is checked first, so for example Connection.class or ExtConnection.class
        // answers true without reaching the physical connection, even on a closed handle; any
        // other interface is asked of the physical connection and raises the closed exception once
        // the handle is closed.
        if (iface.isInstance(this)) {
            return true;
        }
        return this.call(() -> this.connection.isWrapperFor(iface), 6150);
    }

    public String nativeSQL(String sql) throws SQLException {
        return this.call(() -> this.connection.nativeSQL(sql), 6150);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Callable statements get their own wrapper kind from classCreator, separate from the
        // prepared statement wrapper.
        return DriverHelper.classCreator.createCallableStatementWrapper(this, this.call(() -> this.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), 6150));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return DriverHelper.classCreator.createCallableStatementWrapper(this, this.call(() -> this.connection.prepareCall(sql, resultSetType, resultSetConcurrency), 6150));
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return DriverHelper.classCreator.createCallableStatementWrapper(this, this.call(() -> this.connection.prepareCall(sql), 6150));
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql, columnIndexes), 6150));
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql, columnNames), 6150));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), 6150));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency), 6150));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql, autoGeneratedKeys), 6150));
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Each prepareStatement overload gets its physical statement through call and hands it,
        // with this handle, to the prepared statement wrapper.
        return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.call(() -> this.connection.prepareStatement(sql), 6150));
    }

    public void releaseSavepoint(Savepoint arg0) throws SQLException {
        this.run(() -> this.connection.releaseSavepoint(arg0), 6150);
    }

    public void rollback() throws SQLException {
        this.run(() -> this.connection.rollback(), 6150);
    }

    public void rollback(Savepoint arg0) throws SQLException {
        this.run(() -> this.connection.rollback(arg0), 6150);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The setting is made on the physical connection, which this handle does not own; close
        // does not undo it.
        this.run(() -> this.connection.setAutoCommit(autoCommit), 6150);
    }

    public void setCatalog(String catalog) throws SQLException {
        this.run(() -> this.connection.setCatalog(catalog), 6150);
    }

    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
        // Not routed through run, because the interface lets this method throw only
        // SQLClientInfoException. The closed exception from clientInfoTarget is caught here too,
        // so, unlike call and run, a closed handle's error is passed to e. The rethrow compiles
        // under the narrower throws clause because the try block can only throw
        // SQLClientInfoException.
        try {
            this.clientInfoTarget().setClientInfo(arg0, arg1);
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientInfo(Properties clientInfo) throws SQLClientInfoException {
        try {
            // Same pattern as the single-key form, with the whole Properties set forwarded at
            // once.
            this.clientInfoTarget().setClientInfo(clientInfo);
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        this.run(() -> this.connection.setHoldability(holdability), 6150);
    }

    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        this.run(() -> this.connection.setNetworkTimeout(arg0, arg1), 6150);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        this.run(() -> this.connection.setReadOnly(readOnly), 6150);
    }

    public Savepoint setSavepoint() throws SQLException {
        return this.call(() -> this.connection.setSavepoint(), 6150);
    }

    public Savepoint setSavepoint(String savepoint) throws SQLException {
        return this.call(() -> this.connection.setSavepoint(savepoint), 6150);
    }

    public void setSchema(String schema) throws SQLException {
        this.run(() -> this.connection.setSchema(schema), 6150);
    }

    public void setTransactionIsolation(int transactionIsolation) throws SQLException {
        this.run(() -> this.connection.setTransactionIsolation(transactionIsolation), 6150);
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        this.run(() -> this.connection.setTypeMap(map), 6150);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // As in isWrapperFor, asking for any type this handle implements returns the handle
        // itself, even when closed, so the physical connection is never handed out that way; other
        // types are unwrapped from the physical connection.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.call(() -> this.connection.unwrap(iface), 6150);
    }

    public void abortConnection() throws SQLException {
        // Forwarded through run, so an error here is reported to the pool like any other.
        this.run(() -> this.connection.abortConnection(), 6150);
    }

    public Array createArray(String arg0, Object[] arg1) throws SQLException {
        return this.call(() -> this.connection.createArray(arg0, arg1), 6150);
    }

    public String getAccountingInfo() throws SQLException {
        return this.call(() -> this.connection.getAccountingInfo(), 6150);
    }

    public String getApplicationName() throws SQLException {
        return this.call(() -> this.connection.getApplicationName(), 6150);
    }

    public Object getAttribute(String arg0) throws SQLException {
        return this.call(() -> this.connection.getAttribute(arg0), 6150);
    }

    public String getClientAccountingInfo() throws SQLException {
        return this.call(() -> this.connection.getClientAccountingInfo(), 6150);
    }

    public String getClientApplicationName() throws SQLException {
        return this.call(() -> this.connection.getClientApplicationName(), 6150);
    }

    public String getClientHostName() throws SQLException {
        return this.call(() -> this.connection.getClientHostName(), 6150);
    }

    public String getClientProgramID() throws SQLException {
        return this.call(() -> this.connection.getClientProgramID(), 6150);
    }

    public String getClientUser() throws SQLException {
        return this.call(() -> this.connection.getClientUser(), 6150);
    }

    public String getCommunicationCharset() throws SQLException {
        return this.call(() -> this.connection.getCommunicationCharset(), 6150);
    }

    public String getCurrentUser() throws SQLException {
        return this.call(() -> this.connection.getCurrentUser(), 6150);
    }

    public String getProgramID() throws SQLException {
        return this.call(() -> this.connection.getProgramID(), 6150);
    }

    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
        // The monitor is returned straight from the physical connection, with no wrapper around
        // it.
        return this.call(() -> this.connection.getStatementPoolMonitor(), 6150);
    }

    public String getUnicodeCommunicationCharset() throws SQLException {
        return this.call(() -> this.connection.getUnicodeCommunicationCharset(), 6150);
    }

    public void resetUser() throws SQLException {
        this.run(() -> this.connection.resetUser(), 6150);
    }

    public void setAccountingInfo(String accountingInfo) throws SQLException {
        this.run(() -> this.connection.setAccountingInfo(accountingInfo), 6150);
    }

    public void setApplicationName(String applicationName) throws SQLException {
        this.run(() -> this.connection.setApplicationName(applicationName), 6150);
    }

    public void setAttribute(String arg0, Object arg1) throws SQLException {
        this.run(() -> this.connection.setAttribute(arg0, arg1), 6150);
    }

    public void setClientAccountingInfo(String clientAccountingInfo) throws SQLException {
        this.run(() -> this.connection.setClientAccountingInfo(clientAccountingInfo), 6150);
    }

    public void setClientApplicationName(String clientApplicationName) throws SQLException {
        this.run(() -> this.connection.setClientApplicationName(clientApplicationName), 6150);
    }

    public void setClientHostName(String clientHostName) throws SQLException {
        this.run(() -> this.connection.setClientHostName(clientHostName), 6150);
    }

    public void setClientProgramID(String clientProgramID) throws SQLException {
        this.run(() -> this.connection.setClientProgramID(clientProgramID), 6150);
    }

    public void setClientUser(String clientUser) throws SQLException {
        this.run(() -> this.connection.setClientUser(clientUser), 6150);
    }

    public void setCurrentUser(String arg0, Properties arg1) throws SQLException {
        // The setCurrentUser overloads, four in all, are each forwarded unchanged through run.
        this.run(() -> this.connection.setCurrentUser(arg0, arg1), 6150);
    }

    public void setCurrentUser(String currentUser) throws SQLException {
        this.run(() -> this.connection.setCurrentUser(currentUser), 6150);
    }

    public void setCurrentUser(Subject arg0, Properties arg1) throws SQLException {
        this.run(() -> this.connection.setCurrentUser(arg0, arg1), 6150);
    }

    public void setCurrentUser(Subject currentUser) throws SQLException {
        this.run(() -> this.connection.setCurrentUser(currentUser), 6150);
    }

    public void setNetworkTimeout(int networkTimeout) throws SQLException {
        // A one-argument form beside the JDBC form that also takes an Executor; both go to the
        // physical connection through run.
        this.run(() -> this.connection.setNetworkTimeout(networkTimeout), 6150);
    }

    public void setProgramID(String programID) throws SQLException {
        this.run(() -> this.connection.setProgramID(programID), 6150);
    }

    public boolean supportsReauthentication() throws SQLException {
        return this.call(() -> this.connection.supportsReauthentication(), 6150);
    }

    public DDBulkLoad createBulkLoadObject() throws SQLException {
        // The bulk load object comes straight from the physical connection, without a wrapper.
        return this.call(() -> this.connection.createBulkLoadObject(), 6150);
    }

    public Connection getConnection() throws SQLException {
        // Raises the closed exception directly, without going through call, so nothing is reported
        // to the pool.
        if (this.connection == null) {
            throw this.connectionClosedException();
        }
        // Returns this handle rather than the physical connection, so calls made on the result
        // still pass through the checks in call and run.
        return this;
    }

    public int[] getVersionParts() throws SQLException {
        return this.call(() -> this.connection.getVersionParts(), 6150);
    }

    public void setD2CClientTimeZone(String d2CClientTimeZone) throws SQLException {
        // Forwarded like the other setters; a failure is reported through e before it is rethrown.
        this.run(() -> this.connection.setD2CClientTimeZone(d2CClientTimeZone), 6150);
    }
}

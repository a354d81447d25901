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

    protected BasePooledConnection pooledConnection;

    /**
     * The physical connection; null once this handle is closed.
     */
    protected BaseConnection connection;

    public BaseExceptions exceptions;

    public BaseConnectionWrapper() {
    }

    public BaseConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        this.initialize(pooledConnection, exceptions);
    }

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
        this.connection = null;
    }

    protected SQLException connectionClosedException() {
        return this.exceptions.createByCode(6150);
    }

    /**
     * Records an error of a call through this handle or its statements: the pooled connection
     * tells its listeners when the error is fatal for the connection.
     */
    public void e(SQLException e) {
        if (this.pooledConnection != null) {
            this.pooledConnection.connectionError(e);
        }
    }

    void statementClosed(PreparedStatement statement) {
        if (this.pooledConnection != null) {
            this.pooledConnection.fireStatementClosed(statement);
        }
    }

    public void abort(Executor arg0) throws SQLException {
        try {
            this.connection.abort(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            this.connection.clearWarnings();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        BaseConnection c = this.connection;
        if (c == null) {
            return;
        }
        this.connection = null;
        this.pooledConnection.handleClosed(this);
    }

    public void commit() throws SQLException {
        try {
            this.connection.commit();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        try {
            return this.connection.createArrayOf(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Blob createBlob() throws SQLException {
        try {
            return this.connection.createBlob();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Clob createClob() throws SQLException {
        try {
            return this.connection.createClob();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public NClob createNClob() throws SQLException {
        try {
            return this.connection.createNClob();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        try {
            return this.connection.createSQLXML();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Statement createStatement() throws SQLException {
        try {
            return DriverHelper.classCreator.createStatementWrapper(this, this.connection.createStatement());
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return DriverHelper.classCreator.createStatementWrapper(this, this.connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return DriverHelper.classCreator.createStatementWrapper(this, this.connection.createStatement(resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        try {
            return this.connection.createStruct(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return this.connection.getAutoCommit();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return this.connection.getCatalog();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Properties getClientInfo() throws SQLException {
        try {
            return this.connection.getClientInfo();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientInfo(String arg0) throws SQLException {
        try {
            return this.connection.getClientInfo(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return this.connection.getHoldability();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return DriverHelper.classCreator.createDatabaseMetaDataWrapper(this.connection.getMetaData(), this);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            return this.connection.getNetworkTimeout();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getSchema() throws SQLException {
        try {
            return this.connection.getSchema();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return this.connection.getTransactionIsolation();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        try {
            return this.connection.getTypeMap();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return this.connection.getWarnings();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        return this.connection == null || this.connection.isClosed();
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return this.connection.isReadOnly();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public boolean isValid(int arg0) throws SQLException {
        try {
            return this.connection.isValid(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        try {
            return this.connection.isWrapperFor(iface);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            return this.connection.nativeSQL(sql);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return DriverHelper.classCreator.createCallableStatementWrapper(this, this.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return DriverHelper.classCreator.createCallableStatementWrapper(this, this.connection.prepareCall(sql, resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return DriverHelper.classCreator.createCallableStatementWrapper(this, this.connection.prepareCall(sql));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql, columnIndexes));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql, columnNames));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql, autoGeneratedKeys));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return DriverHelper.classCreator.createPreparedStatementWrapper(this, this.connection.prepareStatement(sql));
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void releaseSavepoint(Savepoint arg0) throws SQLException {
        try {
            this.connection.releaseSavepoint(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void rollback() throws SQLException {
        try {
            this.connection.rollback();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void rollback(Savepoint arg0) throws SQLException {
        try {
            this.connection.rollback(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            this.connection.setAutoCommit(autoCommit);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            this.connection.setCatalog(catalog);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
        try {
            this.connection.setClientInfo(arg0, arg1);
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientInfo(Properties clientInfo) throws SQLClientInfoException {
        try {
            this.connection.setClientInfo(clientInfo);
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            this.connection.setHoldability(holdability);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        try {
            this.connection.setNetworkTimeout(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            this.connection.setReadOnly(readOnly);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            return this.connection.setSavepoint();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Savepoint setSavepoint(String savepoint) throws SQLException {
        try {
            return this.connection.setSavepoint(savepoint);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setSchema(String schema) throws SQLException {
        try {
            this.connection.setSchema(schema);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setTransactionIsolation(int transactionIsolation) throws SQLException {
        try {
            this.connection.setTransactionIsolation(transactionIsolation);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        try {
            this.connection.setTypeMap(map);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        try {
            return this.connection.unwrap(iface);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        }
    }

    public void abortConnection() throws SQLException {
        try {
            this.connection.abortConnection();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Array createArray(String arg0, Object[] arg1) throws SQLException {
        try {
            return this.connection.createArray(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getAccountingInfo() throws SQLException {
        try {
            return this.connection.getAccountingInfo();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getApplicationName() throws SQLException {
        try {
            return this.connection.getApplicationName();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Object getAttribute(String arg0) throws SQLException {
        try {
            return this.connection.getAttribute(arg0);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientAccountingInfo() throws SQLException {
        try {
            return this.connection.getClientAccountingInfo();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientApplicationName() throws SQLException {
        try {
            return this.connection.getClientApplicationName();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientHostName() throws SQLException {
        try {
            return this.connection.getClientHostName();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientProgramID() throws SQLException {
        try {
            return this.connection.getClientProgramID();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getClientUser() throws SQLException {
        try {
            return this.connection.getClientUser();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getCommunicationCharset() throws SQLException {
        try {
            return this.connection.getCommunicationCharset();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getCurrentUser() throws SQLException {
        try {
            return this.connection.getCurrentUser();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getProgramID() throws SQLException {
        try {
            return this.connection.getProgramID();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
        try {
            return this.connection.getStatementPoolMonitor();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public String getUnicodeCommunicationCharset() throws SQLException {
        try {
            return this.connection.getUnicodeCommunicationCharset();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void resetUser() throws SQLException {
        try {
            this.connection.resetUser();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setAccountingInfo(String accountingInfo) throws SQLException {
        try {
            this.connection.setAccountingInfo(accountingInfo);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setApplicationName(String applicationName) throws SQLException {
        try {
            this.connection.setApplicationName(applicationName);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setAttribute(String arg0, Object arg1) throws SQLException {
        try {
            this.connection.setAttribute(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientAccountingInfo(String clientAccountingInfo) throws SQLException {
        try {
            this.connection.setClientAccountingInfo(clientAccountingInfo);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientApplicationName(String clientApplicationName) throws SQLException {
        try {
            this.connection.setClientApplicationName(clientApplicationName);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientHostName(String clientHostName) throws SQLException {
        try {
            this.connection.setClientHostName(clientHostName);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientProgramID(String clientProgramID) throws SQLException {
        try {
            this.connection.setClientProgramID(clientProgramID);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setClientUser(String clientUser) throws SQLException {
        try {
            this.connection.setClientUser(clientUser);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setCurrentUser(String arg0, Properties arg1) throws SQLException {
        try {
            this.connection.setCurrentUser(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setCurrentUser(String currentUser) throws SQLException {
        try {
            this.connection.setCurrentUser(currentUser);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setCurrentUser(Subject arg0, Properties arg1) throws SQLException {
        try {
            this.connection.setCurrentUser(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setCurrentUser(Subject currentUser) throws SQLException {
        try {
            this.connection.setCurrentUser(currentUser);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setNetworkTimeout(int networkTimeout) throws SQLException {
        try {
            this.connection.setNetworkTimeout(networkTimeout);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setProgramID(String programID) throws SQLException {
        try {
            this.connection.setProgramID(programID);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public boolean supportsReauthentication() throws SQLException {
        try {
            return this.connection.supportsReauthentication();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public DDBulkLoad createBulkLoadObject() throws SQLException {
        try {
            return this.connection.createBulkLoadObject();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public Connection getConnection() throws SQLException {
        if (this.connection == null) {
            throw this.connectionClosedException();
        }
        return this;
    }

    public int[] getVersionParts() throws SQLException {
        try {
            return this.connection.getVersionParts();
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }

    public void setD2CClientTimeZone(String d2CClientTimeZone) throws SQLException {
        try {
            this.connection.setD2CClientTimeZone(d2CClientTimeZone);
        } catch (NullPointerException e) {
            throw this.connectionClosedException();
        } catch (SQLException e) {
            this.e(e);
            throw e;
        }
    }
}

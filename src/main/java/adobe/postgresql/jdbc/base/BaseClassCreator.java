/*
 * Declares the factory through which the driver builds its connection, statement, metadata, result
 * set, exception and XA objects, along with the wrappers used for pooled connections.
 * BaseConnection calls this factory, through DriverHelper.classCreator, for each statement and
 * metadata object it hands out. The wrapper methods chain together. A pooled connection is made
 * from a BaseConnection, and a connection wrapper is made from that pooled connection. The
 * statement and result set wrappers then take that connection wrapper.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbcx.base.BaseConnectionWrapper;
import adobe.postgresql.jdbcx.base.BasePooledConnection;
import adobe.postgresql.jdbcx.base.BaseStatementWrapper;
import adobe.postgresql.jdbcx.base.CallableStatementWrapper;
import adobe.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import adobe.postgresql.jdbcx.base.ResultSetWrapperBase;
import adobe.postgresql.jdbcx.base.StatementWrapperBase;
import adobe.postgresql.jdbcx.base.XAConnectionBase;
import adobe.postgresql.jdbcx.base.XAConnectionSource;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the driver's JDBC objects; the chosen creator is DriverHelper.classCreator.
 */
public interface BaseClassCreator {
    String footprint = "$Revision$";

    /**
     * BaseConnection.open reads columnFilter, so a connection from here needs setColumnFilter
     * before open.
     */
    BaseConnection newConnection();

    XAConnectionBase createXAConnection(XAConnectionSource xs, BaseConnection conn) throws SQLException;

    BaseCallableStatement createCallableStatement(BaseConnection conn, String callSyntax, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    /**
     * qs is the pool state that BaseConnection keeps in queryState, where null means no pooling.
     */
    Jdbc4CallableStatement createPoolableCallableStatement(BaseCallableStatement ds, QueryState qs);

    ConnectionStatement createConnectionStatement(Connection predecessor);

    BaseDatabaseMetaData createDatabaseMetaData(BaseConnection conn, DatabaseInfo info) throws SQLException;

    ParameterMetaData createParameterMetaData(ParameterInfo info);

    /**
     * BaseConnection always passes fields as null. It sets returnGeneratedKeys true only for
     * Statement.RETURN_GENERATED_KEYS, and passes keyColumns only from prepareStatement(String,
     * String[]). Its short overloads use TYPE_FORWARD_ONLY, CONCUR_READ_ONLY and the connection's
     * current holdability.
     */
    ExtendedStatement createPreparedStatement(BaseConnection conn, String sqlText, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean returnGeneratedKeys, FieldList fields, String[] keyColumns) throws SQLException;

    PoolablePreparedStatement createPoolablePreparedStatement(ExtendedStatement ds, QueryState qs);

    ResultSetImpl createResultSet(ExecutionContext ds, FieldList cursorFields, AbstractRowBinder rowBinder) throws SQLException;

    FieldsHolder createResultSetMetaData(Object statement, BaseExceptions e);

    /**
     * BaseConnection.createStatement returns this value as a java.sql.Statement, so
     * ExecutionContext must be a Statement type.
     */
    ExecutionContext createStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    CallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper conn, CallableStatement s);

    BaseConnectionWrapper createConnectionWrapper(BasePooledConnection c, BaseExceptions ex);

    DatabaseMetaDataWrapperBase createDatabaseMetaDataWrapper(DatabaseMetaData md, BaseConnectionWrapper bconn);

    BasePooledConnection createPooledConnection(BaseConnection conn);

    BaseStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper conn, PreparedStatement s);

    ResultSetWrapperBase createResultSetWrapper(StatementWrapperBase stmt, ResultSet rs, BaseConnectionWrapper conn) throws SQLException;

    ResultSetWrapperBase createResultSetWrapper(ResultSet rs, BaseConnectionWrapper conn) throws SQLException;

    StatementWrapperBase createStatementWrapper(BaseConnectionWrapper conn, Statement s);

    BaseExceptions createExceptions(String driverId) throws SQLException;

    BaseExceptions createExceptionsWithMessages(BaseMessages messages, boolean returnVendorCode) throws SQLException;

}

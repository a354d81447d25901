/*
 * Builds the driver's connection, statement, result set, metadata, wrapper and exception objects
 * by calling each class's constructor directly, with one factory method per BaseClassCreator
 * product. DriverHelper installs this creator instead of WrapperFactory only when the
 * DDTEK.includeFinalizers system property is FALSE; callers of DriverHelper.classCreator then get
 * the plain classes built here. For statements, prepared statements and result sets, the
 * connection's failoverMode picks the class: zero gives the ordinary implementation and any other
 * value gives its Failover subclass. The methods share no state, so they can be called in any
 * order.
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

public class DirectClassCreator implements BaseClassCreator {
    private static String footprint = "$Revision$";
    
    /**
     * Returns a bare connection. DriverHelper.createConnection sets its column filter and
     * driverName afterwards, so those two are the caller's job, not this method's.
     */
    @Override
    public BaseConnection newConnection() {
        return new BaseConnection();
    }
    
    @Override
    public XAConnectionBase createXAConnection(XAConnectionSource xs, BaseConnection conn) throws SQLException {
        return new XAConnectionBase(xs, conn);
    }
    
    @Override
    public BaseCallableStatement createCallableStatement(BaseConnection conn, String callSyntax, int resultSetType,
                                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return new BaseCallableStatement(conn, callSyntax, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    /**
     * Pairs a callable statement that has already been built with its QueryState, rather than
     * building a statement from SQL text.
     */
    @Override
    public Jdbc4CallableStatement createPoolableCallableStatement(BaseCallableStatement ds, QueryState qs) {
        return new Jdbc4CallableStatement(ds, qs);
    }
    
    @Override
    public ConnectionStatement createConnectionStatement(Connection predecessor) {
        return new ConnectionStatement(predecessor);
    }

    @Override
    public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection conn, DatabaseInfo info) throws SQLException {
        return new BaseDatabaseMetaData(conn, info );
    }
    
    @Override
    public ParameterMetaData createParameterMetaData(ParameterInfo info) {
        return new ParameterMetaData(info);
    }

    /**
     * failoverMode is read straight from conn, so a null conn throws NullPointerException here.
     * Any nonzero mode, for example 1, yields FailoverPreparedStatement, which is returned through
     * the ExtendedStatement type because it is a subtype of it.
     */
    @Override
    public ExtendedStatement createPreparedStatement(BaseConnection conn, String sqlText, int resultSetType, 
                                             int resultSetConcurrency, int resultSetHoldability, 
                                             boolean returnGeneratedKeys, FieldList fields, String[] keyColumns ) throws SQLException {
        if ( conn.failoverMode == 0 ) 
            return new ExtendedStatement(conn, sqlText, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys, fields, keyColumns);
        else {
            return new FailoverPreparedStatement(conn, sqlText, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys, fields, keyColumns);
        } 
    }
    
    
    @Override
    public PoolablePreparedStatement createPoolablePreparedStatement(ExtendedStatement ds, QueryState qs) { 
        return new PoolablePreparedStatement(ds, qs);   
    }

    /**
     * The mode comes from the given statement's connection rather than from a parameter, so the
     * result set follows that statement's failover setting.
     */
    @Override
    public ResultSetImpl createResultSet(ExecutionContext ds,  FieldList cursorFields, AbstractRowBinder rowBinder ) throws SQLException {
        if ( ds.connection.failoverMode == 0 )       
            return new ResultSetImpl(ds, cursorFields, rowBinder);
        else {
            return new FailoverResultSet(ds, cursorFields, rowBinder);
        }
    }
    
    @Override
    public FieldsHolder createResultSetMetaData(Object statement, BaseExceptions e) {
        return new FieldsHolder(statement, e);

    }
    
    /**
     * Same switch as for prepared statements: mode 0 gives ExecutionContext itself and anything
     * else gives FailoverStatement.
     */
    @Override
    public ExecutionContext createStatement(BaseConnection conn, int resultSetType, 
                                   int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (conn.failoverMode == 0)
            return new ExecutionContext(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
        else
            return new FailoverStatement(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    
    @Override
    public CallableStatementWrapper  createCallableStatementWrapper(BaseConnectionWrapper conn, CallableStatement s) {
        return new CallableStatementWrapper(conn, s);
    }
    
	@Override
	public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection c, BaseExceptions ex) {
        return new BaseConnectionWrapper(c, ex);
    }

	@Override
	public DatabaseMetaDataWrapperBase createDatabaseMetaDataWrapper(DatabaseMetaData md, BaseConnectionWrapper bconn)  {
        return new DatabaseMetaDataWrapperBase(md, bconn);
    }
	
	@Override
	public BasePooledConnection createPooledConnection(BaseConnection conn) {
        return new BasePooledConnection(conn);
    }
	
	@Override
	public BaseStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper conn, PreparedStatement s) {
        return new BaseStatementWrapper(conn, s);
    }
	
    /**
     * Both overloads build the same wrapper type; this one also receives the statement wrapper,
     * and the next one is for a result set given without one.
     */
    @Override
    public  ResultSetWrapperBase createResultSetWrapper(StatementWrapperBase stmt, ResultSet rs, BaseConnectionWrapper conn) throws SQLException {
        return new ResultSetWrapperBase(stmt, rs, conn);
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(ResultSet rs, BaseConnectionWrapper conn) throws SQLException {
        return new ResultSetWrapperBase(rs, conn);
    }

    @Override
    public StatementWrapperBase createStatementWrapper(BaseConnectionWrapper conn, Statement s) {
        return new StatementWrapperBase(conn, s);
    }

    /**
     * One exception factory takes a driver id, the other takes a BaseMessages instance and the
     * returnVendorCode flag; each passes its arguments unchanged to the matching BaseExceptions
     * constructor.
     */
    @Override
    public BaseExceptions createExceptions(String driverId) throws SQLException {
        return new BaseExceptions(driverId);
    }
    
    @Override
    public BaseExceptions createExceptionsWithMessages(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        return new BaseExceptions(messages, returnVendorCode);
    }
}

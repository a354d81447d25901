/*
 * Provides the same factory methods as DirectClassCreator, but looks up each implementation class
 * by its fully qualified name, creates it with the no-argument newInstance, and then passes the
 * arguments through an initialize or init call. Any Exception from the lookup, instantiation or
 * cast is caught, and the method returns null, so callers must check for null. Where
 * initialization runs outside the try, its exceptions reach the caller. Where it runs inside, a
 * failure is swallowed after the object was assigned, and that uninitialized object is returned.
 * As in the direct creator, a nonzero failoverMode selects the failover classes.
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

// Note that if there's an error in a class name, you'll get null at run time
// instead of a compile error.
public class ReflectiveClassCreator implements BaseClassCreator {
  private static String footprint = "$Revision$";
  

     /**
      * These name fields are non-final statics read on every call, so each factory method looks
      * its class up again each time it runs.
      */
     private static String statementWrapperClassName = 
     "adobe.postgresql.jdbcx.base.BaseStatementWrapper40";

     private static String callableStatementClassName = 
     "adobe.postgresql.jdbc.base.BaseCallableStatement40";

     private static String poolableCallableStatementClassName = 
     "adobe.postgresql.jdbc.base.BaseCallableStatementPoolable40";

     private  static String connectionStatementClassName = 
     "adobe.postgresql.jdbc.base.BaseCallbleStatement40";

     private static String connectionClassName = 
     "adobe.postgresql.jdbc.base.BaseConnection40";

     private static String databaseMetaDataClassName = 
     "adobe.postgresql.jdbc.base.BaseDatabaseMetaData40";

     private static String parameterMetaDataClassName = 
     "adobe.postgresql.jdbc.base.BaseParameterMetaData40";

     private static String preparedStatementClassName = 
     "adobe.postgresql.jdbc.base.BasePreparedStatement40";

     private static String xaConnectionClassName = 
     "adobe.postgresql.jdbcx.base.BaseXAConnection40";

     private static String preparedStatementWrapperClassName = 
     "adobe.postgresql.jdbcx.base.BasePreparedStatementWrapper40";
     
     /**
      * Shared by both createResultSetWrapper overloads, which differ only in the initialize call
      * they make.
      */
     private  static String resultSetWrapperClassName =
     "adobe.postgresql.jdbcx.base.BaseResultSetWrapper40";

     private static String pooledConnectionClassName =
     "adobe.postgresql.jdbcx.base.BasePooledConnection40";

     private static String databaseMetaDataWrapperClassName = 
     "adobe.postgresql.jdbcx.base.BaseDatabaseMetaDataWrapper40";

     private static String connectionWrapperClassName =
     "adobe.postgresql.jdbcx.base.BaseConnectionWrapper40";

     private static String callableStatementWrapperClassName = 

     "adobe.postgresql.jdbcx.base.BaseCallableStatementWrapper40";

  
     private static String statementClassName = 
     "adobe.postgresql.jdbc.base.BaseStatement40";
     
     private static String resultSetMetaDataClassName = 
     "adobe.postgresql.jdbc.base.BaseResultSetMetaData40";

     private static String resultSetClassName =
     "adobe.postgresql.jdbc.base.BaseResultSet40";

     private static String poolablePreparedStatementClassName =
     "adobe.postgresql.jdbc.base.BasePreparedStatementPoolable40";

     /**
      * Used by both exception factories.
      */
     private static String exceptionsClassName =
     "adobe.postgresql.jdbc.base.BaseExceptions40";


     /**
      * The three failover names are used only when failoverMode is nonzero, in createStatement,
      * createPreparedStatement and createResultSet.
      */
     private static String failoverStatementClassName =
         "adobe.postgresql.jdbc.base.BaseStatement40ForFailover";
     
    private static String failoverPreparedStatementClassName =
         "adobe.postgresql.jdbc.base.BasePreparedStatement40ForFailover";

    private static String failoverResultSetClassName = 

         "adobe.postgresql.jdbc.base.BaseResultSet40ForFailover";



    /**
     * Unlike the other methods there is no initialize step; the bare connection is returned as is,
     * or null on failure.
     */
    @Override
    public BaseConnection newConnection() {
        BaseConnection conn = null;
        try {
            // Class.forName can also throw Errors such as ExceptionInInitializerError, which catch
            // (Exception) does not stop, so those reach the caller.
            Class cls = Class.forName(connectionClassName);
            conn = (BaseConnection) cls.newInstance();
        } catch (Exception e) {
            // Do nothing - the caller receives null
        }
        return conn;
    }
    
    /**
     * initialize runs outside the try, so its SQLException reaches the caller, while a lookup or
     * cast failure yields null.
     */
    @Override
    public XAConnectionBase createXAConnection(XAConnectionSource xs, BaseConnection conn) throws SQLException {
        XAConnectionBase xac = null;
        try {
            Class cls = Class.forName(xaConnectionClassName);
            xac = (XAConnectionBase) cls.newInstance();
            
        } catch (Exception e) {
            // Do nothing
        }
        if (xac != null) {
            xac.initialize(xs, conn);
        }
        return xac;
    }


    /**
     * Same pattern as the XA connection: lookup failures give null and initialization errors
     * propagate.
     */
    @Override
    public BaseCallableStatement createCallableStatement(BaseConnection conn, String callSyntax, int resultSetType,
                                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        BaseCallableStatement cs = null;
        try {
            Class cls = Class.forName(callableStatementClassName);
            cs = (BaseCallableStatement) cls.newInstance();
            
        } catch (Exception e) {
            // Do nothing
        }
        if (cs != null) {
            cs.initialize(conn, callSyntax, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        return cs;
    }

    @Override
    public Jdbc4CallableStatement createPoolableCallableStatement(BaseCallableStatement ds, QueryState qs) {
        Jdbc4CallableStatement cs = null;
        try {
            Class cls = Class.forName(poolableCallableStatementClassName);
            cs = (Jdbc4CallableStatement) cls.newInstance();
            
        } catch (Exception e) {
            // Do nothing
        }
        if (cs != null) {
            cs.initialize(ds, qs);
        }
        return cs;
    }

    /**
     * initialize runs inside the try, so if it throws, the exception is discarded and cs, already
     * assigned, is returned uninitialized.
     */
    @Override
    public ConnectionStatement createConnectionStatement(Connection predecessor) {
        ConnectionStatement cs = null;
        try {
            Class cls = Class.forName(connectionStatementClassName);
            cs = (ConnectionStatement) cls.newInstance();
            cs.initialize(predecessor);
        } catch (Exception e) {
            // Do nothing
        }
        return cs;
    }

    /**
     * Unlike the direct creator, this declares no SQLException; a failure in initialize is
     * swallowed and the instance assigned before it is still returned.
     */
    @Override
    public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection conn, DatabaseInfo info) {
        BaseDatabaseMetaData metaData = null;
        try {
            Class cls = Class.forName(databaseMetaDataClassName);
            metaData = (BaseDatabaseMetaData) cls.newInstance();
            metaData.initialize(conn, info);
        } catch (Exception e) {
            // Do nothing
        }
        return metaData;
    }

    @Override
    public ParameterMetaData createParameterMetaData(ParameterInfo info) {
        ParameterMetaData meta = null;
        try {
            Class cls = Class.forName(parameterMetaDataClassName);
            meta = (ParameterMetaData) cls.newInstance();
            meta.initialize(info);
        } catch (Exception e) {
            // Do nothing
        }
        return meta;
    }
    
    @Override
    public ExtendedStatement createPreparedStatement(BaseConnection conn, String sqlText, int resultSetType, 
                                             int resultSetConcurrency, int resultSetHoldability, 
                                             boolean returnGeneratedKeys, FieldList fields, String[] keyColumns ) throws SQLException {

        ExtendedStatement stmt = null;
        try {
            // failoverMode is read inside the try, so a null conn raises a NullPointerException
            // that is caught, and the method returns null where DirectClassCreator would let it
            // escape.
            if ( conn.failoverMode == 0 ) {
                Class cls = Class.forName(preparedStatementClassName);
                stmt = (ExtendedStatement)cls.newInstance();
            } else {
                Class cls = Class.forName(failoverPreparedStatementClassName);
                stmt = (ExtendedStatement)cls.newInstance();
            }
            
        } catch (Exception e) {
            // Do nothing
        }
        // initialize receives the same eight arguments the direct constructor takes, and because
        // it is outside the try, its SQLException propagates.
        if (stmt != null)
            stmt.initialize(conn, sqlText, resultSetType, resultSetConcurrency, resultSetHoldability, 
                    returnGeneratedKeys, fields, keyColumns);
        return stmt;
    }
    
    @Override
    public PoolablePreparedStatement createPoolablePreparedStatement(ExtendedStatement ds, QueryState qs) {
        PoolablePreparedStatement ps = null;
        
        try {
            Class cls = Class.forName(poolablePreparedStatementClassName);
            ps = (PoolablePreparedStatement) cls.newInstance();
            ps.initialize(ds, qs);
        } catch (Exception e) {
            // Do nothing
        }
        return ps;
    }

    @Override
    public ResultSetImpl createResultSet(ExecutionContext ds,  FieldList fields, AbstractRowBinder rowBinder ) throws SQLException {
        ResultSetImpl rs = null;
        try {
            // Reading ds.connection inside the try means a null ds or connection also ends in a
            // null return.
            if ( ds.connection.failoverMode == 0) {
                Class cls = Class.forName(resultSetClassName);
                rs = (ResultSetImpl) cls.newInstance();
            } else {
                Class cls = Class.forName(failoverResultSetClassName);
                rs = (ResultSetImpl) cls.newInstance();
            }
            
        } catch (Exception e) {
            // Do nothing
        }
        
        if (rs != null) {
            rs.initialize(ds, fields, rowBinder );
        }
        
        return rs;

    }
    
    /**
     * Uses init rather than initialize; a failure there is swallowed, and rd is returned as
     * assigned.
     */
    @Override
    public FieldsHolder  createResultSetMetaData(Object statement, BaseExceptions e) {
        FieldsHolder rd = null;
        
        try {
            Class cls = Class.forName(resultSetMetaDataClassName);
            rd = (FieldsHolder) cls.newInstance();
            rd.init(statement, e);
        } catch (Exception cce) {
            // Do nothing
        }
        
        return rd;

    }


    @Override
    public ExecutionContext createStatement(BaseConnection conn, int resultSetType, 
                                   int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        ExecutionContext st = null;
        
        try {
            if ( conn.failoverMode == 0) {
                Class cls = Class.forName(statementClassName);
                st = (ExecutionContext) cls.newInstance();
            } else {
                Class cls = Class.forName(failoverStatementClassName);
                st = (ExecutionContext) cls.newInstance();
            }
            
        } catch (Exception e) {
            // Do nothing
        }
        // A fifth argument, false, is passed here; the constructor used by DirectClassCreator
        // takes no such argument.
        if (st != null)
            st.initialize(conn, resultSetType, resultSetConcurrency, resultSetHoldability, false);
        return st;
    }
    
 /**
  * This and the following wrapper factories initialize inside the try, so a failure in initialize
  * leaves the caller with an uninitialized wrapper, and a lookup failure leaves it with null, with
  * no exception either way.
  */
 @Override
 public CallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper conn, CallableStatement cs) {
        
        CallableStatementWrapper cs2 = null;
        
        try {
            Class cls = Class.forName(callableStatementWrapperClassName);
            cs2 = (CallableStatementWrapper) cls.newInstance();
            cs2.initialize(conn, cs);    
        } catch (Exception e) {
            // Do nothing;
        }
        
        
        return cs2;
    }
    
	@Override
	public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection c, BaseExceptions ex) {
		 BaseConnectionWrapper cw = null;

	        try {
	            Class cls = Class.forName(connectionWrapperClassName);
	            cw  = (BaseConnectionWrapper) cls.newInstance();
	            cw.initialize(c, ex);
	        } catch (Exception e) {
	            // Do nothing;
	        }
	        
	        
	        return cw;
	}

	@Override
	public DatabaseMetaDataWrapperBase createDatabaseMetaDataWrapper(DatabaseMetaData md, BaseConnectionWrapper bconn)  {
        DatabaseMetaDataWrapperBase md2 = null;

        try {
            Class cls = Class.forName(databaseMetaDataWrapperClassName);
            md2 = (DatabaseMetaDataWrapperBase) cls.newInstance();
            md2.initialize(md, bconn);
        } catch (Exception e) {
            // Do nothing;
        }
        
        return md2;
        
    }
		
	@Override
	public BasePooledConnection createPooledConnection(BaseConnection conn) {
        BasePooledConnection pc = null;
        try{
            Class cls = Class.forName(pooledConnectionClassName);
            pc = (BasePooledConnection) cls.newInstance();
            pc.initialize(conn);
        } catch (Exception e) {
            // Do nothing;
        }
        
        return pc;
    }
		
	@Override
	public BaseStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper conn, PreparedStatement s) {
        
        BaseStatementWrapper s2 = null;
        
        try {
            Class cls = Class.forName(preparedStatementWrapperClassName);
            s2 = (BaseStatementWrapper) cls.newInstance();
            s2.initialize(conn, s);
        } catch (Exception e) {
            // Do nothing;
        }
        
        
        return s2;
    }
	

    /**
     * Declares SQLException, but any SQLException from initialize is caught inside the try and
     * never reaches the caller.
     */
    @Override
    public ResultSetWrapperBase createResultSetWrapper(StatementWrapperBase stmt, ResultSet rs, BaseConnectionWrapper conn ) throws SQLException {
        ResultSetWrapperBase rs2 = null;
        
        try {
            Class cls = Class.forName(resultSetWrapperClassName);
            rs2 = (ResultSetWrapperBase) cls.newInstance();
            rs2.initialize(stmt, rs, conn);
        } catch (Exception e) {
             // Do nothing;
        }
        
        
        return rs2;
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(ResultSet rs, BaseConnectionWrapper conn) throws SQLException {
        ResultSetWrapperBase rs2 = null;
        
        try {
            Class cls = Class.forName(resultSetWrapperClassName);
            rs2 = (ResultSetWrapperBase) cls.newInstance();
            rs2.initialize(rs, conn);
        } catch (Exception e) {
             // Do nothing;
        }
        
        
        return rs2;
    }

    @Override
    public StatementWrapperBase createStatementWrapper(BaseConnectionWrapper conn, Statement s) {
        StatementWrapperBase stmt = null;
        
        try {
            Class cls = Class.forName(statementWrapperClassName);
            stmt = (StatementWrapperBase) cls.newInstance();
            stmt.initialize(conn, s);
        } catch (Exception e) {
            // Do nothing;
        }
        return stmt;
    }

    
    /**
     * init runs after the try and only on a created instance, so its exceptions reach the caller
     * while a missing class gives null.
     */
    @Override
    public BaseExceptions createExceptions(String driverId) throws SQLException {
        BaseExceptions e = null;
        try {
            Class cls = Class.forName(exceptionsClassName);
            e = (BaseExceptions) cls.newInstance();
        } catch (Exception e2) {
            // Do nothing
        }
        if (e != null) {
            e.init(driverId);
        }
        return e;
    }
    
    /**
     * Here initialize sits inside the try, so unlike createExceptions a failure in it is
     * swallowed, and the method declares no SQLException.
     */
    @Override
    public BaseExceptions createExceptionsWithMessages(BaseMessages messages, boolean returnVendorCode) {
        BaseExceptions ex = null;
        try {
            Class cls = Class.forName(exceptionsClassName);
            ex = (BaseExceptions) cls.newInstance();
            ex.initialize(messages, returnVendorCode);
        } catch (Exception cce) {
            // Do nothing;
        }
        return ex;
    }
}

/*
 * Creates statement, result set and database metadata wrappers by loading the WithFinalize wrapper
 * classes named in the static fields by name at run time. Each method builds an instance through
 * the no-argument constructor, then calls initialize with the arguments a constructor would
 * otherwise take. WrapperFactory offers the same methods but constructs the plain wrappers
 * directly.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbcx.base.BaseConnectionWrapper;
import adobe.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import adobe.postgresql.jdbcx.base.ResultSetWrapperBase;
import adobe.postgresql.jdbcx.base.StatementWrapperBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FinalizeWrapperFactory extends ReflectiveClassCreator {
    private static String footprint = "$Revision$";
    /**
     * Resolved with Class.forName on every call; each named class must exist, have an accessible
     * no-argument constructor and extend the matching wrapper base type for the cast to succeed.
     */
    static String statementWrapperClassName = "adobe.postgresql.jdbcx.base.BaseStatementWrapper40WithFinalize";
    static String resultSetWrapperClassName = "adobe.postgresql.jdbcx.base.BaseResultSetWrapper40WithFinalize";
    static String databaseMetaDataWrapperClassName = "adobe.postgresql.jdbcx.base.BaseDatabaseMetaDataWrapper40WithFinalize";

    @Override
    public DatabaseMetaDataWrapperBase createDatabaseMetaDataWrapper(DatabaseMetaData metadata, BaseConnectionWrapper connectionWrapper) {
        DatabaseMetaDataWrapperBase result = null;
        try {
            // newInstance only runs the no-argument constructor, so the wrapper holds no metadata
            // or connection until initialize below.
            result = (DatabaseMetaDataWrapperBase)Class.forName(databaseMetaDataWrapperClassName).newInstance();
            result.initialize(metadata, connectionWrapper);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(StatementWrapperBase parentStatement, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        ResultSetWrapperBase result = null;

        try {
            // Both createResultSetWrapper overloads load the same class and differ only in whether
            // initialize also receives the parent statement.
            result = (ResultSetWrapperBase)Class.forName(resultSetWrapperClassName).newInstance();
            result.initialize(parentStatement, resultSet, connectionWrapper);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        ResultSetWrapperBase result = null;

        try {
            result = (ResultSetWrapperBase)Class.forName(resultSetWrapperClassName).newInstance();
            result.initialize(resultSet, connectionWrapper);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public StatementWrapperBase createStatementWrapper(BaseConnectionWrapper connectionWrapper, Statement statement) {

        StatementWrapperBase result = null;
        try {
            result = (StatementWrapperBase)Class.forName(statementWrapperClassName).newInstance();
            result.initialize(connectionWrapper, statement);
        } catch (Exception e) {
        }

        return result;
    }
}

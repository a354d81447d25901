/*
 * Creates statement, result set and database metadata wrappers by calling the plain wrapper
 * constructors directly, passing every argument at construction. It offers the same four creation
 * methods as FinalizeWrapperFactory, which instead loads WithFinalize variants by class name and
 * sets them up through initialize. Callers can therefore switch factories without changing how
 * they ask for wrappers.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbcx.base.BaseConnectionWrapper;
import adobe.postgresql.jdbcx.base.DatabaseMetaDataWrapper;
import adobe.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import adobe.postgresql.jdbcx.base.ResultSetWrapper;
import adobe.postgresql.jdbcx.base.ResultSetWrapperBase;
import adobe.postgresql.jdbcx.base.StatementWrapper;
import adobe.postgresql.jdbcx.base.StatementWrapperBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WrapperFactory extends DirectClassCreator {
    private static String footprint = "$Revision$";

    @Override
    public DatabaseMetaDataWrapperBase createDatabaseMetaDataWrapper(DatabaseMetaData metadata, BaseConnectionWrapper connectionWrapper) {
        return new DatabaseMetaDataWrapper(metadata, connectionWrapper);
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(StatementWrapperBase parentStatement, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        return new ResultSetWrapper(parentStatement, resultSet, connectionWrapper);
    }

    @Override
    public ResultSetWrapperBase createResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        return new ResultSetWrapper(resultSet, connectionWrapper);
    }

    @Override
    public StatementWrapperBase createStatementWrapper(BaseConnectionWrapper connectionWrapper, Statement statement) {
        return new StatementWrapper(connectionWrapper, statement);
    }
}

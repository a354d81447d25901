package adobe.postgresql.jdbcx.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set handle that closes its result set when it is collected without having been
 * closed.
 */
public class ResultSetWrapper extends ResultSetWrapperBase {
    private static String footprint = "$Revision$";

    public ResultSetWrapper() {
        super();
    }

    public ResultSetWrapper(StatementWrapperBase statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        super(statementWrapper, resultSet, connectionWrapper);
    }

    public ResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        super(resultSet, connectionWrapper);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.close();
        } catch (Exception e) {
            // nothing to tell at collection time
        }
        super.finalize();
    }
}

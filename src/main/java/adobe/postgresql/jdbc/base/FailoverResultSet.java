package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The result set of a failover statement (connection failoverMode != 0).
 */
public class FailoverResultSet extends ResultSetImpl {
    private static String footprint = "$Revision$";

    public FailoverResultSet() {
    }

    /**
     * Hands the context, fields and binder straight to ResultSetImpl; nothing here changes how
     * rows are read.
     */
    public FailoverResultSet(ExecutionContext context, FieldList fieldList, AbstractRowBinder binder) throws SQLException {
        super(context, fieldList, binder);
    }
}

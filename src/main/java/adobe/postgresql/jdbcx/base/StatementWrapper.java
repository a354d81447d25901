package adobe.postgresql.jdbcx.base;

import java.sql.Statement;

/**
 * A statement handle that closes its statement when it is collected without having been closed.
 */
public class StatementWrapper extends StatementWrapperBase {
    private static String footprint = "$Revision$";

    public StatementWrapper() {
        super();
    }

    public StatementWrapper(BaseConnectionWrapper connectionWrapper, Statement statement) {
        super(connectionWrapper, statement);
    }

    /**
     * Closes a statement the caller never closed; exceptions are ignored so super.finalize still
     * runs.
     */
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

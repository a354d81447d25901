package adobe.jdbc.extensions;

import adobe.jdbc.base.BaseConnectionInternal;
import adobe.postgresql.jdbc.base.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory object for the DDBulkLoad interface. The bulk load object is
 * created by the connection, which must be a BaseConnectionInternal.
 */

public final class DDBulkLoadFactory {

    static final String footprint = "$Revision$";

    /**
     * Returns an instance of DDBulkLoad based on type of connection
     * @param conn the connection
     *
     * @return DDBulkLoad object.
     */
    public static final DDBulkLoad getInstance(Connection conn)
            throws SQLException
    {
        // 0 means no error. Any other value is a BaseMessages message number. The null check comes
        // first so isClosed is never called on null, and a closed connection is reported before a
        // wrong type.
        int messageNumber = 0;

        if (conn == null) {
            messageNumber = 6164;
        } else if (conn.isClosed()) {
            messageNumber = 6166;
        } else if (!(conn instanceof BaseConnectionInternal))
        {
            messageNumber = 6165;
        }

        if (messageNumber == 0) {
            BaseConnectionInternal bci = (BaseConnectionInternal)conn;
            return bci.createBulkLoadObject();
        }

        BaseMessages msgs = new BaseMessages();
        // All three failures share SQLState HY000 and differ only by message text.
        throw new SQLException(msgs.getMessage(messageNumber, null, false), "HY000");
    }

}

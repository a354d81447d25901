package adobe.postgresql.jdbcx.base;

import adobe.postgresql.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * The XA connection of a data source. Its handles work as those of a pooled connection. The
 * implementation connection supports no distributed transactions
 * (PostgresConnection.supportsDistributedTransactions() is false), so there is no XAResource:
 * getXAResource reports the method as not supported.
 */
public class XAConnectionBase extends BasePooledConnection implements XAConnection {
    private static String footprint = "$Revision$";

    protected XAConnectionSource source;

    public XAConnectionBase() {
        super();
    }

    public XAConnectionBase(XAConnectionSource source, BaseConnection connection) throws SQLException {
        super();
        this.initialize(source, connection);
    }

    public void initialize(XAConnectionSource source, BaseConnection connection) throws SQLException {
        this.source = source;
        super.initialize(connection);
    }

    /**
     * Never returns an XAResource: a handle without a connection gets error 6150, an open one
     * 6189.
     */
    public XAResource getXAResource() throws SQLException {
        // Read once into a local so the null check and the choice of error see the same value.
        BaseConnection c = this.connection;
        if (c == null) {
            throw this.exceptions.createByCode(6150);
        }
        throw this.exceptions.createByCode(6189);
    }
}

/*
 * Runs against a live PostgreSQL server and checks PostgreSQLDataSource end to end: setter
 * configuration, a JNDI Reference round trip, pooled connections and XA connections. dataSource()
 * builds the shared configuration from TestServer settings, and PooledHandleRulesTest reuses it.
 * currentDatabaseAndUser() turns a connection into a "database/user" string that tests compare
 * with the same TestServer defaults. The pooled tests record ConnectionEvents in lists and check
 * their sizes after each step, so the order of handle opens and closes matters. Each getConnection
 * on the PooledConnection replaces the previous handle, and the physical connection is closed in a
 * finally block.
 */
package adobe.jdbcx.postcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adobe.jdbc.base.BaseConnectionInternal;
import adobe.jdbc.extensions.ExtConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;

import org.junit.jupiter.api.Test;

import adobe.jdbc.postgresql.TestServer;

/**
 * DataSource, JNDI reference, pooled and XA connections.
 */
class DataSourceJobTest {

    /**
     * Each call returns a new, unconnected data source, so a test can change settings on its own
     * copy. Each value is the TestServer setting or the given default; for example, the port
     * "5432" is parsed into an int.
     */
    static PostgreSQLDataSource dataSource() {
        PostgreSQLDataSource ds = new PostgreSQLDataSource();
        ds.setServerName(TestServer.setting("PGHOST", "localhost"));
        ds.setPortNumber(Integer.parseInt(TestServer.setting("PGPORT", "5432")));
        ds.setDatabaseName(TestServer.setting("PGDATABASE", "testdb"));
        ds.setUser(TestServer.setting("PGUSER", "test"));
        ds.setPassword(TestServer.setting("PGPASSWORD", "test"));
        return ds;
    }

    /**
     * With the defaults this returns "testdb/test". The assertion fails on an empty result instead
     * of returning a partial string.
     */
    static String currentDatabaseAndUser(Connection c) throws SQLException {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select current_database(), current_user")) {
            assertTrue(rs.next());
            return rs.getString(1) + "/" + rs.getString(2);
        }
    }

    @Test
    void settersGiveAWorkingConnection() throws Exception {
        PostgreSQLDataSource ds = dataSource();
        // The threshold only has to be accepted; the assertion below checks that the connection
        // still reaches the configured database and user.
        ds.setPrepareThreshold(3);
        try (Connection c = ds.getConnection()) {
            assertEquals(TestServer.setting("PGDATABASE", "testdb") + "/" + TestServer.setting("PGUSER", "test"), currentDatabaseAndUser(c));
        }
    }

    @Test
    void wrongPasswordFailsToConnect() {
        PostgreSQLDataSource ds = dataSource();
        // close() is chained so that a connection which unexpectedly opens is not left open, while
        // assertThrows still fails because nothing was thrown.
        assertThrows(SQLException.class, () -> ds.getConnection(TestServer.setting("PGUSER", "test"), "not-the-password").close());
    }

    @Test
    void referenceGivesBackAnEqualDataSourceThatConnects() throws Exception {
        PostgreSQLDataSource ds = dataSource();
        ds.setMaxVarcharSize(4000);
        ds.setTransactionErrorBehavior("RollbackSavepoint");
        ds.setCallEscapeBehavior("Call");
        // This field is assigned directly rather than through a setter, so the reference has to
        // carry fields set either way.
        ds.fetchTWFSasTime = true;
        Reference ref = ds.getReference();
        assertEquals(PostgreSQLDataSource.class.getName(), ref.getClassName());
        assertEquals(PostgreSQLDataSourceLoader.class.getName(), ref.getFactoryClassName());

        // The loader is called as a JNDI object factory would call it, with null name, context and
        // environment. The cast below fails if it returns anything other than a data source.
        Object back = new PostgreSQLDataSourceLoader().getObjectInstance(ref, null, null, null);
        PostgreSQLDataSource copy = (PostgreSQLDataSource) back;
        assertNotSame(ds, copy);
        assertEquals(ds.getServerName(), copy.getServerName());
        assertEquals(ds.getPortNumber(), copy.getPortNumber());
        assertEquals(ds.getDatabaseName(), copy.getDatabaseName());
        assertEquals(ds.getUser(), copy.getUser());
        assertEquals(ds.getPassword(), copy.getPassword());
        assertEquals(4000, copy.getMaxVarcharSize());
        assertEquals("RollbackSavepoint", copy.getTransactionErrorBehavior());
        assertEquals("Call", copy.getCallEscapeBehavior());
        // every setting goes into the reference and comes back (fetchTWFSasTime was dropped once)
        assertEquals(ds.implGetPropertyNameValuePairs(), copy.implGetPropertyNameValuePairs());
        // Connecting with the copy shows that the restored settings work, not just that they
        // compare equal.
        try (Connection c = copy.getConnection()) {
            assertEquals(TestServer.setting("PGDATABASE", "testdb") + "/" + TestServer.setting("PGUSER", "test"), currentDatabaseAndUser(c));
        }
    }

    @Test
    void pooledHandleCloseReturnsItAndFiresConnectionClosed() throws Exception {
        // Both lists start empty and are only filled by the listener, so their sizes count the
        // events fired on this one physical connection.
        PooledConnection pc = dataSource().getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
        List<ConnectionEvent> errors = new ArrayList<ConnectionEvent>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                errors.add(event);
            }
        });
        try {
            Connection h1 = pc.getConnection();
            assertTrue(h1 instanceof BaseConnectionInternal, "bulk load must accept a pooled handle");
            // PostgresConnection supports no statement pooling: no pool monitor
            assertNull(h1.unwrap(ExtConnection.class).getStatementPoolMonitor());
            String backendPid;
            // Autocommit is turned off on h1 so that h2 can later show it has been reset to true.
            h1.setAutoCommit(false);
            // The backend pid identifies the server process; comparing it with h2's pid shows that
            // the physical connection was reused.
            try (Statement st = h1.createStatement(); ResultSet rs = st.executeQuery("select pg_backend_pid()")) {
                // Statements and result sets report the handle and statement the caller holds, not
                // the underlying physical objects.
                assertSame(h1, st.getConnection());
                assertSame(st, rs.getStatement());
                assertTrue(rs.next());
                backendPid = rs.getString(1);
            }
            // The statement is created before close so it can be checked as closed together with
            // its handle.
            Statement stale = h1.createStatement();
            h1.close();
            // a closed handle's statements are closed with it: they must not run on the pooled connection
            assertTrue(stale.isClosed());
            assertThrows(SQLException.class, () -> stale.executeQuery("select 1"));
            assertEquals(1, closed.size());
            assertSame(pc, closed.get(0).getSource());
            assertTrue(h1.isClosed());
            assertThrows(SQLException.class, () -> h1.createStatement());
            // On a closed handle, setClientInfo fails with SQLClientInfoException, the type that
            // the JDBC method declares.
            assertThrows(SQLClientInfoException.class, () -> h1.setClientInfo("ApplicationName", "closed"));
            // isValid on a closed handle returns false instead of throwing.
            assertFalse(h1.isValid(1));
            h1.close(); // a second close fires nothing
            assertEquals(1, closed.size());

            // the next handle uses the same physical connection, back in autocommit
            Connection h2 = pc.getConnection();
            assertTrue(h2.getAutoCommit());
            try (PreparedStatement ps = h2.prepareStatement("select pg_backend_pid()"); ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(backendPid, rs.getString(1));
            }
            // a new handle closes the one before, without a connectionClosed event
            Connection h3 = pc.getConnection();
            // h2 was never closed explicitly. The count stays at 1 here and only reaches 2 when h3
            // is closed.
            assertTrue(h2.isClosed());
            assertFalse(h3.isClosed());
            assertEquals(1, closed.size());
            h3.close();
            assertEquals(2, closed.size());
            // Nothing in the whole sequence counted as a connection error.
            assertTrue(errors.isEmpty());
        } finally {
            // Closing in finally releases the server connection even when an assertion fails.
            pc.close();
        }
        // Once the physical connection is closed, no further handles can be obtained.
        assertThrows(SQLException.class, () -> pc.getConnection());
    }

    @Test
    void rollbackOnHandleCloseUndoesOpenTransaction() throws Exception {
        PooledConnection pc = dataSource().getPooledConnection();
        try {
            Connection h = pc.getConnection();
            try (Statement st = h.createStatement()) {
                // The drop lets the create succeed even if an earlier run left the table behind.
                st.execute("DROP TABLE IF EXISTS jdbcx_pool_tx");
                st.execute("CREATE TABLE jdbcx_pool_tx (id int)");
            }
            // The table was created in autocommit, so it survives a rollback; only the insert is
            // part of the open transaction.
            h.setAutoCommit(false);
            try (PreparedStatement ps = h.prepareStatement("INSERT INTO jdbcx_pool_tx VALUES (?)")) {
                ps.setInt(1, 1);
                ps.executeUpdate();
            }
            // Closing the handle with the insert uncommitted rolls it back, so h2 counts 0 rows. A
            // commit here would give 1.
            h.close();
            Connection h2 = pc.getConnection();
            try (Statement st = h2.createStatement()) {
                try (ResultSet rs = st.executeQuery("select count(*) from jdbcx_pool_tx")) {
                    assertTrue(rs.next());
                    assertEquals(0, rs.getInt(1));
                }
                st.execute("DROP TABLE jdbcx_pool_tx");
            }
            h2.close();
        } finally {
            pc.close();
        }
    }

    @Test
    void xaConnectionGivesHandlesButNoXAResource() throws Exception {
        // The XA connection hands out ordinary handles that use the same data source settings.
        XAConnection xa = dataSource().getXAConnection();
        try {
            Connection h = xa.getConnection();
            assertEquals(TestServer.setting("PGDATABASE", "testdb") + "/" + TestServer.setting("PGUSER", "test"), currentDatabaseAndUser(h));
            // PostgresConnection supports no distributed transactions
            assertThrows(SQLFeatureNotSupportedException.class, () -> xa.getXAResource());
            h.close();
        } finally {
            xa.close();
        }
    }
}

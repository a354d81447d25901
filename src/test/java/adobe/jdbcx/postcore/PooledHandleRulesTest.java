/*
 * Checks the rules that pooled connection handles follow, using a new PooledConnection per test
 * from DataSourceJobTest.dataSource(). setUp registers a listener that records connectionClosed
 * and connectionErrorOccurred events in two field lists, and tearDown closes the physical
 * connection even if a test left a handle open. The tests cover statementClosed events, the
 * difference between an ordinary SQL error and a lost server connection, metadata and its result
 * sets seen through the handle, and callable statements whose getConnection and unwrap answer for
 * the handle.
 */
package adobe.jdbcx.postcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules of the pooled connection handles: statement events, fatal errors, the wrapped metadata
 * and callable statements.
 */
class PooledHandleRulesTest {

    /**
     * JUnit creates a new test instance per test method by default, so these fields and lists
     * start fresh for every test.
     */
    PooledConnection pc;
    final List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
    final List<ConnectionEvent> errors = new ArrayList<ConnectionEvent>();

    @BeforeEach
    void setUp() throws Exception {
        pc = DataSourceJobTest.dataSource().getPooledConnection();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                errors.add(event);
            }
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        pc.close();
    }

    @Test
    void closingAPreparedStatementHandleFiresStatementClosed() throws Exception {
        List<StatementEvent> events = new ArrayList<StatementEvent>();
        // The statement listener is added before any statement is prepared, so the first close is
        // recorded.
        pc.addStatementEventListener(new StatementEventListener() {
            public void statementClosed(StatementEvent event) {
                events.add(event);
            }

            public void statementErrorOccurred(StatementEvent event) {
            }
        });
        Connection h = pc.getConnection();
        PreparedStatement ps = h.prepareStatement("select 1");
        ps.close();
        // A second close must not fire another event, so the count stays at 1.
        ps.close();
        assertEquals(1, events.size());
        // The event carries the PreparedStatement the caller holds.
        assertSame(ps, events.get(0).getStatement());
        assertTrue(ps.isClosed());
        assertThrows(SQLException.class, () -> ps.executeQuery());
        Statement st = h.createStatement();
        st.close();
        assertEquals(1, events.size(), "a plain statement is no pool candidate");
        h.close();
    }

    @Test
    void anSqlErrorIsNoConnectionError() throws Exception {
        Connection h = pc.getConnection();
        try (Statement st = h.createStatement()) {
            // A missing table is an ordinary statement error: no connectionErrorOccurred fires,
            // and the handle still closes normally with exactly one connectionClosed.
            assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table_pool"));
        }
        assertTrue(errors.isEmpty());
        h.close();
        assertEquals(1, closed.size());
    }

    @Test
    void aLostServerConnectionFiresConnectionErrorOccurred() throws Exception {
        Connection h = pc.getConnection();
        int pid;
        try (Statement st = h.createStatement(); ResultSet rs = st.executeQuery("select pg_backend_pid()")) {
            assertTrue(rs.next());
            pid = rs.getInt(1);
        }
        // A second, separate connection ends this handle's server process, looked up by the pid
        // read above.
        try (Connection other = DataSourceJobTest.dataSource().getConnection();
                PreparedStatement ps = other.prepareStatement("select pg_terminate_backend(?)")) {
            ps.setInt(1, pid);
            ps.executeQuery().close();
        }
        // The pause gives the server time to end the backend before the handle is used again.
        Thread.sleep(200);
        // the first call reads the server's FATAL message (57P01): the connection is dead from then on
        try (Statement st = h.createStatement()) {
            assertThrows(SQLException.class, () -> st.executeQuery("select 1"));
        }
        // The fatal error fires connectionErrorOccurred with the PooledConnection as source and
        // the SQLException attached, and it leaves the handle closed.
        assertFalse(errors.isEmpty());
        assertSame(pc, errors.get(0).getSource());
        assertTrue(errors.get(0).getSQLException() != null);
        assertTrue(h.isClosed());
        assertThrows(SQLClientInfoException.class, () -> h.setClientInfo("ApplicationName", "dead"));
    }

    @Test
    void metadataAndItsResultSetsAreWrapped() throws Exception {
        Connection h = pc.getConnection();
        DatabaseMetaData md = h.getMetaData();
        assertSame(h, md.getConnection());
        try (ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE" })) {
            // A result set from metadata has no statement, so getStatement returns null.
            assertNull(rs.getStatement());
            // It is closed explicitly here, and try-with-resources then closes it a second time,
            // which must not throw.
            rs.close();
            assertTrue(rs.isClosed());
            assertThrows(SQLException.class, () -> rs.next());
        }
        h.close();
    }

    @Test
    void callableStatementThroughTheHandle() throws Exception {
        Connection h = pc.getConnection();
        // In {? = call upper(?)}, parameter 1 is the return marker and parameter 2 is the input,
        // so "pooled" comes back as "POOLED".
        try (CallableStatement cs = h.prepareCall("{? = call upper(?)}")) {
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, "pooled");
            cs.execute();
            assertEquals("POOLED", cs.getObject(1, String.class));
            assertSame(h, cs.getConnection());
            assertTrue(cs.isWrapperFor(CallableStatement.class));
            // unwrap to an interface the statement implements returns the statement itself; an
            // unrelated interface gives false from isWrapperFor and throws from unwrap.
            assertSame(cs, cs.unwrap(CallableStatement.class));
            assertFalse(cs.isWrapperFor(DatabaseMetaData.class));
            assertThrows(SQLException.class, () -> cs.unwrap(DatabaseMetaData.class));
        }
        h.close();
    }
}

/*
 * Runs java.sql.Statement against a live server through TestServer. Each test gets a fresh
 * connection and an empty stmt_plain table with an int primary key, and tearDown drops the table
 * before closing the connection. The tests drive execute, executeQuery, executeUpdate,
 * getMoreResults, batches, fetch size, max rows, timeouts, cancels from another thread, warnings
 * and server errors. After each case they check that the same statement or connection still
 * returns correct rows, and some share one connection between two statements so that unread
 * results of one must neither leak into nor block the other.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * java.sql.Statement from conn.createStatement().
 */
class StatementJobTest {

    /**
     * Tests that turn off auto-commit turn it back on in a finally block, so tearDown can drop the
     * table in auto-commit mode.
     */
    Connection conn;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS stmt_plain");
            st.execute("CREATE TABLE stmt_plain (id int PRIMARY KEY, name varchar(20))");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS stmt_plain");
        }
        conn.close();
    }

    /** The job itself: DDL, DML and a query through one Statement. */
    @Test
    void ddlDmlAndQuery() throws Exception {
        try (Statement st = conn.createStatement()) {
            // A multi-row VALUES counts each inserted row, giving 2.
            assertEquals(2, st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'a'), (2, 'b')"));
            // execute returns false for a command without a result set; its row count is then read
            // with getUpdateCount.
            assertFalse(st.execute("UPDATE stmt_plain SET name = 'c' WHERE id = 2"));
            assertEquals(1, st.getUpdateCount());
            assertTrue(st.execute("SELECT id, name FROM stmt_plain ORDER BY id"));
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals("a", rs.getString(2));
            assertTrue(rs.next());
            assertEquals("c", rs.getString("name"));
            assertFalse(rs.next());
            assertEquals(2, st.executeUpdate("DELETE FROM stmt_plain"));
        }
    }

    @Test
    void getMoreResultsWalksEveryResult() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'a'), (2, 'b'), (3, 'c')");
            // Three results in order: a row set, an update count of 2 (ids 1 and 2 match id < 3),
            // then another row set.
            assertTrue(st.execute("SELECT 10; UPDATE stmt_plain SET name = 'x' WHERE id < 3; SELECT 20"));
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(10, rs.getInt(1));
            // false here means the current result is now an update count, not that the results
            // have run out.
            assertFalse(st.getMoreResults());
            assertEquals(2, st.getUpdateCount());
            assertTrue(st.getMoreResults());
            rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(20, rs.getInt(1));
            assertFalse(st.getMoreResults());
            // The end is reached only when getMoreResults is false and getUpdateCount is -1.
            assertEquals(-1, st.getUpdateCount());
        }
    }

    /** With closeOnCompletion, moving past a result set closes it, not the statement that has more. */
    @Test
    void closeOnCompletionKeepsLaterResults() throws Exception {
        Statement st = conn.createStatement();
        // From here the statement closes itself once the result sets it produced are done.
        st.closeOnCompletion();
        assertTrue(st.execute("SELECT 1; SELECT 2"));
        // Moving on to the second result leaves the statement open, because a result is still to
        // come.
        assertTrue(st.getMoreResults());
        ResultSet rs = st.getResultSet();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        rs.close();
        // Closing the last result set of the completed statement closes the statement as well.
        assertTrue(st.isClosed());
        // closing the statement closes its open result set once, and the prepared statement once
        java.sql.PreparedStatement ps = conn.prepareStatement("SELECT ?");
        ps.closeOnCompletion();
        ps.setInt(1, 3);
        rs = ps.executeQuery();
        // rs was not closed before this call, so closing ps must close it.
        ps.close();
        assertTrue(rs.isClosed());
    }

    /** The first result set is left unread; the next results must still be found. */
    @Test
    void getMoreResultsSkipsUnreadRows() throws Exception {
        try (Statement st = conn.createStatement()) {
            // The 50 rows of the first result are never read, so getMoreResults must skip past
            // them to reach the second result.
            assertTrue(st.execute("SELECT generate_series(1, 50); SELECT 'last'"));
            assertTrue(st.getMoreResults());
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals("last", rs.getString(1));
        }
    }

    /** What one statement has not read yet must neither reach nor block another statement. */
    @Test
    void otherStatementsUnreadResultsStayApart() throws Exception {
        try (Statement a = conn.createStatement(); Statement b = conn.createStatement()) {
            // execute returns false because the first result is the insert count; the SELECT
            // result stays unread on statement a.
            assertFalse(a.execute("INSERT INTO stmt_plain VALUES (1, 'a'); SELECT 'from a'"));
            ResultSet rb = b.executeQuery("SELECT 'from b'");
            assertTrue(rb.next());
            assertEquals("from b", rb.getString(1));
            // an open result set of a keeps all its rows while b runs
            ResultSet ra = a.executeQuery("SELECT generate_series(1, 4)");
            assertTrue(ra.next());
            rb = b.executeQuery("SELECT 2");
            assertTrue(rb.next());
            assertEquals(2, rb.getInt(1));
            assertEquals(1, ra.getInt(1)); // the row ra stands on outlives the read-ahead b caused
            int n = 1;
            while (ra.next())
                assertEquals(++n, ra.getInt(1));
            // n ends at 4 only if rows 2 to 4 all arrive after b's query, with none lost to b.
            assertEquals(4, n);
        }
    }

    @Test
    void batchOfTexts() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.addBatch("INSERT INTO stmt_plain VALUES (1, 'a')");
            st.addBatch("INSERT INTO stmt_plain VALUES (2, 'b')");
            st.addBatch("UPDATE stmt_plain SET name = 'z'");
            // Counts come in batch order: 1 for each insert, then 2 for the update, which touches
            // both rows.
            assertArrayEquals(new int[] { 1, 1, 2 }, st.executeBatch());
            // the batch is emptied by executing it
            assertEquals(0, st.executeBatch().length);
            ResultSet rs = st.executeQuery("SELECT count(*) FROM stmt_plain WHERE name = 'z'");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }

    /** A command without a row count (DDL, SET) counts 0, alone, among several results and in a batch. */
    @Test
    void commandsWithoutRowCountCountZero() throws Exception {
        try (Statement st = conn.createStatement()) {
            // DDL has no row count: execute gives false and getUpdateCount gives 0, not -1.
            assertFalse(st.execute("CREATE TEMP TABLE stmt_ddl1 (a int)"));
            assertEquals(0, st.getUpdateCount());
            // The first result is the SET, which counts 0; the insert count of 1 follows through
            // getMoreResults.
            assertFalse(st.execute("SET search_path = public; INSERT INTO stmt_plain VALUES (1, 'a')"));
            assertEquals(0, st.getUpdateCount());
            assertFalse(st.getMoreResults());
            assertEquals(1, st.getUpdateCount());
            st.addBatch("CREATE TEMP TABLE stmt_ddl2 (a int)");
            st.addBatch("INSERT INTO stmt_plain VALUES (2, 'b')");
            // In the batch array the temp-table DDL counts 0, next to the insert's 1.
            assertArrayEquals(new int[] { 0, 1 }, st.executeBatch());
        }
    }

    @Test
    void selectInBatchIsRefused() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.addBatch("INSERT INTO stmt_plain VALUES (1, 'a')");
            st.addBatch("SELECT 1");
            // A batch entry that returns rows makes the whole batch fail with
            // BatchUpdateException, and the query after it shows the statement still works.
            assertThrows(BatchUpdateException.class, st::executeBatch);
            ResultSet rs = st.executeQuery("SELECT 1");
            assertTrue(rs.next());
        }
    }

    @Test
    void failingBatchReportsServerState() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.addBatch("INSERT INTO stmt_plain VALUES (1, 'a')");
            st.addBatch("INSERT INTO stmt_plain VALUES (1, 'dup')");
            BatchUpdateException e = assertThrows(BatchUpdateException.class, st::executeBatch);
            // 23505 is PostgreSQL's unique-violation state, raised by the second row with key 1
            // and passed through on the batch exception.
            assertEquals("23505", e.getSQLState());
            ResultSet rs = st.executeQuery("SELECT 1");
            assertTrue(rs.next());
        }
    }

    @Test
    void noticeBecomesWarning() throws Exception {
        try (Statement st = conn.createStatement()) {
            // RAISE NOTICE makes the server send a notice, which the statement must keep as a
            // warning.
            st.execute("DO $$ BEGIN RAISE NOTICE 'stmt notice'; END $$");
            SQLWarning w = st.getWarnings();
            assertNotNull(w);
            assertTrue(w.getMessage().contains("stmt notice"), w.getMessage());
            st.clearWarnings();
            assertNull(st.getWarnings());
            // a new execution starts without the old warnings
            st.execute("DO $$ BEGIN RAISE NOTICE 'again'; END $$");
            // Warnings from the DO block are dropped when the next execute starts, so none remain
            // after SELECT 1.
            st.execute("SELECT 1");
            assertNull(st.getWarnings());
        }
    }

    @Test
    void maxRowsLimitsRowsAndKeepsStreamAligned() throws Exception {
        try (Statement st = conn.createStatement()) {
            // Only 3 of the 10 rows may reach the result set.
            st.setMaxRows(3);
            ResultSet rs = st.executeQuery("SELECT generate_series(1, 10)");
            int n = 0;
            while (rs.next())
                n++;
            assertEquals(3, n);
            // The next query must read its own row, so the 7 rows cut off by maxRows must not stay
            // in front of it.
            rs = st.executeQuery("SELECT 'next'");
            assertTrue(rs.next());
            assertEquals("next", rs.getString(1));
        }
    }

    @Test
    void fetchSizeDeliversEveryRow() throws Exception {
        try (Statement st = conn.createStatement()) {
            // Rows arrive in fetches of 2, so 7 rows take four fetches and the last one holds a
            // single row.
            st.setFetchSize(2);
            ResultSet rs = st.executeQuery("SELECT generate_series(1, 7)");
            for (int i = 1; i <= 7; i++) {
                assertTrue(rs.next(), "row " + i);
                assertEquals(i, rs.getInt(1));
            }
            assertFalse(rs.next());
            assertEquals(1, st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'a')"));
        }
    }

    /** A text of several statements cannot be parsed as one: with a fetch size it still runs. */
    @Test
    void fetchSizeWithSeveralStatements() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.setFetchSize(2);
            // Five rows come in fetches of 2, and then the second SELECT's result must still be
            // found.
            assertTrue(st.execute("SELECT generate_series(1, 5); SELECT 'second'"));
            ResultSet rs = st.getResultSet();
            int n = 0;
            while (rs.next())
                n++;
            assertEquals(5, n);
            assertTrue(st.getMoreResults());
            rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals("second", rs.getString(1));
        }
    }

    @Test
    void fetchSizeInsideTransactionAndEarlyClose() throws Exception {
        // Turned off so that the fetch-size query runs inside a transaction; the finally block
        // turns it back on.
        conn.setAutoCommit(false);
        try (Statement st = conn.createStatement()) {
            st.setFetchSize(3);
            ResultSet rs = st.executeQuery("SELECT generate_series(1, 20)");
            assertTrue(rs.next());
            // Closed after 1 of the 20 rows, while later fetches are still pending.
            rs.close();
            // This query must run and return all 5 rows despite the early close.
            rs = st.executeQuery("SELECT generate_series(1, 5)");
            int n = 0;
            while (rs.next())
                n++;
            assertEquals(5, n);
            conn.commit();
        }
        finally {
            conn.setAutoCommit(true);
        }
    }

    @Test
    void queryTimeoutCancelsLongStatement() throws Exception {
        try (Statement st = conn.createStatement()) {
            // A 1-second limit against a 20-second sleep; the time check below allows up to 15
            // seconds.
            st.setQueryTimeout(1);
            long start = System.currentTimeMillis();
            // The timeout must surface as SQLTimeoutException carrying state HYT00.
            assertEquals("HYT00", assertThrows(SQLTimeoutException.class, () -> st.executeQuery("SELECT pg_sleep(20)")).getSQLState());
            assertTrue(System.currentTimeMillis() - start < 15000);
            // the same statement and connection go on working
            ResultSet rs = st.executeQuery("SELECT 42");
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    @Test
    void cancelFromAnotherThread() throws Exception {
        try (Statement st = conn.createStatement()) {
            // The 700 ms wait lets the cancel arrive while pg_sleep(20) is running.
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(700);
                    st.cancel();
                }
                catch (Exception e) {
                    // the assertion below fails then
                }
            });
            t.start();
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT pg_sleep(20)"));
            t.join();
            // the driver's cancel state, or the server's when the error came before any row description
            assertTrue(e.getSQLState().equals("HY008") || e.getSQLState().equals("57014"), e.getSQLState());
            // no stale cancel mark: the next query returns its rows
            ResultSet rs = st.executeQuery("SELECT generate_series(1, 3)");
            int n = 0;
            while (rs.next())
                n++;
            assertEquals(3, n);
            // a cancel while the rows of a fetch-size result still stream stops the query too
            st.setFetchSize(1);
            // Each row sleeps 0.3 s and comes alone with fetch size 1, so the query is still
            // sending rows when the cancel arrives.
            ResultSet slow = st.executeQuery("SELECT g, pg_sleep(0.3) FROM generate_series(1, 20) g");
            assertTrue(slow.next());
            Thread c = new Thread(() -> {
                try {
                    // The cancel comes 300 ms after the first row, inside the remaining 19 rows of
                    // sleeps.
                    Thread.sleep(300);
                    st.cancel();
                }
                catch (Exception x) {
                    // the assertion below fails then
                }
            });
            c.start();
            // Reading on must fail once the cancel stops the query, before all 20 rows arrive.
            assertThrows(SQLException.class, () -> { while (slow.next()); });
            c.join();
        }
    }

    /** A cancel while nothing runs stops nothing: the next query returns its rows. */
    @Test
    void cancelWhileIdleStopsNothing() throws Exception {
        try (Statement st = conn.createStatement()) {
            // A cancel with nothing running; the sleep gives the cancel request time to arrive
            // before the next query starts.
            st.cancel();
            Thread.sleep(200);
            ResultSet rs = st.executeQuery("SELECT 7");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            // nor after a result read to its end
            assertFalse(rs.next());
            st.cancel();
            // pg_sleep(0.2) keeps this query running long enough for a late cancel to hit it, so
            // getting 8 back shows none did.
            rs = st.executeQuery("SELECT pg_sleep(0.2), 8");
            assertTrue(rs.next());
            assertEquals(8, rs.getInt(2));
        }
    }

    @Test
    void sqlErrorCarriesServerStateAndConnectionStaysUsable() throws Exception {
        try (Statement st = conn.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM stmt_no_such_table"));
            // 42P01 is the server's state for a missing table.
            assertEquals("42P01", e.getSQLState());
            st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'a')");
            e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'b')"));
            assertEquals("23505", e.getSQLState());
            // In auto-commit mode only the first insert stays, so the count is 1.
            ResultSet rs = st.executeQuery("SELECT count(*) FROM stmt_plain");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    /** The usual recovery from an error inside a transaction, rollback, works and the next transaction runs. */
    @Test
    void sqlErrorInsideTransactionThenRollback() throws Exception {
        conn.setAutoCommit(false);
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO stmt_plain VALUES (1, 'a')");
            // 22012 is division by zero, and after it the server aborts the transaction until a
            // rollback.
            assertEquals("22012", assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1/0")).getSQLState());
            // The rollback also undoes the row with id 1, so only 'b' remains after the commit.
            conn.rollback();
            st.executeUpdate("INSERT INTO stmt_plain VALUES (2, 'b')");
            conn.commit();
            ResultSet rs = st.executeQuery("SELECT string_agg(name, ',') FROM stmt_plain");
            assertTrue(rs.next());
            assertEquals("b", rs.getString(1));
        }
        finally {
            conn.setAutoCommit(true);
        }
    }

    @Test
    void executeQueryWithoutRowsAndClosedStatementAreRefused() throws Exception {
        Statement st = conn.createStatement();
        // An UPDATE returns no rows for executeQuery, and a SELECT has no count for executeUpdate,
        // so both calls throw.
        assertThrows(SQLException.class, () -> st.executeQuery("UPDATE stmt_plain SET name = 'n'"));
        assertThrows(SQLException.class, () -> st.executeUpdate("SELECT 1"));
        st.close();
        assertTrue(st.isClosed());
        // Any execute on a closed statement throws.
        assertThrows(SQLException.class, () -> st.execute("SELECT 1"));
    }

    /** With ExtendedColumnMetaData the catalog query must not eat the rows of the result it describes. */
    @Test
    void extendedColumnMetaDataKeepsRows() throws Exception {
        Properties p = new Properties();
        // With this property, isNullable reports the primary key column as columnNoNulls.
        p.setProperty("ExtendedColumnMetaData", "true");
        // A separate connection with these properties; conn is still open, and tearDown drops the
        // table through it.
        try (Connection c = TestServer.connect(p); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO stmt_plain SELECT g, 'n' || g FROM generate_series(1, 30) g");
            ResultSet rs = st.executeQuery("SELECT id, name FROM stmt_plain ORDER BY id");
            // Asked before the first next(), so the metadata lookup runs while all 30 rows are
            // still unread.
            assertEquals(ResultSetMetaData.columnNoNulls, rs.getMetaData().isNullable(1));
            int n = 0;
            while (rs.next())
                assertEquals(++n, rs.getInt(1));
            // All 30 rows must still arrive in id order after the lookup.
            assertEquals(30, n);
        }
    }
}

/*
 * Checks the driver's manual-commit handling against a real server: commits and rollbacks across
 * several transactions, failed commits, savepoints, isolation levels kept across transactions, and
 * the three TransactionErrorBehavior settings. Each test gets an empty conn_tx_test table from
 * freshTable. Each reads the table back through values, which joins the rows in order, so an
 * expected state is a string such as '1,4'. failInsideTransaction leaves a committed 1, an
 * uncommitted 2 and a failed statement, the starting point for the error-behavior tests.
 */
package adobe.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.DriverManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Manual commit over several transactions, savepoints, isolation levels and
 * TransactionErrorBehavior.
 */
class TransactionTest {

    private static Connection connect(String extra) throws SQLException {
        return DriverManager.getConnection(TestServer.url() + extra, TestServer.props());
    }

    private static final String TABLE = "conn_tx_test";

    @BeforeEach
    void freshTable() throws SQLException {
        // Runs before every test so each starts with an empty table; dropping first also clears
        // leftovers such as the unique constraint one test adds.
        try (Connection c = TestServer.connect(); Statement s = c.createStatement()) {
            s.execute("drop table if exists " + TABLE);
            s.execute("create table " + TABLE + " (i int)");
        }
    }

    private static void run(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    private static String queryOne(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    private static String values(Connection c) throws SQLException {
        // coalesce turns the NULL that string_agg gives for no rows into '', and 'order by i'
        // makes the result independent of insert order, so rows 4 and 1 give '1,4'.
        return queryOne(c, "select coalesce(string_agg(i::text, ',' order by i), '') from " + TABLE);
    }

    @Test
    void laterTransactionsAreTransactionsToo() throws Exception {
        try (Connection c = TestServer.connect()) {
            // Insert 1 is committed, 2 and 3 are rolled back, and 4 is committed, so only '1,4'
            // remains. Any later statement that ran outside a transaction would survive its
            // rollback and change that string.
            c.setAutoCommit(false);
            run(c, "insert into " + TABLE + " values (1)");
            c.commit();
            run(c, "insert into " + TABLE + " values (2)");
            c.rollback();
            run(c, "insert into " + TABLE + " values (3)");
            c.rollback();
            run(c, "insert into " + TABLE + " values (4)");
            c.commit();
            assertEquals("1,4", values(c));
        }
    }

    @Test
    void afterAFailedCommitTheWorkIsInATransactionStill() throws Exception {
        try (Connection c = TestServer.connect()) {
            // A deferred unique constraint lets the duplicate insert succeed and fail only at
            // commit, which produces the failed commit under test.
            run(c, "alter table " + TABLE + " add unique (i) deferrable initially deferred");
            c.setAutoCommit(false);
            // Two rounds show that after a failed commit the next statement, here the insert of 2,
            // still runs inside a transaction that rollback undoes, and that this holds again
            // after a second failure.
            for (int round = 0; round < 2; round++) {
                run(c, "insert into " + TABLE + " values (1), (1)");
                SQLException e = assertThrows(SQLException.class, c::commit);
                assertEquals("23505", e.getSQLState());
                run(c, "insert into " + TABLE + " values (2)");
                c.rollback();
                assertEquals("", values(c));
            }
            run(c, "insert into " + TABLE + " values (3), (3)");
            // Switching autocommit on commits the open work, so the duplicate 3s fail there. The
            // insert of 4 and the empty result after rollback show the connection is still in
            // manual commit after that failure.
            assertEquals("23505", assertThrows(SQLException.class, () -> c.setAutoCommit(true)).getSQLState());
            run(c, "insert into " + TABLE + " values (4)");
            c.rollback();
            assertEquals("", values(c));
        }
    }

    @Test
    void namedAndUnnamedSavepoints() throws Exception {
        try (Connection c = TestServer.connect()) {
            c.setAutoCommit(false);
            run(c, "insert into " + TABLE + " values (1)");
            Savepoint named = c.setSavepoint("first");
            run(c, "insert into " + TABLE + " values (2)");
            Savepoint unnamed = c.setSavepoint();
            run(c, "insert into " + TABLE + " values (3)");
            // Rolling back to 'first' undoes 2 and 3 and removes the savepoint set after it, while
            // 'first' itself stays usable, as the second rollback to it below needs.
            c.rollback(named);
            // the savepoint set after the one rolled back to is gone
            assertThrows(SQLException.class, () -> c.releaseSavepoint(unnamed));
            run(c, "insert into " + TABLE + " values (4)");
            Savepoint again = c.setSavepoint("second");
            run(c, "insert into " + TABLE + " values (5)");
            // Releasing 'second' keeps 5 in the transaction, so the next rollback to 'first'
            // undoes both 4 and 5; with 1 and 6 left, the table reads '1,6'.
            c.releaseSavepoint(again);
            c.rollback(named);
            run(c, "insert into " + TABLE + " values (6)");
            c.commit();
            assertEquals("1,6", values(c));
        }
    }

    @Test
    void isolationLevelHoldsForLaterTransactions() throws Exception {
        try (Connection c = TestServer.connect()) {
            // Set while autocommit is on; show transaction_isolation reports the level the server
            // applies to the current work.
            c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
            assertEquals("repeatable read", queryOne(c, "show transaction_isolation"));
            c.setAutoCommit(false);
            c.commit();
            // The level set inside a manual transaction must survive the later commit and
            // rollback, so each new transaction starts as serializable.
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals("serializable", queryOne(c, "show transaction_isolation"));
            c.commit();
            assertEquals("serializable", queryOne(c, "show transaction_isolation"));
            c.rollback();
            assertEquals("serializable", queryOne(c, "show transaction_isolation"));
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            // a level set inside a transaction block holds for the autocommit work after it
            c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            c.setAutoCommit(true);
            assertEquals("repeatable read", queryOne(c, "show transaction_isolation"));
        }
    }

    /** Inserts 1, commits, inserts 2, then runs a failing statement. */
    private static void failInsideTransaction(Connection c) throws SQLException {
        c.setAutoCommit(false);
        run(c, "insert into " + TABLE + " values (1)");
        c.commit();
        run(c, "insert into " + TABLE + " values (2)");
        // After this the transaction holds an error, and what the next statement sees depends on
        // TransactionErrorBehavior.
        assertThrows(SQLException.class, () -> run(c, "select * from conn_no_such_table"));
    }

    @Test
    void errorBehaviorNoneLeavesTheTransactionAborted() throws Exception {
        try (Connection c = connect(";TransactionErrorBehavior=None")) {
            failInsideTransaction(c);
            // With None the driver adds nothing, so the server refuses further statements with
            // 25P02 (in failed transaction) until rollback, which leaves only the committed 1.
            SQLException e = assertThrows(SQLException.class, () -> values(c));
            assertEquals("25P02", e.getSQLState());
            c.rollback();
            assertEquals("1", values(c));
        }
    }

    @Test
    void errorBehaviorRollbackTransaction() throws Exception {
        try (Connection c = connect(";TransactionErrorBehavior=RollbackTransaction")) {
            failInsideTransaction(c);
            // With RollbackTransaction the whole open transaction is undone after the error,
            // dropping 2, and the connection accepts new work at once without an explicit
            // rollback.
            assertEquals("1", values(c));
            run(c, "insert into " + TABLE + " values (3)");
            c.commit();
            assertEquals("1,3", values(c));
        }
    }

    @Test
    void errorBehaviorRollbackSavepoint() throws Exception {
        try (Connection c = connect(";TransactionErrorBehavior=RollbackSavepoint")) {
            failInsideTransaction(c);
            // the transaction goes on from its start
            run(c, "insert into " + TABLE + " values (3)");
            c.commit();
            // Only 1 and 3 remain, so the uncommitted 2 did not survive the error either.
            assertEquals("1,3", values(c));
        }
    }
}

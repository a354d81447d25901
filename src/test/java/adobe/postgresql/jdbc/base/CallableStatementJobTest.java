/*
 * Tests CallableStatement from prepareCall with {call ...} and {? = call ...} escapes under the
 * CALLESCAPEBEHAVIOR values Select, Call and CallIfNoReturn. The shared functions and procedures
 * are created once before all tests and dropped after them. Tests that need their own routines
 * create them in pg_temp, where they last only for that session. connect(behavior) opens a
 * connection with the chosen behaviour. The tests cover return values, IN, OUT and INOUT arguments
 * by index and by name, batches, NULL results, arrays, rebinding with another Java type, and a
 * server error that leaves the connection usable.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * java.sql.CallableStatement from conn.prepareCall with {call ...} and {? = call ...}.
 */
class CallableStatementJobTest {

    @BeforeAll
    static void createRoutines() throws Exception {
        try (Connection c = TestServer.connect(); Statement st = c.createStatement()) {
            // stmt_add returns a + b, so 2 and 3 give 5.
            st.execute("CREATE OR REPLACE FUNCTION stmt_add(a int, b int) RETURNS int AS 'SELECT a + b' LANGUAGE sql");
            st.execute("CREATE OR REPLACE FUNCTION stmt_null() RETURNS text AS 'SELECT NULL::text' LANGUAGE sql");
            // stmt_twice doubles x and builds label from it: 21 gives 42 and "v42".
            st.execute("CREATE OR REPLACE FUNCTION stmt_twice(INOUT x int, OUT label text) AS"
                    + " $$ BEGIN x := x * 2; label := 'v' || x; END $$ LANGUAGE plpgsql");
            // stmt_proc adds a to total: 4 and 6 give 10.
            st.execute("CREATE OR REPLACE PROCEDURE stmt_proc(IN a int, INOUT total int)"
                    + " LANGUAGE plpgsql AS $$ BEGIN total := a + total; END $$");
            // stmt_outproc triples a: 4 gives 12.
            st.execute("CREATE OR REPLACE PROCEDURE stmt_outproc(IN a int, OUT tripled int)"
                    + " LANGUAGE plpgsql AS $$ BEGIN tripled := a * 3; END $$");
            // stmt_times5 multiplies x by 5: 3 gives 15.
            st.execute("CREATE OR REPLACE PROCEDURE stmt_times5(INOUT x int) LANGUAGE plpgsql AS $$ BEGIN x := x * 5; END $$");
        }
    }

    @AfterAll
    static void dropRoutines() throws Exception {
        try (Connection c = TestServer.connect(); Statement st = c.createStatement()) {
            // IF EXISTS keeps teardown from failing if a routine was never created.
            st.execute("DROP FUNCTION IF EXISTS stmt_add(int, int)");
            st.execute("DROP FUNCTION IF EXISTS stmt_null()");
            st.execute("DROP FUNCTION IF EXISTS stmt_twice(int)");
            st.execute("DROP PROCEDURE IF EXISTS stmt_proc(int, int)");
            st.execute("DROP PROCEDURE IF EXISTS stmt_outproc(int, int)");
            st.execute("DROP PROCEDURE IF EXISTS stmt_times5(int)");
        }
    }

    /**
     * Only the call escape behaviour is added to the connection properties that TestServer.connect
     * uses.
     */
    static Connection connect(String behavior) throws SQLException {
        Properties p = new Properties();
        p.setProperty("CALLESCAPEBEHAVIOR", behavior);
        return TestServer.connect(p);
    }

    /** The job itself: a function's return value through {? = call}. */
    @ParameterizedTest
    @ValueSource(strings = { "Select", "CallIfNoReturn" })
    void functionReturnValue(String behavior) throws Exception {
        // Both behaviours must give the same return value for a function.
        try (Connection c = connect(behavior); CallableStatement cs = c.prepareCall("{? = call stmt_add(?, ?)}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 2);
            cs.setInt(3, 3);
            cs.execute();
            assertEquals(5, cs.getInt(1));
            // executed again with other values
            cs.setInt(2, 10);
            cs.execute();
            assertEquals(13, cs.getInt(1));
        }
    }

    /** {call} of a function needs the SELECT form (CALL names procedures only). */
    @Test
    void functionInOutAndOutByIndexAndName() throws Exception {
        try (Connection c = connect("Select"); CallableStatement cs = c.prepareCall("{call stmt_twice(?, ?)}")) {
            cs.setInt(1, 21);
            // Parameter 1 is both set and registered, which makes it INOUT.
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.execute();
            assertEquals(42, cs.getInt(1));
            assertEquals("v42", cs.getString(2));
            // Names come from the function's declared arguments and are matched regardless of
            // case, so "LABEL" finds label.
            assertEquals(42, cs.getInt("x"));
            assertEquals("v42", cs.getString("LABEL"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "Call", "CallIfNoReturn" })
    void procedureInOut(String behavior) throws Exception {
        try (Connection c = connect(behavior); CallableStatement cs = c.prepareCall("{call stmt_proc(?, ?)}")) {
            cs.setInt(1, 4);
            cs.setInt(2, 6);
            // Only parameter 2 is registered, so parameter 1 is a plain input.
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            assertEquals(10, cs.getInt(2));
            assertEquals(10, cs.getInt("total"));
        }
    }

    /** An OUT-only argument is declared void and bound as null; its value comes back by index and name. */
    @Test
    void procedureOutOnly() throws Exception {
        try (Connection c = connect("Call"); CallableStatement cs = c.prepareCall("{call stmt_outproc(?, ?)}")) {
            cs.setInt(1, 4);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            assertEquals(12, cs.getInt(2));
            assertEquals(12, cs.getInt("tripled"));
            // Registered as INTEGER, the OUT value comes back from getObject as an Integer.
            assertEquals(Integer.valueOf(12), cs.getObject(2));
        }
    }

    /** With the Call behaviour {? = call} keeps its return marker: parameter 1 takes the INOUT value. */
    @Test
    void returnMarkerUnderCallBehaviour() throws Exception {
        try (Connection c = connect("Call"); CallableStatement cs = c.prepareCall("{? = call stmt_times5(?)}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 3);
            cs.execute();
            // Parameter 1 receives the INOUT result, 3 * 5 = 15.
            assertEquals(15, cs.getInt(1));
        }
    }

    /** A batch of calls: the call is parsed at its first execution, which the batch is. */
    @Test
    void batchOfCalls() throws Exception {
        try (Connection c = connect("Call"); Statement st = c.createStatement()) {
            // The temporary table and the pg_temp procedure disappear when this connection closes.
            st.execute("CREATE TEMP TABLE stmt_calls (a int)");
            st.execute("CREATE PROCEDURE pg_temp.stmt_log(a int) LANGUAGE plpgsql AS $$ BEGIN INSERT INTO stmt_calls VALUES (a); END $$");
            try (CallableStatement cs = c.prepareCall("{call pg_temp.stmt_log(?)}")) {
                cs.setInt(1, 1);
                cs.addBatch();
                cs.setInt(1, 2);
                cs.addBatch();
                // There is one update count per added call, and the sum 1 + 2 = 3 below shows that
                // both calls ran.
                assertEquals(2, cs.executeBatch().length);
            }
            ResultSet rs = st.executeQuery("SELECT sum(a) FROM stmt_calls");
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
        }
    }

    @Test
    void procedureParametersSetByName() throws Exception {
        try (Connection c = connect("Call"); CallableStatement cs = c.prepareCall("{call stmt_proc(?, ?)}")) {
            // Bound by name with a = 1 and total = 2, the result 3 is read by index 2, so the
            // names map to the declared positions.
            cs.setInt("a", 1);
            cs.setInt("total", 2);
            cs.registerOutParameter("total", Types.INTEGER);
            cs.execute();
            assertEquals(3, cs.getInt(2));
        }
    }

    @Test
    void nullOutValueAndWasNull() throws Exception {
        try (Connection c = connect("Select"); CallableStatement cs = c.prepareCall("{? = call stmt_null()}")) {
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.execute();
            assertNull(cs.getString(1));
            // wasNull reports the SQL NULL that getString just read.
            assertTrue(cs.wasNull());
        }
    }

    @Test
    void unknownNameAndUnregisteredIndexAreRefused() throws Exception {
        try (Connection c = connect("Select"); CallableStatement cs = c.prepareCall("{call stmt_twice(?, ?)}")) {
            cs.setInt(1, 1);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.execute();
            assertThrows(SQLException.class, () -> cs.getInt("no_such_parameter"));
            // There are only two markers, so index 3 is refused, as is a name the function does
            // not declare.
            assertThrows(SQLException.class, () -> cs.getInt(3));
        }
    }

    /** A function in pg_temp: its argument names are read from the session's temp schema. */
    @Test
    void outByNameInTempSchema() throws Exception {
        try (Connection c = connect("Select"); Statement st = c.createStatement()) {
            st.execute("CREATE FUNCTION pg_temp.stmt_half(a int, OUT half int) AS 'SELECT a / 2' LANGUAGE sql");
            try (CallableStatement cs = c.prepareCall("{call pg_temp.stmt_half(?, ?)}")) {
                cs.setInt(1, 8);
                cs.registerOutParameter(2, Types.INTEGER);
                cs.execute();
                // 8 / 2 gives 4, read back by the OUT argument's declared name.
                assertEquals(4, cs.getInt("half"));
            }
        }
    }

    /** An OUT array comes in its text form and is read with its column's array type. */
    @Test
    void outArray() throws Exception {
        try (Connection c = connect("Select"); Statement st = c.createStatement()) {
            st.execute("CREATE FUNCTION pg_temp.stmt_pair(n int, OUT r int[]) AS 'SELECT ARRAY[n, n + 1]' LANGUAGE sql");
            try (CallableStatement cs = c.prepareCall("{call pg_temp.stmt_pair(?, ?)}")) {
                cs.setInt(1, 5);
                cs.registerOutParameter(2, Types.ARRAY);
                cs.execute();
                // The array elements come back as Integer objects, 5 and 6.
                assertArrayEquals(new Object[] { 5, 6 }, (Object[]) cs.getArray(2).getArray());
            }
        }
    }

    /** A parameter set again with another Java type takes the new value (the old value object converted it). */
    @Test
    void parameterTakesAnotherJavaTypeOnReuse() throws Exception {
        try (Connection c = connect("Select"); PreparedStatement ps = c.prepareStatement("SELECT ?::text")) {
            // The first binding is an int and the second a String; the query must return the
            // String's value.
            ps.setObject(1, 5);
            ps.executeQuery().close();
            ps.setObject(1, "abc");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("abc", rs.getString(1));
        }
    }

    /** A call declared from its bindings' Java types is parsed again when one changes (1.5 was cut to 1). */
    @Test
    void callParameterTakesAnotherJavaType() throws Exception {
        try (Connection c = connect("Select"); Statement st = c.createStatement()) {
            st.execute("CREATE FUNCTION pg_temp.stmt_num(a numeric) RETURNS text AS 'SELECT a::text' LANGUAGE sql");
            try (CallableStatement cs = c.prepareCall("{? = call pg_temp.stmt_num(?)}")) {
                cs.registerOutParameter(1, Types.VARCHAR);
                // The first execution uses an int. The rebound BigDecimal 1.5 must come back as
                // "1.5", not "1".
                cs.setInt(2, 5);
                cs.execute();
                cs.setBigDecimal(2, new java.math.BigDecimal("1.5"));
                cs.execute();
                assertEquals("1.5", cs.getString(1));
            }
        }
    }

    @Test
    void serverErrorInCallKeepsConnectionUsable() throws Exception {
        try (Connection c = connect("Select")) {
            try (CallableStatement cs = c.prepareCall("{? = call stmt_add(?, ?)}")) {
                cs.registerOutParameter(1, Types.INTEGER);
                // Integer.MAX_VALUE + 1 overflows int inside the function on the server.
                cs.setInt(2, Integer.MAX_VALUE);
                cs.setInt(3, 1);
                SQLException e = assertThrows(SQLException.class, cs::execute);
                assertEquals("22003", e.getSQLState()); // integer out of range
            }
            try (Statement st = c.createStatement()) {
                // After the failed call the same connection still runs queries.
                assertTrue(st.executeQuery("SELECT 1").next());
            }
        }
    }
}

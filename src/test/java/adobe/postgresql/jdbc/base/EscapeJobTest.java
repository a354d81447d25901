/*
 * Checks the driver's translation of JDBC escape syntax in two ways: by comparing conn.nativeSQL
 * output, and by running escaped SQL on the server and reading back a single value. One connection
 * is opened for the class. The temp tables and temp function it creates last only for that
 * session, so every test must use this connection, and closing it at the end removes them. one
 * runs a query that must return exactly one row and gives back its first column as text.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JDBC escapes through conn.nativeSQL and through execution against the server.
 */
class EscapeJobTest {

    private static Connection conn;

    @BeforeAll
    static void open() throws SQLException {
        conn = TestServer.connect();
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE TEMP TABLE esc_a (id int, s text)");
            st.execute("CREATE TEMP TABLE esc_b (id int, t text)");
            // esc_a holds 'a_1' for the LIKE escape test and two ids for the outer join, of which
            // only id 1 has a match in esc_b.
            st.execute("INSERT INTO esc_a VALUES (1, 'a_1'), (2, 'ab')");
            st.execute("INSERT INTO esc_b VALUES (1, 'x')");
            st.execute("CREATE OR REPLACE FUNCTION pg_temp.esc_add(a int, b int) RETURNS int AS 'SELECT a + b' LANGUAGE sql");
        }
    }

    @AfterAll
    static void close() throws SQLException {
        conn.close();
    }

    private static String one(String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next(), sql);
            String v = rs.getString(1);
            assertFalse(rs.next(), sql);
            return v;
        }
    }

    private static String nativeText(String sql) throws SQLException {
        // Runs of whitespace are collapsed and the ends trimmed, so comparisons do not depend on
        // spacing the translation adds.
        return conn.nativeSQL(sql).replaceAll("\\s+", " ").trim();
    }

    @Test
    void escapesBecomePostgresSqlThatRuns() throws SQLException {
        assertEquals("SELECT UPPER('ab')", nativeText("SELECT {fn ucase('ab')}"));
        assertEquals("SELECT DATE '2024-01-02'", nativeText("SELECT {d '2024-01-02'}"));
        assertEquals("AB", one("SELECT {fn ucase('ab')}"));
        assertEquals("2024-01-02", one("SELECT {d '2024-01-02'}::text"));
        assertEquals("03:04:05", one("SELECT {t '03:04:05'}::text"));
        assertEquals("2024-01-02 03:04:05", one("SELECT {ts '2024-01-02 03:04:05'}::text"));
        // From 2024-01-01 to 2024-01-03 is 2 days.
        assertEquals("2", one("SELECT {fn timestampdiff(SQL_TSI_DAY, {ts '2024-01-01 00:00:00'}, {ts '2024-01-03 00:00:00'})}"));
        assertEquals("2024-01-03 00:00:00", one("SELECT ({fn timestampadd(SQL_TSI_DAY, 2, {ts '2024-01-01 00:00:00'})})::text"));
        // SQL_INTEGER casts the text '42' to an integer.
        assertEquals("42", one("SELECT {fn convert('42', SQL_INTEGER)}"));
        assertEquals("xy", one("SELECT {fn concat({fn lcase('X')}, 'y')}"));
        assertEquals("3", one("SELECT {fn abs(-3)}"));
        // database() gives the name of the connected database.
        assertEquals(TestServer.setting("PGDATABASE", "testdb"), one("SELECT {fn database()}"));
        assertEquals("x", one("SELECT {fn ifnull(NULL, 'x')}"));
    }

    @Test
    void functionMappingsThatTakeOptionalArguments() throws SQLException {
        // The start position is absolute: "abc" has no "b" from position 3, giving 0, and "c" in
        // "abcabc" from 4 is found at 6, not 3.
        assertEquals("0", one("SELECT {fn locate('b', 'abc', 3)}"));
        assertEquals("6", one("SELECT {fn locate('c', 'abcabc', 4)}"));
        assertEquals("2", one("SELECT {fn locate('b', 'abc')}"));
        // With two arguments substring runs to the end of the string.
        assertEquals("bcd", one("SELECT {fn substring('abcd', 2)}"));
        assertEquals("bc", one("SELECT {fn substring('abcd', 2, 2)}"));
        assertEquals("time without time zone", one("SELECT pg_typeof({fn curtime()})::text"));
        // 3000000001 exceeds the int range, so ceiling must keep a wider numeric type.
        assertEquals("3000000001", one("SELECT {fn ceiling(3000000000.5)}"));
        assertEquals("2", one("SELECT {fn timestampdiff(sql_tsi_day, {d '2024-01-01'}, {d '2024-01-03'})}"));
        // The count may be an expression: 1+1 quarters is 6 months, and 6 months after 2024-01-01
        // is 2024-07-01.
        assertEquals("2024-07-01 00:00:00", one("SELECT ({fn timestampadd(SQL_TSI_QUARTER, 1+1, {d '2024-01-01'})})::text"));
    }

    @Test
    void outerJoinAndLikeEscapePassThrough() throws SQLException {
        // The left join keeps both esc_a rows, though only id 1 has a match.
        assertEquals("2", one("SELECT count(*) FROM esc_a {oj LEFT OUTER JOIN esc_b ON esc_a.id = esc_b.id}"));
        // '!' escapes the underscore, so only 'a_1' matches and 'ab' does not.
        assertEquals("a_1", one("SELECT s FROM esc_a WHERE s LIKE 'a!_%' {escape '!'}"));
    }

    @Test
    void escapesInsideLiteralsAndCommentsStay() throws SQLException {
        // The braces and doubled quote inside the literal, and the escape in the trailing --
        // comment, are left as written.
        assertEquals("{fn ucase('a')}", one("SELECT '{fn ucase(''a'')}' -- {d '2024-01-01'}"));
    }

    @Test
    void parametersInsideEscapesAreBound() throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT {fn ucase(?)}, {fn locate(?, 'abc')}")) {
            ps.setString(1, "q");
            ps.setString(2, "c");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("Q", rs.getString(1));
                // locate('c', 'abc') is 3.
                assertEquals(3, rs.getInt(2));
            }
        }
    }

    /** Escapes that move or repeat their arguments keep each bound value with its argument. */
    @Test
    void movedArgumentsKeepTheirValues() throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT {fn insert(?, ?, ?, ?)}, {fn locate(?, ?, ?)}")) {
            ps.setString(1, "abcdef");
            ps.setInt(2, 2);
            ps.setInt(3, 3);
            ps.setString(4, "XY");
            ps.setString(5, "c");
            ps.setString(6, "abcabc");
            ps.setInt(7, 4);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                // insert('abcdef', 2, 3, 'XY') replaces the 3 chars from position 2, "bcd", with
                // "XY"; locate gives 6 only if 4 stays its start position.
                assertEquals("aXYef", rs.getString(1));
                assertEquals(6, rs.getInt(2));
            }
        }
    }

    @Test
    void callEscapeRunsTheFunction() throws SQLException {
        try (CallableStatement cs = conn.prepareCall("{? = call pg_temp.esc_add(?, ?)}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 2);
            cs.setInt(3, 5);
            cs.execute();
            // The return value arrives through registered out parameter 1: 2 + 5 = 7.
            assertEquals(7, cs.getInt(1));
        }
        // nativeSQL turns the call escape with literal arguments into a query that returns 3 + 4
        // in one row.
        assertEquals("7", one(conn.nativeSQL("{? = call pg_temp.esc_add(3, 4)}")));
    }

    /** Each text of a Statement batch has its escapes translated while the batch is put together. */
    @Test
    void escapesInAStatementBatch() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.addBatch("INSERT INTO esc_b VALUES (7, {fn lcase('Q')})");
            st.addBatch("UPDATE esc_b SET t = {fn concat(t, 'r')} WHERE id = {fn abs(-7)}");
            st.executeBatch();
        }
        // The inserted 'q' gets 'r' appended by the update, whose WHERE abs(-7) picks the row with
        // id 7.
        assertEquals("qr", one("SELECT t FROM esc_b WHERE id = 7"));
    }

    @Test
    void unknownFunctionGivesTheDriversError() {
        SQLException e = assertThrows(SQLException.class, () -> conn.nativeSQL("SELECT {fn nosuchfunction(1)}"));
        // The message must name the unknown function, in either case.
        assertTrue(e.getMessage().contains("NOSUCHFUNCTION") || e.getMessage().toLowerCase().contains("nosuchfunction"),
                e.getMessage());
        // soundex is not among the supported string functions, so running it fails.
        assertThrows(SQLException.class, () -> one("SELECT {fn soundex('a')}"));
    }
}

/*
 * Checks the java.sql.ResultSetMetaData that a live server connection returns, both for an
 * executed query and for a prepared statement before it runs. Each test gets its own connection
 * from TestServer in setUp and closes it in tearDown, so no state passes between tests. The checks
 * cover column names, labels, SQL types, precision, scale, signedness and Java class names. They
 * also cover errors for bad column numbers and closed results, and the auto-increment, schema and
 * table answers that need the catalog.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ResultSetMetaData of results and of prepared statements.
 */
class ResultSetMetaDataJobTest {

    /**
     * Opened before each test and closed after it, so every test uses it only between those two
     * points.
     */
    Connection conn;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
    }

    @AfterEach
    void tearDown() throws Exception {
        conn.close();
    }

    /** The job itself: names, types, sizes and classes of the columns of a result. */
    @Test
    void describesResultColumns() throws Exception {
        try (Statement st = conn.createStatement()) {
            // One column for each kind checked below: int4 for a signed integer, varchar(10) for a
            // declared length, numeric(5,2) for precision and scale, and an int array for the
            // array mapping.
            ResultSet rs = st.executeQuery("SELECT 1::int4 AS a, 'x'::varchar(10) AS b, 2.5::numeric(5,2) AS c, ARRAY[1] AS d");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(4, md.getColumnCount());
            assertEquals("a", md.getColumnName(1));
            assertEquals("b", md.getColumnLabel(2));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            assertEquals(Types.NUMERIC, md.getColumnType(3));
            // For varchar the precision is the declared length 10, not the length of the value
            // 'x'.
            assertEquals(10, md.getPrecision(2));
            // numeric(5,2) gives precision 5 and scale 2 from its type modifier, although the
            // value 2.5 itself has only one decimal digit.
            assertEquals(5, md.getPrecision(3));
            assertEquals(2, md.getScale(3));
            assertTrue(md.isSigned(1));
            // A character column must be reported as unsigned, while the int4 column above is
            // signed.
            assertFalse(md.isSigned(2));
            assertEquals("java.lang.Integer", md.getColumnClassName(1));
            assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
            assertEquals(Types.ARRAY, md.getColumnType(4));
            // An array column has no scale, so 0 is expected.
            assertEquals(0, md.getScale(4));
            assertEquals("java.sql.Array", md.getColumnClassName(4));
        }
    }

    /** A prepared statement describes its result before it runs. */
    @Test
    void describesPreparedStatement() throws Exception {
        // The ? in WHERE is never bound, so the metadata can only come from describing the
        // statement, not from running it.
        try (PreparedStatement ps = conn.prepareStatement("SELECT 1::int4 AS a, 'x'::varchar(10) AS b WHERE 1 = ?")) {
            ResultSetMetaData md = ps.getMetaData();
            assertNotNull(md);
            assertEquals(2, md.getColumnCount());
            assertEquals("b", md.getColumnLabel(2));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
        }
    }

    /** Column numbers outside the result and a closed result set fail. */
    @Test
    void badIndexAndClosedResultFail() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT 1 AS a");
            ResultSetMetaData md = rs.getMetaData();
            // Column numbers start at 1: with a single column, both 0 and 2 are out of range.
            assertThrows(SQLException.class, () -> md.getColumnName(0));
            assertThrows(SQLException.class, () -> md.getColumnName(2));
            rs.close();
            // After rs is closed, even column 1, which was valid above, must fail through the same
            // metadata object.
            assertThrows(SQLException.class, () -> md.getColumnName(1));
        }
    }

    /** isAutoIncrement asks the catalog: a serial column is auto-increment, a plain one is not. */
    @Test
    void autoIncrementFromCatalog() throws Exception {
        try (Statement st = conn.createStatement()) {
            // Dropped first so that a table left behind by an earlier run does not make CREATE
            // fail.
            st.execute("DROP TABLE IF EXISTS rs_meta");
            st.execute("CREATE TABLE rs_meta (id serial PRIMARY KEY, v int)");
            ResultSet rs = st.executeQuery("SELECT id, v FROM rs_meta");
            ResultSetMetaData md = rs.getMetaData();
            // id is serial and v is a plain int, so only column 1 may report auto-increment.
            assertTrue(md.isAutoIncrement(1));
            assertFalse(md.isAutoIncrement(2));
            rs.close();
            st.execute("DROP TABLE rs_meta");
            // The schema name has an upper-case letter and is quoted, so the catalog lookup must
            // keep its case; CASCADE removes any table left inside it.
            st.execute("DROP SCHEMA IF EXISTS \"Rs_meta_s\" CASCADE");
            st.execute("CREATE SCHEMA \"Rs_meta_s\"");
            st.execute("CREATE TABLE \"Rs_meta_s\".t (id serial PRIMARY KEY)");
            rs = st.executeQuery("SELECT id, 'lit' FROM \"Rs_meta_s\".t");
            md = rs.getMetaData();
            assertTrue(md.isAutoIncrement(1)); // a schema off the search path
            assertEquals("Rs_meta_s", md.getSchemaName(1)); // unquoted
            // Column 2 is the literal 'lit', which has no source table, so an empty name is
            // expected rather than an error.
            assertEquals("", md.getTableName(2)); // a literal has no table
            rs.close();
            // CASCADE drops table t together with the schema.
            st.execute("DROP SCHEMA \"Rs_meta_s\" CASCADE");
        }
    }
}

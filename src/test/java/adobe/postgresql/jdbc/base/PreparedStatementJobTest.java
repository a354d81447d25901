/*
 * Exercises a JDBC PreparedStatement against a PostgreSQL test server through one table,
 * stmt_prepared. setUp drops and recreates the table before each test and tearDown drops it
 * afterwards, so every test starts from an empty table whose serial id restarts at 1. Tests bind
 * values with the typed setters and run the statement with executeUpdate, executeQuery, execute or
 * executeBatch. They then read rows back, often through a plain Statement, to check what reached
 * the server. The batch tests open their own connection with a BatchMechanism property but still
 * use the table that setUp created; other tests cover generated keys, parameter and result
 * metadata, fetch size and texts that hold several statements.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * java.sql.PreparedStatement from conn.prepareStatement(sql[, keys]).
 */
class PreparedStatementJobTest {

    /**
     * Opened by setUp before each test and closed by tearDown after it; tests that need other
     * connection properties open a second connection of their own beside it.
     */
    Connection conn;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        createTable(conn);
    }

    /**
     * Dropping first means a table left behind by an earlier failed run cannot make CREATE TABLE
     * fail; the thirteen value columns match the thirteen placeholders of settersRoundTrip, one
     * for each setter type.
     */
    static void createTable(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS stmt_prepared");
            st.execute("CREATE TABLE stmt_prepared (id serial PRIMARY KEY, i int, s smallint, l bigint, r real, d double precision,"
                    + " n numeric(12,3), b boolean, v varchar(40), t text, dt date, tm time, ts timestamp, by bytea)");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        // The drop runs before close because it needs the connection still open.
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS stmt_prepared");
        }
        conn.close();
    }

    /** The job itself: every setter, then the same values read back. */
    @Test
    void settersRoundTrip() throws Exception {
        // A leap day and a timestamp with milliseconds check that dates and fractional seconds
        // survive the round trip, since assertEquals compares them exactly.
        Date date = Date.valueOf("2020-02-29");
        Time time = Time.valueOf("13:45:10");
        Timestamp ts = Timestamp.valueOf("2021-03-04 05:06:07.123");
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (i, s, l, r, d, n, b, v, t, dt, tm, ts, by)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            ps.setInt(1, -7);
            // 300 is outside the byte range but fits smallint, and 9_000_000_000 on the next line
            // is beyond int, so only the bigint column can hold it.
            ps.setShort(2, (short) 300);
            ps.setLong(3, 9_000_000_000L);
            // 1.5 and 2.25 are exact binary fractions, so real and double precision return them
            // unchanged and exact equality checks on them are sound.
            ps.setFloat(4, 1.5f);
            ps.setDouble(5, 2.25);
            ps.setBigDecimal(6, new BigDecimal("123.456"));
            ps.setBoolean(7, true);
            // The embedded single quote must reach the server as data and come back unchanged.
            ps.setString(8, "it's");
            // setObject with a String and no type goes into the text column and is read back with
            // getString.
            ps.setObject(9, "text value");
            ps.setDate(10, date);
            ps.setTime(11, time);
            ps.setTimestamp(12, ts);
            // The cast is needed because 0xFF is the int 255; as a byte it is -1, so the array
            // covers zero, a small value and a byte with the high bit set.
            ps.setBytes(13, new byte[] { 0, 1, (byte) 0xFF });
            assertEquals(1, ps.executeUpdate());
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT i, s, l, r, d, n, b, v, t, dt, tm, ts, by FROM stmt_prepared WHERE i = ?")) {
            // Filtering on i = -7 finds the one row just inserted, and the final next() returning
            // false proves no other row exists.
            ps.setInt(1, -7);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(-7, rs.getInt(1));
            assertEquals(300, rs.getShort(2));
            assertEquals(9_000_000_000L, rs.getLong(3));
            assertEquals(1.5f, rs.getFloat(4));
            assertEquals(2.25, rs.getDouble(5));
            assertEquals(new BigDecimal("123.456"), rs.getBigDecimal(6));
            assertTrue(rs.getBoolean(7));
            assertEquals("it's", rs.getString(8));
            assertEquals("text value", rs.getString(9));
            assertEquals(date, rs.getDate(10));
            assertEquals(time, rs.getTime(11));
            assertEquals(ts, rs.getTimestamp(12));
            assertArrayEquals(new byte[] { 0, 1, (byte) 0xFF }, rs.getBytes(13));
            assertFalse(rs.next());
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT ?::numeric")) {
            // 2.345 brought to scale 2 becomes 2.35, so the expected value shows that the dropped
            // digit 5 rounds the last kept digit up.
            ps.setObject(1, new BigDecimal("2.345"), Types.NUMERIC, 2); // rounded to the scale given
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(new BigDecimal("2.35"), rs.getBigDecimal(1));
        }
    }

    @Test
    void nullsThroughSetNullAndNullObjects() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (i, v, n, by) VALUES (?,?,?,?)")) {
            // Four ways to bind SQL NULL are used: setNull with a type, and null passed to
            // setString, setBigDecimal and setObject; each must insert NULL rather than an empty
            // value.
            ps.setNull(1, Types.INTEGER);
            ps.setString(2, null);
            ps.setBigDecimal(3, null);
            ps.setObject(4, null);
            assertEquals(1, ps.executeUpdate());
        }
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT i, v, n, by FROM stmt_prepared");
            assertTrue(rs.next());
            // getInt returns 0 for SQL NULL, so wasNull on the next line is what proves the column
            // was NULL.
            assertEquals(0, rs.getInt(1));
            assertTrue(rs.wasNull());
            assertNull(rs.getString(2));
            assertNull(rs.getBigDecimal(3));
            assertNull(rs.getBytes(4));
        }
    }

    /** A prepared statement runs again with new values, and a value not set again keeps the old one. */
    @Test
    void reexecutionWithNewValues() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (i, v) VALUES (?, ?)")) {
            // Parameter 2 is set only once; the second executeUpdate changes only parameter 1, so
            // both rows carry v = 'same', which the count of 2 at the end confirms.
            ps.setInt(1, 1);
            ps.setString(2, "same");
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (by) VALUES (?)")) {
            ps.setBinaryStream(1, new java.io.ByteArrayInputStream(new byte[] { 7 })); // a stream kept by addBatch
            ps.addBatch();
            ps.setObject(1, new java.io.ByteArrayInputStream(new byte[] { 7 }), Types.LONGVARBINARY); // the stream's bytes
            ps.addBatch();
            // One count per batch entry, each a single-row insert.
            assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
            // The Java escape yields the SQL literal '\x07', the hex input form of a bytea holding
            // the single byte 7, so a count of 2 shows that both streams were stored.
            ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM stmt_prepared WHERE by = '\\x07'");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM stmt_prepared WHERE v = ?")) {
            ps.setString(1, "same");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "NativeBatch", "MultiRowInsert", "Copy" })
    void batchUnderEachMechanism(String mechanism) throws Exception {
        // The same five-row batch runs once for each mechanism value from the ValueSource.
        Properties p = new Properties();
        p.setProperty("BatchMechanism", mechanism);
        try (Connection c = TestServer.connect(p)) {
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO stmt_prepared (i, v) VALUES (?, ?)")) {
                for (int k = 1; k <= 5; k++) {
                    ps.setInt(1, k);
                    // Row 3 binds a null String, so each mechanism must also carry NULL.
                    ps.setString(2, k == 3 ? null : "row" + k);
                    ps.addBatch();
                }
                int[] counts = ps.executeBatch();
                // Every mechanism must return one count per added row, even where the entries are
                // not all checked.
                assertEquals(5, counts.length);
                if (mechanism.equals("Copy"))
                    assertEquals(5, counts[0]); // COPY reports the whole batch on its first entry
                else
                    assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, counts);
            }
            try (Statement st = c.createStatement()) {
                // Ordering by i lets row k be compared with the values bound in iteration k,
                // including the NULL of row 3.
                ResultSet rs = st.executeQuery("SELECT i, v FROM stmt_prepared ORDER BY i");
                for (int k = 1; k <= 5; k++) {
                    assertTrue(rs.next());
                    assertEquals(k, rs.getInt(1));
                    assertEquals(k == 3 ? null : "row" + k, rs.getString(2));
                }
                assertFalse(rs.next());
            }
        }
    }

    /** More rows than one Bind may carry parameters for: the rows are split over several INSERTs. */
    @Test
    void multiRowInsertSplitsAtParameterLimit() throws Exception {
        Properties p = new Properties();
        p.setProperty("BatchMechanism", "MultiRowInsert");
        int rows = 12_000; // 3 parameters each: 36000 > 32767
        try (Connection c = TestServer.connect(p)) {
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO stmt_prepared (i, l, v) VALUES (?, ?, 'x')")) {
                for (int k = 0; k < rows; k++) {
                    ps.setInt(1, k);
                    ps.setLong(2, k * 2L);
                    ps.addBatch();
                }
                // The count array still has one entry per added row, however many INSERTs the rows
                // were split into.
                assertEquals(rows, ps.executeBatch().length);
            }
            try (Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT count(*), sum(l) FROM stmt_prepared");
                assertTrue(rs.next());
                assertEquals(rows, rs.getInt(1));
                // l was bound as 2k for k from 0 to rows-1, so the sum is 2 times rows(rows-1)/2,
                // that is rows*(rows-1): 12000 * 11999 = 143988000.
                assertEquals((long) rows * (rows - 1), rs.getLong(2));
            }
        }
    }

    /** Texts MultiRowInsert cannot repeat a VALUES group of: several groups, rows of a RETURNING. */
    @Test
    void multiRowInsertOfSeveralGroupsAndReturning() throws Exception {
        Properties p = new Properties();
        p.setProperty("BatchMechanism", "MultiRowInsert");
        try (Connection c = TestServer.connect(p)) {
            // Each execution of this text inserts two rows, so each batch entry reports a count of
            // 2.
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO stmt_prepared (i) VALUES (?), (?)")) {
                for (int k = 0; k < 2; k++) {
                    ps.setInt(1, 1);
                    ps.setInt(2, 2);
                    ps.addBatch();
                }
                assertArrayEquals(new int[] { 2, 2 }, ps.executeBatch());
            }
            // RETURNING makes the INSERT produce rows; the batch must still run both entries and
            // report two counts.
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO stmt_prepared (i) VALUES (?) RETURNING id")) {
                ps.setInt(1, 3);
                ps.addBatch();
                ps.setInt(1, 3);
                ps.addBatch();
                assertEquals(2, ps.executeBatch().length);
            }
            try (Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT count(*), sum(i) FROM stmt_prepared");
                assertTrue(rs.next());
                // Two entries of two rows plus two single rows give 6 rows; the sum is (1+2)*2 +
                // 3*2 = 12.
                assertEquals(6, rs.getInt(1));
                assertEquals(12, rs.getInt(2));
            }
        }
    }

    @Test
    void failingBatchGivesServerStateAndConnectionStaysUsable() throws Exception {
        try (Statement st = conn.createStatement()) {
            // The unique index makes the second batch entry, which repeats i = 1, fail on the
            // server.
            st.execute("CREATE UNIQUE INDEX stmt_prepared_i ON stmt_prepared (i)");
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (i) VALUES (?)")) {
            ps.setInt(1, 1);
            ps.addBatch();
            ps.setInt(1, 1);
            ps.addBatch();
            BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
            // 23505 is the PostgreSQL SQLSTATE for a unique violation, so the exception carries
            // the state the server reported.
            assertEquals("23505", e.getSQLState());
            ps.setString(1, "x");
            ps.setObject(1, "x", Types.INTEGER); // fails while binding, before the server sees it
            ps.addBatch();
            assertThrows(BatchUpdateException.class, ps::executeBatch);
            // After two failed batches the same statement runs a plain update, showing that
            // neither failure left the statement or the connection unusable.
            ps.setInt(1, 5);
            assertEquals(1, ps.executeUpdate());
        }
    }

    @Test
    void generatedKeys() throws Exception {
        // With RETURN_GENERATED_KEYS the key set holds the serial id, which starts at 1 because
        // setUp recreated the table.
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (v) VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, "a");
            assertEquals(1, ps.executeUpdate());
            ResultSet keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(1, keys.getInt("id"));
            ps.setString(1, "b");
            ps.executeUpdate();
            // getGeneratedKeys after the second execution gives that execution's key, 2, not the
            // first one.
            keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(2, keys.getInt(1));
        }
        // When column names are given, the key set holds exactly those columns in the given order,
        // v before id, as the column count of 2 confirms.
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (v) VALUES (?)", new String[] { "v", "id" })) {
            ps.setString(1, "c");
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals("c", keys.getString(1));
            assertEquals(3, keys.getInt(2));
            assertEquals(2, keys.getMetaData().getColumnCount());
        }
    }

    @Test
    void parameterMetaData() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("SELECT id FROM stmt_prepared WHERE i = ? AND v = ? AND ts < ?")) {
            ParameterMetaData md = ps.getParameterMetaData();
            assertEquals(3, md.getParameterCount());
            // The server infers each parameter's type from the column it is compared with: int for
            // i and timestamp for ts.
            assertEquals(Types.INTEGER, md.getParameterType(1));
            // the server resolves "varchar = ?" with a text parameter
            assertEquals("text", md.getParameterTypeName(2).toLowerCase());
            assertEquals(Types.TIMESTAMP, md.getParameterType(3));
            assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(1));
        }
    }

    @Test
    void resultMetaDataBeforeExecution() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("SELECT id, v AS name, n FROM stmt_prepared WHERE i = ?")) {
            // getMetaData works before any parameter is set or the query runs, and it reports the
            // AS alias as the column label.
            ResultSetMetaData md = ps.getMetaData();
            assertEquals(3, md.getColumnCount());
            assertEquals("name", md.getColumnLabel(2));
            assertEquals(Types.NUMERIC, md.getColumnType(3));
        }
        try (PreparedStatement ps = conn.prepareStatement("UPDATE stmt_prepared SET v = ?")) {
            // An UPDATE without RETURNING produces no result columns, so there is no metadata to
            // return.
            assertNull(ps.getMetaData());
        }
    }

    /** Parameters inlined into a text of several statements keep the milliseconds of a time. */
    @Test
    void inlinedTimeKeepsMilliseconds() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO stmt_prepared (ts) VALUES (?); SELECT 1")) {
            // The Time is 13:45:10 plus 5 ms; bound as TIMESTAMP and inlined, it must keep .005,
            // which to_char with MS shows below.
            ps.setObject(1, new Time(Time.valueOf("13:45:10").getTime() + 5), Types.TIMESTAMP);
            ps.execute();
        }
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT to_char(ts, 'HH24:MI:SS.MS') FROM stmt_prepared");
            assertTrue(rs.next());
            assertEquals("13:45:10.005", rs.getString(1));
        }
    }

    @Test
    void fetchSizeOnPreparedQuery() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("SELECT generate_series(1, ?)")) {
            ps.setFetchSize(4);
            // With a fetch size of 4 the ten rows may arrive in several fetches; the loop checks
            // that values 1 to 10 arrive in order with none lost or repeated.
            ps.setInt(1, 10);
            ResultSet rs = ps.executeQuery();
            int n = 0;
            while (rs.next())
                assertEquals(++n, rs.getInt(1));
            assertEquals(10, n);
        }
    }

    /** Several statements in one text go as a simple query: a numeric text that is no plain number is quoted. */
    @Test
    void numericTextInSeveralStatements() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("SELECT ?; SELECT 1")) {
            // NaN is a valid numeric value but not a plain number, so it must be sent as a quoted
            // literal; getString reads it back unchanged.
            ps.setObject(1, "NaN", java.sql.Types.NUMERIC);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("NaN", rs.getString(1));
        }
    }
}

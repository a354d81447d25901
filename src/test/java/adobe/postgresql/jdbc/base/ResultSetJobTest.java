/*
 * Exercises the driver's ResultSet movement and update paths against a PostgreSQL test server,
 * using a table rs_scroll with three keyed rows that setUp recreates and tearDown drops around
 * each test. Scroll-insensitive results are checked both held in memory and spilled to temp files,
 * which spillFiles counts. Scroll-sensitive results are refreshed after changes made on a second
 * connection. Updatable results write through updateRow, insertRow and deleteRow before a plain
 * query checks the table. Error cases cover forward-only scrolling, bad positions and column
 * numbers, a missing key and empty results, and a last test calls ClientSideFilter.matchesValue
 * directly.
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

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Scrollable (in memory and spilled), scroll-sensitive and updatable result sets.
 */
class ResultSetJobTest {

    /**
     * Opened by setUp and closed by tearDown; the refresh tests open short-lived second
     * connections beside it.
     */
    Connection conn;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS rs_scroll");
            // id is the primary key, which the updatable tests need so that rows can be located
            // and changed.
            st.execute("CREATE TABLE rs_scroll (id int PRIMARY KEY, name text, amount numeric(6,2))");
            st.execute("INSERT INTO rs_scroll VALUES (1, 'one', 1.50), (2, 'two', 2.50), (3, 'three', 3.50)");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS rs_scroll");
        }
        conn.close();
    }

    /** The job itself: move around a scroll-insensitive result held in memory. */
    @Test
    void scrollInsensitiveInMemory() throws Exception {
        // This statement is closed explicitly at the end, which also closes its result.
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = st.executeQuery("SELECT g, 'row' || g FROM generate_series(1, 5) g");
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
        assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
        // Five rows, so last() lands on row 5.
        assertTrue(rs.last());
        assertEquals(5, rs.getRow());
        assertTrue(rs.isLast());
        assertTrue(rs.absolute(2));
        assertEquals("row2", rs.getString(2));
        assertTrue(rs.previous());
        assertTrue(rs.isFirst());
        // previous() from row 1 moves before the first row and returns false.
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
        // A negative absolute position counts from the end: -1 is row 5, so -2 is row 4.
        assertTrue(rs.absolute(-2));
        assertEquals(4, rs.getInt(1));
        assertTrue(rs.relative(1));
        assertEquals(5, rs.getInt(1));
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        // getRow is 0 while the cursor is after the last row.
        assertEquals(0, rs.getRow());
        assertTrue(rs.previous());
        assertEquals(5, rs.getInt(1));
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        st.close();
    }

    /** Rows with large bytea values go to a temp file that is read back in any order and removed on close. */
    @Test
    void scrollInsensitiveSpilledToTempFile() throws Exception {
        // Counting the files before the query lets the later checks ignore temp files with the
        // same prefix that are already in the directory.
        int before = spillFiles();
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // For g = 3, to_hex gives '3', lpad makes '03', and repeating it 120000 times yields
        // 240000 hex digits that decode to 120000 bytes of value 3; rows 1 and 2 give 40000 bytes
        // of 1 and 80000 bytes of 2.
        ResultSet rs = st.executeQuery("SELECT g, decode(repeat(lpad(to_hex(g), 2, '0'), 40000 * g), 'hex') FROM generate_series(1, 3) g");
        assertTrue(rs.last());
        byte[] last = rs.getBytes(2);
        assertEquals(120000, last.length);
        assertEquals(3, last[119999]);
        assertTrue(spillFiles() > before, "a temp file holds the large values");
        assertTrue(rs.first());
        assertEquals(40000, rs.getBytes(2).length);
        assertTrue(rs.absolute(2));
        // The stream is read one byte at a time to the end, checking that every byte is 2 and that
        // the total is 80000.
        java.io.InputStream in = rs.getBinaryStream(2);
        int n = 0;
        int b;
        while ((b = in.read()) != -1) {
            assertEquals(2, b);
            n++;
        }
        assertEquals(80000, n);
        // a stream asked for twice starts at the beginning again
        assertEquals(2, rs.getBinaryStream(2).read());
        rs.close();
        // Matching the count taken before the query shows the file was removed by rs.close, before
        // the statement is closed.
        assertEquals(before, spillFiles(), "the temp file is deleted on close");
        st.close();
    }

    /** A scroll-sensitive (updatable) result sees a row changed by another statement after refreshRow. */
    @Test
    void scrollSensitiveSeesOtherStatementsUpdate() throws Exception {
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        ResultSet rs = st.executeQuery("SELECT id, name FROM rs_scroll ORDER BY id");
        assertEquals(ResultSet.TYPE_SCROLL_SENSITIVE, rs.getType());
        assertTrue(rs.absolute(2));
        assertEquals("two", rs.getString(2));
        // The change comes from a separate connection, which auto-commits by default under JDBC,
        // so this result can only see it by going back to the server.
        try (Connection other = TestServer.connect(); Statement o = other.createStatement()) {
            assertEquals(1, o.executeUpdate("UPDATE rs_scroll SET name = 'changed' WHERE id = 2"));
        }
        rs.updateString(2, "pending");
        rs.refreshRow(); // drops the pending update
        assertEquals("changed", rs.getString(2));
        assertFalse(rs.rowDeleted());
        assertTrue(rs.last());
        assertEquals(3, rs.getInt(1));
        try (Connection other = TestServer.connect(); Statement o = other.createStatement()) {
            assertEquals(1, o.executeUpdate("DELETE FROM rs_scroll WHERE id = 3"));
        }
        // After the other connection deletes id 3, refreshRow marks the row as deleted and reading
        // its columns fails.
        rs.refreshRow();
        assertTrue(rs.rowDeleted());
        assertThrows(SQLException.class, () -> rs.getInt(1));
        // Moving to another row still works after a deleted row has been found.
        assertTrue(rs.first());
        assertEquals(1, rs.getInt(1));
        st.close();
    }

    /** updateRow, insertRow and deleteRow change the table. */
    @Test
    void updatableUpdateInsertDelete() throws Exception {
        Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        ResultSet rs = st.executeQuery("SELECT id, name, amount FROM rs_scroll ORDER BY id");
        assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
        assertTrue(rs.absolute(2));
        rs.updateString(2, "TWO");
        rs.updateRow();
        assertEquals("TWO", rs.getString(2));
        rs.updateClob(2, new java.io.StringReader("TWO")); // the update reads the stream; the row still shows it
        rs.updateRow();
        assertEquals("TWO", rs.getString(2));
        // The insert row is filled column by column, one column through a character stream, and
        // insertRow writes it; moveToCurrentRow then returns to the row held before.
        rs.moveToInsertRow();
        rs.updateInt(1, 4);
        rs.updateCharacterStream(2, new java.io.StringReader("four"));
        rs.updateBigDecimal(3, new BigDecimal("4.25"));
        rs.insertRow();
        rs.moveToCurrentRow();
        assertTrue(rs.absolute(1));
        // Deleting row 1 leaves ids 2, 3 and 4, which the query below checks along with the
        // updated name of row 2 and the inserted values of row 4.
        rs.deleteRow();
        rs.close();
        st.close();

        try (Statement q = conn.createStatement()) {
            ResultSet r = q.executeQuery("SELECT id, name, amount FROM rs_scroll ORDER BY id");
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            assertEquals("TWO", r.getString(2));
            assertTrue(r.next());
            assertEquals(3, r.getInt(1));
            assertTrue(r.next());
            assertEquals(4, r.getInt(1));
            assertEquals("four", r.getString(2));
            assertEquals(new BigDecimal("4.25"), r.getBigDecimal(3));
            assertFalse(r.next());
        }
    }

    /** A forward-only updatable result updates the row it stands on. */
    @Test
    void forwardOnlyUpdatable() throws Exception {
        try (Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
            ResultSet rs = st.executeQuery("SELECT id, name FROM rs_scroll ORDER BY id");
            assertTrue(rs.next());
            // Two next() calls put the cursor on id 2, the row that updateNull then changes.
            assertTrue(rs.next());
            rs.updateNull(2);
            rs.updateRow();
        }
        try (Statement q = conn.createStatement()) {
            ResultSet r = q.executeQuery("SELECT name FROM rs_scroll WHERE id = 2");
            assertTrue(r.next());
            // getString returns null and wasNull is true, so the column holds SQL NULL.
            assertNull(r.getString(1));
            assertTrue(r.wasNull());
        }
    }

    /** Without the primary key among the columns the result falls back to read only, with a warning. */
    @Test
    void updatableWithoutKeyIsReadOnly() throws Exception {
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            // Only name is selected, so the key column id is absent from the result.
            ResultSet rs = st.executeQuery("SELECT name FROM rs_scroll");
            // The concurrency reported is the one actually in effect, not the one requested.
            assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
            assertNotNull(rs.getWarnings());
            assertTrue(rs.next());
            assertThrows(SQLException.class, () -> rs.updateString(1, "x"));
        }
    }

    /** Scrolling a forward-only result, reading before the first row and bad column numbers fail. */
    @Test
    void forwardOnlyAndPositionErrors() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT id FROM rs_scroll ORDER BY id");
            // The cursor starts before the first row, where no column can be read.
            assertThrows(SQLException.class, () -> rs.getInt(1));
            // A default statement is forward-only, so moving back or to an absolute row fails.
            assertThrows(SQLException.class, rs::previous);
            assertThrows(SQLException.class, () -> rs.absolute(1));
            assertTrue(rs.next());
            // The result has one column and numbering starts at 1, so 2 and 0 are both out of
            // range.
            assertThrows(SQLException.class, () -> rs.getInt(2));
            assertThrows(SQLException.class, () -> rs.getInt(0));
            rs.close();
            assertTrue(rs.isClosed());
            assertThrows(SQLException.class, rs::next);
        }
    }

    /** An empty scrollable result has no last row and is not before its first row. */
    @Test
    void emptyScrollableResult() throws Exception {
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = st.executeQuery("SELECT id FROM rs_scroll WHERE id < 0");
            // On an empty result each move returns false, and isBeforeFirst is false because there
            // is no row to be before.
            assertFalse(rs.last());
            assertFalse(rs.isBeforeFirst());
            assertFalse(rs.first());
            assertFalse(rs.next());
        }
    }

    /** Every row of an INSERT ... RETURNING is a generated key row, each with its own value. */
    @Test
    void generatedKeysKeepEveryRow() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS rs_scroll_keys");
            st.execute("CREATE TABLE rs_scroll_keys (id serial PRIMARY KEY, v text)");
            // The three-row insert must give three key rows in insert order, the serial values 1,
            // 2 and 3 of the newly created table.
            st.executeUpdate("INSERT INTO rs_scroll_keys (v) VALUES ('a'), ('b'), ('c')", Statement.RETURN_GENERATED_KEYS);
            ResultSet keys = st.getGeneratedKeys();
            int[] ids = new int[3];
            for (int i = 0; i < 3; i++) {
                assertTrue(keys.next());
                ids[i] = keys.getInt(1);
            }
            assertFalse(keys.next());
            assertArrayEquals(new int[] {1, 2, 3}, ids);
            // Dropped here because tearDown only drops rs_scroll.
            st.execute("DROP TABLE rs_scroll_keys");
        }
    }

    /** The client-side filter compares a Long filter value over the whole long range. */
    @Test
    void clientSideFilterComparesLongs() throws Exception {
        LongData value = new LongData(null, 5);
        // 70000 is beyond the 16-bit range, so a comparison that narrowed the value would show it.
        value.setLong(70000L);
        BaseExceptions ex = new BaseExceptions();
        assertTrue(ClientSideFilter.matchesValue(value, Long.valueOf(70000L), false, ex));
        assertFalse(ClientSideFilter.matchesValue(value, Long.valueOf(70001L), false, ex));
        // 4464 is 70000 minus 65536, so this match would succeed if either side were cut to 16
        // bits.
        assertFalse(ClientSideFilter.matchesValue(value, Long.valueOf(4464L), false, ex));
    }

    /** Number of the scroll cursor's temp files (scb_*) in java.io.tmpdir. */
    private static int spillFiles() {
        // File.list returns null when the directory cannot be read, and that case counts as zero
        // files.
        String[] names = new java.io.File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("scb_"));
        return names == null ? 0 : names.length;
    }
}

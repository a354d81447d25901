/*
 * Runs batched prepared INSERTs on a connection opened with BatchMechanism set to Copy, then reads
 * the table back to check what arrived. setUp gives each test a freshly dropped and created
 * copy_batch table, and tearDown drops it again and closes the connection. The update counts tell
 * the two paths apart. A batch sent as one COPY reports its whole row count in the first element,
 * while a batch kept as INSERTs reports one count per row. The last test checks that a failing
 * batch loads no row and leaves the connection able to run a query.
 */
package adobe.postgresql.jdbc.postcore.copy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * BatchMechanism=Copy: a batched INSERT travels as COPY FROM STDIN in CSV.
 */
class CopyBatchTest {

    Connection conn;

    @BeforeEach
    void setUp() throws Exception {
        Properties p = new Properties();
        // The property switches batch execution to COPY for the prepared statements of this
        // connection.
        p.setProperty("BatchMechanism", "Copy");
        conn = adobe.jdbc.postgresql.TestServer.connect(p);
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS copy_batch");
            // id is NOT NULL so that one batch row can be made to fail; the other columns cover
            // text, timestamp, bytes and a character stream.
            st.execute("CREATE TABLE copy_batch (id int NOT NULL, txt text, ts timestamp, b bytea, r text)");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS copy_batch");
        }
        conn.close();
    }

    /** A value longer than the output buffer, here a numeric of 20001 digits, is copied whole. */
    @Test
    void numericLongerThanOneBufferIsCopied() throws Exception {
        try (Statement st = conn.createStatement()) {
            // The numeric column exists only in this test; setUp builds the table without it.
            st.execute("ALTER TABLE copy_batch ADD COLUMN n numeric");
        }
        // In plain form this value is a 1 followed by 20000 zeros.
        java.math.BigDecimal big = new java.math.BigDecimal("1E+20000");
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO copy_batch (id, n) VALUES (?,?)")) {
            for (int i = 0; i < 2; i++) {
                ps.setInt(1, i);
                ps.setBigDecimal(2, big);
                ps.addBatch();
            }
            // With COPY the first element holds the count of the whole batch, here 2 rows.
            assertEquals(2, ps.executeBatch()[0]);
        }
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT n FROM copy_batch ORDER BY id")) {
            assertTrue(rs.next());
            // compareTo is used because BigDecimal.equals also compares scale, which the value
            // read back need not keep.
            assertEquals(0, big.compareTo(rs.getBigDecimal(1)));
        }
    }

    @Test
    void batchIsCopiedWithSpecialCharactersIntact() throws Exception {
        // the COPY quote (0x7F), delimiter (0x1F), NULL marker (0x01) and line breaks inside values
        String[] texts = { "plain", "quote\u007Finside", "delim\u001Fand\nnewline", "", null };
        // The fraction down to microseconds checks that the timestamp keeps its full precision
        // through the CSV text.
        Timestamp ts = Timestamp.valueOf("2021-03-04 05:06:07.123456");
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO copy_batch (id, txt, ts, b, r) VALUES (?,?,?,?,?)")) {
            // The read-back compares each text exactly, so an empty string that came back as NULL,
            // or the reverse, fails the test.
            for (int i = 0; i < texts.length; i++) {
                ps.setInt(1, i);
                if (texts[i] == null)
                    ps.setNull(2, Types.VARCHAR);
                else
                    ps.setString(2, texts[i]);
                ps.setTimestamp(3, ts);
                // The quote byte 0x7F also appears here inside binary data, beside a zero byte and
                // 0xFF.
                ps.setBytes(4, new byte[] { 0, (byte) 0x7F, (byte) 0xFF });
                // a character stream is sent quoted too
                ps.setCharacterStream(5, new java.io.StringReader("line1\nline2\u007F;" + i));
                ps.addBatch();
            }
            int[] counts = ps.executeBatch();
            // Five rows go out as one COPY, so counts[0] is expected to be 5.
            assertEquals(texts.length, counts[0]);
        }
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT id, txt, ts, b, r FROM copy_batch ORDER BY id")) {
            for (int i = 0; i < texts.length; i++) {
                assertTrue(rs.next());
                assertEquals(i, rs.getInt(1));
                assertEquals(texts[i], rs.getString(2));
                assertEquals(ts, rs.getTimestamp(3));
                assertArrayEquals(new byte[] { 0, (byte) 0x7F, (byte) 0xFF }, rs.getBytes(4));
                assertEquals("line1\nline2\u007F;" + i, rs.getString(5));
            }
            // No extra row may appear, as it would if a line break inside a value were taken as
            // the end of a row.
            assertFalse(rs.next());
        }
    }

    /** COPY carries only the parameters: a VALUES item that is no parameter keeps the batch on INSERTs. */
    @Test
    void valueThatIsNoParameterIsKept() throws Exception {
        // The literal 'fixed' is not a parameter, so this batch cannot be carried by COPY.
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO copy_batch (id, txt) VALUES (?, 'fixed')")) {
            for (int i = 0; i < 3; i++) {
                ps.setInt(1, i);
                ps.addBatch();
            }
            // One count per row shows the batch ran as three separate INSERTs.
            assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
        }
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT count(*) FROM copy_batch WHERE txt = 'fixed'")) {
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
        }
    }

    /** COPY knows no ON CONFLICT: such an INSERT stays an INSERT, and the conflicting row is skipped. */
    @Test
    void onConflictIsKept() throws Exception {
        try (Statement st = conn.createStatement()) {
            // The unique index gives ON CONFLICT a conflict to act on.
            st.execute("CREATE UNIQUE INDEX copy_batch_id ON copy_batch (id)");
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO copy_batch (id) VALUES (?) ON CONFLICT DO NOTHING")) {
            for (int id : new int[] { 1, 1, 2 }) {
                ps.setInt(1, id);
                ps.addBatch();
            }
            // The second id 1 conflicts, and DO NOTHING reports 0 for that row.
            assertArrayEquals(new int[] { 1, 0, 1 }, ps.executeBatch());
        }
    }

    @Test
    void failingCopyBatchLoadsNothingAndConnectionStaysUsable() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO copy_batch (id, txt) VALUES (?,?)")) {
            ps.setInt(1, 1);
            ps.setString(2, "a");
            ps.addBatch();
            ps.setNull(1, Types.INTEGER); // violates NOT NULL
            ps.setString(2, "b");
            ps.addBatch();
            // Only the second row is bad, yet the whole batch is expected to fail with
            // BatchUpdateException.
            assertThrows(BatchUpdateException.class, ps::executeBatch);
        }
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*), max(txt) FROM copy_batch")) {
            assertTrue(rs.next());
            // A count of 0 shows the valid first row was not kept either, and the query running at
            // all shows the connection still answers.
            assertEquals(0, rs.getInt(1));
            // max(txt) over no rows is NULL.
            assertNull(rs.getString(2));
        }
    }
}

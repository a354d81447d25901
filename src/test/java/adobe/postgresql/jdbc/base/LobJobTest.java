/*
 * Checks large text and bytea values read through Clob, Blob, readers and streams, and checks that
 * changed LOBs are written back. It also reads and writes SQLXML, reads arrays in several ways,
 * and tests LOBs created on the client. Before each test a fresh connection creates rs_lobs with
 * one row holding a generated text, a generated byte array, an xml value and two arrays. After
 * each test the table is dropped and the connection closed, so tests share no state. The text and
 * bytes fields keep the inserted values so that reads can be compared with them.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Large bytea/text through Blob, Clob and streams, SQLXML and arrays.
 */
class LobJobTest {

    /**
     * Length of the generated letters, before the 6 chars of "NEEDLE" are appended.
     */
    static final int TEXT_LEN = 100000;
    static final int BYTES_LEN = 300000;

    Connection conn;
    /**
     * 100000 chars cycling a to z, then "NEEDLE", 100006 chars in all.
     */
    String text;
    /**
     * Byte i holds i % 200, except for the two marker bytes set in setUp.
     */
    byte[] bytes;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TEXT_LEN; i++)
            sb.append((char) ('a' + i % 26));
        text = sb.append("NEEDLE").toString();
        bytes = new byte[BYTES_LEN];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i % 200);
        // Every other byte is below 200, so 0xEE followed by 0xFF occurs only here, at 1-based
        // position 250001.
        bytes[250000] = (byte) 0xEE;
        bytes[250001] = (byte) 0xFF;
        try (Statement st = conn.createStatement()) {
            // Drops a table left by an earlier run that did not reach tearDown.
            st.execute("DROP TABLE IF EXISTS rs_lobs");
            st.execute("CREATE TABLE rs_lobs (id int PRIMARY KEY, t text, b bytea, x xml, a int4[], s text[])");
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO rs_lobs VALUES (1, ?, ?, ?::xml, ?, ?)")) {
            ps.setString(1, text);
            ps.setBytes(2, bytes);
            ps.setString(3, "<a>hi</a>");
            // The null element checks that NULL entries survive the round trip.
            ps.setArray(4, conn.createArrayOf("int4", new Object[] {1, 2, null, 4}));
            // The space and the double quote need quoting in the array's text form.
            ps.setArray(5, conn.createArrayOf("text", new Object[] {"a b", "c\"d", null}));
            assertEquals(1, ps.executeUpdate());
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS rs_lobs");
        }
        conn.close();
    }

    /** The job itself: read large values through Blob, Clob and streams and search them. */
    @Test
    void readsLargeValuesThroughLobsAndStreams() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT t, b FROM rs_lobs");
            assertTrue(rs.next());
            Clob clob = rs.getClob(1);
            assertEquals(TEXT_LEN + 6, clob.length());
            // Positions are 1-based, so NEEDLE starts right after the 100000 letters, at 100001.
            assertEquals(TEXT_LEN + 1, clob.position("NEEDLE", 1));
            // Position 99999 is index 99998, and 99998 % 26 = 2 gives 'c', then 'd', then the six
            // chars of NEEDLE.
            assertEquals("cdNEEDLE", clob.getSubString(TEXT_LEN - 1, 8));
            // The same column is read again, as a stream, after getClob.
            Reader r = rs.getCharacterStream(1);
            int n = 0;
            while (r.read() != -1)
                n++;
            assertEquals(TEXT_LEN + 6, n);
            Blob blob = rs.getBlob(2);
            assertEquals(BYTES_LEN, blob.length());
            assertEquals(250001, blob.position(new byte[] {(byte) 0xEE, (byte) 0xFF}, 1));
            // Position 200 is index 199, holding 199; indexes 200 and 201 wrap around to 0 and 1.
            assertArrayEquals(new byte[] {(byte) 199, 0, 1}, blob.getBytes(200, 3));
            InputStream in = rs.getBinaryStream(2);
            byte[] back = in.readAllBytes();
            assertArrayEquals(bytes, back);
        }
    }

    /** Large text in a scrollable result is read back after moving around. */
    @Test
    void scrollableLargeText() throws Exception {
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            // Each of the 3 rows holds 200000 q's plus "END", 200003 chars, with END at 200001.
            ResultSet rs = st.executeQuery("SELECT id, repeat('q', 200000) || 'END' FROM generate_series(1, 3) id");
            assertTrue(rs.last());
            Clob c = rs.getClob(2);
            assertEquals(200003, c.length());
            assertEquals(200001, c.position("END", 1));
            // Moving back to the first row must still give the whole value.
            assertTrue(rs.first());
            assertEquals(200003, rs.getString(2).length());
        }
    }

    /** A Clob and a Blob changed in place are written back through a prepared statement. */
    @Test
    void changedLobsAreWrittenBack() throws Exception {
        Clob clob;
        Blob blob;
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT t, b FROM rs_lobs");
            assertTrue(rs.next());
            clob = rs.getClob(1);
            blob = rs.getBlob(2);
            // The LOBs stay usable after their result set is closed.
            rs.close();
        }
        // Overwrites "abc" at positions 1 to 3 without changing the length, leaving "de" at
        // positions 4 and 5.
        clob.setString(1, "XYZ");
        assertEquals("XYZde", clob.getSubString(1, 5));
        // Overwrites bytes 0 and 1; the third byte stays 2.
        blob.setBytes(1, new byte[] {9, 9});
        try (PreparedStatement ps = conn.prepareStatement("UPDATE rs_lobs SET t = ? WHERE id = 1")) {
            ps.setClob(1, clob);
            assertEquals(1, ps.executeUpdate());
        }
        try (PreparedStatement ps = conn.prepareStatement("UPDATE rs_lobs SET b = ? WHERE id = 1")) {
            ps.setBlob(1, blob);
            assertEquals(1, ps.executeUpdate());
        }
        try (PreparedStatement ps = conn.prepareStatement("UPDATE rs_lobs SET t = ? WHERE id = 1")) {
            ps.setClob(1, new java.io.StringReader("too long"), 3); // the reader must hold the given length
            assertThrows(SQLException.class, ps::executeUpdate);
        }
        // The failed update left t as the first update wrote it, still 100006 chars long.
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT substr(t, 1, 5), length(t), substr(b, 1, 3), length(b) FROM rs_lobs");
            assertTrue(rs.next());
            assertEquals("XYZde", rs.getString(1));
            assertEquals(TEXT_LEN + 6, rs.getInt(2));
            assertArrayEquals(new byte[] {9, 9, 2}, rs.getBytes(3));
            assertEquals(BYTES_LEN, rs.getInt(4));
        }
    }

    /** SQLXML values are read from a column, and written and read back on the client. */
    @Test
    void sqlxmlReadAndWrite() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT x FROM rs_lobs");
            assertTrue(rs.next());
            SQLXML x = rs.getSQLXML(1);
            assertEquals("<a>hi</a>", x.getString());
            // An SQLXML value that has been read once cannot be read again.
            assertThrows(SQLException.class, x::getString);
        }
        SQLXML written = conn.createSQLXML();
        written.setString("<b>x</b>");
        assertEquals("<b>x</b>", written.getString());
        SQLXML ns = conn.createSQLXML();
        ns.setString("<p:r xmlns:p=\"urn:p\"/>");
        org.w3c.dom.Node doc = ns.getSource(javax.xml.transform.dom.DOMSource.class).getNode();
        assertEquals("urn:p", ((org.w3c.dom.Document) doc).getDocumentElement().getNamespaceURI()); // namespaces on
        // written through SAX, a prefix is declared once, whether or not the producer also passes xmlns attributes
        SQLXML sax = conn.createSQLXML();
        org.xml.sax.ContentHandler h = sax.setResult(javax.xml.transform.sax.SAXResult.class).getHandler();
        h.startDocument();
        // The prefix mapping and the qualified name both carry urn:p, so the serialised text must
        // declare xmlns:p.
        h.startPrefixMapping("p", "urn:p");
        h.startElement("urn:p", "r", "p:r", new org.xml.sax.helpers.AttributesImpl());
        h.endElement("urn:p", "r", "p:r");
        h.endDocument();
        assertTrue(sax.getString().contains("xmlns:p=\"urn:p\""));
        SQLXML copied = conn.createSQLXML();
        // An identity transform feeds the parsed document, whose root already declares xmlns:p,
        // into the SAX result.
        javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                new javax.xml.transform.stream.StreamSource(new java.io.StringReader("<p:r xmlns:p=\"urn:p\"><p:c/></p:r>")),
                copied.setResult(javax.xml.transform.sax.SAXResult.class));
        String text = copied.getString();
        assertEquals(text.indexOf("xmlns:p="), text.lastIndexOf("xmlns:p="));
        SQLXML param = conn.createSQLXML();
        param.setString("<b>y</b>");
        try (PreparedStatement ps = conn.prepareStatement("UPDATE rs_lobs SET x = ? WHERE id = 1")) {
            ps.setSQLXML(1, param);
            assertEquals(1, ps.executeUpdate());
        }
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT x::text FROM rs_lobs");
            assertTrue(rs.next());
            assertEquals("<b>y</b>", rs.getString(1));
        }
    }

    /** Arrays are read through getArray, slices and getResultSet, with NULL elements and quoting. */
    @Test
    void arraysThroughGetArrayAndResultSet() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT a, s FROM rs_lobs");
            assertTrue(rs.next());
            Array a = rs.getArray(1);
            // The NULL element comes back as a null Integer.
            assertArrayEquals(new Integer[] {1, 2, null, 4}, (Object[]) a.getArray());
            assertEquals(java.sql.Types.INTEGER, a.getBaseType());
            assertEquals("int4", a.getBaseTypeName());
            // getArray(index, count) is 1-based: two elements from element 2, which are 2 and
            // null.
            assertArrayEquals(new Integer[] {2, null}, (Object[]) a.getArray(2, 2));
            // Each row holds the 1-based element index in column 1, named INDEX, and the element
            // in column 2, named VALUE.
            ResultSet ar = a.getResultSet();
            assertTrue(ar.next());
            assertEquals(1, ar.getInt(1));
            assertEquals(1, ar.getInt(2));
            assertTrue(ar.next());
            assertTrue(ar.next());
            assertEquals(3, ar.getInt("INDEX"));
            ar.getObject("VALUE");
            assertTrue(ar.wasNull());
            assertTrue(ar.next());
            // Four elements give four rows.
            assertFalse(ar.next());
            assertArrayEquals(new String[] {"a b", "c\"d", null}, (Object[]) rs.getArray(2).getArray());
            assertTrue(rs.getObject(1) instanceof Array);
            // Index 5 lies past the 4 elements.
            assertThrows(SQLException.class, () -> a.getArray(5, 1));
            rs = st.executeQuery("SELECT ARRAY['\\x0102'::bytea]");
            assertTrue(rs.next());
            assertArrayEquals(new byte[][] {{1, 2}}, (Object[]) rs.getArray(1).getArray()); // the bytes, not their hex text
        }
        // two dimensions: the elements are arrays, also through a scrollable result set
        try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = st.executeQuery("SELECT ARRAY[[1,2],[3,4]]");
            assertTrue(rs.next());
            // A 2x2 array gives two rows, each holding an inner array in VALUE.
            ResultSet rows = rs.getArray(1).getResultSet();
            assertTrue(rows.last());
            // The last row is index 2, holding {3, 4}; one element from element 2 is {4}.
            assertArrayEquals(new Integer[] {3, 4}, (Object[]) rows.getArray(2).getArray());
            assertArrayEquals(new Integer[] {4}, (Object[]) rows.getArray(2).getArray(2, 1));
        }
    }

    /** An array type name the driver does not know is rejected. */
    @Test
    void createArrayOfUnknownType() {
        assertThrows(SQLException.class, () -> conn.createArrayOf("no_such_type", new Object[] {1}));
    }

    /** A null column gives null LOBs, arrays and SQLXML. */
    @Test
    void nullColumnsGiveNull() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT null::text, null::bytea, null::int4[], null::xml");
            assertTrue(rs.next());
            assertNull(rs.getClob(1));
            assertNull(rs.getBlob(2));
            assertNull(rs.getArray(3));
            assertNull(rs.getSQLXML(4));
        }
    }

    /** After a search has cached the Clob, a write that grows it is seen by the next search and read. */
    @Test
    void clobSearchAfterGrowingWrite() throws Exception {
        Clob clob = conn.createClob();
        clob.setString(1, "abcabc");
        // Searching from position 2 skips the first "abc" and finds the second at 4.
        assertEquals(4, clob.position("abc", 2));
        // Writing at 7, one past the end, extends the value to "abcabcxyz".
        clob.setString(7, "xyz");
        assertEquals(7, clob.position("xyz", 1));
        // Positions 4 to 9 are "abcxyz".
        assertEquals("abcxyz", clob.getSubString(4, 6));
    }

    /** After a search has cached the Blob, a write that grows it is seen by the next search and read. */
    @Test
    void blobSearchAfterGrowingWrite() throws Exception {
        Blob blob = conn.createBlob();
        blob.setBytes(1, new byte[] {1, 2, 3, 1, 2, 3});
        assertEquals(4, blob.position(new byte[] {1, 2}, 2));
        // Writing at position 7 extends the 6 bytes to 9.
        blob.setBytes(7, new byte[] {7, 8, 9});
        assertEquals(9, blob.length());
        assertEquals(7, blob.position(new byte[] {7, 8}, 1));
        // Bytes 6 to 9 are 3 from the first write, then 7, 8 and 9 from the second.
        assertArrayEquals(new byte[] {3, 7, 8, 9}, blob.getBytes(6, 4));
        // {9, 9} occurs nowhere, so the result is -1.
        assertEquals(-1, blob.position(new byte[] {9, 9}, 1));
    }

    /** A Clob's reader reads to the end after a skip, and after a mark and reset. */
    @Test
    void clobReaderSkipAndMarkReset() throws Exception {
        Clob clob = conn.createClob();
        clob.setString(1, "abcdefghij");
        Reader r = clob.getCharacterStream();
        // Skipping 2 leaves the reader at 'c'.
        assertEquals(2, r.skip(2));
        r.mark(100);
        assertEquals('c', r.read());
        // reset returns to the mark, so 'c' is read again below.
        r.reset();
        StringBuilder sb = new StringBuilder();
        for (int c; (c = r.read()) != -1; )
            sb.append((char) c);
        assertEquals("cdefghij", sb.toString());
    }

    /** An ASCII stream written from the middle of a byte array writes those bytes. */
    @Test
    void asciiStreamWritesFromOffset() throws Exception {
        Clob clob = conn.createClob();
        java.io.OutputStream out = clob.setAsciiStream(1);
        // Writes the 3 bytes from offset 2, "abc", and none of the x's around them.
        out.write("xxabcxx".getBytes("US-ASCII"), 2, 3);
        out.close();
        assertEquals("abc", clob.getSubString(1, (int) clob.length()));
    }

    /** Truncating a Clob whose blocks went to its temp file keeps every char before the new length. */
    @Test
    void truncateLargeClobKeepsHead() throws Exception {
        Clob clob = conn.createClob();
        StringBuilder sb = new StringBuilder();
        // 3000000 chars cycling A to Z.
        for (int i = 0; i < 3000000; i++)
            sb.append((char) ('A' + i % 26));
        clob.setString(1, sb.toString());
        // reading the head back pushes later blocks out to the temp file
        assertEquals(sb.substring(0, 10), clob.getSubString(1, 1000000).substring(0, 10));
        // Cuts 100000 chars off the end.
        clob.truncate(2900000);
        assertEquals(2900000, clob.length());
        // 100 * 16384 = 1638400, an offset well inside the kept part; getSubString takes positions
        // 1-based, hence at + 1.
        int at = 100 * 16384;
        assertEquals(sb.substring(at, at + 10), clob.getSubString(at + 1, 10));
        // The last 10 chars before the new length, indexes 2899990 to 2899999.
        assertEquals(sb.substring(2899990, 2900000), clob.getSubString(2899991, 10));
    }

    /** Blob arguments outside the value fail. */
    @Test
    void blobArgumentErrors() throws Exception {
        Blob blob = conn.createBlob();
        blob.setBytes(1, new byte[] {1, 2, 3});
        // Positions are 1-based, so 0 is invalid.
        assertThrows(SQLException.class, () -> blob.getBytes(0, 1));
        // Position 5 lies past the 3 bytes.
        assertThrows(SQLException.class, () -> blob.getBytes(5, 1));
        // truncate cannot grow the value.
        assertThrows(SQLException.class, () -> blob.truncate(4));
        // 3 bytes from position 2 would need a fourth byte.
        assertThrows(SQLException.class, () -> blob.getBinaryStream(2, 3));
        assertArrayEquals(new byte[] {1, 2}, blob.getBinaryStream(1, 2).readAllBytes());
        blob.truncate(1);
        assertEquals(1, blob.length());
        blob.free();
        // After free the Blob can no longer be used.
        assertThrows(SQLException.class, blob::length);
    }
}

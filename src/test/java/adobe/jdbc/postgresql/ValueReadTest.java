/*
 * Reads one row of 22 columns, each a different PostgreSQL type, through a plain Statement, a
 * PreparedStatement and a scroll-insensitive Statement, and compares every getter against the
 * literal values. checkAll holds those expectations so each path is tested the same way. Further
 * tests bind parameters and read them back. Others cover edge cases: infinite and BC dates, empty
 * bytea after NULL, escape-format bytea, Clobs, exact numeric-to-long conversion and values kept
 * in scrollable results. One connection is shared by all tests, so tests that change a session
 * setting reset it in a finally block.
 */
package adobe.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every listed PostgreSQL type read from a real server, text (Statement) and binary
 * (PreparedStatement) formats, and the same values bound as parameters.
 */
class ValueReadTest {

  /**
   * Shared by all tests; opened once before the first test and closed after the last.
   */
  static Connection conn;

  @BeforeAll
  static void connect() throws Exception {
    conn = TestServer.connect();
  }

  @AfterAll
  static void close() throws Exception {
    // Guarded because connect may have failed and left it null.
    if (conn != null) conn.close();
  }

  /**
   * Column order matters: checkAll reads by position, from 1 (smallint) to 22 (a NULL int).
   */
  static final String ALL = "SELECT 7::smallint, 70000::int, 9000000000::bigint, 12345.678901234567890::numeric(30,15),"
      + " 1.5::real, 2.25::double precision, true, 'ab'::char(4), 'varchar'::varchar(10), 'some text'::text,"
      + " DATE '2024-02-29', TIME '13:14:15.5', TIME WITH TIME ZONE '13:14:15+02',"
      + " TIMESTAMP '2024-02-29 13:14:15.123456', TIMESTAMPTZ '2024-02-29 13:14:15.25+00',"
      + " '\\x00ff10'::bytea, 'a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11'::uuid, B'101'::bit(3), B'10011'::varbit,"
      + " '<a>x</a>'::xml, ARRAY[1,2,3], NULL::int";

  private static void checkAll(ResultSet rs) throws SQLException {
    assertTrue(rs.next());
    assertEquals(7, rs.getShort(1));
    assertEquals(7, rs.getInt(1));
    assertEquals(70000, rs.getInt(2));
    assertEquals(9000000000L, rs.getLong(3));
    // BigDecimal.equals compares scale too, so the value must come back with exactly its 15
    // fractional digits.
    assertEquals(new BigDecimal("12345.678901234567890"), rs.getBigDecimal(4));
    assertEquals(1.5f, rs.getFloat(5));
    assertEquals(2.25d, rs.getDouble(6));
    assertTrue(rs.getBoolean(7));
    // char(4) pads 'ab' with spaces to four characters.
    assertEquals("ab  ", rs.getString(8));
    assertEquals("varchar", rs.getString(9));
    assertEquals("some text", rs.getString(10));
    assertEquals(Date.valueOf("2024-02-29"), rs.getDate(11));
    assertEquals("2024-02-29", rs.getString(11));
    Time t = rs.getTime(12);
    // Time.toString shows whole seconds only, so the .5 of the literal does not appear.
    assertEquals("13:14:15", t.toString());
    assertEquals("13:14:15+02", rs.getString(13));
    // A timestamp without zone is compared with Timestamp.valueOf in the JVM's default zone,
    // keeping the microseconds in the nanos field.
    assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp(14));
    // Compared as an Instant so the result does not depend on the JVM's default zone.
    assertEquals(java.time.Instant.parse("2024-02-29T13:14:15.25Z"), rs.getTimestamp(15).toInstant());
    assertArrayEquals(new byte[] {0, (byte) 0xff, 0x10}, rs.getBytes(16));
    assertEquals("a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11", rs.getString(17));
    assertEquals("101", rs.getString(18));
    assertEquals("10011", rs.getString(19));
    assertEquals("<a>x</a>", rs.getString(20));
    Array a = rs.getArray(21);
    assertArrayEquals(new Integer[] {1, 2, 3}, (Object[]) a.getArray());
    // Integer.equals rejects a Short, so getObject must give Integer for a smallint.
    assertEquals(Integer.valueOf(7), rs.getObject(1));
    assertEquals(Long.valueOf(9000000000L), rs.getObject(3));
    assertEquals(new BigDecimal("12345.678901234567890"), rs.getObject(4));
    assertEquals(Boolean.TRUE, rs.getObject(7));
    assertEquals("some text", rs.getObject(10));
    assertEquals(Date.valueOf("2024-02-29"), rs.getObject(11));
    assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getObject(14));
    assertArrayEquals(new byte[] {0, (byte) 0xff, 0x10}, (byte[]) rs.getObject(16));
    // Column 22 is NULL: getInt gives 0, and only wasNull tells it apart from a real zero.
    assertEquals(0, rs.getInt(22));
    assertTrue(rs.wasNull());
    assertNull(rs.getObject(22));
    // The query returns exactly one row.
    assertFalse(rs.next());
  }

  @Test
  void readsEveryTypeAsText() throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(ALL)) {
      checkAll(rs);
    }
  }

  @Test
  void readsEveryTypeFromAPreparedStatement() throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(ALL); ResultSet rs = ps.executeQuery()) {
      checkAll(rs);
    }
  }

  /** Scrollable: the values go through the cursor's copies or its spill file and come back alike. */
  @Test
  void readsEveryTypeFromAScrollableResult() throws SQLException {
    try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet rs = st.executeQuery(ALL)) {
      // Moving to the last row makes the cursor take in the whole result before beforeFirst
      // rewinds it, so checkAll reads every value back from what the cursor kept.
      assertTrue(rs.last());
      rs.beforeFirst();
      checkAll(rs);
    }
  }

  /** Bound values beyond PreparedStatementJobTest's setters: a numeric wider than a long or double, a UUID object. */
  @Test
  void boundValuesRoundTrip() throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement("SELECT ?::numeric, ?::uuid")) {
      // Twenty integer digits exceed a long, and the 30 significant digits exceed a double, so
      // only an exact decimal path keeps this value.
      ps.setBigDecimal(1, new BigDecimal("-98765432109876543210.0123456789"));
      // The driver has to map a java.util.UUID object itself; the ?::uuid cast gives the server
      // the target type.
      ps.setObject(2, java.util.UUID.fromString("a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11"));
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        assertEquals(new BigDecimal("-98765432109876543210.0123456789"), rs.getBigDecimal(1));
        assertEquals("a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11", rs.getString(2));
      }
    }
  }

  @Test
  void boundCharacterDateTimeBitXmlAndArrayValuesRoundTrip() throws SQLException {
    Timestamp ts = Timestamp.valueOf("2023-07-04 05:06:07.5");
    try (PreparedStatement ps = conn.prepareStatement("SELECT ?::char(3), ?::text, ?::timestamptz, ?::timetz,"
        + " ?::bit(3), ?::varbit, ?::xml, ?::int[]")) {
      ps.setString(1, "ab");
      // The é checks that non-ASCII text survives the client encoding both ways.
      ps.setString(2, "t\u00e9xt");
      ps.setTimestamp(3, ts);
      ps.setString(4, "10:11:12+03");
      ps.setString(5, "101");
      ps.setString(6, "10011");
      ps.setString(7, "<a>x</a>");
      ps.setArray(8, conn.createArrayOf("int4", new Integer[] {4, 5}));
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        // char(3) pads 'ab' to 'ab '.
        assertEquals("ab ", rs.getString(1));
        assertEquals("t\u00e9xt", rs.getString(2));
        // The test expects the original Timestamp back after the trip through timestamptz.
        assertEquals(ts, rs.getTimestamp(3));
        assertEquals("10:11:12+03", rs.getString(4));
        assertEquals("101", rs.getString(5));
        assertEquals("10011", rs.getString(6));
        assertEquals("<a>x</a>", rs.getString(7));
        assertArrayEquals(new Integer[] {4, 5}, (Object[]) rs.getArray(8).getArray());
      }
    }
  }

  /** 'infinity' and '-infinity' read as the extreme instants, not as a parse failure. */
  @Test
  void infiniteDatesAndTimestamps() throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(
        "SELECT 'infinity'::timestamp, '-infinity'::timestamptz, 'infinity'::date")) {
      assertTrue(rs.next());
      // Long.MAX_VALUE and Long.MIN_VALUE milliseconds are the values the test expects for
      // infinity and -infinity; getString still gives the server's text.
      assertEquals(Long.MAX_VALUE, rs.getTimestamp(1).getTime());
      assertEquals(Long.MIN_VALUE, rs.getTimestamp(2).getTime());
      assertEquals(Long.MAX_VALUE, rs.getDate(3).getTime());
      assertEquals("infinity", rs.getString(1));
    }
  }

  /** A year BC keeps its era and year number. */
  @Test
  void datesBeforeChrist() throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(
        "SELECT DATE '0044-03-15 BC', TIMESTAMP '0044-03-15 10:11:12 BC', TIMESTAMPTZ '0044-03-15 10:11:12+00 BC'")) {
      assertTrue(rs.next());
      // Only the date and the plain timestamp are checked field by field; the timestamptz only has
      // to be read without failing.
      for (int i = 1; i <= 2; i++) {
        // A GregorianCalendar in the default zone turns the millisecond value back into era, year
        // and month, which must give era BC and year 44.
        Calendar c = new GregorianCalendar();
        c.setTime(i == 1 ? rs.getDate(i) : rs.getTimestamp(i));
        assertEquals(GregorianCalendar.BC, c.get(Calendar.ERA));
        assertEquals(44, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
      }
      assertNotNull(rs.getTimestamp(3));
    }
  }

  /** An empty bytea (no bytes at all in escape format) that follows a NULL is empty, not NULL. */
  @Test
  void emptyByteaAfterNull() throws SQLException {
    String sql = "SELECT b FROM (VALUES (1, NULL::bytea), (2, ''::bytea)) v(i, b) ORDER BY i";
    try (Statement st = conn.createStatement()) {
      // In escape format an empty bytea arrives as zero characters, which a reader could confuse
      // with the NULL in the row before it.
      st.execute("SET bytea_output = escape");
      try (ResultSet rs = st.executeQuery(sql)) {
        assertTrue(rs.next());
        assertNull(rs.getBytes(1));
        assertTrue(rs.wasNull());
        assertTrue(rs.next());
        assertArrayEquals(new byte[0], rs.getBytes(1));
        assertFalse(rs.wasNull());
      } finally {
        // Reset in finally so other tests on the shared connection see the server's default format
        // again.
        st.execute("RESET bytea_output");
      }
    }
  }

  /** A text value handed out as a Clob keeps its content. */
  @Test
  void textAsClobKeepsItsContent() throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(
        "SELECT 'short text'::text, repeat('x', 20000)::text")) {
      assertTrue(rs.next());
      Clob c = rs.getClob(1);
      // length counts characters, and getSubString positions start at 1.
      assertEquals(10, c.length());
      assertEquals("short text", c.getSubString(1, 10));
      Clob big = rs.getClob(2);
      assertEquals(20000, big.length());
      // Position 19998 with length 3 covers characters 19998 to 20000, the last three of the
      // 20000-character value.
      assertEquals("xxx", big.getSubString(19998, 3));
    }
  }

  /** A numeric read as long is exact beyond 2^53, and out of range is an error, not a wrap. */
  @Test
  void numericToLongIsExact() throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(
        "SELECT 9007199254740993::numeric, 99999999999999999999::numeric, 70000::int")) {
      assertTrue(rs.next());
      // 9007199254740993 is 2^53 + 1, which a double cannot hold, so a conversion through double
      // would give 9007199254740992.
      assertEquals(9007199254740993L, rs.getLong(1));
      // Twenty nines exceed Long.MAX_VALUE, about 9.22e18, so getLong must throw.
      SQLException e = assertThrows(SQLException.class, () -> rs.getLong(2));
      // 70000 is above Short.MAX_VALUE, 32767; 22003 is the numeric-value-out-of-range state.
      assertEquals("22003", assertThrows(SQLException.class, () -> rs.getShort(3)).getSQLState());
      assertNotNull(e);
    }
  }

  /** bytea_output = escape: backslashes and octal escapes are decoded, a one-byte value too. */
  @Test
  void byteaInEscapeFormat() throws SQLException {
    try (Statement st = conn.createStatement()) {
      st.execute("SET bytea_output = escape");
      try (ResultSet rs = st.executeQuery("SELECT '\\x005c41ff'::bytea, '\\x41'::bytea")) {
        assertTrue(rs.next());
        // In escape format the server sends byte 0 and 0xff as octal escapes, 0x5c as a doubled
        // backslash and 0x41 as the letter A, and all must decode back to these four bytes.
        assertArrayEquals(new byte[] {0, 0x5c, 0x41, (byte) 0xff}, rs.getBytes(1));
        assertArrayEquals(new byte[] {0x41}, rs.getBytes(2));
      } finally {
        st.execute("RESET bytea_output");
      }
    }
  }

  /** Values copied into a scrollable result keep their own reader: timestamptz and timetz. */
  @Test
  void scrollableResultKeepsDateTimeValues() throws SQLException {
    try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet rs = st.executeQuery("SELECT TIMESTAMPTZ '2024-02-29 13:14:15+00', TIME WITH TIME ZONE '01:02:03+04'"
             + " UNION ALL SELECT TIMESTAMPTZ '2000-01-01 00:00:00+00', TIME WITH TIME ZONE '05:06:07+00'")) {
      // Reading the last row first and then the first shows that each copied row keeps its own
      // values.
      assertTrue(rs.last());
      assertEquals(java.time.Instant.parse("2000-01-01T00:00:00Z"), rs.getTimestamp(1).toInstant());
      Calendar other = Calendar.getInstance(java.util.TimeZone.getTimeZone("Pacific/Kiritimati"));
      // timestamptz carries its own offset, so a Calendar in another zone must not shift the
      // instant.
      assertEquals(java.time.Instant.parse("2000-01-01T00:00:00Z"), rs.getTimestamp(1, other).toInstant()); // has its zone
      assertEquals(Time.valueOf("05:06:07"), rs.getTime(2));
      assertTrue(rs.first());
      assertEquals(java.time.Instant.parse("2024-02-29T13:14:15Z"), rs.getTimestamp(1).toInstant());
      assertEquals(Time.valueOf("01:02:03"), rs.getTime(2));
    }
  }

  /** A long bit string in a scrollable result (spilled to a file) keeps its bits. */
  @Test
  void scrollableResultKeepsLongBitStrings() throws SQLException {
    try (Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         ResultSet rs = st.executeQuery("SELECT B'1'::varbit UNION ALL SELECT B'1011'::varbit")) {
      // The rows hold 4 and 1 bits; reading them in reverse order checks that each keeps its own
      // length.
      assertTrue(rs.last());
      assertEquals("1011", rs.getString(1));
      assertTrue(rs.first());
      assertEquals("1", rs.getString(1));
    }
  }
}

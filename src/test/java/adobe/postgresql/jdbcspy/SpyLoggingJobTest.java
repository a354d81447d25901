/*
 * Opens connections with SpyAttributes naming a log file, runs a few calls, and then reads the
 * file to check that the calls, their returned values and a server error were written to it. The
 * first test sets the attribute in the connection properties, and the second appends it to the
 * URL. The first test also checks that the wrapped objects answer getStatement and getConnection
 * with the objects the test holds. It then checks that no descriptor stays open on the log file
 * once the connection is closed.
 */
package adobe.postgresql.jdbcspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adobe.jdbc.base.BaseConnectionInternal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import adobe.jdbc.postgresql.TestServer;

/**
 * SpyAttributes=(log=(file)path) logs the JDBC calls and their results.
 */
class SpyLoggingJobTest {

    @Test
    void callsAndResultsGoToTheFileAndTheConnectionWorks() throws Exception {
        Path log = Files.createTempFile("spy", ".log");
        Properties p = new Properties();
        // The file path follows the (file) marker inside the parentheses.
        p.setProperty("SpyAttributes", "(log=(file)" + log + ")");
        try (Connection c = TestServer.connect(p)) {
            // The connection handed out still implements the driver's internal connection
            // interface.
            assertTrue(c instanceof BaseConnectionInternal);
            try (PreparedStatement ps = c.prepareStatement("select ?::int + 1")) {
                ps.setInt(1, 41);
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(42, rs.getInt(1));
                    // The result set reports the very statement object the test holds.
                    assertEquals(ps, rs.getStatement());
                }
                assertEquals(c, ps.getConnection());
            }
            try (Statement st = c.createStatement()) {
                // The missing table raises SQLState 42P01, which the log is expected to record.
                assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table_spy"));
            }
        }
        int open = 0; // the log file is closed with the connection: no descriptor of this process names it
        // On Linux, /proc/self/fd lists this process's open descriptors as links; getCanonicalPath
        // follows each one to its file for comparison with the log's real path.
        for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles())
            open += fd.getCanonicalPath().equals(log.toRealPath().toString()) ? 1 : 0;
        assertEquals(0, open);
        String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue(text.contains(".prepareStatement(\"select ?::int + 1\")"), text);
        assertTrue(text.contains(".setInt(1, 41)"), text);
        assertTrue(text.contains(".getInt(1)"), text);
        // The int result is logged bare, while the string result in the other test appears in
        // quotes.
        assertTrue(text.contains("OK (42)"), text);
        assertTrue(text.contains("SQLState: 42P01"), text);
        assertTrue(text.contains(".close()"), text);
        Files.delete(log);
    }

    @Test
    void spyInTheUrlWorksAsInTheProperties() throws Exception {
        Path log = Files.createTempFile("spyurl", ".log");
        // The attribute follows the URL after a semicolon, in the same form as in the properties.
        String url = TestServer.url() + ";SpyAttributes=(log=(file)" + log + ")";
        try (Connection c = DriverManager.getConnection(url, TestServer.props());
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select 'spy'")) {
            assertTrue(rs.next());
            assertEquals("spy", rs.getString(1));
        }
        String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue(text.contains(".executeQuery(\"select 'spy'\")"), text);
        assertTrue(text.contains("OK (\"spy\")"), text);
        Files.delete(log);
    }
}

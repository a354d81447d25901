/*
 * Checks the JIT flight recorder and the debug_to_standard_out flag on real connections. jit
 * builds properties that enable recording, set the SQLStates that trigger a dump, and set the base
 * path of the dump file. A query on a missing table then raises 42P01, and the tests look for a
 * dump0.log file in the temporary directory. The last two tests capture System.out around a
 * connect to see whether the connection properties were printed.
 */
package adobe.postgresql.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import adobe.jdbc.postgresql.TestServer;

/**
 * The flight recorder dumps its records when an alerting SQLException occurs, and
 * debug_to_standard_out prints the properties used.
 */
class JitDumpJobTest {

    /**
     * The trace file base is dir/dump, and the tests expect the first dump under dump0.log.
     */
    static Properties jit(Path dir, String alertStates) {
        Properties p = new Properties();
        p.setProperty(JitLogFactory.ENABLE_KEY, "true");
        p.setProperty(JitLogFactory.ALERT_SQL_STATES_KEY, alertStates);
        p.setProperty(JitLogFactory.TRACE_FILE_KEY, dir.resolve("dump").toString());
        return p;
    }

    @Test
    void alertingStateWritesADumpFile() throws Exception {
        Path dir = Files.createTempDirectory("jit");
        // a cleartext login sends the password itself, which the dump must not show
        String password = TestServer.setting("PGCLEARPASSWORD", "clearpass");
        Properties p = jit(dir, "42P01");
        p.setProperty("user", TestServer.setting("PGCLEARUSER", "clearuser"));
        p.setProperty("password", password);
        try (Connection c = TestServer.connect(p); Statement st = c.createStatement()) {
            // A successful query runs first, so the recorder holds traffic from before the error.
            st.executeQuery("select 1").close();
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table_jit"));
            assertEquals("42P01", e.getSQLState());
        }
        Path dump = dir.resolve("dump0.log");
        assertTrue(Files.exists(dump), "no dump file in " + dir);
        String text = new String(Files.readAllBytes(dump), StandardCharsets.UTF_8);
        assertTrue(text.contains("42P01"), text);
        // The dump must hold both sent and received messages.
        assertTrue(text.contains("Send :") && text.contains("Receive :"), text);
        // The password may appear only as asterisks of the same length.
        assertTrue(text.contains("*".repeat(password.length())), text);
        assertFalse(text.contains(password), text);
    }

    @Test
    void otherStateWritesNoDump() throws Exception {
        Path dir = Files.createTempDirectory("jit");
        // The alert list "08" does not cover 42P01, so the same error writes no dump.
        try (Connection c = TestServer.connect(jit(dir, "08")); Statement st = c.createStatement()) {
            assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table_jit"));
        }
        assertFalse(Files.exists(dir.resolve("dump0.log")));
    }

    @Test
    void debugToStandardOutPrintsTheUsedProperties() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is restored in finally, so a failing connect does not leave it captured for
        // later tests.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Properties p = new Properties();
            p.setProperty("debug_to_standard_out", "true");
            TestServer.connect(p).close();
        } finally {
            System.setOut(old);
        }
        // The text is lowercased so the key names match in whatever case they are printed.
        String text = buffer.toString("UTF-8").toLowerCase();
        assertTrue(text.contains("databasename=" + TestServer.setting("PGDATABASE", "testdb").toLowerCase()), text);
        // The password value must not be printed.
        assertFalse(text.contains("password=" + TestServer.setting("PGPASSWORD", "test").toLowerCase()), text);
    }

    @Test
    void propertiesArePrintedOnlyWithTheFlag() throws Exception {
        Properties on = new Properties();
        on.setProperty("debug_to_standard_out", "true");
        // Only this earlier connection sets the flag, so the captured connect checks that the flag
        // does not carry over.
        TestServer.connect(on).close();
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            TestServer.connect(new Properties()).close();
        } finally {
            System.setOut(old);
        }
        assertFalse(buffer.toString("UTF-8").toLowerCase().contains("databasename="), buffer.toString("UTF-8"));
    }
}

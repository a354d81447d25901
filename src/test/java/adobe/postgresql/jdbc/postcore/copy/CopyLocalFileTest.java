/*
 * Runs COPY statements whose source or target is a client-side file named inside {LOCALFILE '...'}
 * braces, through both Statement and PreparedStatement. Each test works in its own temporary
 * directory and a freshly created copy_local table, which tearDown drops. Beside the row counts,
 * the failure tests check that after a failed COPY the same Statement can still run count, or an
 * INSERT, and get its own answer.
 */
package adobe.postgresql.jdbc.postcore.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import adobe.jdbc.postgresql.TestServer;

/**
 * COPY t FROM/TO {LOCALFILE 'file'} through Statement.executeUpdate.
 */
class CopyLocalFileTest {

    Connection conn;
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        // A temporary directory per test keeps the input and output files of different tests
        // apart.
        dir = Files.createTempDirectory("copytest");
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS copy_local");
            st.execute("CREATE TABLE copy_local (id int, name varchar(40))");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS copy_local");
        }
        conn.close();
    }

    /**
     * Counts the table's rows with the given Statement, which also shows that the connection still
     * answers queries.
     */
    private long count(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery("SELECT count(*) FROM copy_local")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void copyFromAndToLocalFileMovesRowsAndCountsThem() throws Exception {
        Path in = dir.resolve("in.csv");
        // The second line quotes a field that holds a comma, so the CSV quoting is exercised both
        // ways.
        Files.write(in, List.of("1,one", "2,\"two, too\"", "3,three"), StandardCharsets.UTF_8);
        Path out = dir.resolve("out.csv");
        try (Statement st = conn.createStatement()) {
            // the count comes from the CommandComplete tag "COPY 3"
            assertEquals(3, st.executeUpdate("COPY copy_local FROM {LOCALFILE '" + in + "'} WITH CSV"));
            assertEquals(3, count(st));
            // a prepared COPY is not parsed before execute takes out the {LOCALFILE}
            assertEquals(3, conn.prepareStatement("COPY copy_local TO {LOCALFILE '" + out + "'} WITH CSV").executeUpdate());
            // The second COPY TO writes the same file again; the final assertion expects only the
            // three rows in it, not six.
            assertEquals(3, st.executeUpdate("COPY copy_local TO {LOCALFILE '" + out + "'} WITH CSV"));
        }
        // The expected lines match the input exactly, including the quotes around the field with a
        // comma.
        assertEquals(List.of("1,one", "2,\"two, too\"", "3,three"), Files.readAllLines(out, StandardCharsets.UTF_8));
    }

    @Test
    void missingLocalFileFailsAndConnectionStaysUsable() throws Exception {
        Path missing = dir.resolve("missing.csv");
        try (Statement st = conn.createStatement()) {
            // The 10000 ms network timeout bounds every wait for a reply, so a connection left
            // waiting for rows ends the test with an error instead of blocking it.
            conn.setNetworkTimeout(Runnable::run, 10000);
            // a COPY FROM STDIN without {LOCALFILE} has no data: it is failed, not left waiting for rows
            assertThrows(SQLException.class, () -> st.execute("COPY copy_local FROM STDIN"));
            // Only the directory was created, so this file does not exist.
            assertThrows(SQLException.class,
                    () -> st.executeUpdate("COPY copy_local FROM {LOCALFILE '" + missing + "'} WITH CSV"));
            // the COPY was aborted with CopyFail: nothing loaded, and the next command gets its own reply
            assertEquals(0, count(st));
        }
    }

    @Test
    void serverErrorDuringCopyLeavesTheStreamAligned() throws Exception {
        Path in = dir.resolve("bad.csv");
        // "x" is not an int, so the server rejects the second line after the first line was sent.
        Files.write(in, List.of("1,one", "x,two"), StandardCharsets.UTF_8);
        try (Statement st = conn.createStatement()) {
            SQLException e = assertThrows(SQLException.class,
                    () -> st.executeUpdate("COPY copy_local FROM {LOCALFILE '" + in + "'} WITH CSV"));
            assertTrue(e.getMessage() != null);
            // The valid first line is not kept either, because the COPY runs as one statement.
            assertEquals(0, count(st));
            // An INSERT that reports 1 shows the next command is answered normally.
            assertEquals(1, st.executeUpdate("INSERT INTO copy_local VALUES (5, 'five')"));
        }
    }

    @Test
    void copyToUnwritableFileFailsAndConnectionStaysUsable() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO copy_local VALUES (1, 'one')");
            // The no_such_dir directory is never created, so the file cannot be opened for
            // writing.
            Path bad = dir.resolve("no_such_dir").resolve("out.csv");
            assertThrows(SQLException.class,
                    () -> st.executeUpdate("COPY copy_local TO {LOCALFILE '" + bad + "'} WITH CSV"));
            // The row inserted before the failed COPY stays, and count still works.
            assertEquals(1, count(st));
        }
    }
}

/*
 * Tests bulk load and export on a live connection through DDBulkLoadFactory.getInstance. setUp
 * creates two tables of the same shape and a temporary directory, and tearDown drops the tables
 * and closes the connection. The tests load CSV files or a result set into a table, export a table
 * to CSV with an optional XML configuration file, and validate a table against that file. They
 * also check the discard and log files, error and warning tolerances, and failure inside a
 * transaction. count() reads row counts back through the same connection the bulk loader uses.
 */
package adobe.postgresql.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import adobe.jdbc.extensions.DDBulkLoad;
import adobe.jdbc.extensions.DDBulkLoadFactory;
import adobe.jdbc.postgresql.TestServer;

/**
 * Bulk load and export through DDBulkLoadFactory.getInstance(conn).
 */
class BaseBulkLoadTest {

    /**
     * There is one connection per test, shared by every bulk loader and by count().
     */
    Connection conn;
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        conn = TestServer.connect();
        // Holds the test's input, output, configuration, log and discard files.
        dir = Files.createTempDirectory("bulktest");
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS bulk_src");
            st.execute("DROP TABLE IF EXISTS bulk_dst");
            st.execute("CREATE TABLE bulk_src (id int NOT NULL, name varchar(30), price numeric(8,2), day date)");
            st.execute("CREATE TABLE bulk_dst (id int NOT NULL, name varchar(30), price numeric(8,2), day date)");
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS bulk_src");
            st.execute("DROP TABLE IF EXISTS bulk_dst");
        }
        conn.close();
    }

    /**
     * The argument is pasted into the SQL, so a caller can pass a join expression instead of a
     * table name.
     */
    private int count(String table) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void loadsCsvFileAndExportsTheTable() throws Exception {
        Path in = dir.resolve("in.csv");
        // The second row quotes a field that contains a comma, and the third leaves name, price
        // and day empty, which these nullable columns accept.
        Files.write(in, List.of("1,apple,1.50,2020-01-02", "2,\"pear, green\",2.25,2020-02-03", "3,,,"),
                StandardCharsets.UTF_8);
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        // load returns the number of rows loaded: 3 for the three lines.
        assertEquals(3, bulk.load(in.toString()));
        assertEquals(3, count("bulk_src"));

        Path out = dir.resolve("out.csv");
        // The configuration file path is set before export, so export writes the table's
        // description there.
        bulk.setConfigFile(dir.resolve("out.xml").toString());
        assertEquals(3, bulk.export(out.toFile()));
        // The export reproduces the input line for line, including the quoted "pear, green", two
        // decimal places on prices, and the empty fields.
        assertEquals(List.of("1,apple,1.50,2020-01-02", "2,\"pear, green\",2.25,2020-02-03", "3,,,"),
                Files.readAllLines(out, StandardCharsets.UTF_8));
        // the configuration file written by export describes the table exactly
        assertTrue(bulk.validateTableFromFile().isEmpty());

        // and the exported file loads into another table through that configuration file
        bulk.setTableName("bulk_dst");
        // This is the File overload of load; the first load used the String path overload.
        assertEquals(3, bulk.load(out.toFile()));
        assertEquals(3, count("bulk_dst"));
    }

    @Test
    void exportedZonedTimestampsAndTimesLoadBack() throws Exception {
        // The tables are recreated with zoned timestamp, time and zoned time columns. The source
        // value has a fractional second and a +02 offset.
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE bulk_src");
            st.execute("DROP TABLE bulk_dst");
            st.execute("CREATE TABLE bulk_src (id int, at timestamptz, tm time, tz timetz)");
            st.execute("CREATE TABLE bulk_dst (id int, at timestamptz, tm time, tz timetz)");
            st.execute("INSERT INTO bulk_src VALUES (1, '2020-01-02 03:04:05.5+02', '10:11:12', '10:11:12+03')");
        }
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        Path out = dir.resolve("tz.csv");
        assertEquals(1, bulk.export(out.toFile()));
        bulk.setTableName("bulk_dst");
        assertEquals(1, bulk.load(out.toFile()));
        // The join compares values, so a count of 1 shows that all three values survived the
        // export and the reload.
        assertEquals(1, count("bulk_src s JOIN bulk_dst d ON s.at = d.at AND s.tm = d.tm AND s.tz = d.tz"));
    }

    @Test
    void validateReportsColumnsThatDiffer() throws Exception {
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        bulk.setConfigFile(dir.resolve("src.xml").toString());
        // This export writes src.xml describing bulk_src; bulk_dst is then recreated with id as
        // bigint.
        bulk.export(dir.resolve("src.csv").toFile());
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE bulk_dst");
            st.execute("CREATE TABLE bulk_dst (id bigint, name varchar(30), price numeric(8,2), day date)");
        }
        bulk.setTableName("bulk_dst");
        // Validating bulk_dst against src.xml reports only id, keyed by column name, with a
        // message that mentions the datatype.
        Properties diff = bulk.validateTableFromFile();
        assertEquals(1, diff.size());
        assertTrue(diff.getProperty("id").contains("datatype"));
    }

    @Test
    void loadsResultSetFromStartPositionForNumRows() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO bulk_src VALUES (1,'a',1,'2020-01-01'),(2,'b',2,'2020-01-02'),"
                    + "(3,'c',3,'2020-01-03'),(4,'d',4,'2020-01-04')");
        }
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_dst");
        // Over ids 1 to 4 in id order, start position 2 with 2 rows takes ids 2 and 3, which the
        // min and max below confirm.
        bulk.setStartPosition(2);
        bulk.setNumRows(2);
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT id, name, price, day FROM bulk_src ORDER BY id")) {
            assertEquals(2, bulk.load(rs));
        }
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT min(id), max(id) FROM bulk_dst")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
            assertEquals(3, rs.getInt(2));
        }
    }

    @Test
    void rejectedRowsGoToDiscardAndLogFiles() throws Exception {
        Path in = dir.resolve("bad.csv");
        // Row 2 has a non-numeric id and row 4 an empty id for a NOT NULL column. Rows 1 and 3
        // load (row 3 only lacks a name), giving 2.
        Files.write(in, List.of("1,ok,1,2020-01-01", "x,bad id,1,2020-01-01", "3,,1,2020-01-01", ",null id,1,2020-01-01"),
                StandardCharsets.UTF_8);
        Path log = dir.resolve("load.log");
        Path discard = dir.resolve("load.discard");
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        bulk.setLogFile(log.toString());
        bulk.setDiscardFile(discard.toString());
        assertEquals(2, bulk.load(in.toFile()));
        assertEquals(2, count("bulk_src"));
        // The discard file keeps the rejected lines exactly as they were read, in file order.
        assertEquals(List.of("x,bad id,1,2020-01-01", ",null id,1,2020-01-01"),
                Files.readAllLines(discard, StandardCharsets.UTF_8));
        String logText = Files.readString(log, StandardCharsets.UTF_8);
        // The log numbers rows from 1 in file order.
        assertTrue(logText.contains("Row 2 rejected"), logText);
        assertTrue(logText.contains("Row 4 rejected"), logText);
    }

    @Test
    void errorToleranceStopsTheLoad() throws Exception {
        Path in = dir.resolve("bad.csv");
        // Rows 2 and 3 are both bad, which exceeds a tolerance of 1, so load throws; row 1,
        // already loaded, stays.
        Files.write(in, List.of("1,ok,1,2020-01-01", "x,bad,1,2020-01-01", "y,bad,1,2020-01-01"), StandardCharsets.UTF_8);
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        bulk.setErrorTolerance(1);
        assertThrows(SQLException.class, () -> bulk.load(in.toFile()));
        // the connection stays usable after the stopped load
        assertEquals(1, count("bulk_src"));

        // warning tolerance 0: the first warning ends the load once its batch has gone through, no row is sent twice
        try (Statement st = conn.createStatement()) {
            // The trigger raises one warning per row inserted into bulk_dst. The quotes inside the
            // function body are doubled.
            st.execute("CREATE OR REPLACE FUNCTION bulk_warn() RETURNS trigger LANGUAGE plpgsql AS "
                    + "'BEGIN RAISE WARNING ''row %'', NEW.id; RETURN NEW; END'");
            st.execute("CREATE TRIGGER bulk_warn BEFORE INSERT ON bulk_dst FOR EACH ROW EXECUTE FUNCTION bulk_warn()");
        }
        Path ok = dir.resolve("w.csv");
        Files.write(ok, List.of("1,a,1,2020-01-01", "2,b,1,2020-01-01"), StandardCharsets.UTF_8);
        DDBulkLoad warned = DDBulkLoadFactory.getInstance(conn);
        warned.setTableName("bulk_dst");
        warned.setWarningTolerance(0);
        assertThrows(SQLException.class, () -> warned.load(ok.toFile()));
        // Although load threw, both rows are in the table.
        assertEquals(2, count("bulk_dst"));
    }

    @Test
    void rowErrorInATransactionRolledBackByTheConnectionGivesTheRowsError() throws Exception {
        Path in = dir.resolve("bad.csv");
        Files.write(in, List.of("1,ok,1,2020-01-01", ",null id,1,2020-01-01"), StandardCharsets.UTF_8);
        DDBulkLoad bulk = DDBulkLoadFactory.getInstance(conn);
        bulk.setTableName("bulk_src");
        // With autocommit off, the load runs inside a transaction the connection owns.
        conn.setAutoCommit(false);
        // TransactionErrorBehavior RollbackTransaction (the default) takes the bulk load's savepoints with it
        SQLException e = assertThrows(SQLException.class, () -> bulk.load(in.toFile()));
        // The exception carries the bad row's own SQLState, a not-null violation, rather than an
        // error about a lost savepoint.
        assertEquals("23502", e.getSQLState(), e.getMessage());
        // Switching autocommit back ends the failed transaction, and the count of 0 shows that row
        // 1 did not remain either.
        conn.setAutoCommit(true);
        assertEquals(0, count("bulk_src"));
    }

    @Test
    void foreignConnectionIsRejected() {
        // The proxy implements Connection, answers false to isClosed and null to everything else,
        // so it looks open but was not made by this driver.
        Connection foreign = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, m, args) -> m.getName().equals("isClosed") ? Boolean.FALSE : null);
        SQLException e = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(foreign));
        assertEquals("HY000", e.getSQLState());
        assertTrue(e.getMessage().contains("does not belong"), e.getMessage());
    }
}

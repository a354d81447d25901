/*
 * Drives the driver through DriverManager against the server that TestServer describes, checking
 * logins, URL and property handling, SSL, timeouts and the driver's own connection extension. Most
 * tests build the URL and login Properties from TestServer, then read one value back through
 * queryOne to prove the session works. The proxy test starts a small CONNECT tunnel on a loopback
 * port in a background thread. That tunnel records the request line it receives and relays bytes
 * both ways. The login-timeout test instead uses a listening socket that never answers. No
 * connection is shared between tests.
 */
package adobe.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adobe.jdbc.extensions.ExtConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * DriverManager.getConnection with the driver's URL, the three password methods, URL
 * handling, SSL and the HTTP CONNECT proxy.
 */
class ConnectTest {

    private static String user() {
        return TestServer.props().getProperty("user");
    }

    /**
     * Builds the two properties the driver reads for login; the md5, cleartext and wrong-password
     * tests pass their own pair instead of TestServer's.
     */
    private static Properties login(String user, String password) {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return p;
    }

    /**
     * Appends extra to TestServer's URL, so extra must start with ';', as in
     * ';EncryptionMethod=SSL'.
     */
    private static Connection connect(String extra) throws SQLException {
        return DriverManager.getConnection(TestServer.url() + extra, TestServer.props());
    }

    /**
     * Fails the test if the query returns no row, otherwise returns the first column of the first
     * row as text.
     */
    private static String queryOne(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    /**
     * Asks DriverManager which registered driver accepts TestServer's URL, so the tests below can
     * call that driver directly.
     */
    private static Driver driver() throws SQLException {
        return DriverManager.getDriver(TestServer.url());
    }

    @Test
    void scramLogin() throws Exception {
        try (Connection c = TestServer.connect()) {
            assertEquals(user(), queryOne(c, "select current_user"));
            assertFalse(c.isClosed());
            assertTrue(c.isValid(10));
        }
    }

    @Test
    void md5Login() throws Exception {
        // Reading current_user back proves the login succeeded as this role and not as the default
        // user.
        String user = TestServer.setting("PGMD5USER", "md5user");
        Properties p = login(user, TestServer.setting("PGMD5PASSWORD", "md5pass"));
        try (Connection c = DriverManager.getConnection(TestServer.url(), p)) {
            assertEquals(user, queryOne(c, "select current_user"));
        }
    }

    @Test
    void cleartextLogin() throws Exception {
        String user = TestServer.setting("PGCLEARUSER", "clearuser");
        Properties p = login(user, TestServer.setting("PGCLEARPASSWORD", "clearpass"));
        try (Connection c = DriverManager.getConnection(TestServer.url(), p)) {
            assertEquals(user, queryOne(c, "select current_user"));
        }
    }

    @Test
    void wrongPasswordGivesServerState() {
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(TestServer.url(), login(user(), "not-the-password")));
        // 28P01 is PostgreSQL's invalid_password state, which the test expects the driver to pass
        // through from the server's error.
        assertEquals("28P01", e.getSQLState());
    }

    @Test
    void foreignUrlIsNotOurs() throws Exception {
        // A URL without the jdbc:adobe:postgresql: prefix must yield null from connect, as JDBC
        // requires of a driver that does not take the URL. The plain jdbc:postgresql: prefix is
        // refused too, and getPropertyInfo then lists nothing.
        assertNull(driver().connect("jdbc:otherdriver://" + TestServer.setting("PGHOST", "localhost") + ":" + TestServer.setting("PGPORT", "5432"), new Properties()));
        assertFalse(driver().acceptsURL("jdbc:postgresql://" + TestServer.setting("PGHOST", "localhost")));
        assertEquals(0, driver().getPropertyInfo("jdbc:postgresql://" + TestServer.setting("PGHOST", "localhost"), new Properties()).length);
    }

    @Test
    void malformedUrlOfOursGives6030() throws Exception {
        // Here the prefix matches but the port is not a number, so the driver must throw rather
        // than return null; 6030 is the vendor error code the test expects.
        SQLException e = assertThrows(SQLException.class,
                () -> driver().connect("jdbc:adobe:postgresql://" + TestServer.setting("PGHOST", "localhost") + ":notaport", new Properties()));
        assertEquals(6030, e.getErrorCode());
    }

    @Test
    void propertyInfoListsTheProperties() throws Exception {
        DriverPropertyInfo[] infos = driver().getPropertyInfo(TestServer.url(), new Properties());
        DriverPropertyInfo server = null;
        DriverPropertyInfo port = null;
        // Picks out the two entries by name; serverName must be marked required and portNumber
        // must report 5432.
        for (DriverPropertyInfo i : infos) {
            if (i.name.equals("serverName")) {
                server = i;
            } else if (i.name.equals("portNumber")) {
                port = i;
            }
        }
        assertNotNull(server);
        assertTrue(server.required);
        assertEquals("5432", port.value);
    }

    @Test
    void propertiesWinOverUrl() throws Exception {
        // the URL names a database and user that do not exist; the Properties (other spelling of
        // the names) replace them
        Properties p = login(user(), TestServer.props().getProperty("password"));
        // DATABASENAME differs in case from the URL's DatabaseName, and the lowercase user key
        // differs from User, so the test also shows that names match regardless of case.
        p.setProperty("DATABASENAME", TestServer.setting("PGDATABASE", "testdb"));
        String url = "jdbc:adobe:postgresql://" + TestServer.setting("PGHOST", "localhost") + ":" + TestServer.setting("PGPORT", "5432")
                + ";DatabaseName=no_such_database;User=no_such_user";
        try (Connection c = DriverManager.getConnection(url, p)) {
            assertEquals(TestServer.setting("PGDATABASE", "testdb"), queryOne(c, "select current_database()"));
            assertEquals(user(), queryOne(c, "select current_user"));
        }
    }

    @Test
    void sslWithoutCertificateValidation() throws Exception {
        try (Connection c = connect(";EncryptionMethod=SSL;ValidateServerCertificate=false")) {
            // pg_stat_ssl reports whether this backend's connection uses SSL, and a first
            // character of 't' means true. The next test shows that without
            // ValidateServerCertificate=false the same server is refused.
            assertEquals("t", queryOne(c, "select ssl from pg_stat_ssl where pid = pg_backend_pid()").substring(0, 1));
        }
    }

    @Test
    void sslRejectsAnUntrustedServerCertificate() {
        // With validation on and no trust store in the URL, the handshake is expected to fail,
        // surfacing as 08001, the state for a client unable to establish a connection.
        SQLException e = assertThrows(SQLException.class, () -> connect(";EncryptionMethod=SSL"));
        assertEquals("08001", e.getSQLState());
    }

    @Test
    void connectThroughHttpProxy() throws Exception {
        // Written by the proxy thread and read by the test thread, hence the synchronized list.
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the OS pick a free port, read back through getLocalPort; binding to loopback
        // keeps the proxy local.
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> serveOneTunnel(proxy, requests));
            // Daemon, so a proxy still blocked in accept or read cannot keep the JVM alive after
            // the test.
            t.setDaemon(true);
            t.start();
            try (Connection c = connect(";proxyHost=127.0.0.1;proxyPort=" + proxy.getLocalPort())) {
                assertEquals(user(), queryOne(c, "select current_user"));
            }
        }
        // Checked after the proxy socket is closed: the driver must have asked the proxy for the
        // database's host and port, not for the proxy's own address.
        assertEquals("CONNECT " + TestServer.setting("PGHOST", "localhost") + ":" + TestServer.setting("PGPORT", "5432") + " HTTP/1.1", requests.get(0));
    }

    /** A minimal HTTP CONNECT proxy for one client. */
    private static void serveOneTunnel(ServerSocket proxy, List<String> requests) {
        // Handles exactly one accept. The header is read a byte at a time up to the blank line, so
        // no byte of the PostgreSQL traffic after it is swallowed into head, where it would be
        // lost to the relay.
        try (Socket client = proxy.accept()) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                head.write(in.read());
            }
            String line = head.toString("ISO-8859-1").split("\r\n")[0];
            requests.add(line);
            // For 'CONNECT localhost:5432 HTTP/1.1' the target is 'localhost:5432'; splitting at
            // the last colon gives host 'localhost' and port 5432.
            String target = line.split(" ")[1];
            int colon = target.lastIndexOf(':');
            try (Socket server = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))) {
                // HTTP CONNECT requires this reply before the tunnel carries any data.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Client-to-server bytes flow on a second daemon thread while this thread copies
                // server-to-client. When the server side ends, the try blocks close both sockets,
                // which also ends the other copy.
                Thread up = new Thread(() -> copy(in, server));
                up.setDaemon(true);
                up.start();
                copy(server.getInputStream(), client);
            }
        } catch (Exception e) {
            // the test sees the failed connection
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] b = new byte[8192];
            // Stops when read returns -1 at end of stream; flushing each chunk sends every
            // protocol message at once instead of holding it.
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
                out.flush();
            }
        } catch (Exception e) {
            // one side closed
        }
    }

    @Test
    void loginTimeoutBoundsASilentServer() throws Exception {
        // The socket listens with a backlog of 5, so the OS completes the TCP connect, but nothing
        // ever answers the startup message.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String url = "jdbc:adobe:postgresql://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + ";loginTimeout=1";
            // loginTimeout=1 should end the attempt with an SQLException; the 20-second preemptive
            // bound fails the test instead of hanging if the driver waits forever.
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(SQLException.class, () -> DriverManager.getConnection(url, TestServer.props())));
        }
    }

    @Test
    void networkTimeoutClosesTheConnection() throws Exception {
        try (Connection c = TestServer.connect()) {
            // 500 ms is shorter than the 2-second pg_sleep, so the read of the reply times out.
            c.setNetworkTimeout(null, 500);
            assertThrows(SQLException.class, () -> queryOne(c, "select 'late' from pg_sleep(2)"));
            // the late reply must not be read as that of the next request
            assertTrue(c.isClosed());
        }
    }

    @Test
    void extConnectionCalls() throws Exception {
        // Not in try-with-resources, because abortConnection is what closes it.
        Connection c = TestServer.connect();
        ExtConnection ext = (ExtConnection) c;
        assertEquals(user(), ext.getCurrentUser());
        ext.setClientApplicationName("conn-test");
        // The name set through the extension must be visible as the standard ApplicationName
        // client-info property.
        assertEquals("conn-test", c.getClientInfo("ApplicationName"));
        ext.abortConnection();
        assertTrue(c.isClosed());
        // Any use after abort must fail.
        assertThrows(SQLException.class, () -> c.createStatement());
    }
}

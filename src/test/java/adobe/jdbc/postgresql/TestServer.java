/*
 * Gives all tests one place to get the server's address and login from, so every test can be
 * pointed at another server by system properties or environment variables.
 */
package adobe.jdbc.postgresql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The test server: PGHOST/PGPORT/PGUSER/PGPASSWORD/PGDATABASE from system properties or the environment,
 * defaults localhost/5432/test/test/testdb.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * A system property wins over an environment variable of the same name, and an empty value
     * counts as unset, so PGPORT set to nothing falls back to the default.
     */
    public static String setting(String name, String fallback) {
        String v = System.getProperty(name);
        if (v == null || v.isEmpty())
            v = System.getenv(name);
        return (v == null || v.isEmpty()) ? fallback : v;
    }

    public static String url() {
        return "jdbc:adobe:postgresql://" + setting("PGHOST", "localhost") + ":" + setting("PGPORT", "5432")
                + ";DatabaseName=" + setting("PGDATABASE", "testdb");
    }

    public static Properties props() {
        Properties p = new Properties();
        p.setProperty("user", setting("PGUSER", "test"));
        p.setProperty("password", setting("PGPASSWORD", "test"));
        return p;
    }

    public static Connection connect(Properties extra) throws SQLException {
        Properties p = props();
        // Entries of extra replace user or password from props, since putAll overwrites equal
        // keys.
        if (extra != null)
            p.putAll(extra);
        return DriverManager.getConnection(url(), p);
    }

    public static Connection connect() throws SQLException {
        return connect(null);
    }
}

/*
 * Checks that the base URL parser turns a driver URL into connection properties and turns down
 * malformed ones, and that the properties it fills are looked up and validated without regard to
 * case. The parser field is shared by the tests, and each test builds its own property set.
 */
package adobe.postgresql.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The generic URL parser and the case-insensitive connection properties.
 */
class ConnectionUrlTest {

    private final BaseURLParser parser = new BaseURLParserConnectDrivers();

    @Test
    void urlPartsBecomeProperties() throws Exception {
        BaseConnectionProperties p = new BaseConnectionProperties();
        // The prefix is matched in upper case, and the SpyAttributes value keeps the semicolons
        // inside its parentheses as part of one value rather than being split there.
        assertTrue(parser.accepts("PostgreSQL",
                "JDBC:ADOBE:POSTGRESQL://db.example:6543;DatabaseName=sales;SpyAttributes=(log=(file)spy.log;linelimit=80);", p));
        // Each lookup uses a different case of the name, so getProperty matches names
        // case-insensitively.
        assertEquals("db.example", p.getProperty("serverName"));
        assertEquals("6543", p.getProperty("PORTNUMBER"));
        assertEquals("sales", p.getProperty("databasename"));
        assertEquals("(log=(file)spy.log;linelimit=80)", p.getProperty("spyattributes"));
    }

    @Test
    void malformedUrlsAreRejectedButRecognised() throws Exception {
        // Empty host, a port of 0 or 70000 (outside 1 to 65535), a non-numeric port, an empty
        // property name, and a property without "=".
        String[] bad = { "jdbc:adobe:postgresql://", "jdbc:adobe:postgresql://host:0", "jdbc:adobe:postgresql://host:70000",
                "jdbc:adobe:postgresql://host:x", "jdbc:adobe:postgresql://host;=v", "jdbc:adobe:postgresql://host;novalue" };
        for (String url : bad) {
            assertFalse(parser.accepts("PostgreSQL", url, new BaseConnectionProperties()), url);
            // With null properties even these malformed URLs count as this driver's, while the
            // different prefix below does not.
            assertTrue(parser.accepts("PostgreSQL", url, null), url);
        }
        assertFalse(parser.accepts("PostgreSQL", "jdbc:postgresql://host/db", null));
    }

    @Test
    void validateChecksRequiredNamesAndChoices() throws Exception {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        infos.add("serverName", "", "", null, true);
        infos.add("encryptionMethod", "", "noEncryption", new String[] { "noEncryption", "SSL" }, false);
        BaseExceptions ex = new BaseExceptions("PostgreSQL");
        BaseConnectionProperties p = new BaseConnectionProperties();
        p.setProperty("unknownName", "x");
        p.setProperty("ENCRYPTIONMETHOD", "ssl");
        // Fails because the required serverName is unset; the unknown name alone does not fail, as
        // the next validate shows.
        org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> p.validate(infos, ex));
        p.setProperty("servername", "h");
        // Passes with unknownName still set and "ssl" matching the choice "SSL", so choices
        // compare case-insensitively.
        p.validate(infos, ex);
        p.setProperty("encryptionMethod", "tls");
        // "tls" is not among the listed choices.
        org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> p.validate(infos, ex));
    }
}

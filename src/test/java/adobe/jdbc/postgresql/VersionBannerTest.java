/*
 * Starts a separate JVM with this test's class path to run PostgreSQLDriver as a program. It
 * checks that the program exits with 0 and prints one line ending in the driverVersion from the
 * postgresql.properties resource beside the driver class. No server is needed.
 */
package adobe.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * java -cp <driver> adobe.jdbc.postgresql.PostgreSQLDriver prints the version banner
 * (message 6016) without a server.
 */
class VersionBannerTest {

    @Test
    void commandLinePrintsVersionBanner() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // stderr is merged into stdout, so a stack trace or warning would also break the one-line
        // check.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "adobe.jdbc.postgresql.PostgreSQLDriver").redirectErrorStream(true).start();
        // Fails rather than hangs if the process does not end within 60 seconds; the output is
        // read only after it exits.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        Properties driver = new Properties();
        // The expected version comes from the same resource file the driver class sits beside, so
        // the test needs no version string of its own.
        try (InputStream in = PostgreSQLDriver.class.getResourceAsStream("postgresql.properties")) {
            driver.load(in);
        }
        assertEquals(0, p.exitValue());
        assertEquals(1, out.split("\n").length, out);
        assertTrue(out.endsWith(driver.getProperty("driverVersion")), out);
    }
}

/*
 * Runs the broker end to end from a separate client JVM and checks how Data Server addresses are
 * handed out; a second test checks message framing. The test writes a broker directory with
 * broker.jar, broker.config and logging properties, and a driver directory with a jar holding the
 * driver class entry. Each banner written to the client's stdin becomes one connect call. Each
 * host:port answer read from its stdout is checked for sharing, the three-client cap and a
 * separate server per driver type. Broker processes are found by command line and destroyed in the
 * finally block.
 */
package adobe.jdbc.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adobe.jdbc.broker.client.BrokerClient;
import adobe.jdbc.broker.utilities.MessageBuffer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client JVM asks for a Data Server; BrokerClient starts the broker, the broker starts
 * the stand-in Data Server (stubs/) and hands out its address, ages it at MaxConnectionsPerServer,
 * shuts idle servers down and exits after BrokerInactivityTimeout.
 */
public class BrokerJobTest {

    /**
     * The two banners differ only in the bracketed driver name, which decides whether the
     * StandaloneDrivers setting puts clients on their own server.
     */
    static final String BANNER = "[PostgreSQL JDBC Driver]Driver Version: 1.0.0 (001)";
    static final String OTHER = "[Other JDBC Driver]Driver Version: 1.0.0 (001)";

    /**
     * The client program: for each banner read, one BrokerClient.connect on a thread of its own, the
     * answer printed. It runs in its own JVM because BrokerClient finds the driver jar through the
     * system class path.
     */
    public static class Client {
        /**
         * Each banner gets its own thread, so several connects can run at once. Printing under the
         * System.out lock keeps answers on separate lines, but they may arrive in any order.
         */
        public static void main(String[] args) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String banner = line;
                new Thread(() -> {
                    String answer;
                    try {
                        answer = new BrokerClient("PostgreSQL", 1).connect("PostgreSQL", banner);
                    } catch (Exception e) {
                        // A failure is printed as text, which then fails the host:port pattern
                        // check instead of leaving the test waiting.
                        answer = e.toString();
                    }
                    synchronized (System.out) {
                        System.out.println(answer);
                        System.out.flush();
                    }
                }).start();
            }
        }
    }

    @TempDir
    Path tmp;

    @Test
    void clientsGetDataServersFromTheBroker() throws Exception {
        // the build directory holding classes/, broker.jar and brokerserver-stub.jar
        File classes = new File(BrokerClient.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The parent of the classes directory is taken as the build directory.
        File build = classes.getParentFile();
        Path brk = Files.createDirectories(tmp.resolve("brk"));
        Path drv = Files.createDirectories(tmp.resolve("drv"));
        Files.copy(build.toPath().resolve("broker.jar"), brk.resolve("broker.jar"));
        Files.copy(build.toPath().resolve("broker.jar"), drv.resolve("broker.jar"));
        Files.copy(build.toPath().resolve("brokerserver-stub.jar"), drv.resolve("brokerserver-stub.jar"));
        // The client locates the driver jar by the driver class entry; the class is not loaded.
        Path driverClass = classes.toPath().resolve("adobe/jdbc/postgresql/PostgreSQLDriver.class");
        // The entry is written even when the class file is missing, because the client only needs
        // the entry to exist.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(drv.resolve("driver.jar")))) {
            jar.putNextEntry(new JarEntry("adobe/jdbc/postgresql/PostgreSQLDriver.class"));
            if (Files.exists(driverClass)) {
                jar.write(Files.readAllBytes(driverClass));
            }
        }
        // MaxConnectionsPerServer=3 sets the cap asserted below, and the one-second timeouts let
        // idle servers and the broker exit within the waits. The trailing empty string ends the
        // file with a newline.
        Files.writeString(brk.resolve("broker.config"), String.join("\n",
            "Usage=Connect",
            "ClientListenerPort=" + freePort(),
            "ServerListenerPort=" + freePort(),
            "BrokerJarPath=" + brk.resolve("broker.jar"),
            "MaxConnectionsPerServer=3",
            "StandaloneDrivers=PostgreSQL",
            "HeartbeatInterval=1",
            "ServerInactivityTimeout=1",
            "ServerInitializationTimeout=10",
            "BrokerInactivityTimeout=1", ""));
        // Backslashes become slashes because the properties parser reads a backslash as an escape.
        Files.writeString(brk.resolve("ddbrokerlogging.properties"), String.join("\n",
            "handlers=java.util.logging.FileHandler",
            "java.util.logging.FileHandler.pattern=" + brk.resolve("broker%u.log").toString().replace('\\', '/'),
            "java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter",
            ".level=INFO", ""));

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp",
            // driver.jar first: the client takes the driver jar from the first class path entry holding the class
            String.join(File.pathSeparator, drv.resolve("driver.jar").toString(), System.getProperty("java.class.path")),
            Client.class.getName());
        // The client and its child processes inherit this variable, which names the directory
        // holding broker.config and the logging properties.
        pb.environment().put("DDBROKER_DIR", brk.toString());
        // Sending stderr to a file means an undrained pipe cannot block the client, and it leaves
        // a log to inspect.
        pb.redirectError(tmp.resolve("client.log").toFile());
        Process client = pb.start();
        // Stays empty until the first answer arrives, so the finally block can run before any
        // broker was found.
        List<ProcessHandle> brokers = List.of();
        try (PrintWriter ask = new PrintWriter(client.getOutputStream(), true);
             BufferedReader answer = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
            ask.println(BANNER);
            String first = answer.readLine();
            // The first answer means a broker is already running. The brokers are captured here so
            // the finally block can stop them even after the client is gone.
            brokers = ProcessHandle.current().descendants()
                .filter(p -> isBroker(p))
                .collect(Collectors.toList());
            List<String> answers = new ArrayList<>(List.of(first));
            // Each answer is read before the next request is sent. Answers 0 to 2 share one
            // server, answer 3 is a fourth client and needs a new server, and answer 4 is the
            // other driver type.
            for (int i = 0; i < 4; i++) {
                ask.println(i < 3 ? BANNER : OTHER);
                answers.add(answer.readLine());
            }
            String fourth = answers.get(3);

            // A valid answer has the form host:port.
            assertTrue(first != null && first.matches(".+:\\d+"), first);
            assertFalse(brokers.isEmpty(), "the client started no broker");
            assertEquals(List.of(first, first), answers.subList(1, 3), "the next clients share the first Data Server");
            assertNotEquals(first, fourth, "MaxConnectionsPerServer=3 reached, a new Data Server");
            assertNotEquals(fourth, answers.get(4), "StandaloneDrivers=PostgreSQL: another driver type gets another server");
            // Connecting shows the new Data Server listens; a refused connection throws and fails
            // the test.
            try (Socket s = new Socket(BrokerClient.getHost(fourth), BrokerClient.getPort(fourth))) {
                // the Data Server listens
            }

            // eight clients of two driver versions at the same moment
            for (int i = 0; i < 8; i++) {
                // All eight requests are written before any answer is read, so the connects race.
                // Even lines use the other driver at version 1.0.0 and odd lines at 2.0.0.
                ask.println(i % 2 == 0 ? OTHER : OTHER.replace("1.0.0 (001)", "2.0.0 (002)"));
            }
            for (int i = 0; i < 8; i++) {
                answers.add(answer.readLine());
            }
            // Across all 13 answers (5 + 8), no address may go to more than three clients, so the
            // cap must hold under concurrent requests.
            for (String a : answers) {
                assertTrue(a != null && a.matches(".+:\\d+"), a);
                assertTrue(Collections.frequency(answers, a) <= 3, a + " handed to more than 3 clients: " + answers);
            }

            // The one-second heartbeat and inactivity settings should close idle servers well
            // within 15 s; the condition is polled every 250 ms.
            assertTrue(waitUntil(15, () -> !accepts(first) && !accepts(fourth)), "idle Data Servers shut down");
            assertTrue(waitUntil(40, () -> ProcessHandle.current().descendants()
                .noneMatch(p -> isBroker(p))),
                "the broker exits after BrokerInactivityTimeout");
        } finally {
            // the client's brokers and their Data Servers, then the client
            client.descendants().forEach(ProcessHandle::destroy);
            // The brokers' own children are destroyed as well, since they may have outlived the
            // client.
            for (ProcessHandle b : brokers) {
                b.descendants().forEach(ProcessHandle::destroy);
                b.destroy();
            }
            client.destroy();
            client.waitFor();
            // Waiting for every exit before returning keeps running processes away from JUnit's
            // removal of tmp.
            for (ProcessHandle b : brokers) {
                b.onExit().get();
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitUntil(int seconds, Condition c) throws Exception {
        // seconds * 1000L is computed in long so large waits cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the deadline, so false is returned only after time has
        // run out with the condition still false.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(250);
        }
        return true;
    }

    static boolean accepts(String hostPort) {
        try (Socket s = new Socket(BrokerClient.getHost(hostPort), BrokerClient.getPort(hostPort))) {
            return true;
        } catch (Exception e) {
            // Any exception, a bad address included, counts as not accepting.
            return false;
        }
    }

    static boolean isBroker(ProcessHandle p) {
        // The command line may be unavailable; it then becomes "", and the process does not count
        // as a broker.
        return p.info().commandLine().orElse("").endsWith(" adobe.jdbc.broker.Broker");
    }

    static int freePort() throws Exception {
        // Port 0 asks the operating system for a free port, which is released on close and is
        // therefore only likely to be free later.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Two broker messages that reach the stream back to back are read one by one. */
    @Test
    void backToBackMessagesAreReadOneByOne() throws Exception {
        // Two framed messages go into one byte stream. Each receive must stop at the end of its
        // own message, or the second readInt would not see 2.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageBuffer w = new MessageBuffer();
        for (int id = 1; id <= 2; id++) {
            w.writeHeader(1, 2);
            w.writeInt(id);
            w.send(out);
        }
        MessageBuffer r = new MessageBuffer();
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        r.receive(in);
        assertEquals(1, r.readInt());
        r.receive(in);
        assertEquals(2, r.readInt());
    }
}

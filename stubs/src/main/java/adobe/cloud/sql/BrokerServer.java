/*
 * Stand-in for the Data Server main class adobe.cloud.sql.BrokerServer, which the broker starts
 * (ServerMap.startDataServer) but which is not part of this project. It takes the broker's
 * arguments, listens on its port, holds client connections open (reading and discarding what they
 * send), counts them, and reports the count to the broker through the project's ServerHeartbeat.
 * It serves no protocol of its own. Built into target/brokerserver-stub.jar, outside the driver jar.
 */
package adobe.cloud.sql;

import adobe.jdbc.broker.server.ServerHeartbeat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BrokerServer {

    private static final AtomicInteger openConnections = new AtomicInteger();

    /**
     * The usage method ServerHeartbeat calls for "file:" and "jdbc:" and sums: every client
     * connection of this stand-in counts under "jdbc:".
     */
    public static Integer usage(String urlPrefix) {
        return "jdbc:".equals(urlPrefix) ? openConnections.get() : 0;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        PrintStream nowhere = new PrintStream(OutputStream.nullOutputStream());
        if (Boolean.parseBoolean(options.get("--nullerror"))) {
            System.setErr(nowhere);
        }
        if (Boolean.parseBoolean(options.get("--nulloutput"))) {
            System.setOut(nowhere);
        }

        final ServerSocket listener = new ServerSocket(
            Integer.parseInt(options.getOrDefault("--port", "0")), 50, InetAddress.getLoopbackAddress());

        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    final Socket client;
                    try {
                        client = listener.accept();
                    } catch (IOException e) {
                        return;
                    }
                    openConnections.incrementAndGet();
                    Thread holder = new Thread(new Runnable() {
                        public void run() {
                            try (Socket s = client; InputStream in = s.getInputStream()) {
                                byte[] discard = new byte[1024];
                                while (in.read(discard) != -1) {
                                }
                            } catch (IOException e) {
                            } finally {
                                openConnections.decrementAndGet();
                            }
                        }
                    });
                    holder.setDaemon(true);
                    holder.start();
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        Method usageMethod = BrokerServer.class.getMethod("usage", String.class);
        Thread heartbeat = new Thread(new ServerHeartbeat(
            options.get("--brokeraddr"),
            listener.getLocalPort(),
            Integer.parseInt(options.getOrDefault("--brokerheartbeat", "30")),
            Integer.parseInt(options.get("--brokerserverid")),
            usageMethod));
        heartbeat.start();
        // The heartbeat ends the JVM itself after a shutdown message or a lost broker; it returns
        // only when it could not reach the broker at all.
        heartbeat.join();
        System.exit(0);
    }
}

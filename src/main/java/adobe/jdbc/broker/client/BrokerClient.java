/*
 * Obtains, for a driver, the host and port of a server by asking a local broker process. connect
 * works out where the driver class was loaded from and, the first time, reads broker.config from
 * the DDBROKER_DIR directory to learn the broker's client port and jar. It then opens a socket to
 * that port, launching the broker with the running JVM's java and retrying when the connection
 * fails. A request carrying a fresh UUID, the build and the driver path goes out through the
 * shared MessageBuffer. The reply becomes a "host:port" string, which getHost and getPort split
 * again.
 */
package adobe.jdbc.broker.client;

import adobe.jdbc.broker.BrokerSettings;
import adobe.jdbc.broker.utilities.LogBuilder;
import adobe.jdbc.broker.utilities.MessageBuffer;
import adobe.jdbc.broker.utilities.SocketUtils;
import adobe.postgresql.util.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerClient {

    static final String brokerDirVariable = "DDBROKER_DIR";
    static final String fileSeparator = File.separator;

    private String                          brokerDir;
    /**
     * -1 marks that broker.config has not yet set the port; connect calls loadConfig only while it
     * is still -1, so the file is normally read once per instance.
     */
    private int                             clientListenerPort = -1;
    private String                          brokerJarPath;
    private int                             protocolVersion;
    /**
     * One buffer is reused for every request this client writes and every reply it reads.
     */
    private MessageBuffer                   messageBuffer = new MessageBuffer();
    private Logger                          logger;
    private LogBuilder                      brokerLog;

    /**
     * protocolVersion picks the message layout; only PROTOCOL_VERSION_1 writes a request and reads
     * a reply, and any other value makes connect return null.
     */
    public BrokerClient(String driverName, int protocolVersion) {

        this.protocolVersion = protocolVersion;
        this.logger = Logger.getLogger("datadirect.cloud.broker." + driverName);
        this.brokerLog = new LogBuilder(Logger.getLogger("datadirect.cloud.broker"));

    }

    /*
     * Get the broker configuration information
     */
    private void loadConfig() throws Exception {

        File file;
        BufferedReader reader;
        /*
         * Get the DDBROKER_DIR variable value
         */
        this.brokerDir = System.getenv().get(brokerDirVariable).trim();
        // Afterwards the directory always ends with the separator, so file names can be appended
        // to it directly.
        if (!this.brokerDir.endsWith(fileSeparator))
            this.brokerDir += fileSeparator;
        /*
         * Look in the broker directory for a file named
         * broker.config. If the file does not exist throw 
         * an Exception.
         */
        file = PathUtil.toFile(this.brokerDir + "broker.config");
        /*
         * Get the contents of the broker.config
         */
        try {

            // FileReader throws FileNotFoundException when broker.config is absent; the outer
            // catch turns that into a RuntimeException naming the absolute path.
            reader = new BufferedReader(new FileReader(file));

            String              line;
            String              trimmed;
            String              upper;

            try {
                while (null != (line = reader.readLine())) {
                    
                    trimmed = line.trim();
                    upper = trimmed.toUpperCase();
                    
                    // Keys match case-insensitively as prefixes of the trimmed line, and the value
                    // is what follows the first '='; "ClientListenerPort = 4500" gives 4500.
                    // Without an '=', indexOf yields -1, so the whole line is parsed and
                    // NumberFormatException is thrown. A later line with the same key overwrites
                    // the earlier value.
                    if (upper.startsWith("CLIENTLISTENERPORT")) {
                    	
                        clientListenerPort = Integer.parseInt(upper.substring(upper.indexOf("=") + 1).trim());
                        
                        // 0 passes this check; only values outside 0..65535 are rejected.
                        if (clientListenerPort < 0 || clientListenerPort > 65535) {
                            throw new RuntimeException("The broker.config file does not specify a valid port number for ClientListenerPort");
                        }

                    } else if (upper.startsWith("BROKERJARPATH")) {
                    	
                        // The path is cut from the trimmed line, not the upper-cased one, so its
                        // letter case is kept.
                        brokerJarPath = trimmed.substring(trimmed.indexOf('=') + 1).trim();

                        File jarFile = new File(brokerJarPath);

                        // The path must name an existing file whose last name component is exactly
                        // broker.jar.
                        if (!jarFile.exists() || !jarFile.getName().equals("broker.jar")) {
                            String message = "The broker.config file does not specify a valid path to the broker.jar";
                            // The level test uses the driver-specific logger while the message is
                            // written through brokerLog's broker logger.
                            if (this.logger.isLoggable(Level.SEVERE)) {
                                this.brokerLog.begin(message);
                                this.brokerLog.log(Level.SEVERE,
                                        "BrokerClientPlugin.connectToBroker");
                            }
                            throw new RuntimeException(message);
                        }
                    }
                }
            }
            catch(IOException e) {

                throw new RuntimeException("I/O Error trying to read the broker.config", e);
                
            }
            finally {
                /*
                 * Close the broker.config file
                 */
                try {
                    // reader is assigned before this try, so it is not null here; a failure while
                    // closing is ignored.
                    reader.close(); 
                }
                catch (IOException e2) {};

            }
        }
        catch(FileNotFoundException e) {

            throw new RuntimeException("The file " + file.getAbsoluteFile() +
                    " specified by the environment variable " +
                    brokerDirVariable + " does not exist");
        }
    }

    /*
     * Start new process for the broker
     */
    private void startBroker() throws Exception {

        try {
            // Under a security manager, doPrivileged makes the property reads and the process
            // start be checked against this code's own permissions, not those of its callers.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                	
                    Properties  properties = System.getProperties();
                    String      fs = properties.getProperty("file.separator");
                    // The executable name depends only on the separator: "java" where it is "/",
                    // "java.exe" otherwise.
                    String      javaCmd = fs.equals("/") ? "java" : "java.exe";
                    String      java = properties.getProperty("java.home") + fs + "bin" + fs + javaCmd;
                    File        fileCheck = new File(java);
                    // If the built path is not already canonical or the file is missing, no
                    // process is started and null is returned without an error; connectSocket then
                    // goes on to its next attempt.
                    if (!fileCheck.getCanonicalPath().equals(java) || !fileCheck.exists()) {
                        return null;
                    }
                    ProcessBuilder pb = new ProcessBuilder(
                                    java,
                                    "-cp",  brokerJarPath,
                                    "adobe.jdbc.broker.Broker");
                    // The broker runs with DDBROKER_DIR as its working directory; brokerJarPath
                    // and brokerDir must already be set by loadConfig.
                    pb.directory(new File(brokerDir));

                    // The returned Process is dropped by the caller, so nothing here waits for or
                    // stops the broker.
                    return pb.start();
                }
            });

        } catch(PrivilegedActionException e) {

            // The checked exception thrown inside run, such as an IOException from start, is
            // rethrown unwrapped.
            throw e.getException();
        }

    }
    /*
     * Connect to the BrokerClientListener and return the
     * Socket so that we can make a request to the Server
     */
    private Socket connectSocket() throws Exception {
    	
        Socket              brokerSocket = null;
        // attempts counts broker launches: up to five launches allow at most six connection tries.
        int attempts = 0;

        /*
         * Try to connect to the Socket and if the Broker is not
         * running then start the broker and retry the connection
         */
        for (;;) {
            try {
            	
                // Any exception here, not only a refused connection, leads to a broker launch.
                brokerSocket = new Socket("localhost", clientListenerPort);
                break;

            } catch(Exception e) {
            	
                // Trace: try 1 fails, attempts goes from 0 to 1, the broker is started and the
                // thread sleeps 1 s; after try 6 fails attempts is 5, the test is false and the
                // error is thrown, after 15 s of waiting in all.
                if (attempts++ < 5) {
                	
                    if (this.brokerLog.isInfo()) {
                        this.brokerLog.begin("Starting Broker - Attempt " + attempts);
                        this.brokerLog.log(Level.INFO, "BrokerClientPlugin.connectToBroker");
                    }

                    /*
                     * If we get an exception starting the Broker throw Exception back
                     * to the app.
                     */
                    startBroker();

                    /*
                     * Wait for Broker to start
                     */
                    try {
                        // Waits grow linearly: 1, 2, 3, 4 and 5 seconds after starts 1 to 5, so
                        // the broker just started can bind its ports before the next try. An
                        // interrupt ends the wait early, and the interrupt flag is not restored.
                        java.lang.Thread.sleep(attempts * 1000);
                    } catch (InterruptedException ie) {
                    }

                } else {
                    if (this.logger.isLoggable(Level.SEVERE)) {
                        this.brokerLog.begin("Unable to start Broker.  ");
                        this.brokerLog.append(e.getMessage());
                        this.brokerLog.log(Level.SEVERE, "BrokerClientPlugin.connectToBroker");
                    }
                    // The last connection exception reaches the caller unchanged.
                    throw e;
                }
     
            }
        }

        return brokerSocket;
    }

    private String executeConnectionRequest(Socket brokerSocket, String productBuild, String driverPath) throws Exception {

        int                 action = -1;
        String              retval = null;
        OutputStream        out = null;
        InputStream         in = null;
        String              uuid = null;
        String              replyUuid;
        String              host;
        int                 port;

        uuid = UUID.randomUUID().toString();

        // Request fields are written in this order: UUID, build, driver path. For any other
        // protocol version nothing is written into the buffer and the method returns null.
        switch (this.protocolVersion) {
            case BrokerSettings.PROTOCOL_VERSION_1:
                this.messageBuffer.writeHeader(this.protocolVersion, BrokerSettings.CONNECTION_REQUEST);
                this.messageBuffer.writeString(uuid);
                this.messageBuffer.writeString(productBuild);
                this.messageBuffer.writeString(driverPath);

                if (this.brokerLog.isInfo()) {
                    this.brokerLog.begin("Connection Request");
                    this.brokerLog.appendField("UUID", uuid);
                    this.brokerLog.appendField("Driver Build", productBuild);
                    this.brokerLog.appendField("Driver Path", driverPath);
                    this.brokerLog.log(Level.INFO, "BrokerClientPlugin.executeConnectionRequest");
                }
                break;

            default:
                break;
        }

        try {
        	
            out = brokerSocket.getOutputStream();
            in = brokerSocket.getInputStream();
        	
            // No read timeout is set on this socket before receive, and the reply is read on the
            // same socket the request went out on.
            messageBuffer.send(out);
            messageBuffer.receive(in);

            /*
             * The reply type and subtype are read but not checked.
             */
            if (this.protocolVersion != messageBuffer.getType()) {
            }
            if (129 != messageBuffer.getSubType()) {
            }

            switch (this.protocolVersion) {

                case BrokerSettings.PROTOCOL_VERSION_1:

                    // Reply fields are read in the order UUID, host, then port as an int.
                    replyUuid = messageBuffer.readString();
                    host = messageBuffer.readString();
                    port = messageBuffer.readInt();
                    
                    if (this.brokerLog.isInfo()) {
                        this.brokerLog.begin("Connection Reply");
                        this.brokerLog.appendField("UUID", replyUuid);
                        this.brokerLog.appendField("Server Host", host);
                        this.brokerLog.appendField("Server Listener Port", port);
                        this.brokerLog.log(Level.INFO, "BrokerClientPlugin.executeConnectionRequest");
                    }

                    /*
                     * A mismatched reply UUID is not treated as an error.
                     */
                    if (!uuid.equals(replyUuid)) {
                    }
                    // For example host "db1" and port 5432 give "db1:5432", the form getHost and
                    // getPort take apart.
                    retval = host + ":" + port;

                    break;

                default:
                    break;
            }
            
        }
        catch(Exception e) {
        	
            if (this.logger.isLoggable(Level.SEVERE)) {
                this.brokerLog.begin("Error communicating with Broker.  ");
                this.brokerLog.append(e.getMessage());
                this.brokerLog.log(Level.SEVERE, "BrokerClientPlugin.executeConnectionRequest");
            }
            // The finally block still closes the socket before the exception reaches the caller.
            throw e;
            
        }
        finally {
        	
            // The socket is closed in every case, so each request needs a new connection from
            // connectSocket.
            SocketUtils.close(brokerSocket, in, out);
                
        }
      
        /*
         * Return the host:port of the server.
         */
        return retval;
    }

    public String connect(String productName, String productBuild) throws Exception {
    	
        // For productName "Foo" this is "adobe/jdbc/foo/FooDriver.class": the package uses the
        // lower-cased name and the class the name as given.
        String productDir = "adobe/jdbc/" + productName.toLowerCase() + "/" + productName + "Driver.class";
    	
        // The resource is found through the system class loader and its path URL-decoded, so "%20"
        // becomes a space.
        String driverPath =
            URLDecoder.decode(ClassLoader.getSystemClassLoader().getResource(productDir).getPath(),"UTF-8");

        // A "!" means the class lies inside a jar URL such as "file:/C:/x/d.jar!/adobe/...". The
        // text before "!/" is kept, and its "file:" prefix is dropped; on Windows the "/" before
        // the drive letter goes too, on Unix it stays as the root of the absolute path.
        if (driverPath.indexOf('!') != -1) {
            driverPath = driverPath.substring(0, driverPath.indexOf("!/")).substring(fileSeparator.equals("\\") ? "file:/".length() : "file:".length());
        } else {
            // For a directory on the classpath, the class's relative path is removed, and on
            // Windows the leading "/" is dropped. This leaves "C:/dir" there and "/dir" on Unix.
            driverPath = driverPath.replace('/' + productDir, "").substring(fileSeparator.equals("\\") ? 1 : 0);
        }
        
        if (fileSeparator.equals("\\")) {
            // On Windows the separators become backslashes, so "C:/x/d.jar" turns into
            // "C:\x\d.jar".
            driverPath = driverPath.replace('/', '\\');
        }

        // Config is read lazily on the first connect; until then brokerDir and brokerJarPath are
        // unset.
        if (-1 == this.clientListenerPort) {
            loadConfig();
        }

        // connectSocket may start the broker, and executeConnectionRequest closes the socket it
        // returns.
        return executeConnectionRequest(connectSocket(), productBuild, driverPath);
    }

    public static int getPort(String hostPort) {
        // The port follows the last colon: "db1:5432" gives 5432, and null gives -1. Without a
        // colon the whole string is parsed as the port.
        int port = -1;

        if (hostPort != null) {
            port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
        }

        return port;
    }

    public static String getHost(String hostPort) {

        // Everything before the last colon is the host, so "db1:5432" gives "db1"; null gives
        // null, and a string without a colon makes substring throw
        // StringIndexOutOfBoundsException.
        String host = null;

        if (hostPort != null) {
            host = hostPort.substring(0, hostPort.lastIndexOf(':'));
        }

        return host;
    }
}

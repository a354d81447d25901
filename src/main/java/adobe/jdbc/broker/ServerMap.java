package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * A map of the currently active Data Servers keyed by lookup key.
 *
 */

public class ServerMap {
    /**
     * A map of servers identified by lookup key.
     */
    private Map<String,DataServer> servers;
    
    Broker broker;
    JarPathFinder jarPathFinder;

    public ServerMap (Broker b){
    	servers = new HashMap<String,DataServer>();
    	this.broker = b;
    	jarPathFinder = new JarPathFinder();
    }
    /**
     * Returns a Data Server corresponding to the lookup key associated with a client
     * connection request.
     *
     * @param lookupKey the lookup key
     * @param driver the driver name
     * @param driverPath the path used to start the Data Server, if one needs to be started.
     * @return DataServer Connection object, whether it is a new or existing one depends on
     * whether a Data Server existed.
     */
    public DataServer lookupOrCreateDataServer(String lookupKey, String driver, 
    		String driverPath, LogBuilder log) {
        DataServer server = null;
        boolean existingServer = true;
        String brokerServerAddress;
        //
        // synchronize only the map operation, so that starting a new server
        // does not block other threads from accessing the map
        //
        synchronized (this) {
            server = servers.get(lookupKey);
            if (server == null) {
                server = new DataServer(broker, lookupKey, driver);
                existingServer = false;
                //
                // create a BrokerWaitNotify for the new DataServer
                //
                server.serverId = new BrokerWaitNotify(server).getId();
                servers.put(lookupKey, server);
            }
            else {
                server.incrementConnectionCount(log);
            }
        }
        if (existingServer == false) {
        	//
        	// start new server
        	//
            brokerServerAddress = "localhost:" + broker.serverListenerPort;
            if (log.isInfo()){
            	log.begin("Matching Data Server not found, start new Data Server");
            	log.appendField("Lookup Key", lookupKey);
            	log.appendField("Driver", driver);
            	log.appendField("Driver Path", driverPath);
            	log.log(Level.INFO,"BrokerActiveServerMap.lookupOrCreateDataServer");
            }
            startDataServer(server, driverPath, brokerServerAddress, broker.heartbeatInterval, log);
        }
        else {
        	//
        	// already started or in transition
        	//
        	if (server.hasDriver(driver)){
        		//
        		// driver already loaded on this server
        		//
        		if (log.isInfo()){
                	log.begin("Matching Data Server found");
                	server.logStatistics(log);
                	log.log(Level.INFO,"BrokerActiveServerMap.lookupOrCreateDataServer");
            	}
        	}
        	else {
        		//
        		// driver not loaded on this server, the server is used anyway
        		//
        		if (log.isInfo()){
        			log.begin("Matching Data Server found");
        			server.logStatistics(log);
        			log.append("The desired Driver is not been loaded on this Data Server, but this server");
        			log.log(Level.INFO,"BrokerActiveServerMap.lookupOrCreateDataServer");
            	}
        	}
        	//
        	// hold up until the server is ready
        	//
        	BrokerWaitNotify notify = BrokerWaitNotify.find(server.serverId);
        	notify.waitForReply(log);
        	
        }
        return server;
        
    }

    /**
     * Start the Data Server when no current Data Server exists that matches the lookupKey.
     *
     * @param server     the DataServer
     * @param driverPath the path to the driver
     */
    private void startDataServer(final DataServer server, 
    		final String driverPath, 
    		final String brokerServerAddress, 
    		final int heartbeat,
    		final LogBuilder log) {
    	
    	// The notifier registered in lookupOrCreateDataServer is fetched first so that the final
    	// wait uses it.
    	BrokerWaitNotify notify = BrokerWaitNotify.find(server.serverId);
    	
        final int serverId = server.serverId;
        final String lookupKey = server.lookupKey;

        try {
        	//
        	// start the process
        	//
            server.process = AccessController.doPrivileged(
            	new PrivilegedExceptionAction<Process>() {
            	public Process run() throws Exception {
            		Properties properties = System.getProperties();
            		
            		String fileSeparator = properties.getProperty("file.separator");
            		// A "/" separator selects "java"; any other separator selects "java.exe".
            		String ext = fileSeparator.equals("/") ? "java" : "java.exe";
                    String javacmd = properties.getProperty("java.home") +
                            fileSeparator + "bin" + fileSeparator + ext;
                    // Verifying that the java binary exists at its canonical path.
                    File jvm = new File(javacmd);
                    // The path must already be canonical and must exist. A java.home containing
                    // symbolic links or ".." fails this check, which returns null instead of
                    // throwing.
                    if (!(jvm.getCanonicalPath().equals(javacmd) && jvm.exists())) {
                    	log.begin("Could not start Data Server");
                    	log.appendField("Lookup Key",lookupKey);
                    	log.appendField("Driver Path",driverPath);
                    	log.append("The java.home property does not represent a valid path to the java executable.");
                    	log.log(Level.SEVERE,"BrokerActiveServerMap.startConnectServer");
                    	return null;
                    }
                    String classPath = jarPathFinder.buildClassPath(driverPath);
                    ProcessBuilder pb = new ProcessBuilder(javacmd, "-cp", classPath,
                    	"adobe.cloud.sql.BrokerServer",
                    	"--port", "0",
                    	"--brokeraddr", brokerServerAddress,
                    	"--brokerheartbeat", "" + heartbeat,
                    	"--brokerserverid","" + serverId,
                    	"--nullerror", "true",
                    	"--nulloutput", "true");
                	// Standard error is merged into standard output, so the child's output arrives
                	// on a single stream.
                	pb.redirectErrorStream(true);
                    return pb.start();
                }
            });
        } catch (PrivilegedActionException e) {
        	if (log.isSevere()){
        		Exception cause = e.getException();
        		log.begin("Could not start Data Server");
        		log.appendField("Lookup Key",lookupKey);
        		log.appendField("Driver Path",driverPath);
        		log.append(cause.getMessage());
        		log.log(Level.SEVERE,"BrokerActiveServerMap.startConnectServer");
        	}
        	// Removing the entry lets a later request with the same key start a fresh server.
        	removeServer(lookupKey);
        	return;
        }
        // A null process means the java executable check inside run failed.
        if (server.process == null) {
        	removeServer(lookupKey);
        	return;
        }
        if (log.isInfo()){
	        log.begin("Waiting for Data Server initial reply");
	        log.appendField("Lookup Key",lookupKey);
	        log.appendField("Driver Path",driverPath);
	        log.log(Level.INFO,"BrokerActiveServerMap.startConnectServer");
        }
        // wait for the Data Server's initial reply
        notify.waitForReply(log);
    }

    /**
     * Uses the same lock as the lookup in lookupOrCreateDataServer.
     */
    synchronized void removeServer(String lookupKey) {
    	servers.remove(lookupKey);
    }
    
    /**
     * Locked like other map access; the broker's monitor loop reads this count.
     */
    synchronized int size() {
    	return servers.size();
    }
}

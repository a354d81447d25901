package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;
import adobe.postgresql.util.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Reads broker.config from DDBROKER_DIR, listens for Data Server and client connections, and exits
 * after no Data Servers have run for brokerInactivityTimeout.
 */
public class Broker {
    
    final String fileSeparator = System.getProperty("file.separator");

    /**
     * Directory containing the Broker binaries and configuration file.
     */
    String brokerDir;
    
    /**
     * The configuration file for the broker.
     */
    File configFile ;

    /**
     * Current Broker state.
     */
    BrokerState state;
    
    /**
     * Broker State Enum for managing Broker state between three possible states.
     */
    public enum BrokerState {
        
        /** Broker in STARTING state. */
        STARTING,
        /** Broker in RUNNING state. */
        RUNNING,
        /** Broker in SHUTTING DOWN state. */
        SHUTTING_DOWN;
    }
    
    /**
     * Configuration list of standalone drivers.
     */
    List<String> standaloneDrivers;

    /**
     * The port number to bind to when listening to incoming client connections.
     */
    int clientListenerPort = -1;

    /**
     * The port number to bind to when listening to incoming Data Server
     * connections.
     */
    int serverListenerPort = -1;

    /**
     * Maximum number of connections to allow for a Data Server.
     */
    int maxConnectionsPerServer = 5;

    /**
     * Heart beat interval (seconds) between Broker and Data Server.
     */
    int heartbeatInterval = 30;

    /**
     * Data Server inactivity timeout, value is in seconds.
     */
    int serverInactivityTimeout = 300;

    /**
     * The broker will shutdown if there are no Data Servers running for this time
     * period, value is in milliseconds and internally converted from seconds 
     * in the broker.config.
     */
    int brokerInactivityTimeout = 60000;

    /**
     * number of milliseconds for a Data Server to notify the Broker that it 
     * has started.
     */
    static int serverInitializationTimeout = 30000;
    
    
    /**
     * map of servers identified by lookup key
     */
    ServerMap activeServers;
    
    
    /**
     * notified when the broker starts shutting down
     */
    BrokerWaitNotify shutdownNotifier;
    
    /**
     * Collection of servers that are aging out
     */
    List<DataServer> agingServers;

    /**
     * The driver type.
     */
    BrokerSettings.DriverType usage;

    /**
     * The name of the loggingConfig file.
     */
    private String loggingConfigName;

    /**
     * The name of the global logger.
     */
    public static String loggerName;

    /**
     * The java.util.loggging.Logger for the broker
     */
    static final Logger logger;
    
    /**
     * The time the Broker first found there are no Data Servers running
     */
    long noServersSince;
    
    /**
     * The LogBuilder for convenience building Log messages.
     */
    LogBuilder log;

  /**
   * Construct a new Broker.
   */
  Broker() {
      usage = null;
      loggingConfigName = "ddbrokerlogging.properties";
      // The state becomes RUNNING only after loadConfiguration succeeds, and the monitor loop in
      // runBroker runs only while it stays RUNNING.
      state = BrokerState.STARTING;
      shutdownNotifier = new BrokerWaitNotify(this);
      agingServers =  Collections.synchronizedList(new ArrayList<DataServer>());
      standaloneDrivers = new ArrayList<String>();
      // The static initializer below runs before any constructor, so logger is already set here.
      log = new LogBuilder(logger);
  }

  static {
      // This runs at class initialization, before main, so loggerName is set before ClientListener
      // reads Broker.loggerName.
      loggerName = "datadirect.cloud.broker";
      logger = java.util.logging.Logger.getLogger(loggerName);
  }

    /**
     * Loads the configuration file broker.config.
     *
     * @return boolean  true if the configuration file is loaded successfully
     */
	private boolean loadConfiguration() {
        BufferedReader br = null;
      
        String line = null;
        String upper = null;
        /*
         * get the broker environment variable.  This variable is required.
         */
        Map<String,String> envMap = System.getenv();
        String[] standAloneDrivers = null;
        // DDBROKER_DIR is required; without it configuration fails before logging is set up, so
        // nothing is logged.
        brokerDir= envMap.get("DDBROKER_DIR");
        if (brokerDir == null) {
        	return false;
        }
        // A trailing separator lets file names be appended directly, e.g. "/opt/broker" becomes
        // "/opt/broker/".
        brokerDir = (brokerDir.endsWith(fileSeparator) ) ? brokerDir :brokerDir + fileSeparator;
        
        //
        // initialize loggging
        //
        try {
            // Logging is configured before the first message so that ddbrokerlogging.properties
            // governs everything logged below.
            initializeLogging();
        } catch(Exception e){
            // if we can't initialize logging, we'll keep running, but there will
            // be no logging
        } 
        
        //
        // report broker location
        //
        if (log.isInfo()) {
        	log.begin("Configuration");
        	log.appendField("Process", ManagementFactory.getRuntimeMXBean().getName());
        	log.appendField("Broker Directory", brokerDir);
        	log.log(Level.INFO, "Broker.Initialize");
        }
        

        configFile = PathUtil.toFile(brokerDir + "broker.config");

        try {
            br = new BufferedReader(new FileReader(configFile));

            while ((null != (line = br.readLine()))) {
                line = line.trim();
                // Keys are matched by prefix on the uppercased line, so they are case-insensitive,
                // and every value is also uppercased before it is used.
                upper = line.toUpperCase();
                if (upper.startsWith("STANDALONEDRIVERS")) {
                	// With no "=", indexOf returns -1 and substring(0) keeps the whole line as the
                	// value.
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                    standAloneDrivers = upper.split(",");
                    if (log.isConfig()) 
                    	log.appendField("STANDALONEDRIVERS", standAloneDrivers);
                } else if (upper.startsWith("USAGE")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                		log.appendField("USAGE", upper);
                    // The comparison uses the uppercased value, so a code matches only if it
                    // equals its own uppercase form.
                    if (upper.equals(BrokerSettings.DriverType.Connect.getCode())) {
                        usage = BrokerSettings.DriverType.Connect;
                    } else if (upper.equals(BrokerSettings.DriverType.D2C.getCode())) {
                        usage = BrokerSettings.DriverType.D2C;
                    } else if (upper.equals(BrokerSettings.DriverType.Mustang.getCode())) {
                    	usage = BrokerSettings.DriverType.Mustang;
                    } else {
                        if (log.isSevere()) {
                        	log.begin("Configuration");
                        	log.appendField("USAGE", upper);
                        	log.append("Invalid value for Usage option");
                        	log.log(Level.SEVERE,"Broker.Initialize");
                        }
                        // An unrecognized usage stops configuration at once, without reading the
                        // rest of the file.
                        return false;
                    }
                } else if (upper.startsWith("MAXCONNECTIONSPERSERVER")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                		log.appendField("MAXCONNECTIONSPERSERVER", upper);
                    // A non-numeric value throws NumberFormatException, which is caught below and
                    // reported together with the offending line.
                    maxConnectionsPerServer = Integer.parseInt(upper);
                } else if (upper.startsWith("SERVERINACTIVITYTIMEOUT")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                		log.appendField("SERVERINACTIVITYTIMEOUT",upper);
                    serverInactivityTimeout = Integer.parseInt(upper);
                } else if (upper.startsWith("SERVERINITIALIZATIONTIMEOUT")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                	log.appendField("SERVERINITIALIZATIONTIMEOUT", upper);
                    // Configured in seconds, stored in milliseconds, e.g. 45 becomes 45000.
                    serverInitializationTimeout = Integer.parseInt(upper) * 1000;
                } else if (upper.startsWith("BROKERINACTIVITYTIMEOUT")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                	log.appendField("BROKERINACTIVITYTIMEOUT", upper);
                    // Configured in seconds, stored in milliseconds, e.g. 60 becomes the default
                    // 60000.
                    brokerInactivityTimeout = Integer.parseInt(upper) * 1000;
                } else if (upper.startsWith("HEARTBEATINTERVAL")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                		log.appendField("HEARTBEATINTERVAL", upper);
                    heartbeatInterval = Integer.parseInt(upper);
                } else if (upper.startsWith("CLIENTLISTENERPORT")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                	log.appendField("CLIENTLISTENERPORT", upper);
                    clientListenerPort = Integer.parseInt(upper);
                    // Only the upper bound is checked here; a configured -1 cannot be told apart
                    // from a missing key and is rejected further below.
                    if (clientListenerPort > 0xFFFF) {
                        if (log.isSevere()){
                        	log.begin("Configuration");
                        	log.appendField("CLIENTLISTENERPORT", upper);
                        	log.append("Client Listener Port number out of range");
                        	log.log(Level.SEVERE,"Broker.Initialize");
                        }
                        return false;
                    }
                } else if (upper.startsWith("SERVERLISTENERPORT")) {
                	int iv = upper.indexOf("=");
                	upper = upper.substring(iv+1);
                	upper = upper.trim();
                	if (log.isConfig()) 
                		log.appendField("SERVERLISTENERPORT", upper);
                    serverListenerPort = Integer.parseInt(upper);
                    if (serverListenerPort > 0xFFFF) {
                        if (log.isSevere()){
                        	log.begin("Configuration");
                        	log.appendField("SERVERLISTENERPORT",  upper);
                        	log.append("Server Listener Port number out of range");
                        	log.log(Level.SEVERE,"Broker.Initialize");
                        }
                        return false;
                    }
                } else if (upper.startsWith("BROKERJARPATH")) {
                	// accepted but not used here
                } else {
                	// Blank lines and lines starting with "//" or "#" are comments; other unknown
                	// options are only noted in the log and do not fail configuration.
                	if (line.length() > 0 && !line.startsWith("//") && 
                		!line.startsWith("#")){
                		log.append(line + " - Unknown Broker configuration option");
                	}
                }
            }
            // This writes out the configuration fields accumulated while the file was read.
            if (log.isConfig()){
            	log.log(Level.INFO,"Broker.Initialize");
            }
        } catch (FileNotFoundException e) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append(configFile.getAbsolutePath() + " not found. ");
            	log.append(e.getMessage());
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        } catch (IOException e) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append("Error reading broker.config file. ");
            	log.append(e.getMessage());
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        } catch (NumberFormatException e) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append("Invalid number value. ");
            	log.append(line);
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
            }
        }

        // Required options are checked only after the whole file is read, so they may appear in
        // any order.
        if (usage == null) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append("Usage option not specified in  " + configFile.getAbsolutePath() + ". ");
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        }

        if (clientListenerPort == -1) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append("ClientListenerPort not specified in " + configFile.getAbsolutePath() + ". ");
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        }

        if (serverListenerPort == -1) {
            if (log.isSevere()){
            	log.begin("Configuration");
            	log.append("ServerListenerPort not specified in " + configFile.getAbsolutePath() + ". ");
            	log.log(Level.SEVERE,"Broker.Initialize");
            }
            return false;
        }

        // split keeps the spaces around commas, so each name is trimmed, e.g. "A, B" gives "A" and
        // "B".
        if (standAloneDrivers != null){
	        for (int i=0; i < standAloneDrivers.length; i++){
	        	standaloneDrivers.add(standAloneDrivers[i].trim());
	        }   
        }
        // The map is created only after a valid configuration, and the monitor loop reads it, so
        // runBroker must stop when loading fails.
        activeServers = new ServerMap(this);
        state = BrokerState.RUNNING;
        return true;
    }

    /**
     * Runs the Broker.
     */
    private void runBroker() {
        if (!loadConfiguration()){
        	//
        	// configuration failed, nothing to run
        	//
            return;
        }
        
        // listen for new Data Server connections
        BrokerServerListener serverListener = new BrokerServerListener(this, logger, serverListenerPort);
        Thread serverListenerThread = new Thread(serverListener);
        serverListenerThread.setName("ServerListener");
        serverListenerThread.start();
        
        // listen for new Client Connections
        ClientListener clientListener = new ClientListener(this, logger, clientListenerPort);
        Thread clientListenerThread = new Thread(clientListener);
        clientListenerThread.setName("ClientListener");
        clientListenerThread.start();
        
			// Polls every 10 seconds; ClientListener sets SHUTTING_DOWN when it fails, which ends
			// this loop at the next check.
			while (state == BrokerState.RUNNING) {
				try {
					// An interrupt only shortens the sleep; the loop condition is rechecked either
					// way.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					
				}
				int activeServerCount = activeServers.size();
				int agingServerCount = agingServers.size();
				if (log.isInfo()) {
					log.begin("Monitoring Data Server Usage. ");
					log.append("Active Data Server count: "
							+ activeServerCount + ", "
							+ "Aging Data Server count: " + agingServerCount);
					log.log(Level.INFO, "Broker.monitor");
				}
				// The first idle poll records the time, and shutdown happens at the first later
				// poll where more than brokerInactivityTimeout has passed, about 60 to 70 seconds
				// with the defaults.
				if (agingServerCount + activeServerCount == 0) {
					// check for time exceeded
					if (noServersSince == 0) {
						noServersSince = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - noServersSince > brokerInactivityTimeout) {
						if (log.isInfo()) {
							log.begin("Monitoring Data Server Usage. ");
							log.append("There has been no Data Servers running for "
									+ (int) (brokerInactivityTimeout / 1000)
									+ " seconds. ");
							log.append("Shutdown the Broker");
							log.log(Level.INFO, "Broker.monitor");
						}
						state = BrokerState.SHUTTING_DOWN;
					}
				} else {
					// Any active or aging server resets the idle clock.
					noServersSince = 0L;
				}
			}
        
			//
			// clean up and shutdown
			//
			clientListener.executor.shutdown();
			serverListenerThread.interrupt();
			clientListenerThread.interrupt();
        
    }
    
    /**
     * Initialize logging from the ddbrokerlogging.properties file.
     *
     * @exception Exception
     */
    private void initializeLogging() throws Exception {
        // If the logging file is missing, the existing logging configuration stays in effect.
        File file = PathUtil.toFile(brokerDir + loggingConfigName);
        if (file.exists()) {
            LogManager lm = LogManager.getLogManager();
            FileInputStream inputStream = new FileInputStream(file);
            lm.readConfiguration(inputStream);
            inputStream.close();
        }
    }

    /**
     * Called upon starting the application. Constructs and runs a new broker.
     *
     * @param args Broker arguments (none are currently used).
     */
    public static void main (String[] args) {
        Broker broker = new Broker();
        
        broker.runBroker();
        // The listener and handler threads are not daemon threads, so the process is ended
        // explicitly.
        System.exit(0);
    }
}

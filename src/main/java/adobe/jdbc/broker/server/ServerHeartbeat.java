/*
 * Keeps a server process reporting to the broker and ends it when asked. The constructor splits
 * the broker address and stores the interval and the reflective usage method; run connects once
 * and loops, sending a heartbeat with connection counts and JVM timing figures and then waiting up
 * to the interval for a reply. Only a shutdown message ends the loop normally; a timeout just
 * leads to the next heartbeat. Once the loop has been entered, however it ends, the socket is
 * closed, run waits until getUsage reports no open connections and then calls System.exit(0).
 */
package adobe.jdbc.broker.server;

import adobe.jdbc.broker.BrokerSettings;
import adobe.jdbc.broker.utilities.LogBuilder;
import adobe.jdbc.broker.utilities.MessageBuffer;
import adobe.jdbc.broker.utilities.SocketUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerHeartbeat implements Runnable {

	String 					host;
	int						port;
	int						listenerPort;
	int						heartbeatInterval;
	int						serverId;
	Logger					logger;
	
    private LogBuilder      brokerLog;

	/**
	 * A static method called with a null target, taking a URL prefix and returning an Integer
	 * count; getUsage depends on that signature.
	 */
	Method					usageMethod = null;
	
	public ServerHeartbeat(String brokerAddress, int listenerPort, int heartbeatInterval, int serverId, Method usageMethod) {
		// Expects "host:port"; a missing colon makes substring throw.
		int colonPos = brokerAddress.indexOf(':');
		this.host = brokerAddress.substring(0, colonPos);
		this.port = Integer.parseInt(brokerAddress.substring(colonPos + 1));
		this.listenerPort = listenerPort;
		// Stored in milliseconds for setSoTimeout, so 30 seconds become 30000.
		this.heartbeatInterval = heartbeatInterval * 1000;
		this.serverId = serverId;
		this.usageMethod = usageMethod;
		this.logger = Logger.getLogger("datadirect.cloud.broker");
		// Records sent to the "datadirect.cloud.broker" logger are not passed on to its parent
		// handlers.
		this.logger.setUseParentHandlers(false);
		this.brokerLog = new LogBuilder(Logger.getLogger("datadirect.cloud.broker"));
	}

	@Override
	public void run() {
		Socket					socket = null;
		InputStream 			in = null;
		OutputStream 			out = null;
		int 					activeConnections = 0;
		boolean                 timeout;
		MessageBuffer 			messages = new MessageBuffer();
		boolean					shutdown = false;

        try {
            socket = new Socket(host, port);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                brokerLog.begin("Unable to connect to Broker.  ");
                brokerLog.append(e.getMessage());
                brokerLog.log(Level.SEVERE, "Session.connect");
            }
        	// Returning here skips the finally block below, so a failed first connection neither
        	// waits for connections nor exits the JVM.
        	return;
        }

        // A missing usage method is only logged; the loop still runs, and each getUsage call then
        // fails inside its try, logs and counts 0.
        if (null == usageMethod) {
            if (logger.isLoggable(Level.SEVERE)) {
                brokerLog.begin("Server Shutdown.  ");
                brokerLog.append("Unable to get database usage information.  ");
                brokerLog.log(Level.SEVERE, "Session.connect");
            }
        }

        try {
        	// in and out are set once above, so the loop ends through shutdown, a receive error or
        	// an IOException from send.
        	while (!shutdown && null != in && null != out) {
        		activeConnections = getUsage();

        		// Each heartbeat sends, in order: server id, listener port, active connection count,
        		// wall clock time, CPU time, a fixed 0, and total GC time. The receiving side
        		// depends on this order.
        		messages.writeHeader(BrokerSettings.PROTOCOL_VERSION_1, BrokerSettings.HEARTBEAT);
        		messages.writeInt(serverId);
        		messages.writeInt(listenerPort);
                messages.writeInt(activeConnections);
	            messages.writeLong(System.currentTimeMillis());
                messages.writeLong(getCpuTime());
	            messages.writeLong(0);
	            messages.writeLong(getGcTime());
        		messages.send(out);

        		timeout = false;

        		try		{
        			// The timeout is applied before each read: with no broker message the next
        			// heartbeat follows after about one interval, while any message makes the next
        			// heartbeat go at once.
        			socket.setSoTimeout(heartbeatInterval);
        			messages.receive(in);
        		}
        		catch (SocketTimeoutException e) {
        			timeout = true;
        		}
        		catch(Exception e) {
        			if (logger.isLoggable(Level.SEVERE)) {
        				brokerLog.begin("Error receiving message from Broker.  ");
        				brokerLog.append(e.getMessage());
        				brokerLog.log(Level.SEVERE, "Server.Heartbeat");
        			}
        			// This return still runs the finally block, so the process waits for its
        			// connections and exits.
        			return;
        		}

        		/*
        		 * If we didn't timeout, then we have a message from the Broker about something
        		 * they want us to do.  The only message we handle is a shutdown request;
        		 * anything else is ignored.
        		 */
        		if (!timeout) {
        			// Only the subtype is checked; the header type is not.
        			if (messages.getSubType() == BrokerSettings.SHUTDOWN_MESSAGE) 
        			{
                        if (logger.isLoggable(Level.INFO)) {
                            brokerLog.begin("Server Shutdown message from Broker.  ");
            				brokerLog.log(Level.INFO, "Server.Shutdown");
                        }
                        shutdown = true;
        			}
        			else {
                        if (logger.isLoggable(Level.INFO)) {
                            brokerLog.begin("Unknown message from Broker.  ");
                            brokerLog.append("This message will be ignored.  ");
            				brokerLog.log(Level.INFO, "Server.Heartbeat");
                        }
        			}
        		}
        	}
        }
        catch(IOException e) {
        	if (logger.isLoggable(Level.SEVERE)) {
            	brokerLog.begin("Error communicating with Broker.  ");
            	brokerLog.append(e.getMessage());
            	brokerLog.log(Level.SEVERE, "Server.Heartbeat");
        	}
        }
        finally {
			SocketUtils.close(socket, in, out);

            /*
             * Wait for all connections to close on their own
             */
            while (0 < getUsage()) {
                try {
                    java.lang.Thread.sleep(1000);
                }
                catch (InterruptedException ie) {
                }
            }

			// The JVM ends here however the loop finished, after a shutdown message, a receive
			// error or an IOException alike.
			System.exit(0);
        }
	}

    /**
     * Get total CPU time used by this JVM
     */
    private static long getCpuTime() {
        // 1 is returned whenever no CPU figure can be read.
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();

        if (null == bean) {
            return 1;
        }

        try {
            // The com.sun.management interface is reached by reflection, so this class loads where
            // it is absent; a missing class or method lands in the catch and gives 1.
            Class<?> clazz = Class.forName("com.sun.management.OperatingSystemMXBean");
            Method mv = clazz.getMethod("getProcessCpuTime");
            return (Long) mv.invoke(bean);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Get total GC time used by this JVM
     */
    private static long getGcTime() {
        long result = 0;
        List<GarbageCollectorMXBean> mbeans = ManagementFactory.getGarbageCollectorMXBeans();
        // The collection times of all collectors are summed, in milliseconds.
        for (GarbageCollectorMXBean mbean : mbeans) {
            result += mbean.getCollectionTime();
        }
        return result;
    }

	private int getUsage() {
		int used = 0;
		int found = 0;

		try {
			// The counts for the "file:" and "jdbc:" prefixes are added. If the second call throws
			// after the first returned 3, the error is logged and 3 is returned.
			found = ((Integer) usageMethod.invoke(null, "file:")).intValue();
			used += found;
			found = ((Integer) usageMethod.invoke(null, "jdbc:")).intValue();
			used += found;
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				brokerLog.begin("Error getting database usage information.  ");
				brokerLog.append(e.getMessage());
				brokerLog.log(Level.SEVERE, "Server.Heartbeat");
			}
		}
		
		return used;
	}
}

package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

// BrokerDataServer tracks information about each Data Server.  The
// information is used for connection counting and shutdown
// processing.
//
////////////////////////////////////////////////////////////////////
//
public class DataServer
{
	String lookupKey;
	Broker broker;
	int serverId;
	/**
	 * Synchronized because driver types can be added while other threads read the list.
	 */
	List<String> drivers = Collections.synchronizedList( new ArrayList<String>() );
	String serverHost;
	int serverListenerPort;
	Socket socket;
	Process process;
	int connectionsSent;
	int connectionsAllowed;
	boolean inUse;
	long startTime;
	long cpuTime;
	long activityTime;
	long lastActivityTime;
	long gcTime;
	ServerState state;
		
	// Information about Data Server state.
	//
	enum ServerState
	{
		STARTING ( "STARTING" ),			// Data Server has not yet sent its initial heartbeat.
		RUNNING	 ( "RUNNING" ),				// Data Server is running, below the max-conns allowed.
		AGING	 ( "AGING" ),				// Data Server reached the max-conns, no new connections can be sent.
		SHUTDOWN ( "SHUTDOWN" );			// Data server has shutdown, per aging election or inactivity
		
		String label;
		ServerState( String label )
		{
			this.label = label;
		}
		
		String getName()
		{
			return this.label;
		}
	};	
	
	//  Constructor
	//
	DataServer( Broker broker, String lookupKey, String driverType )
	{
		state = ServerState.STARTING;
		this.lookupKey = lookupKey;
		drivers.add( driverType );
		// Starts at 1 because the request that creates the server counts as its first connection.
		connectionsSent = 1;
		this.broker = broker;
		// Copied once, so a later change to the Broker setting doesn't affect existing servers.
		connectionsAllowed = broker.maxConnectionsPerServer;
	}
	
	// Updates the statistics returned by a Heartbeat sent from the
	// Data Server.  First tracks time inactive (no active connections
	// to the Data Server) so Data Servers can be shut down for inactivity.
	//
	// If state is RUNNING then check for shutdown inactivity timeout.
	// If state is AGING that shutdown server because all connections have closed.
	//
	void updateStatistics( boolean inUse, long reportTime, long cpuTime, long activityTime, long gcTime, LogBuilder logger )
	{
			int inactivityTime = 0;
			
			// startTime 0 means no heartbeat yet. The first heartbeat only records the start time
			// and runs no timeout checks.
			if( 0 != this.startTime )
			{
				if( !inUse )
				{
					// 0 means no idle period is open. The first idle report starts one and counts
					// as 0 seconds.
					if( 0 == lastActivityTime )
					{
						lastActivityTime = reportTime;
					}
					else
					{
						// Milliseconds to whole seconds. For example, 125000 ms idle gives 125,
						// which is compared with serverInactivityTimeout.
						inactivityTime = (int) ( (reportTime - lastActivityTime) / 1000 );
					}
				}
				else
				{
					// Any report with connections in use ends the idle period.
					lastActivityTime = 0;
				}
				
				if( ServerState.RUNNING == state )
				{
					// Strictly greater, so a server idle for exactly the timeout keeps running.
					if( inactivityTime > broker.serverInactivityTimeout )
					{
						if( logger.isInfo() )
						{
							logger.begin( "Data Server had no active connections for the timeout period, shut it down." );
							logStatistics( logger );
							
							logger.log( Level.INFO, "BrokerDataServer.updateStatistics" );
						}

						// Shut down the server since it has not
						// had any connections for the timeout period.
						// 
						broker.activeServers.removeServer( lookupKey );
						state = ServerState.SHUTDOWN;
					}
				}
				else if( ServerState.AGING == state && !inUse )
				{
					if( logger.isInfo() )
					{
						logger.begin( "Aging Data Server has no active connection, shut it down." );
						logStatistics( logger );
						
						logger.log( Level.INFO, "BrokerDataServer.updateStatistics" );
					}
					
					// Shut down the aging server as soon as
					// the last connection is dropped.
					// 
					broker.agingServers.remove( this );
					state = ServerState.SHUTDOWN;
				}
				else if( logger.isInfo() )
				{
					logger.begin( "Server statistics." );
					logStatistics( logger );
						
					logger.log( Level.INFO, "BrokerDataServer.updateStatistics" );
				}
				
				this.inUse = inUse;
			}
			else
			{
				this.startTime = reportTime;
				if( logger.isInfo() )
				{
					logger.begin( "Server statistics." );
					logStatistics( logger );
					logger.log( Level.INFO, "BrokerDataServer.updateStatistics" );
				}
			}
			
			this.inUse = inUse;
			this.cpuTime = cpuTime;
			this.activityTime = activityTime;
			this.gcTime = gcTime;
	}
	
	// Utility method to check whether the driver type is
	// already supported by the Data Server.
	//
	boolean hasDriver( String driverType )
	{
		return drivers.contains( driverType );
	}
	
	// Utility method to add another driver type
	// serviced by the Data Server.
	//
	void addDriver( String driverType )
	{
		drivers.add( driverType );
	}
	
	
	// Increment the connection count.
	//
	// Once the maximum connections handled by a Data
	// Server has been reached, we mark it as aging.
	// 
	// Aging servers are removed from the active servers
	// but continue to serve existing connections.  Once
	// the last connection to an aging Data Server is
	// closed we signal the Data Server to shutdown
	// using the heartbeat reply.
	//
	void incrementConnectionCount( LogBuilder logger )
	{
		// Mark the server as aging once the limit is reached
		connectionsSent += 1;
		// With connectionsAllowed 3, the server is created at 1, the second request makes 2, and
		// the third makes 3, which ages it. A limit of 1 or less ages it on the first increment.
		if( connectionsSent >= connectionsAllowed )
		{
			broker.activeServers.removeServer( lookupKey );

			if( logger.isInfo() )
			{
				logger.begin( "Max allowed connections achieved by Data Server, move server from Active to Aging" );
				logStatistics( logger );
				logger.log( Level.INFO, "BrokerDataServer.incrementConnectionCount" );
			}
			
			// Set after removal from active servers, so lookups stop handing out this server.
			state = ServerState.AGING;
			broker.agingServers.add( this );
		}
	}
	
	// Add the Data Server stats to the standard
	// message.  We expect the caller to log
	// or terminate the message.
	//
	void logStatistics( LogBuilder logger )
	{
		logger.appendField( "Server ID", serverId );
		logger.appendField( "Lookup Key", lookupKey );
		logger.appendField( "Server Start", LogBuilder.formatDate( startTime ) );
		logger.appendField( "Server Address", serverHost + ':' + serverListenerPort );
		logger.appendField( "Connections Sent", connectionsSent );
		logger.appendField( "Connections Allowed", connectionsAllowed );
		logger.appendField( "Server Inuse", inUse );
		logger.appendField( "ServerState", state.getName() );
		logger.appendField( "Drivers Serviced", drivers );
	}
}

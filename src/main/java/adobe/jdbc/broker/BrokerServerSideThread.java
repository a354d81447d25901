/*
 * Serves one Data Server connection, reading heartbeats in a loop until a non-heartbeat message,
 * an unknown server id, an unsupported protocol under severe logging, a shutdown reply or an I/O
 * error ends it. The first version-1 heartbeat carries the id a BrokerWaitNotify was registered
 * under. The thread uses that id to fill in the matching DataServer's socket, host and listener
 * port, promote it from STARTING to RUNNING, and wake the waiting thread. Each version-1 heartbeat
 * then passes statistics to DataServer.updateStatistics. If the server's state is SHUTDOWN after
 * that update, the thread sends a shutdown message and stops. On exit the socket is closed and the
 * registry entry for the server's serverId is removed.
 */
package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;
import adobe.jdbc.broker.utilities.MessageBuffer;
import adobe.jdbc.broker.utilities.SocketUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

// The BrokerServerSideThread communicates with the Data Server
// and manages the BrokerDataServer information.  The server-side
// thread receives and responds to Heartbeat and initialization
// messages.  Data Server initialization is put on hold by
// the lock on the BrokerDataServer object until the Data Server
// reports a valid port and host address.
//
///////////////////////////////////////////////////////////
//
public class BrokerServerSideThread implements Runnable
{
	Socket socket;
	/**
	 * One buffer per thread, reused for every heartbeat read and for the shutdown reply.
	 */
	MessageBuffer messageBuffer = new MessageBuffer();
	LogBuilder logger;
	
	BrokerServerSideThread( Socket socket )
	{
		this.socket = socket;
		logger = new LogBuilder( Logger.getLogger( Broker.loggerName ) ); 
		if( logger.isFinest() )
		{
			logger.begin( "Creating BrokerServerSideThread.  " );
			logger.log( Level.FINEST, "BrokerServerSideThread.BrokerServerSideThread" );
		}
	}
	
	public void run()
	{
		DataServer server = null;
		int serverListenerPort;
		boolean databaseActivity;
		long reportTime;
		long cpuTime;
		long activityTime;
		long gcTime;

		InputStream input = null;
		OutputStream output = null;
		// heartbeat keeps the loop running; firstHeartbeat marks the message used to identify the
		// server.
		boolean heartbeat = true;
		boolean firstHeartbeat = true;
		
		try 
		{
			input = socket.getInputStream();
			output = socket.getOutputStream();
			
			while( heartbeat )
			{
				// Each pass reads one message; a broken or closed stream throws here and ends the
				// loop through the catch below.
				messageBuffer.receive( input );
				
				int protocol = messageBuffer.getType();
				int message = messageBuffer.getSubType();
				int serverId = 0;
				
				// Only a Heartbeat is valid from the Data Server.
				// All other messages are invalid and end the thread.
				//
				if( message != BrokerSettings.HEARTBEAT )
				{
					if( logger.isSevere() )
					{
						logger.begin( "Protocol Error" );
						logger.append( "Broker expecting Heartbeat message from Data Server." );
						// server stays null until a first heartbeat has matched a registered id.
						if( null != server )
						{
							server.logStatistics( logger );
						}
						else
						{
							logger.append( "Data Server has not correctly responded and cannot be identified." );
						}
						logger.appendField( "Message Type", message );
						
						logger.log( Level.SEVERE, "BrokerServerSideThread.run" );
					}

					heartbeat = false;
				}
				else
				{
					// Currently only one message is valid for Protocol_V1;
					// a Protocol_V2 heartbeat is ignored.
					//
					switch( protocol )
					{
						case BrokerSettings.PROTOCOL_VERSION_1:

							// First heartbeat only is used for initialization.
							//
							serverId = messageBuffer.readInt();
							// A version-1 heartbeat carries, in order, server id, listener port,
							// activity flag, report time, CPU time, activity time and GC time.
							serverListenerPort = messageBuffer.readInt();
								
							if( logger.isFinest() )
							{
								logger.begin( "Data Server heartbeat.  Received Heartbeat from Data Server.  " );
								logger.appendField( "Protocol Version", protocol );
								logger.appendField( "Message Type", message );
								logger.appendField( "Server ID", serverId );
								logger.appendField( "Server Listener", serverListenerPort );

								logger.log( Level.FINEST, "BrokerServerSideThread.run" );
							}

							// Initialize the new BrokerDataServer and notify the
							// thread that is blocked on the lock, waiting for
							// this information.
							//
							if( firstHeartbeat )
							{	
								if( logger.isFinest() )
								{
									logger.begin( "Data Server heartbeat.  First Heartbeat from Data Server.  " );
									logger.log( Level.FINEST, "BrokerServerSideThread.run" );
								}

								// No entry for the id means the sender cannot be matched, so
								// heartbeat is cleared and the break leaves the switch, ending the
								// loop.
								BrokerWaitNotify waitNotify = BrokerWaitNotify.find( serverId );
								if( null == waitNotify )
								{
									if( logger.isSevere() )
									{
										logger.begin( "Protocol Error" );
										logger.append( "Broker expecting Heartbeat contains invalid Server ID." );
										logger.appendField( "Server ID", serverId );
										logger.append( "Data Server has not correctly responded and cannot be identified." );								
										
										logger.log( Level.SEVERE, "BrokerServerSideThread.run" );
									}
									
									heartbeat = false;									
									break;
								}

								// The registered target must be a DataServer, or the cast throws
								// and the catch below ends the thread.
								server = (DataServer) waitNotify.getTarget();
								server.socket = socket;
								// Socket, port and host are all set before the waiter is woken, so
								// a client-side reply built after waking sees a non-null host.
								server.serverListenerPort = serverListenerPort;

								// Just the IP address of the Data Server, IPv4 or IPv6.
								//
								server.serverHost = socket.getInetAddress().getHostAddress();

								// Only a STARTING server is promoted; any other state already set
								// is kept.
								if( DataServer.ServerState.STARTING == server.state )
								{
									server.state = DataServer.ServerState.RUNNING;
								}

								waitNotify.notifyReady();
							}
								
							// Any positive value counts as active database use.
							databaseActivity = messageBuffer.readInt() > 0 ? true : false;
							reportTime = messageBuffer.readLong();
							cpuTime = messageBuffer.readLong();
							activityTime = messageBuffer.readLong();
							gcTime = messageBuffer.readLong();
							
							if( logger.isInfo() )
							{
								logger.begin( "Data Server heartbeat. " );
								logger.appendField( "Server Address", server.serverHost + ':' + server.serverListenerPort );
								logger.appendField( "Database Activity", databaseActivity );
								logger.appendField( "Report Time", LogBuilder.formatDate( reportTime ) );
								logger.appendField( "Server CPU Time", cpuTime );
								logger.appendField( "Server GC Time", gcTime );
								
								logger.log( Level.INFO, "BrokerServerSideThread.run" );
							}
								
							// This update may move the server to SHUTDOWN, which is checked next.
							server.updateStatistics( databaseActivity, reportTime, cpuTime, activityTime, gcTime, logger );
								
							// The shutdown reply tells the Data Server to stop, and this thread
							// exits after sending it.
							if( DataServer.ServerState.SHUTDOWN == server.state ) 
							{
								messageBuffer.writeHeader( BrokerSettings.PROTOCOL_VERSION_1, BrokerSettings.SHUTDOWN_MESSAGE );
								messageBuffer.send( output );
								heartbeat = false;
							}
								
							break;

						case BrokerSettings.PROTOCOL_VERSION_2:

							break;
								
						default:

							if( logger.isSevere() )
							{
								logger.begin( "Protocol Error" );
								logger.append( "Broker expecting Heartbeat contains unsupported Protocol Version." );
								logger.appendField( "Protocol Version", protocol );
								if( !firstHeartbeat )
								{
									server.logStatistics( logger );
								}
								else
								{
									logger.append( "Data Server has not correctly responded and cannot be identified." );		
								}
								
								logger.log( Level.SEVERE, "BrokerServerSideThread.run" );
								
								heartbeat = false;								
							}
						}

					// Cleared after any heartbeat, so identification is attempted only on the
					// first one.
					firstHeartbeat = false;
				}
			}

		} 

		catch( Exception e )
		{
			// Read or write failures, including the Data Server closing its end, end the thread
			// here and are logged at INFO level.
			if( logger.isInfo() )
			{
				logger.begin( "Error communicating with Data Server" );
				logger.append( e.getMessage() );
				if( null != server )
				{
					server.logStatistics( logger );
				}
	
				logger.log( Level.INFO, "BrokerServerSideThread.run" );
			}
		}
		finally
		{
			// The connection is closed before the final log and the registry cleanup.
			SocketUtils.close( socket, input, output );
		}
		
		if( logger.isInfo() )
		{
			logger.begin( "Data Server thread shutting down" );
			if( null != server )
			{
				server.logStatistics( logger );
			}

			logger.log( Level.INFO, "BrokerServerSideThread.run" );
		}

		// Removes the entry keyed by the server's own serverId field, so find no longer returns
		// it.
		if( null != server )
		{
			BrokerWaitNotify.remove(server.serverId);
		}
	}
}

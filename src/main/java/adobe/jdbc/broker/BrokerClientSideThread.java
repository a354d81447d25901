/*
 * Handles one client connection. It reads a single message, and if that message is a connection
 * request under protocol version 1, it derives a driver type and a trimmed driver version from the
 * driver build string. It then gets a DataServer from the broker's active servers and replies with
 * the server host and listener port. Any other message or protocol version is logged or ignored,
 * and no reply is sent. In every case the handler is released from its ClientListener and the
 * socket and streams are closed.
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

public class BrokerClientSideThread implements Runnable
{
	final String fileSeparator = System.getProperty( "file.separator" );
	final boolean isWindows = System.getProperty( "os.name" ).toLowerCase().indexOf( "win" ) >= 0;

	ClientListener clientListener;
	MessageBuffer messageBuffer;
	Socket socket;
	Broker broker;
	LogBuilder logger;

	/**
	 * Each handler owns its MessageBuffer, which is reused first to read the request and then to
	 * build the reply.
	 */
	public BrokerClientSideThread( Broker broker, ClientListener clientListener, Socket s )
	{
		this.broker = broker;
		this.clientListener = clientListener;
		messageBuffer = new MessageBuffer();
		socket = s;
		logger = new LogBuilder( Logger.getLogger( Broker.loggerName ) );
	}
	
	void setSocket( Socket s )
	{
		socket = s;
	}
	
	private void handleConnectionRequest( String uuid, String driverBuild, String driverPath )
	{
		DataServer server = null;
		
		// Strips an optional leading "[DataDirect]" tag and the first "[", and the next step drops
		// " JDBC Driver]" and everything after it; "[DataDirect][Abc JDBC Driver] Driver Version:
		// 5.1.4.000120 (F12)" yields "Abc", then "ABC".
		String driverType = driverBuild.replaceFirst( "(\\[DataDirect\\])?\\[", "" );
		driverType = driverType.replaceFirst( " JDBC Driver\\].*", "" );
		driverType = driverType.toUpperCase();

		// The greedy ".*" removes text up to the last "Driver Version: ", leaving "5.1.4.000120
		// (F12)"; the next step keeps the text up to the second dot plus everything from the first
		// "(", giving "5.1(F12)". With fewer than two dots or no "(", indexOf returns -1 and
		// substring throws, and run logs that as a communication error.
		String driverVersion = driverBuild.replaceFirst( ".*Driver Version: ", "" );
		driverVersion = driverVersion.substring( 0, driverVersion.indexOf( '.', driverVersion.indexOf( '.' ) + 1 ) ) + driverVersion.substring( driverVersion.indexOf( '(' ) );

		// By default, drivers that report the same trimmed version map to the same key and so
		// share a server.
		String lookupKey = driverVersion;

		// Standalone drivers cannot share a Data Server.
		// They are looked up by driver type instead of version.
		if (  broker.standaloneDrivers.contains( driverType ) )
		{
			lookupKey = driverType;
		}
		
		// The host and port are read straight after this call, so they hold whatever the Data
		// Server's first heartbeat has filled in by then.
		server = broker.activeServers.lookupOrCreateDataServer( lookupKey , driverType, driverPath, logger );

		// Build the reply message.
		//
		messageBuffer.writeHeader( BrokerSettings.PROTOCOL_VERSION_1, 129 );
		// Reply fields are uuid, host and port, in this order; the host is written even when it is
		// null.
		messageBuffer.writeString( uuid );
		messageBuffer.writeString( server.serverHost );
		messageBuffer.writeInt( server.serverListenerPort );
		// A null host means the Data Server's first heartbeat had not set it when this reply was
		// built.
		if( null == server.serverHost )
		{
			if( logger.isSevere() )
			{
				logger.begin( "Connection Reply message" );
				logger.append( "Timeout waiting for Data Server initialization." );
				logger.appendField( "UUID", uuid );
				logger.appendField( "Server Host", server.serverHost );
				logger.appendField( "Server Listener", server.serverListenerPort );
				
				logger.log( Level.SEVERE, "connectionRequest_ConnectProtocol_V1.run" );
			}
		}
		else if( logger.isInfo() )
		{
			logger.begin( "Connection Reply message" );
			logger.append( "Received Data Server initialization message." );
			logger.appendField( "UUID", uuid );
			logger.appendField( "Server Host", server.serverHost );
			logger.appendField( "Server Listener", server.serverListenerPort );
			
			logger.log( Level.INFO, "connectionRequest_ConnectProtocol_V1.run" );
		}
	}
	
	public void run()
	{
		String uuid, driverBuild, driverPath;
		OutputStream output = null;
		InputStream input = null;
		
		try
		{
			output = socket.getOutputStream();
			input = socket.getInputStream();

			// Only one message is read per connection; there is no loop, so a second request on
			// the same socket is never read.
			messageBuffer.receive( input );

			int protocol = messageBuffer.getType();
			int message = messageBuffer.getSubType();

			// Only a ConnectionRequest is valid as the first message from the
			// Client.  All other messages and protocols are invalid.
			//
			if( message != BrokerSettings.CONNECTION_REQUEST )
			{
				if( logger.isSevere() )
				{
					logger.begin( "Protocol Error" );
					logger.append( "Incoming message is not of type ConnectionRequest" );
					logger.appendField( "Message Type", message );
					
					logger.log( Level.SEVERE, "BrokerClientSideThread.run" );
				}
			}
			else
			{
				// Currently only Protocol_V1 handles the ConnectionRequest;
				// a Protocol_V2 request is ignored.
				//
				switch( protocol )
				{
					case BrokerSettings.PROTOCOL_VERSION_1:

						// Fields must be read in the order the client wrote them: uuid, driver
						// build, driver path.
						uuid = messageBuffer.readString();
						driverBuild = messageBuffer.readString();
						driverPath = messageBuffer.readString();

						if( logger.isInfo() )
						{
							logger.begin( "Connection Request" );
							logger.appendField( "UUID", uuid );
							logger.appendField( "Driver Build", driverBuild );
							logger.appendField( "Driver Path", driverPath );
						
							logger.log( Level.INFO, "BrokerClientSideThread.run" );
						}
						
						// The reply is written into the same buffer the request came from, so
						// every request field must already be read.
						handleConnectionRequest( uuid, driverBuild, driverPath );
						
						messageBuffer.send( output );
						
						break;

					case BrokerSettings.PROTOCOL_VERSION_2:

						break;
						
					default:

						if( logger.isSevere() )
						{
							logger.begin( "Protocol Error" );
							logger.append( "Incoming message has an invalid protocol version" );
							logger.appendField( "Protocol Version", protocol );
							
							logger.log( Level.SEVERE, "BrokerClientSideThread.run" );
						}
						
						break;
							
				}
			}
			
		}
		catch( Exception e )
		{
			if( logger.isSevere() )
			{
				logger.begin( "Communication Error" );
				logger.append( "Unable to communicate with Client. " );
				logger.append( e.getMessage() );
				logger.append( "Exit thread." );
				logger.log( Level.SEVERE, "BrokerClientSideThread.run" );
			}
		}
		finally
		{
			// Runs after success, a protocol error or an exception alike, so the listener drops
			// this handler and the socket is closed on every path.
			clientListener.releaseHandler( this );
			SocketUtils.close( socket, input, output );
		}
	}
}

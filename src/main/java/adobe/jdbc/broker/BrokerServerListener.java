package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// The BrokerServerListener class is the top-level Server Listener
// thread that is initiated by Broker to listen for connections from
// Data Servers. When a Data Server connects, the BrokerServerListener
// creates a BrokerServerSideThread and passes it the new Socket.
//
///////////////////////////////////////////////////
//
public class BrokerServerListener implements Runnable
{
	/**
	 * Referenced only to set the shutdown state and notifier when listening stops.
	 */
	Broker broker;
	Logger jdkLogger;
	int port;
	LogBuilder logger;
	/**
	 * Synchronized because client threads can be tracked from other threads.
	 */
	List<BrokerClientSideThread> clientConnections = Collections.synchronizedList( new ArrayList<BrokerClientSideThread>() );
	
	// Constructor
	//
	public BrokerServerListener( Broker broker, Logger jdkLogger, int port )
	{
		this.broker = broker;
		this.jdkLogger = jdkLogger;
		this.port = port;
		logger = new LogBuilder( Logger.getLogger( Broker.loggerName ) ); 
	}
	
	public void run()
	{
		boolean loop = true;
		ServerSocket listenerSocket = null;
		
		try
		{			
			try
			{
				// With port 0 the OS picks a port, which is why the log reports getLocalPort().
				listenerSocket = new ServerSocket( port );
			}
			catch( IOException e )
			{
				if( logger.isSevere() )
				{
					logger.append( "Could not open Server Listener.  " );
					logger.append( e.getMessage() + ".  " );
					logger.append( "Shut down Server Listener." );
					logger.log( Level.SEVERE, "BrokerServerListener.run" );
				}
				// This return skips the shutdown at the end of run(), so the same shutdown is done
				// here first. The finally block still runs but has nothing to close.
				broker.state = Broker.BrokerState.SHUTTING_DOWN;
				broker.shutdownNotifier.notifyReady();
				return;
			}

			if( logger.isFinest() )
			{
				logger.begin( "Broker Server Listener Initialized.  " );
				logger.appendField( "ServerListenerPort", listenerSocket.getLocalPort() );
				logger.log( Level.FINEST, "BrokerServerListener.run" );
			}

			// Thread names start at "DataServer Thread1".
			int threadsCreated = 1;
			
			while( loop )
			{
				try
				{
					// Get a connection from a Data Server.  The connection
					// represents a Data Server.  Create a BrokerServerSideThread
					// and pass the connection to it for processing.
					//
					Socket socket = listenerSocket.accept();

					if( logger.isFinest() )
					{
						logger.begin( "Broker Server Listener Initialized.  " );
						logger.append( "Accept - " );
						logger.appendField( "Remote Server Address", socket.getRemoteSocketAddress().toString() );
						logger.log( Level.FINEST, "BrokerServerListener.run" );
					}

					// Start a thread that is dedicated to the Data Server.
					//
					BrokerServerSideThread dataServer = new BrokerServerSideThread( socket );
					Thread dataServerThread = new Thread( dataServer );
					dataServerThread.setName( "DataServer Thread" + threadsCreated++ );
					// One thread per Data Server connection. The listener doesn't keep the thread
					// or wait on it.
					dataServerThread.start();
				}
				catch( IOException e )
				{
					if( logger.isSevere() )
					{
						logger.begin( "Server Listener error.  " );
						logger.append( e.getMessage() + ".  " );
						logger.append( "Shut down Server Listener." );
						logger.log( Level.SEVERE, "BrokerServerListener.run" );
					}
					// Any accept failure ends listening for good, and that shuts the Broker down
					// below.
					loop = false;
				}

			} // end while_listening
		}
		finally
		{
			if( listenerSocket != null )
			{
				if( logger.isFinest() )
				{
					logger.begin( "Broker Server Listener closing" );
					logger.log( Level.FINEST, "BrokerServerListener.run" );
				}
				
				try
				{
					listenerSocket.close();
				}
				catch( IOException e )
				{
					// Ignore the error since the socket is no longer being used.
				}
			}
		}

		// The loop terminates when the Server Listener thread cannot communicate
		// and is unable to listen for new Data Servers.  The Broker will be unable
		// to manage Data Servers and must shut down.
		//
		broker.state = Broker.BrokerState.SHUTTING_DOWN;
		broker.shutdownNotifier.notifyReady();
	}
	
	void trackClient( BrokerClientSideThread clientThread )
	{
		// Once 10 are held, further clients are not tracked.
		if( clientConnections.size() < 10 )
		{
			clientConnections.add( clientThread );
		}
	}
	
}

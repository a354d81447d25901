/*
 * Holds constants shared across the broker: property key names, the header codes used on the wire,
 * buffer and connection limits, and the driver types with their uppercase codes.
 */
package adobe.jdbc.broker;

public class BrokerSettings
{
	// Broker property keys
	//
	static final String DDBROKER_DIR_KEY 				 = "DDBROKER_DIR";
	public static final String BROKER_JAR_PATH_KEY 		 = "BROKERJARPATH";
	public static final String CLIENT_LISTENER_PORT_KEY  = "CLIENTLISTENERPORT";
	static final String MAX_CONNECTIONS_KEY 			 = "MAXCONNECTIONSPERSERVER";
	static final String SERVER_LISTENER_PORT_KEY 		 = "SERVERLISTENERPORT";
	static final String HEARTBEAT_INTERVAL_KEY 			 = "HEARTBEATINTERVAL";
	static final String SERVER_INITIALIZATION_TIMEOUT_KEY= "SERVERINITIALIZATIONTIMEOUT";
	static final String SERVER_INACTIVITY_TIMEOUT_KEY 	 = "SERVERINACTIVITYTIMEOUT";
	static final String BROKER_INACTIVITY_TIMEOUT_KEY 	 = "BROKERINACTIVITYTIMEOUT";
	static final String STANDALONE_DRIVERS_KEY			 = "STANDALONEDRIVERS";
	static final String USAGE_KEY			 			 = "USAGE";


	// Messages/Protocols
	//

	// Supported message types
	//
	public static final int CONNECTION_REQUEST = 1;
	/**
	 * Message codes are compared with the header subtype.
	 */
	public static final int HEARTBEAT = 2;
	/**
	 * Protocol versions are compared with the header type, separately from the message code, so
	 * both can equal 1.
	 */
	public static final int PROTOCOL_VERSION_1 = 1;
	public static final int PROTOCOL_VERSION_2 = 2;
	/**
	 * Sent by the broker in reply to a heartbeat to tell a Data Server to stop.
	 */
	public static final int SHUTDOWN_MESSAGE = 3;
	public static final int MESSAGE_BUFFER_SIZE = 128;
	public static final int MAX_CLIENT_CONNECTIONS = 6;

	public enum DriverType
	{
		D2C			( "D2C" ),
		Mustang		( "MUSTANG"),
		Connect		( "CONNECT");
		
		/**
		 * Uppercase, like the driver type the client-side thread derives with toUpperCase.
		 */
		final String code;
		
		DriverType( String param )
        {
            this.code = param;
        }
		
		String getCode() 
        {
            return this.code;
        }
	}

}

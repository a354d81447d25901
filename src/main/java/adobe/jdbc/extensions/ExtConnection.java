package adobe.jdbc.extensions;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Connection-level extensions: client information, user switching, statement pool monitoring,
 * attributes and network timeout.
 */
public interface ExtConnection
{

    static final String footprint = "$Revision$";

    /**
     * Sets the data tag that the application provides to the connection. The
     * data tag identifies the application.
     *
     * @param clientAppName
     *            The data tag that identifies the application that the
     *            application provides to the connection.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    void setClientApplicationName(String clientAppName) throws SQLException;

    /**
     * Returns the data tag that the application provides to the connection.
     * @return <code>String</code> The data tag that identifies the application
     *         that the application provides to the connection.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getClientApplicationName() throws SQLException;


    /**
     * Sets the application name that the application provides as metadata to
     * data store.
     *
     * @param applicationName
     *            The application name that the application provides as
     *            metadata to data store.
     */

    void setApplicationName(String applicationName) throws SQLException;

    /**
     * Returns the application name that the application provides as metadata to
     * data store.
     * @return <code>String</code> The application name that the application
     *         provides as metadata to data store.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getApplicationName() throws SQLException;


    /**
     * Sets name of the host that the application runs on as metadata to data
     * store.
     *
     * @param clientHost
     *            The hostname that the application provides as metadata to data
     *            store.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    void setClientHostName(String clientHost) throws SQLException;

    /**
     * Returns the name of the host that the application runs on as metadata to
     * data store.
     * @return <code>String</code> The hostname that the application provides as
     *         metadata to data store.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getClientHostName() throws SQLException;


    /**
     * Sets the user name that identifies the application's data tag.
     *
     * @param clientUser
     *            The user name data.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    void setClientUser(String clientUser) throws SQLException;

    /**
     * Returns the user name that identifies the application's data tag.
     * @return <code>String</code> The user name data.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getClientUser() throws SQLException;


    /**
     * Sets the identification for accounting purposes.
     *
     * @param accountingData
     *            The identification Meta data.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    void setClientAccountingInfo(String accountingData) throws SQLException;

    /**
     * Returns the identification for accounting purposes.
     * @return <code>String</code> The identification Meta data.
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getClientAccountingInfo() throws SQLException;


    /**
     * A separate pair from setClientAccountingInfo and getClientAccountingInfo. This interface
     * does not tie the two pairs together.
     */
    void setAccountingInfo(String accountingData) throws SQLException;

    String getAccountingInfo() throws SQLException;


    /**
     * Sets the program ID for tracing the statement.
     *
     * @param programID
     *            The program ID
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    void setClientProgramID(String programID) throws SQLException;

    /**
     * Returns the program ID for tracing the statement.
     * @return <code>String</code> The program ID
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request on a closed connection.
     */
    String getClientProgramID() throws SQLException;

    /**
     * A separate pair from setClientProgramID and getClientProgramID. This interface does not tie
     * the two pairs together.
     */
    void setProgramID(String programID) throws SQLException;

    String getProgramID() throws SQLException;


    /**
     * Terminates a connection.
     *
     * @throws <code>SQLException</code> If the connection cannot be aborted.
     */
    void abortConnection() throws SQLException;


    /**
     * Returns the SQL user associated with the current session.
     *
     * @return <code>String</code>     SQL user name of current session
     * 
     * @exception <code>SQLException</code> If the driver cannot perform the
     *            request
     */
    public String getCurrentUser() throws SQLException;


    /**
     * Sets the SQL user associated with the session.
     *
     * @param user the new SQL user name
     * 
     * @exception <code>SQLException</code> If user switching fails
     */
    public void setCurrentUser(final String user) throws SQLException;

    /**
     * Sets the SQL user associated with the session using the specified parameters.
     *
     * @param user the new SQL user name
     * @param properties additional settings for user switching
     * 
     * @exception <code>SQLException</code> If user switching fails
     */  
    public void setCurrentUser(final String user, final Properties properties) throws SQLException;

    /**
     * Sets the SQL user associated with the session. This method uses the specified 
     * subject to determine an SQL user name.
     * 
     * @param subject the Subject containing principals and credentials
     * that should be used to determine an SQL user name.
     */
    public void setCurrentUser(final Subject subject) throws SQLException;

    /**
     * Sets the SQL user associated with the session using the specified parameters.
     * This method uses the specified subject to determine an SQL user name.
     *
     * @param subject the Subject containing principals and credentials
     * that should be used to determine an SQL user name.
     * @param properties additional settings for user switching
     * 
     * @exception <code>SQLException</code> If user switching fails
     */
    public void setCurrentUser(final Subject subject, final Properties properties)
	throws SQLException;

    /**
     * Switches the user back to the original user identity associated with
     * the database connection.
     * 
     * @throws <code>SQLException</code> If user cannot be reset
     */
    public void resetUser() throws SQLException;

    /**
     * Returns whether the connection supports re-authentication.
     *
     * @return true if re-authentication is supported, false
     *          otherwise.
     */
    public boolean supportsReauthentication() throws SQLException;

    /**
     * Returns the statement pool monitor.
     * 
     * @return pool monitor
     * @throws SQLException if a database access error occurs
     */
    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException;
    
    /**
     * Attributes are looked up by name and typed as Object, so callers cast what getAttribute
     * returns.
     */
    public void setAttribute(String name, Object value) throws SQLException;

    public Object getAttribute(String name) throws SQLException;

    /**
     * Constructs an object that implements the <code>Struct</code> interface. The
     * object is constructed using the type name of the target SQL structured type, 
     * and array of objects to be used to initialized the attributes of the
     * SQL structured type.
     *
     * @param typeName The fully-qualified name of a SQL structured type.
     * @param attributes An array of Objects to be used to initialized the 
     *        attributes of the SQL structured type.
     * @return A <code>Struct</code> object that is mapped to the provided 
     *         SQL structured type.
     */
	public Struct createStruct(String typeName, Object[] attributes) 
		throws SQLException;
	
    /**
     * Constructs an object that implements the <code>Array</code> interface. The
     * object is constructed using the type name of the target SQL array type, 
     * and array of objects to be used to initialized the elements of the
     * SQL array type.
     *
     * @param typeName The fully-qualified name of a SQL array type. 
     * @param elements An array of Objects to be used to initialized the elements of
     *        the SQL array type.
     * @return An Array Object that is mapped to the specified SQL array type and 
     *        initialized with the elements of <code>elements</code> 
     */
	public Array createArray(String typeName, Object[] elements) 
		throws SQLException; 
	
	/**
	 * Both return a charset name as a String, one for general traffic and one for Unicode traffic.
	 */
	public String getCommunicationCharset() throws SQLException;
	
	public String getUnicodeCommunicationCharset() throws SQLException;
	
    /**
     * Retrieves the value of the <code>network_timeout</code> connection
     * property, the number of milliseconds the driver will wait for the
     * database to reply to any request.
     * 
     * @return the network timeout in milliseconds
     */
	public int getNetworkTimeout() throws SQLException;

    /**
     * Sets the <code>network_timeout</code> connection property
     * to the specified value.
     * 
     * @param timeoutMilliseconds network timeout in milliseconds
     */
	public void setNetworkTimeout(int timeoutMilliseconds) throws SQLException;
    
}

package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbcspy.SpyClassUtility;
import adobe.postgresql.jdbcspy.SpyLoggerForDriver;
import adobe.postgresql.util.DebugOutput;
import adobe.postgresql.util.UtilDebug;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base driver implementation.
 */
abstract public class BaseDriver implements Driver {
    private static String footprint = "$Revision$";
    public BaseExceptions exceptionHandler;
    
    /**
     * Returns message 6016 filled with the driver version, or null if any step fails; the failure
     * message is printed to standard error. A connection object is created only to reach the
     * database metadata.
     */
    public static String getVersionInfo(String driverId) {
        String versionInfo = null;
        try {
            // get the message file and format the message
            BaseMessages messages = new BaseMessages(driverId);
            String[] args = new String[1];
            BaseConnection connection = DriverHelper.createConnection(driverId);
            args[0] = DriverHelper.classCreator.createDatabaseMetaData(connection, null).getDriverVersion();
            versionInfo = messages.format(6016, args, false);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return versionInfo;
    }
    
    /**
     * Print the driver version string.
     */
    protected static void printDriverVersion(BaseDriver driver) {
        try {
            // Same steps as getVersionInfo, but the text goes to standard out. Failures print to
            // standard error and are not rethrown.
            String driverId = DriverHelper.extractDriverName(driver);
            BaseMessages messages = new BaseMessages(driverId);
            String[] args = new String[1];
            BaseConnection connection = DriverHelper.createConnection(driverId);
            args[0] =  DriverHelper.classCreator.createDatabaseMetaData(connection, null).getDriverVersion();
            System.out.println(messages.format(6016, args, false));
            System.out.flush();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Register the driver with the JDBC DriverManager.
     *
     * @param driver the driver
     */
    protected static void registerWithManager(BaseDriver driver) {
        // A registration failure is swallowed, so the driver is then simply not known to
        // DriverManager.
        try {
            DriverManager.registerDriver(driver);
        } catch (Exception e) {
            // ignored
        }
    }
    
    public final boolean acceptsURL(String url) throws java.sql.SQLException {
        String driverId = DriverHelper.extractDriverName(this);
        BaseURLParser urlParser = DriverHelper.loadUrlParser(driverId);
        // Passing null properties checks only whether the URL is recognised, without collecting
        // its attributes.
        return urlParser.accepts(driverId, url, null);
    }
    
    /**
     * Returns null for a URL this driver does not recognise, so DriverManager can try other
     * drivers. A recognised URL whose attributes cannot be parsed throws error 6030 instead.
     */
    public final Connection connect(String url, Properties props)
            throws java.sql.SQLException {
        String driverId = DriverHelper.extractDriverName(this);
        BaseConnection connection = DriverHelper.createConnection(driverId);
        BaseConnectionProperties connectionProperties = new BaseConnectionProperties();
        BaseExceptions exceptions = setupExceptionHandling();
        BaseURLParser urlParser = DriverHelper.loadUrlParser(driverId);
        String spyAttrs = null;
        // The first order of business to take care of is parsing the URL
        if (urlParser.accepts(driverId, url, connectionProperties)) {
            // Get the spy atributes
            String spyAttrsFromUrl = connectionProperties.getProperty("SpyAttributes");
            String spyAttrsFromProps = null;
            
            if (props != null) {
                // Keys match case-insensitively after trimming. If several keys match, the last
                // one enumerated wins, and Properties enumeration order is not defined.
                Enumeration e = props.propertyNames();
                while(e.hasMoreElements()) {
                    String s = (String)e.nextElement();
                    if (s.trim().equalsIgnoreCase("SPYATTRIBUTES")) {
                        spyAttrsFromProps = props.getProperty(s);
                    }
                }
            }
          
            // A SpyAttributes value from the properties always overrides one from the URL.
            if (spyAttrsFromUrl == null) {
                spyAttrs = spyAttrsFromProps;
            } else {
                // the spy attributes are used directly, so remove them
                // from the connection properties; the passed in
                // properties override the URL value
                connectionProperties.remove("SpyAttributes");
                if (spyAttrsFromProps != null) {
                    spyAttrs = spyAttrsFromProps;
                } else {
                    spyAttrs = spyAttrsFromUrl;              
                }
            }
            
            // Now add the other properties
            if (props != null) {
                // Merged only after SpyAttributes is removed from the URL attributes, so the spy
                // value is not applied as a driver property.
                connectionProperties.mergeProperties(props);
            }
           
            // let subclasses filter the spy attributes
            spyAttrs = this.filterSpyAttributes(spyAttrs, connectionProperties);
            
            // remember whether loginTimeout was given before the driver
            // properties are applied
            String urlLoginTimeoutValue = connectionProperties.getProperty("loginTimeout");

            // now we need to grab the driver properties
            connection.columnFilter.apply(connectionProperties, connection, exceptions);
            BaseDriverPropertyInfos driverProps = connection.getDriverPropertyInfos();
            connectionProperties.applyInfos(driverProps);
            
            // without a loginTimeout, fall back to the DriverManager login timeout
            if ((urlLoginTimeoutValue == null)) {
                // A nonzero DriverManager timeout is used. Otherwise "0" is set only when the
                // driver declares no loginTimeout property of its own.
                int dbTimeout = DriverManager.getLoginTimeout();
                if (dbTimeout != 0 ) {
                    connectionProperties.setProperty("LOGINTIMEOUT", String.valueOf(dbTimeout));
                }
                else if (driverProps.getInfo("loginTimeout")==null) {
                    // Using default value of loginTimeout
                    connectionProperties.setProperty("loginTimeout", "0");                    
                }
            }

            // and verify them
            try {
               // Validation sits inside the try, so a validation failure also closes the
               // connection before the exception propagates.
               connectionProperties.validate(driverProps, exceptions);

                // Create a separate utility debug class for logging the used properties.
                connection.open(connectionProperties, exceptions, createDebug(connectionProperties));
            } catch (SQLException e) {

                // if we get errors during the open, we need to close the connection
                // as we opened it and otherwise it hangs around until GC'ed
                try {
                    connection.close();
                } catch (SQLException ce) {
                    // A failure while closing is chained behind the original exception rather than
                    // replacing it.
                    e.setNextException(ce);              
                }
                connection = null;
                throw e;
            }
        } else if (urlParser.accepts(driverId, url, null)) {
            throw exceptions.createByCode(6030);
        } else {
           return null; //url not accepted
        }
        // Spy wrapping happens only after a successful open.
        if (spyAttrs != null) {
            // if the spy attributes cannot be applied
            // we still need to return 
            // a valid Connection object
            try {
                // An empty value makes charAt throw. The catch below then returns the unwrapped
                // connection.
                connectionProperties.setProperty("SPYATTRIBUTES", spyAttrs);
                // We need to parse the spy attributes so that
                // we can create a spy logger with options
                if (spyAttrs.charAt(0) == '(') 
                    spyAttrs = spyAttrs.substring(1);
                // Each parenthesis is stripped on its own; for example "(a=b)" becomes "a=b", and
                // "a=b)" also becomes "a=b".
                if (spyAttrs.charAt(spyAttrs.length() - 1) == ')') 
                    spyAttrs = spyAttrs.substring(0, spyAttrs.length()-1);
                SpyLoggerForDriver spyLogger = new SpyLoggerForDriver();
                spyLogger.setOptions(BaseConnection.parseOptions(spyAttrs));
                return SpyClassUtility.wrap(connection, spyLogger);
            } catch (Exception ex) {
                // Any failure while setting up the spy logger falls back to the plain, already
                // open connection.
                return connection;
            }
        } 
        return connection;
    }
    
    public final int getMajorVersion() {
        return BaseDatabaseMetaData.getVersionNumber("driverMajorVersion", this);
    }

    public final int getMinorVersion() {
        return BaseDatabaseMetaData.getVersionNumber("driverMinorVersion", this);
    }
      
    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties props)
            throws java.sql.SQLException {
        // An unrecognised URL yields an empty array, never null.
        DriverPropertyInfo[] info = new DriverPropertyInfo[0];
        String driver = DriverHelper.extractDriverName(this);
        BaseURLParser urlParser = DriverHelper.loadUrlParser(driver);
        if(urlParser.accepts(driver, url, null)) {
            // A connection object is created only to read the list of supported properties.
            BaseConnection conn = DriverHelper.connectForDriver(this);
            info = conn.getDriverPropertyInfos().toArray();
        }
        return info;
    }
    
    public final boolean jdbcCompliant() {
        return true;   
    }
    
   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
       // Always throws; this driver exposes no java.util.logging parent logger.
       throw new SQLFeatureNotSupportedException();
   }
   
    /**
     * Lazily creates the template exceptions handler and returns
     * a new handler configured like it.
     */
    private synchronized BaseExceptions setupExceptionHandling() 
                 throws SQLException {
        // The template is built once per driver instance under the lock. Every later call gets a
        // new handler sharing its messages and vendor-code flag, so per-connection state such as
        // setConnection is never shared between connections.
        if (null == this.exceptionHandler) {
            try {
                this.exceptionHandler = 
                  DriverHelper.classCreator.createExceptions(DriverHelper.extractDriverName(this));
            } catch (SQLException e) {
                throw e;
            }
        }
        BaseExceptions retVal = null;
        try {
            retVal = 
               DriverHelper.classCreator.createExceptionsWithMessages(exceptionHandler.getMessages(), exceptionHandler.getReturnVendorCode());
        } catch (SQLException e) {
            throw e;
        }
        return retVal;     
    }
    
    /**
     * Creates a UtilDebug class for logging the used properties.
     * @return the debug instance
     */
    public static UtilDebug createDebug(BaseConnectionProperties props)
    {
    	UtilDebug dbg = new UtilDebug();
		try {
	    	// Any exception here leaves the debug object with its default output, so a bad
	    	// property never blocks the connect.
	    	String debugToStdOut = props.getProperty("debug_to_standard_out");
			if ((debugToStdOut != null) && (debugToStdOut.equalsIgnoreCase("true")))
				dbg.setOutput(new DebugOutput());
		} catch (Exception e) { }
		return dbg;
    }
    
    // may be overridden by subclasses for supporting driver-specific spy attributes
    protected String filterSpyAttributes(String spyAttrs, BaseConnectionProperties connProps) {
        // Called after the caller's properties are merged. Returning null disables spy wrapping
        // for the connection.
        return spyAttrs; //no filtering occurs
    }
}

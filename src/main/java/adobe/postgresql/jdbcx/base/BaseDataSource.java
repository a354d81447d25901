/*
 * Builds physical connections for plain, pooled and XA use from one set of settings. The setters
 * fill fields, and connect turns them into a Properties object through getConnectionProperties,
 * where subclass pairs are laid over the base fields. The connection then filters those
 * properties, applies the driver's property infos, adds a login timeout, validates them and opens.
 * Pooled and XA connections wrap that same kind of physical connection through
 * DriverHelper.classCreator. getReference writes the same fields into a JNDI reference for the
 * factory to read back, and connectionPropertiesFile is loaded once per object in the constructor.
 */
package adobe.postgresql.jdbcx.base;

import adobe.jdbc.extensions.ExtDataSource;
import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseConnectionProperties;
import adobe.postgresql.jdbc.base.BaseDriver;
import adobe.postgresql.jdbc.base.BaseDriverPropertyInfos;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.DriverHelper;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * The data source of a driver: one object serves as DataSource, ConnectionPoolDataSource and
 * XADataSource. The driver is named by the class name ("PostgreSQLDataSource" gives
 * "PostgreSQL"); connections are opened with the driver's properties from the settings of this
 * object and of the subclass (implGetPropertyNameValuePairs), as BaseDriver.connect does.
 */
public abstract class BaseDataSource implements DataSource, ConnectionPoolDataSource, XADataSource,
        Referenceable, Serializable, ExtDataSource, XAConnectionSource {
    private static String footprint = "$Revision$";

    /**
     * Fixed so serialized instances stay readable after the class is recompiled; logWriter is
     * transient, so a deserialized data source starts with no log writer.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Settings from the properties file beside the data source class ("<class name>.properties"),
     * keys in upper case; empty when there is no such file.
     */
    protected Properties connectionPropertiesFile;

    /**
     * Used by the no-argument getConnection, getPooledConnection and getXAConnection, and
     * getAuthenticatedUser always logs in as this user.
     */
    private String user;
    private String password;
    private String databaseName;
    private String serverName;
    /**
     * Zero means unset: neither the connection properties nor the JNDI reference carry a port
     * then.
     */
    private int portNumber;
    private String description;
    private String dataSourceName;
    /**
     * In seconds; zero means unset, and connect then takes DriverManager's login timeout unless
     * the merged properties already hold one.
     */
    private int loginTimeout;
    private transient PrintWriter logWriter;

    protected BaseDataSource() {
        // Runs in every subclass constructor, so getClass() is the concrete data source class and
        // the file is looked up beside it, not beside this base class.
        connectionPropertiesFile = loadPropertiesFile(getClass());
    }

    private static Properties loadPropertiesFile(Class<?> dataSourceClass) {
        Properties upper = new Properties();
        try {
            // Resolved relative to the class's package; for a class named XDataSource the resource
            // is XDataSource.properties next to it.
            InputStream in = dataSourceClass.getResourceAsStream(dataSourceClass.getSimpleName() + ".properties");
            if (in != null) {
                Properties read = new Properties();
                try {
                    // Closing in finally releases the stream even when load fails; the failure
                    // then reaches the outer catch.
                    read.load(in);
                } finally {
                    in.close();
                }
                for (String name : read.stringPropertyNames()) {
                    // Keys and values are trimmed and keys upper-cased, so a key read as
                    // loginTimeout is stored as LOGINTIMEOUT.
                    upper.setProperty(name.trim().toUpperCase(), read.getProperty(name).trim());
                }
            }
        } catch (Exception e) {
            // no readable file: no file settings
        }
        // A read failure is swallowed before the copy loop runs, leaving the result empty, so a
        // missing or unreadable file does not stop construction.
        return upper;
    }

    /**
     * Adds the subclass settings to a JNDI reference.
     */
    protected abstract void implAddProperties(Reference ref);

    /**
     * The subclass settings as "name=value;name=value".
     */
    protected abstract String implGetPropertyNameValuePairs() throws SQLException;

    // settings

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    // SSL settings the driver's data source keeps

    public abstract String getKeyPassword();

    public abstract void setKeyPassword(String keyPassword);

    public abstract boolean getValidateServerCertificate();

    public abstract void setValidateServerCertificate(boolean validate);

    public abstract String getHostNameInCertificate();

    public abstract void setHostNameInCertificate(String hostNameInCertificate);

    // DataSource

    public Connection getConnection() throws SQLException {
        // Delegates with the stored credentials; a null user or password is simply left out of the
        // connection properties.
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return connect(user, password);
    }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(user, password);
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return DriverHelper.classCreator.createPooledConnection(connect(user, password));
    }

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(user, password);
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
        BaseConnection connection = connect(user, password);
        // If building the XA wrapper fails, the freshly opened connection is closed before the
        // error is rethrown, so it does not stay open with no owner.
        try {
            return DriverHelper.classCreator.createXAConnection(this, connection);
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
    }

    /**
     * The user name the server reports for a connection with the user of this data source and
     * the given password.
     */
    public String getAuthenticatedUser(String password) throws SQLException {
        // Opens a connection only to ask the server; finally closes it even when getMetaData or
        // getUserName throws.
        BaseConnection connection = connect(user, password);
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            return metaData.getUserName();
        } finally {
            connection.close();
        }
    }

    /**
     * Opens a physical connection with the settings of this data source.
     */
    protected BaseConnection connect(String user, String password) throws SQLException {
        // The driver id is cut out of the concrete class name, so renaming a subclass changes
        // which driver is used.
        String driverId = DriverHelper.substringBetween(getClass().getName(), "DataSource");
        BaseConnection connection = DriverHelper.createConnection(driverId);
        BaseExceptions exceptions = DriverHelper.classCreator.createExceptions(driverId);
        BaseConnectionProperties connectionProperties = new BaseConnectionProperties();
        // Starts from the data source settings, with user and password taken from the arguments
        // rather than the fields.
        connectionProperties.mergeProperties(getConnectionProperties(user, password));

        // Runs before applyInfos and validate, so both see the properties as the filter left them.
        connection.columnFilter.apply(connectionProperties, connection, exceptions);
        BaseDriverPropertyInfos driverProps = connection.getDriverPropertyInfos();
        connectionProperties.applyInfos(driverProps);
        // Example: with loginTimeout 0 here, no other value and DriverManager.setLoginTimeout(15)
        // in effect, the connection gets loginTimeout=15; with both at zero it gets "0".
        if (connectionProperties.getProperty("loginTimeout") == null) {
            int dbTimeout = DriverManager.getLoginTimeout();
            connectionProperties.setProperty("loginTimeout", String.valueOf(dbTimeout));
        }
        // Validation and open share one catch, so a rejected setting also closes the connection
        // object before the error leaves.
        try {
            connectionProperties.validate(driverProps, exceptions);
            connection.open(connectionProperties, exceptions, BaseDriver.createDebug(connectionProperties));
        } catch (SQLException e) {
            try {
                connection.close();
            } catch (SQLException ce) {
                // A failure to close is chained onto the first error instead of replacing it, so
                // the caller still sees why the connect failed.
                e.setNextException(ce);
            }
            throw e;
        }
        return connection;
    }

    /**
     * The connection properties of this data source: the base settings that are set, then the
     * subclass pairs.
     */
    protected Properties getConnectionProperties(String user, String password) throws SQLException {
        Properties props = new Properties();
        // Only set fields are copied; null strings and zero numbers are omitted so that connect
        // can still fill in later values such as the login timeout.
        if (serverName != null) {
            props.setProperty("serverName", serverName);
        }
        if (portNumber != 0) {
            props.setProperty("portNumber", String.valueOf(portNumber));
        }
        if (databaseName != null) {
            props.setProperty("databaseName", databaseName);
        }
        if (user != null) {
            props.setProperty("user", user);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        if (loginTimeout != 0) {
            props.setProperty("loginTimeout", String.valueOf(loginTimeout));
        }
        // Pairs are read after the base settings, so a pair with the same name replaces the base
        // value. Example: serverName field "db1" and pairs "serverName=db2;b=" give serverName=db2
        // and no b at all.
        Properties pairs = BaseConnection.parseOptions(implGetPropertyNameValuePairs());
        for (Enumeration<?> names = pairs.propertyNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            String value = pairs.getProperty(name);
            // an empty setting is an unset one: the driver's default applies
            if (value.length() > 0) {
                props.setProperty(name, value);
            }
        }
        return props;
    }

    // JNDI

    public Reference getReference() throws NamingException {
        String className = getClass().getName();
        // The factory is named by appending Loader to the concrete class name; a null factory
        // location means JNDI loads it from the class path.
        Reference ref = new Reference(className, className + "Loader", null);
        // addAddress skips nulls and the numbers are skipped at zero, matching
        // BaseDataSourceFactory, which only sets what it finds.
        addAddress(ref, "serverName", serverName);
        if (portNumber != 0) {
            addAddress(ref, "portNumber", String.valueOf(portNumber));
        }
        addAddress(ref, "databaseName", databaseName);
        addAddress(ref, "user", user);
        addAddress(ref, "password", password);
        addAddress(ref, "description", description);
        addAddress(ref, "dataSourceName", dataSourceName);
        if (loginTimeout != 0) {
            addAddress(ref, "loginTimeout", String.valueOf(loginTimeout));
        }
        // Subclass settings go last, and the factory reads them back last through
        // implLoadProperties.
        implAddProperties(ref);
        return ref;
    }

    private static void addAddress(Reference ref, String name, String value) {
        if (value != null) {
            ref.add(new StringRefAddr(name, value));
        }
    }

    // CommonDataSource

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        this.loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    // Wrapper

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; there is no inner delegate, and a null class
        // gives false here and an exception in unwrap.
        if (iface != null && iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap object to class " + (iface == null ? null : iface.getCanonicalName()), "HY000");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }
}

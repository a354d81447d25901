/*
 * Implements the PostgreSQL wire-protocol side of a JDBC connection for three server flavours,
 * chosen from the concrete subclass name: plain PostgreSQL, and the flavours marked by the
 * greenplum and redshift flags. openConnection must run first. It sets a provisional encoding,
 * optionally asks for SSL, then runs the startup and authentication exchange. initializeConnection
 * then settles the real encoding, reads the server version and applies the connection properties.
 * Transaction control goes through executeTransactionCommand, which parses each BEGIN, COMMIT,
 * END, ROLLBACK or SAVEPOINT once as a named statement and afterwards only binds and executes it.
 * getTypeInfo turns a column's type oid, length and modifier into one shared ColumnInfo, and
 * sqlTypeToOid maps JDBC types back to oids for parameters.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.jdbc.extensions.DDBulkLoad;
import adobe.postgresql.jdbc.base.BaseBulkLoad;
import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseConnectionProperties;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseDriverPropertyInfos;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseQueryResult;
import adobe.postgresql.jdbc.base.ColumnFilter;
import adobe.postgresql.jdbc.base.ColumnTypeInfo;
import adobe.postgresql.jdbc.base.EscapeProcessor;
import adobe.postgresql.jdbc.base.DatabaseInfo;
import adobe.postgresql.jdbc.base.ExecutionContext;
import adobe.postgresql.jdbc.base.RowSource;
import adobe.postgresql.jdbc.base.ResultSetImpl;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.jdbc.postcore.stream.ConnectionContext;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;
import adobe.postgresql.jdbc.postcore.stream.OutputBuffer;
import adobe.postgresql.util.CryptoUtil;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.KerberosAuthenticator;
import adobe.postgresql.util.StreamUtil;
import adobe.postgresql.util.Utf8Encoding;

import java.net.Socket;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Holds the protocol objects, the values the server reports during startup, and the tunables read
 * from connection properties. Every helper below writes one request to the single messageStream
 * and reads replies until the ready message before returning, so each round trip is finished
 * before the next one starts.
 */
public abstract class PostgresConnection extends ColumnFilter {
    private static String footprint = "$Revision: #21 $";
    /**
     * Created in openConnection and closed by close. It carries the encoding, the socket,
     * maxBytesPerChar and the transaction error behaviour that the methods below read.
     */
    ConnectionContext connectionContext;
    /**
     * Built over connectionContext in openConnection and built again after an SSL reconnect. Every
     * query, authentication and transaction helper goes through this one stream.
     */
    MessageStream messageStream;
    /**
     * Created lazily by getSharedBuilder and handed out again, cleared, on every later call.
     */
    private StringBuilder sharedBuilder = null;
    /**
     * Starts at 1; nextId hands out the current value and then increments it.
     */
    private int idCounter = 1;
    /**
     * Bit and bit varying columns whose size is at most this get a BitValue in getTypeInfo; larger
     * ones get a BitStreamValue.
     */
    public int binaryStorageThreshold;
    /**
     * Read from the thresholdForDiskOverflow property in initializeConnection; a value that does
     * not parse leaves the default of 2048.
     */
    public int diskOverflowThreshold;
    /**
     * Fixed-length character columns up to this size are read into a TextValue; larger ones are
     * read as a ClobValue.
     */
    public int charStorageThreshold;
    public boolean useParamBindingsAsHints;
    /**
     * Varchar columns above this size are reported as long varchar and read through a ClobValue,
     * which lets getClob work on them.
     */
    public int m_varcharClobThreshold;
    /**
     * Chooses whether getTypeInfo reports time and time-with-zone columns as java.sql.Types TIME
     * (true) or TIMESTAMP (false), and that choice changes the display size.
     */
    public boolean fetchTimeAsTime;
    private String databaseName;
    private String userName;
    public String serverProduct;
    public String serverVersion;
    /**
     * Packed by readServerVersion as major*1000000 + minor*10000 + third*100 + fourth, so "9.6.24"
     * becomes 9062400.
     */
    public long serverVersionNumber;
    public int serverMajorVersion;
    public int serverMinorVersion;
    public boolean extendedColumnMetaData;
    /**
     * Filled from the parameter status the server sends at startup. setupEncoding requires it to
     * equal serverEncoding and may rewrite it to "UTF-8".
     */
    private String clientEncoding;
    public String javaEncoding;
    private String serverEncoding;
    /**
     * Set from the third parameter status name at startup. readServerVersion forces it to true
     * when the version string carries the redshift marker.
     */
    public boolean standardConformingStrings;
    /**
     * backendPid and backendKey are the two integers the server sends after authentication
     * succeeds.
     */
    public int backendPid;
    public int backendKey;
    /**
     * These four caps bound the sizes getTypeInfo reports. initializeConnection overrides them
     * from properties only when the value lies within the same limits used as defaults.
     */
    public int maxVarcharSize;
    public int maxLongVarcharSize;
    public int maxNumericScale;
    public int maxNumericPrecision;
    private boolean supportsCatalogs;
    private static final String CODE_PAGE_OVERRIDE_KEY = "codePageOverride";
    /**
     * Set once in the constructor. Exactly one of the three is true, and greenplum takes
     * precedence over redshift.
     */
    boolean postgreSql;
    boolean greenplum;
    boolean redshift;
    /**
     * Each type char is both the one-byte name of a prepared server statement and the key
     * executeTransactionCommand uses. The matching xxxSent flag records that the statement has
     * already been parsed on this connection, so later calls send only Bind and Execute.
     */
    public static final char BEGIN_TYPE = 'B';
    private boolean beginSent;
    private static final char COMMIT_TYPE = 'C';
    private boolean commitSent;
    private static final char ROLLBACK_TYPE = 'R';
    private boolean rollbackSent;
    private static final char END_TYPE = 'E';
    private boolean endSent;
    private static final char SAVEPOINT_TYPE = 'S';
    private boolean savepointSent;
    /**
     * Defaults to 2, which setTransactionIsolation maps to READ COMMITTED. No SQL is sent for this
     * default; the value changes only through setTransactionIsolation.
     */
    private int transactionIsolation = 2;
    /**
     * Stays null until setTransactionIsolation runs. After that, beginTransaction and
     * endTransaction send this command again so the chosen level survives each new transaction.
     */
    private String isolationCommand;
    /**
     * Re-entry guard for applyTransactionErrorBehavior. It is true only while that method's
     * rollback or restart is in progress.
     */
    private boolean inErrorBehavior;
    /**
     * Savepoint name that sendSavepoint and rollbackToSavepoint use for the RollbackSavepoint
     * error behaviour.
     */
    public String savepointName;
    /**
     * Read from the codePageOverride property in both openConnection and initializeConnection.
     * When set, it takes precedence over the encoding the server reports.
     */
    public String codePageOverride;
    private boolean includeFunctionsInGetProcedures;
    public String encryptionMethod;
    public String maxIndexKeys;
    private final String prepareThresholdKey = "prepareThreshold";
    private int prepareThreshold;
    public static final String CALL_ESCAPE_BEHAVIOR_KEY = "CALLESCAPEBEHAVIOR";
    static final String ENTERPRISE_DB_PRODUCT = "EnterpriseDB";
    /**
     * Maps type oids to upper-cased type names, filled by loadCustomTypes. getTypeInfo uses it for
     * oids that none of its fixed cases cover.
     */
    public HashMap<java.lang.Integer,String> oidTypeNames;
    public static final String CITEXT_TYPE = "CITEXT";
    public static final String LINE_TYPE = "LINE";
    public static final String POINT_TYPE = "POINT";
    public static final String LSEG_TYPE = "LSEG";
    public static final String BOX_TYPE = "BOX";
    public static final String POLYGON_TYPE = "POLYGON";
    public static final String PATH_TYPE = "PATH";
    public static final String CIRCLE_TYPE = "CIRCLE";
    /**
     * The order of these entries fixes the indices matchParameterName returns. authenticate stores
     * index 0 in clientEncoding and index 1 in serverEncoding, and reads index 2 as the
     * string-conformance flag. setClientEncoding checks index 0. Reordering the entries breaks
     * both methods.
     */
    public static final byte[][] PARAMETER_STATUS_NAMES;
    /**
     * Returned by leadingDigits when a version part starts with a non-digit, so parsing it as a
     * number still succeeds.
     */
    static String ZERO;
    /**
     * Reused by every getTypeInfo call. Its fields are overwritten in place rather than replaced
     * by a new object.
     */
    private ColumnInfo typeInfo;

    public boolean getSupportsCatalogs() {
        return this.supportsCatalogs;
    }

    public void setSupportsCatalogs(final boolean supportsCatalogs) {
        this.supportsCatalogs = supportsCatalogs;
    }

    /**
     * The numeric defaults match the defaults that addDriverPropertyInfos advertises (32768,
     * 10485760, 998, 1000, 1073741823), so a change to one should be made to the other.
     */
    public PostgresConnection() {
        this.binaryStorageThreshold = 32768;
        this.diskOverflowThreshold = 2048;
        this.charStorageThreshold = 32768;
        this.useParamBindingsAsHints = true;
        this.m_varcharClobThreshold = 32768;
        this.fetchTimeAsTime = false;
        this.extendedColumnMetaData = false;
        this.maxVarcharSize = 10485760;
        this.maxLongVarcharSize = 1073741823;
        this.maxNumericScale = 998;
        this.maxNumericPrecision = 1000;
        this.supportsCatalogs = true;
        this.savepointName = "ISP";
        this.includeFunctionsInGetProcedures = false;
        this.prepareThreshold = 0;
        this.oidTypeNames = new HashMap<java.lang.Integer,String>();
        this.typeInfo = new ColumnInfo();
        this.driverMode = 2;
        // The concrete subclass name tells which server flavour this connection targets
        this.greenplum = (this.toString().indexOf("greenplum") != -1);
        // If the name contains both markers, greenplum wins and redshift stays false. postgreSql
        // is true only when neither marker is found, and only then is the dialect flag set.
        if (!this.greenplum) {
            this.redshift = (this.toString().indexOf("redshift") != -1);
        }
        this.postgreSql = (!this.redshift && !this.greenplum);
        if (this.postgreSql) {
            this.postgresDialect = true;
        }
    }
    
    /**
     * Returns the same builder every time, emptied with setLength(0) but keeping its capacity (at
     * least 1024). A caller must finish with the content (call toString) before anything else
     * calls this method, because the next call would wipe it. rollbackToSavepoint,
     * setTransactionIsolation and the savepoint methods all follow that order.
     */
    public StringBuilder getSharedBuilder() {
        if (this.sharedBuilder == null) {
            this.sharedBuilder = new StringBuilder(1024);
        }
        else {
            this.sharedBuilder.setLength(0);
        }
        return this.sharedBuilder;
    }
    
    @Override
    protected DatabaseInfo createDatabaseInfo() throws SQLException {
        return new PostgresDatabaseInfo(this);
    }
    
    @Override
    protected BaseQueryResult createQueryResult(final int type, final int concurrency) throws SQLException {
        return new QueryResult(this);
    }
    
    /**
     * Describes the properties a client may set, together with defaults and allowed choices, and
     * varies them by flavour. Only redshift gets port 5439 and no authenticationMethod choice; the
     * others default to port 5432 and offer userIdPassword or kerberos, the two methods
     * authenticate can start on its own.
     */
    @Override
    protected void addDriverPropertyInfos(final BaseDriverPropertyInfos baseDriverPropertyInfos) {
        baseDriverPropertyInfos.add("user", "Login ID", "", null, false);
        baseDriverPropertyInfos.add("password", "Login Password", "", null, false);
        baseDriverPropertyInfos.add("databaseName", "Database name", "", null, false);
        baseDriverPropertyInfos.add("serverName", "Server name", "", null, true);
        if (this.redshift) {
            baseDriverPropertyInfos.add("portNumber", "Port number", "5439", null, false);
        }
        else {
            baseDriverPropertyInfos.add("portNumber", "Port number", "5432", null, false);
            baseDriverPropertyInfos.add("authenticationMethod", "Authentication method to connect", "userIdPassword", new String[] { "userIdPassword", "kerberos" }, false);
        }
        baseDriverPropertyInfos.add("encryptionMethod", "Type of encryption to use for the connection", "noEncryption", new String[] { "noEncryption", "SSL", "requestSSL" }, false);
        baseDriverPropertyInfos.add("keyStore", "The location of the key store used for SSL client authentication", "", null, false);
        baseDriverPropertyInfos.add("keyStorePassword", "The password needed to access the contents of the key store", "", null, false);
        baseDriverPropertyInfos.add("keyPassword", "The password of the key in the key store used for SSL client authentication", "", null, false);
        baseDriverPropertyInfos.add("trustStore", "The location of the trust store used for SSL server authentication", "", null, false);
        baseDriverPropertyInfos.add("trustStorePassword", "The password needed to access the contents of the trust store", "", null, false);
        baseDriverPropertyInfos.add("validateServerCertificate", "Specifies whether the driver will validate the server certificate returned by the database server.", "true", null, false);
        baseDriverPropertyInfos.add("hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.", "", null, false);
        baseDriverPropertyInfos.add("varcharClobThreshold", "Specifies the threshold above which varchar columns will support the getClob method.", "32768", null, false);
        baseDriverPropertyInfos.add("supportsCatalogs", "Specifies whether the driver will emulate support for Catalogs or not.", "true", null, false);
        baseDriverPropertyInfos.add("maxVarcharSize", "Specifies the display size and max precision for a varchar column described in ResultSetMetaData resultsets.", "10485760", null, false);
        baseDriverPropertyInfos.add("maxNumericScale", "Specifies the max scale for a numeric column described in ResultSetMetaData resultsets.", "998", null, false);
        baseDriverPropertyInfos.add("maxNumericPrecision", "Specifies the max precision for a numeric column described in ResultSetMetaData resultsets.", "1000", null, false);
        baseDriverPropertyInfos.add("maxLongVarcharSize", "Specifies the display size and max precision for a long varchar column described in ResultSetMetaData resultsets.", "1073741823", null, false);
        baseDriverPropertyInfos.add("codePageOverride", "Code page override", null, null, false);
        // The RollbackSavepoint choice is listed only for plain PostgreSQL. For the other two
        // flavours, TransactionErrorBehavior offers only None and RollbackTransaction.
        if (this.greenplum || this.redshift) {
            baseDriverPropertyInfos.add("TransactionErrorBehavior", "Determines how the driver handles errors that occur within a transaction.", "RollbackTransaction", new String[] { "None", "RollbackTransaction" }, false);
        }
        else {
            baseDriverPropertyInfos.add("TransactionErrorBehavior", "Determines how the driver handles errors that occur within a transaction.", "RollbackTransaction", new String[] { "None", "RollbackTransaction", "RollbackSavepoint" }, false);
        }
        final String[] array = (this.postgreSql || this.redshift || this.greenplum) ? new String[] { "", "NativeBatch", "MultiRowInsert", "Copy" } : new String[] { "", "NativeBatch", "MultiRowInsert" };
        baseDriverPropertyInfos.add("BatchMechanism", "Indicates what mechanism should be used by the batch execution.", "", array, false);
        baseDriverPropertyInfos.add("ExtendedColumnMetaData", "Specifies whether the driver will make an extra roundtrip to DB for exteneded result set metadata", "false", null, false);
        // These upload and role properties appear only when the redshift flag is set.
        if (this.redshift) {
            baseDriverPropertyInfos.add("S3Region", "Specifies the region that will be used for batch transfer.", "", null, false);
            baseDriverPropertyInfos.add("S3AccessKey", "An access key that has rights to upload to the S3 bucket.", "", null, false);
            baseDriverPropertyInfos.add("S3SecretAccessKey", "The secret key that corresponds to the S3AccessKey", "", null, false);
            baseDriverPropertyInfos.add("S3Host", "The hostname for the batch transfer", "", null, false);
            baseDriverPropertyInfos.add("S3Bucket", "The bucket name for the batch transfer", "", null, false);
            baseDriverPropertyInfos.add("S3Folder", "An optional folder under the hostname for the batch transfer", "", null, false);
            baseDriverPropertyInfos.add("S3Role", "A role that has rights to execute a COPY FROM an S3 file", "", null, false);
        }
        // prepareThreshold is advertised only for greenplum, matching openConnection, which reads
        // it only for that flavour. CALLESCAPEBEHAVIOR is advertised for every other flavour.
        if (this.greenplum) {
            baseDriverPropertyInfos.add("prepareThreshold", "Threshold limit after which server side prepare can be used", "0", null, false);
        }
        if (!this.greenplum) {
            baseDriverPropertyInfos.add("CALLESCAPEBEHAVIOR", "Specifies to what call sql in callable statement should be mapped to", "CallIfNoReturn", new String[] { "Select", "Call", "CallIfNoReturn" }, false);
        }
    }
    
    /**
     * Sends the startup message, answers whichever authentication request the server makes until
     * it reports success, then reads the status messages up to the first ready message. The first
     * loop handles only the request codes; the second loop stores the backend key and the encoding
     * and string-conformance settings that setupEncoding and later queries rely on.
     */
    private void authenticate() throws SQLException {
        final OutputBuffer message = this.messageStream.startMessage('\0');
        // Startup message, protocol version 3.0
        message.writeInt(196608);
        message.writeString("user");
        // An empty user falls back to the JVM user.name system property. If that is also missing,
        // an empty name is sent.
        char[] user = this.connectionProperties.getUserChars();
        if (0 == user.length) {
            final String property = System.getProperties().getProperty("user.name");
            if (null != property) {
                user = property.toCharArray();
            }
        }
        message.writeChars(user);
        this.userName = new String(user);
        final String database = this.connectionProperties.getPropertyValue("databaseName");
        // With no databaseName property the database parameter is left out of the startup message,
        // and databaseName (later returned by getCatalog) is set to the user name instead.
        if (database != null && database.length() > 0) {
            message.writeString("database");
            message.writeString(database);
            this.databaseName = database;
        }
        else {
            this.databaseName = new String(user);
        }
        message.writeString("DateStyle");
        message.writeString("ISO, YMD");
        message.writeString("extra_float_digits");
        message.writeString("2");
        // The terminator closes the name/value list, so any further startup parameters must be
        // written before this line.
        message.writeTerminator();
        final BufferedInput input = this.messageStream.flush();
        // The first reply's type is read before the loop. Each branch that expects another server
        // message reads the next type before continuing, so every pass of the loop starts by
        // reading the request code of an authentication message.
        byte messageType = this.messageStream.readMessageType();
        boolean authenticated = false;
        ScramClient scramClient = null;
        KerberosAuthenticator gss = null;
        // Authentication request codes sent by the server
        while (!authenticated) {
            final int authType = input.readInt();
            switch (authType) {
                case 10: {
                    // Starts the SCRAM exchange. The client object kept in scramClient carries its
                    // state into the code-11 and code-12 branches that follow.
                    scramClient = new ScramClient(new String(user), new String(this.connectionProperties.getPasswordChars()), this.messageStream, this);
                    scramClient.start();
                    scramClient.sendClientFirst();
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                case 11: {
                    // The payload handed to the client is the message length minus the four bytes
                    // of the request code already read by input.readInt.
                    scramClient.processServerFirst(this.messageStream.getMessageLength() - 4);
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                case 12: {
                    scramClient.processServerFinal(this.messageStream.getMessageLength() - 4);
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                // Success ends the loop without reading a new type. The status loop below
                // therefore starts on this authentication message's type, matches no case, and
                // moves on to the next message.
                case 0: {
                    authenticated = true;
                    continue;
                }
                case 2: {
                    // Methods this driver does not handle (codes 2, 4, 6, 9 and any unknown code)
                    // fail with error 7000 and SQLState 08001, naming the method.
                    throw this.exceptions.generateException(7000, new String[] { "KRBV5" }, "08001");
                }
                case 3: {
                    // Sends the password as plain characters in a 'p' message, written through the
                    // buffer that startMessage has just reset.
                    this.messageStream.clearOutput();
                    this.messageStream.startMessage('p');
                    message.writeChars(this.connectionProperties.getPasswordChars());
                    this.messageStream.flush();
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                case 4: {
                    throw this.exceptions.generateException(7000, new String[] { "CRYPT" }, "08001");
                }
                case 5: {
                    // "md5" followed by hex of md5(hex(md5(password + user)) + salt)
                    final char[] password = this.connectionProperties.getPasswordChars();
                    // The server hashed the UTF-8 bytes of password and user name.
                    final byte[] array = (new String(password) + new String(user)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    // n is the salt length. The server's four salt bytes follow the request code
                    // in the same message.
                    final int n = 4;
                    MessageDigest digest;
                    try {
                        digest = CryptoUtil.getMessageDigest("MD5");
                    }
                    catch (Exception ex) {
                        throw this.exceptions.generateException(6001, new String[] { ex.getMessage() });
                    }
                    digest.update(array, 0, array.length);
                    final byte[] hash = digest.digest();
                    // Room for 32 hex digits, the 4 salt bytes and a closing zero: 16 * 2 + 4 + 1
                    // = 37 bytes.
                    final byte[] md5Buffer = new byte[hash.length * 2 + n + 1];
                    StreamUtil.toHex(hash, md5Buffer);
                    md5Buffer[32] = 0;
                    // The salt is read in place right after the first hex digest, so the second
                    // digest covers 36 bytes: hex(md5(password + user)) followed by the salt.
                    input.readFully(md5Buffer, 32, 4);
                    digest.update(md5Buffer, 0, 32 + n);
                    // The second digest's hex overwrites the first 32 bytes. Byte 32 is zeroed
                    // again so that the 33 bytes written below are the 32 digits plus a
                    // terminating zero, after the "md5" prefix.
                    StreamUtil.toHex(digest.digest(), md5Buffer);
                    md5Buffer[32] = 0;
                    this.messageStream.clearOutput();
                    this.messageStream.startMessage('p');
                    message.writeAscii("md5");
                    message.writeBytes(md5Buffer, 0, 33);
                    this.messageStream.flush();
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                case 6: {
                    throw this.exceptions.generateException(7000, new String[] { "SCM_CREDENTIAL" }, "08001");
                }
                case 8: {
                    // The server's GSS continuation token goes to the authenticator; a reply token is sent back.
                    final byte[] serverToken = new byte[this.messageStream.getMessageLength() - 4];
                    input.readFully(serverToken, 0, serverToken.length);
                    try {
                        // A continuation that arrives before any authenticator exists, or one for
                        // which the authenticator produces an empty token, sends nothing back; the
                        // loop just reads the next message.
                        final byte[] reply = (gss == null) ? null : gss.getToken(serverToken);
                        if (reply != null && reply.length > 0) {
                            this.messageStream.clearOutput();
                            this.messageStream.startMessage('p');
                            message.writeBytes(reply, 0, reply.length);
                            this.messageStream.flush();
                        }
                    }
                    catch (DataException ex3) {
                        throw this.exceptions.wrapException(ex3);
                    }
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                case 9: {
                    throw this.exceptions.generateException(7000, new String[] { "SSPI" }, "08001");
                }
                case 7: {
                    // An empty or missing servicePrincipalName falls back to the serverName
                    // property.
                    String principalName = this.connectionProperties.getPropertyValue("servicePrincipalName");
                    if (principalName == null || principalName.equalsIgnoreCase("")) {
                        principalName = this.connectionProperties.getPropertyValue("serverName");
                    }
                    this.messageStream.clearOutput();
                    this.messageStream.startMessage('p');
                    try {
                        // The authenticator is kept in gss so that the continuation requests
                        // handled by the code-8 branch reuse the same security context.
                        gss = KerberosAuthenticator.create(principalName, this.connectionProperties.getProperty("LOGINCONFIGNAME"));
                        final byte[] token = gss.getToken(null);
                        message.writeBytes(token, 0, token.length);
                        this.messageStream.flush();
                    }
                    catch (DataException ex2) {
                        throw this.exceptions.wrapException(ex2);
                    }
                    messageType = this.messageStream.readMessageType();
                    continue;
                }
                default: {
                    throw this.exceptions.generateException(7000, new String[] { "UNKNOWN ID: " + authType }, "08001");
                }
            }
        }
        // Consumes the remaining startup messages up to the ready message. Types other than the
        // two handled cases are passed over by reading the next type.
        while (messageType != 90) {
            switch (messageType) {
                case 75: {
                    // The process id and secret key come as two consecutive ints in that order.
                    this.backendPid = input.readInt();
                    this.backendKey = input.readInt();
                    break;
                }
                case 83: {
                    switch (this.messageStream.matchParameterName(PostgresConnection.PARAMETER_STATUS_NAMES)) {
                        case 0: {
                            this.clientEncoding = this.messageStream.readString();
                            break;
                        }
                        case 1: {
                            this.serverEncoding = this.messageStream.readString();
                            break;
                        }
                        case 2: {
                            final String value = this.messageStream.readString();
                            // Any value other than "on" or "off" leaves standardConformingStrings
                            // unchanged.
                            if (value.equals("on")) {
                                this.standardConformingStrings = true;
                                break;
                            }
                            if (value.equals("off")) {
                                this.standardConformingStrings = false;
                                break;
                            }
                            break;
                        }
                        default: {
                            this.messageStream.skipParameterValue();
                            break;
                        }
                    }
                    break;
                }
            }
            messageType = this.messageStream.readMessageType();
        }
        this.messageStream.readReadyForQuery();
    }
    
    /**
     * Must run after authenticate, which fills both encoding names from the server's status
     * messages; a mismatch between them fails with error 6001. The chosen Encoding is stored in
     * connectionContext, which every later text conversion uses.
     */
    private void setupEncoding() throws SQLException {
        if (!this.clientEncoding.equals(this.serverEncoding)) {
            throw this.exceptions.generateException(6001, new String[] { "Unexpected mismatch of client_encoding and server_encoding" });
        }
        // A server encoding of UNICODE is renamed to UTF-8 before the lookups below.
        if (this.serverEncoding.equals("UNICODE")) {
            this.clientEncoding = "UTF-8";
        }
        String encodingName = this.clientEncoding;
        // An override decides both the encoding name and javaEncoding, the latter through
        // RowSource.getJavaEncoding. WIN1252 and WIN1251 become code-page names with matching Java
        // charsets. For encodings other than these and UTF-8, javaEncoding keeps its previous
        // value.
        if (this.codePageOverride != null) {
            encodingName = this.codePageOverride;
            this.javaEncoding = RowSource.getJavaEncoding(encodingName);
        }
        else if (this.clientEncoding.equals("WIN1252")) {
            encodingName = "1252";
            this.javaEncoding = "windows-1252";
        }
        else if (this.clientEncoding.equals("WIN1251")) {
            encodingName = "1251";
            this.javaEncoding = "windows-1251";
        }
        else if (this.clientEncoding.equals("UTF8") || this.clientEncoding.equals("UTF-8")) {
            this.javaEncoding = "UTF-8";
        }
        Encoding encoding;
        try {
            encoding = Encoding.forName(encodingName, baseConnection.getEncodingContext());
        }
        catch (DataException ex) {
            this.setClientEncoding("UTF8");
            encoding = new Utf8Encoding();
            this.javaEncoding = "UTF-8";
        }
        this.connectionContext.setEncoding(encoding);
    }
    
    /**
     * Runs select version() through queryString, so the encoding must already be set up. It fills
     * serverProduct and serverVersion and packs the version into the numeric fields. A flavour
     * flag that does not match the version string fails with error 7001.
     */
    private void readServerVersion() throws SQLException {
        final String version = this.queryString("select version()");
        final int greenplumAt = version.indexOf("Greenplum");
        int beforeVersion;
        if (greenplumAt != -1) {
            if (!this.greenplum) {
                throw this.exceptions.generateException(7001, new String[] { "Greenplum", this.redshift ? "Redshift" : "PostgreSQL" });
            }
            // The product is the marker word that was found. The version is the next
            // space-delimited token after the marker (for the plain greenplum marker, after the
            // word that follows it).
            final int hawqAt = version.indexOf("HAWQ");
            if (hawqAt != -1) {
                this.serverProduct = version.substring(hawqAt, hawqAt + "HAWQ".length());
                beforeVersion = hawqAt + "HAWQ".length();
            }
            else {
                this.serverProduct = version.substring(greenplumAt, greenplumAt + "Greenplum".length());
                beforeVersion = version.indexOf(32, greenplumAt + "Greenplum".length() + 1);
            }
            this.serverVersion = version.substring(beforeVersion + 1, version.indexOf(32, beforeVersion + 1));
        }
        else {
            if (this.greenplum) {
                throw this.exceptions.generateException(7001, new String[] { "PostgreSQL", "Greenplum" });
            }
            // For a string like "PostgreSQL 12.4 on x86_64, compiled by ...", the product is the
            // text up to the first space ("PostgreSQL") and the version starts after that space.
            beforeVersion = version.indexOf(32);
            this.serverProduct = version.substring(0, beforeVersion);
            final int redshiftAt = version.indexOf("Redshift");
            // When the redshift marker is present, the product is fixed to that name, strings are
            // treated as standard-conforming, and the version is taken from the token after the
            // marker instead.
            if (redshiftAt != -1) {
                this.serverProduct = "Redshift";
                this.standardConformingStrings = true;
                beforeVersion = version.indexOf(32, redshiftAt);
            }
            // The version runs to the next space or to the end of the string. A trailing comma is
            // dropped, so "PostgreSQL 12.4, compiled by" yields "12.4".
            int end = version.indexOf(32, beforeVersion + 1);
            if (end == -1) {
                end = version.length();
            }
            else if (version.charAt(end - 1) == ',') {
                --end;
            }
            this.serverVersion = version.substring(beforeVersion + 1, end);
        }
        // Splits serverVersion on periods into at most four parts, each cut to its leading digits;
        // missing or empty parts stay "0". For example, "15beta2" gives 15,0,0,0, and "9.6.24"
        // gives 9,6,24,0.
        final String[] parts = { "0", "0", "0", "0" };
        boolean done = false;
        int i = 0;
        int part = 0;
        do {
            int partEnd = this.serverVersion.indexOf(46, i);
            if (partEnd == -1) {
                done = true;
                partEnd = this.serverVersion.length();
            }
            if (i < partEnd) {
                parts[part] = this.leadingDigits(this.serverVersion.substring(i, partEnd));
            }
            ++part;
            i = partEnd + 1;
        } while (!done && part < parts.length);
        // For "12.4" the number is 12*1000000 + 4*10000 = 12040000, with major 12 and minor 4.
        this.serverVersionNumber = Long.parseLong(parts[0]) * 1000000L + Long.parseLong(parts[1]) * 10000L + Long.parseLong(parts[2]) * 100L + Long.parseLong(parts[3]);
        this.serverMajorVersion = Integer.parseInt(parts[0]);
        this.serverMinorVersion = Integer.parseInt(parts[1]);
    }
    
    /**
     * Returns the leading run of decimal digits, or ZERO when the string starts with a non-digit
     * or is empty. For example, "4rc1" gives "4" and "beta" gives "0".
     */
    String leadingDigits(final String s) {
        int i;
        for (i = 0; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            if (ch < '0' || ch > '9') {
                break;
            }
        }
        if (0 == i) {
            return PostgresConnection.ZERO;
        }
        return s.substring(0, i);
    }
    
    /**
     * Steps must stay in this order. A provisional encoding has to exist before any message is
     * built; SSL must be negotiated before the startup message; authenticate must run last.
     * Encoding and version setup follow later in initializeConnection.
     */
    @Override
    public void openConnection() throws SQLException {
        this.codePageOverride = this.connectionProperties.getPropertyValue("codePageOverride");
        Encoding encoding;
        try {
            // Code page 1252 is used until the server reports its encoding, unless a non-empty
            // codePageOverride is given.
            encoding = Encoding.forName((null != this.codePageOverride && !this.codePageOverride.isEmpty()) ? this.codePageOverride : "1252", baseConnection.getEncodingContext());
        }
        catch (DataException ex) {
            throw this.exceptions.wrapException(ex);
        }
        this.connectionContext = new ConnectionContext(this);
        this.connectionContext.setEncoding(encoding);
        this.messageStream = new MessageStream(this.connectionContext, this.warnings);
        final String encryption = this.connectionProperties.getPropertyValue("encryptionMethod");
        if (encryption != null && (encryption.equalsIgnoreCase("REQUESTSSL") || encryption.equalsIgnoreCase("SSL"))) {
            // The SSL request travels on the plain socket. Only after the server accepts is
            // connectionContext reconnected.
            if (this.requestSsl()) {
                this.connectionContext.reconnect();
                // The message stream is rebuilt after reconnect so that later messages use the
                // changed connection context.
                this.messageStream = new MessageStream(this.connectionContext, this.warnings);
            }
            else {
                // If the server refuses SSL, the SSL setting fails with error 7007 and SQLState
                // 08001, while requestSSL records warning 7008 and continues unencrypted.
                if (encryption.equalsIgnoreCase("SSL")) {
                    throw this.exceptions.generateException(7007, "08001");
                }
                this.warnings.addWarningCode(7008);
            }
        }
        // The greenplum prepare threshold is read here, before authentication, and only for that
        // flavour.
        if (this.greenplum) {
            this.readPrepareThreshold();
        }
        this.authenticate();
    }
    
    /**
     * A value that does not parse leaves the threshold at 0, and negative values are clamped to 0.
     */
    private void readPrepareThreshold() {
        final String threshold = this.connectionProperties.getPropertyValue("prepareThreshold");
        if (null != threshold) {
            try {
                this.prepareThreshold = Integer.parseInt(threshold);
            }
            catch (Exception ex) {}
            if (this.prepareThreshold < 0) {
                this.prepareThreshold = 0;
            }
        }
    }
    
    @Override
    protected void initializeConnection() throws SQLException {
        this.codePageOverride = this.connectionProperties.getPropertyValue("codePageOverride");
        this.setupEncoding();
        this.readServerVersion();
        try {
            // Any failure, including a server without that setting, falls back to "32".
            this.maxIndexKeys = this.queryString("select current_setting('max_index_keys')");
        }
        catch (Exception ex) {
            this.maxIndexKeys = "32";
        }
        final TimeZone zone = TimeZone.getDefault();
        try {
            // The session time zone is set to the JVM default zone id; if the server rejects the
            // statement, the error is ignored and the server's zone stays in effect.
            this.executeSimpleQuery("SET TIME ZONE '" + zone.getID() + "'");
        }
        catch (SQLException ex2) {}
        final String fetchTime = this.connectionProperties.getPropertyValue("fetchTWFSasTime");
        if (fetchTime != null) {
            try {
                this.fetchTimeAsTime = Boolean.parseBoolean(fetchTime);
            }
            catch (Exception ex3) {}
        }
        this.readIncludeFunctionsProperty();
        // The text is passed on as given; connectionContext decides which behaviour it selects,
        // and beginTransaction and applyTransactionErrorBehavior act on the result.
        final String errorBehavior = this.connectionProperties.getPropertyValue("TransactionErrorBehavior");
        if (errorBehavior != null) {
            this.connectionContext.setTransactionErrorBehavior(errorBehavior);
        }
        // In each of these numeric properties, a value that does not parse is silently ignored and
        // the default stays.
        final String clobThreshold = this.connectionProperties.getPropertyValue("varcharClobThreshold");
        if (clobThreshold != null) {
            try {
                this.m_varcharClobThreshold = Integer.parseInt(clobThreshold);
            }
            catch (Exception ex4) {}
        }
        final String useHints = this.connectionProperties.getPropertyValue("useParamBindingsAsHintsForStoredProcCall");
        if (useHints != null) {
            try {
                this.useParamBindingsAsHints = Boolean.parseBoolean(useHints);
            }
            catch (Exception ex5) {}
        }
        final String charThreshold = this.connectionProperties.getPropertyValue("charStorageThreshold");
        if (charThreshold != null) {
            try {
                this.charStorageThreshold = Integer.parseInt(charThreshold);
            }
            catch (Exception ex6) {}
        }
        final String binaryThreshold = this.connectionProperties.getPropertyValue("binaryStorageThreshold");
        if (binaryThreshold != null) {
            try {
                this.binaryStorageThreshold = Integer.parseInt(binaryThreshold);
            }
            catch (Exception ex7) {}
        }
        final String overflowThreshold = this.connectionProperties.getPropertyValue("thresholdForDiskOverflow");
        if (overflowThreshold != null) {
            try {
                this.diskOverflowThreshold = Integer.parseInt(overflowThreshold);
            }
            catch (Exception ex8) {}
        }
        final String extendedMetaData = this.connectionProperties.getPropertyValue("ExtendedColumnMetaData");
        // Boolean.parseBoolean returns false for null or for anything other than "true" in any
        // case, so a missing property turns extended metadata off.
        try {
            this.extendedColumnMetaData = Boolean.parseBoolean(extendedMetaData);
        }
        catch (Exception ex9) {}
        // Out-of-range values for these four caps add warning 7009 with the property name and its
        // bounds and keep the default. Non-numeric values are ignored without a warning.
        final String varcharSize = this.connectionProperties.getPropertyValue("maxVarcharSize");
        if (varcharSize != null) {
            try {
                final int value = Integer.parseInt(varcharSize);
                if (value < 1 || value > 10485760) {
                    this.warnings.addWarningParams(7009, new String[] { "maxVarcharSize", "1", "10485760" });
                }
                else {
                    this.maxVarcharSize = value;
                }
            }
            catch (Exception ex10) {}
        }
        final String longVarcharSize = this.connectionProperties.getPropertyValue("maxLongVarcharSize");
        if (longVarcharSize != null) {
            try {
                final int value = Integer.parseInt(longVarcharSize);
                if (value < 1 || value > 1073741823) {
                    this.warnings.addWarningParams(7009, new String[] { "maxLongVarcharSize", "1", "1073741823" });
                }
                else {
                    this.maxLongVarcharSize = value;
                }
            }
            catch (Exception ex11) {}
        }
        final String numericScale = this.connectionProperties.getPropertyValue("maxNumericScale");
        if (numericScale != null) {
            try {
                final int value = Integer.parseInt(numericScale);
                if (value < 0 || value > 998) {
                    this.warnings.addWarningParams(7009, new String[] { "maxNumericScale", "0", "998" });
                }
                else {
                    this.maxNumericScale = value;
                }
            }
            catch (Exception ex12) {}
        }
        final String numericPrecision = this.connectionProperties.getPropertyValue("maxNumericPrecision");
        if (numericPrecision != null) {
            try {
                final int value = Integer.parseInt(numericPrecision);
                if (value < 1 || value > 1000) {
                    this.warnings.addWarningParams(7009, new String[] { "maxNumericPrecision", "1", "1000" });
                }
                else {
                    this.maxNumericPrecision = value;
                }
            }
            catch (Exception ex13) {}
        }
        final String catalogs = this.connectionProperties.getPropertyValue("supportsCatalogs");
        if (catalogs != null) {
            try {
                this.setSupportsCatalogs(Boolean.parseBoolean(catalogs));
            }
            catch (Exception ex14) {}
        }
        // For this product value, fullSqlSupport is switched off.
        if (this.serverProduct.equals("HAWQ")) {
            this.fullSqlSupport = false;
        }
        // For redshift, custom types are never loaded, so oidTypeNames stays empty and getTypeInfo
        // names any unlisted oid UNKNOWN.
        if (!this.redshift) {
            this.loadCustomTypes();
        }
    }
    
    /**
     * Sends the terminate message if a stream exists. The finally block closes connectionContext
     * even when sending fails.
     */
    @Override
    public void close() throws SQLException {
        try {
            if (this.messageStream != null) {
                this.messageStream.startMessage('X');
                this.messageStream.flush();
            }
        }
        finally {
            if (this.connectionContext != null) {
                this.connectionContext.close();
            }
        }
    }
    
    @Override
    protected void beginTransaction() throws SQLException {
        if (this.beginSent) {
            this.executeTransactionCommand(null, BEGIN_TYPE);
        }
        else {
            this.executeTransactionCommand("BEGIN", BEGIN_TYPE);
            this.beginSent = true;
        }
        // SET TRANSACTION holds only for the transaction it runs in, so the chosen level is set again in each new one
        if (this.isolationCommand != null) {
            this.executeSimpleQuery(this.isolationCommand);
        }
        if (this.connectionContext.transactionErrorBehavior == ConnectionContext.TRANSACTION_ERROR_ROLLBACK_SAVEPOINT) {
            this.sendSavepoint();
        }
    }
    
    @Override
    protected void endTransaction() throws SQLException {
        if (this.endSent) {
            this.executeTransactionCommand(null, END_TYPE);
        }
        else {
            // set first: a failing END (a deferred constraint) leaves the statement parsed all the same
            this.endSent = true;
            this.executeTransactionCommand("END", END_TYPE);
        }
        // a level chosen inside the transaction block holds for the autocommit work that follows too
        if (this.isolationCommand != null) {
            this.executeSimpleQuery("SET SESSION CHARACTERISTICS AS " + this.isolationCommand.substring(4));
        }
    }
    
    @Override
    protected void rollbackTransaction() throws SQLException {
        // the ReadyForQuery a failed statement left unread (and its error behaviour, which may parse ROLLBACK) comes first
        this.messageStream.drainReady();
        // For greenplum, ROLLBACK always goes as a plain query and the named statement is never
        // used. For the other flavours, the first rollback parses it and later ones only bind and
        // execute.
        if (this.greenplum) {
            this.executeSimpleQuery("ROLLBACK");
        }
        else if (this.rollbackSent) {
            this.executeTransactionCommand(null, ROLLBACK_TYPE);
        }
        else {
            this.executeTransactionCommand("ROLLBACK", ROLLBACK_TYPE);
            this.rollbackSent = true;
        }
    }
    
    /**
     * The savepoint name is fixed into the parsed statement on the first call, and later calls
     * reuse that statement as it is. The flag is set only after the first call succeeds.
     */
    public void sendSavepoint() throws SQLException {
        if (this.savepointSent) {
            this.executeTransactionCommand(null, SAVEPOINT_TYPE);
        }
        else {
            this.executeTransactionCommand("SAVEPOINT " + this.savepointName, SAVEPOINT_TYPE);
            this.savepointSent = true;
        }
    }
    
    /**
     * Applies TransactionErrorBehavior after a statement failed inside a transaction block.
     */
    public void applyTransactionErrorBehavior() throws SQLException {
        // Returns at once when already running, because the rollback or BEGIN below can fail
        // inside a transaction and lead back here. The finally block clears the guard even when
        // those calls throw.
        if (this.inErrorBehavior) {
            return;
        }
        this.inErrorBehavior = true;
        try {
            if (this.connectionContext.transactionErrorBehavior == ConnectionContext.TRANSACTION_ERROR_ROLLBACK_SAVEPOINT) {
                this.rollbackToSavepoint();
            }
            else if (this.connectionContext.transactionErrorBehavior == ConnectionContext.TRANSACTION_ERROR_ROLLBACK) {
                this.rollbackTransaction();
                if (!this.baseConnection.getAutoCommit()) {
                    this.beginTransaction();
                }
            }
        }
        finally {
            this.inErrorBehavior = false;
        }
    }
    
    /**
     * Uses the current savepointName, built in the shared builder and sent as a plain query, to
     * return to the savepoint that sendSavepoint set.
     */
    public void rollbackToSavepoint() throws SQLException {
        final StringBuilder sharedBuilder = this.getSharedBuilder();
        sharedBuilder.append("ROLLBACK TO SAVEPOINT ");
        sharedBuilder.append(this.savepointName);
        this.executeSimpleQuery(sharedBuilder.toString());
    }
    
    @Override
    protected void commitTransaction() throws SQLException {
        if (this.commitSent) {
            this.executeTransactionCommand(null, COMMIT_TYPE);
        }
        else {
            // set first: a failing COMMIT (a deferred constraint) leaves the statement parsed all the same
            this.commitSent = true;
            this.executeTransactionCommand("COMMIT", COMMIT_TYPE);
        }
    }
    
    @Override
    public EscapeProcessor createEscapeTranslator() throws SQLException {
        return new FunctionEscapeTranslator();
    }
    
    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException {
        return new BaseBulkLoad(this.baseConnection);
    }
    
    /**
     * Maps the driver's internal type codes 151 to 174 to value holders. Length-aware holders take
     * the column length from columnTypeInfo; holders built with a code take the matching 162 to
     * 167 code. Any other code is left to the superclass.
     */
    @Override
    public BaseData createData(final int type, final ColumnTypeInfo columnTypeInfo) {
        switch (type) {
            case 151: {
                return new BitValue(this, columnTypeInfo.getLength());
            }
            case 152: {
                return new BooleanValue(this);
            }
            case 153: {
                return new SmallIntValue(this, columnTypeInfo.getLength());
            }
            case 154: {
                return new Int4Value(this, columnTypeInfo.getLength());
            }
            case 155: {
                return new NumericTextValue(this, columnTypeInfo.getLength());
            }
            case 156: {
                return new NumericValue2(this, columnTypeInfo.getLength());
            }
            case 157: {
                return new DateValue(this, columnTypeInfo.getLength());
            }
            case 158: {
                return new TimeValue(this, columnTypeInfo.getLength());
            }
            case 159: {
                return new TimeTzValue(this, columnTypeInfo.getLength());
            }
            case 160: {
                return new TimestampValue(this, columnTypeInfo.getLength());
            }
            case 161: {
                return new DateTimeValue(this, columnTypeInfo.getLength());
            }
            case 162: {
                return new ClobValue(this, 162);
            }
            case 163: {
                return new ClobValue(this, 163);
            }
            case 164: {
                return new LazyTextValue(this, 164);
            }
            case 165: {
                return new LazyTextValue(this, 165);
            }
            case 166: {
                return new ByteaValue(this, 166);
            }
            case 167: {
                return new BitStreamValue(this, 167);
            }
            case 168: {
                return new TextValue(this, columnTypeInfo.getLength());
            }
            case 169: {
                return new BitValue2(this);
            }
            case 170: {
                return new StatusValue(this);
            }
            case 171: {
                return new ObjectValue(this);
            }
            case 172: {
                return new BlobValue(this);
            }
            case 173: {
                return new ScalarValue(this);
            }
            case 174: {
                return new NumericValue(this);
            }
            default: {
                return super.createData(type, columnTypeInfo);
            }
        }
    }
    
    @Override
    protected int getTransactionIsolation() throws SQLException {
        return this.transactionIsolation;
    }
    
    @Override
    protected void setTransactionIsolation(final int level) throws SQLException {
        final StringBuilder sharedBuilder = this.getSharedBuilder();
        sharedBuilder.append("SET TRANSACTION ISOLATION LEVEL ");
        switch (level) {
            case 1: {
                sharedBuilder.append("READ UNCOMMITTED");
                break;
            }
            case 2: {
                sharedBuilder.append("READ COMMITTED");
                break;
            }
            case 4: {
                sharedBuilder.append("REPEATABLE READ");
                break;
            }
            case 8: {
                sharedBuilder.append("SERIALIZABLE");
                break;
            }
            default: {
                throw this.exceptions.generateException(7004, new String[] { String.valueOf(level) });
            }
        }
        // Both fields are stored before the query runs, so they keep the new level even if the
        // query fails.
        this.isolationCommand = sharedBuilder.toString();
        this.transactionIsolation = level;
        if (this.baseConnection.getAutoCommit()) {
            // Outside a transaction block SET TRANSACTION does nothing; the session default carries the level
            this.executeSimpleQuery("SET SESSION CHARACTERISTICS AS " + this.isolationCommand.substring(4));
        }
        else {
            this.executeSimpleQuery(this.isolationCommand);
        }
    }
    
    @Override
    public void applyConnectionProperties(final Properties properties) throws SQLException {
    }
    
    @Override
    public String getAttribute(final String s) throws SQLException {
        return null;
    }
    
    @Override
    public void setAttribute(final String s, final Object o) throws SQLException {
    }
    
    @Override
    protected String normalizeCatalogName(final String s) throws SQLException {
        return s;
    }
    
    @Override
    protected String normalizeSchemaName(final String str) throws SQLException {
        return str;
    }
    
    @Override
    protected String[] getExtraKeywords() {
        return null;
    }
    
    @Override
    protected boolean requiresCatalogSwitch() {
        return false;
    }
    
    @Override
    public boolean usesEscapeTranslator() {
        return true;
    }
    
    @Override
    protected String getCatalog() throws SQLException {
        return this.databaseName;
    }
    
    @Override
    public Socket getSocket() {
        return this.connectionContext.socket;
    }
    
    @Override
    public String getDatabaseName() {
        return this.databaseName;
    }
    
    public int getPrepareThreshold() {
        return this.prepareThreshold;
    }
    
    @Override
    public int getProtocolVersion() {
        return 3;
    }
    
    @Override
    protected boolean supportsTransactionIsolation(final int level) {
        return true;
    }
    
    @Override
    public void copyProperties(final BaseConnectionProperties baseConnectionProperties, final BaseConnectionProperties baseConnectionProperties2) throws SQLException {
        super.copyProperties(baseConnectionProperties, baseConnectionProperties2);
    }
    
    @Override
    public void initialize(final BaseConnectionProperties baseConnectionProperties, final BaseConnection baseConnection, final BaseExceptions baseExceptions) throws SQLException {
    }
    
    @Override
    protected void releaseSavepoint(final String savepoint) throws SQLException {
        final StringBuilder sharedBuilder = this.getSharedBuilder();
        sharedBuilder.append("RELEASE SAVEPOINT ");
        sharedBuilder.append(savepoint);
        this.executeSimpleQuery(sharedBuilder.toString());
    }
    
    @Override
    protected void setSavepoint(final String savepoint) throws SQLException {
        final StringBuilder sharedBuilder = this.getSharedBuilder();
        sharedBuilder.append("SAVEPOINT ");
        sharedBuilder.append(savepoint);
        this.executeSimpleQuery(sharedBuilder.toString());
    }
    
    @Override
    protected void rollbackSavepoint(final String savepoint) throws SQLException {
        final StringBuilder sharedBuilder = this.getSharedBuilder();
        sharedBuilder.append("ROLLBACK TO SAVEPOINT ");
        sharedBuilder.append(savepoint);
        this.executeSimpleQuery(sharedBuilder.toString());
    }
    
    @Override
    protected void removeSavepoint(final String savepoint) throws SQLException {
        this.releaseSavepoint(savepoint);
    }
    
    /**
     * The request is sent as an untyped message, and exactly one reply byte is read. The output
     * buffer is cleared in either case so that the startup message starts on an empty buffer.
     */
    public boolean requestSsl() throws SQLException {
        boolean accepted = false;
        // SSLRequest code; the server answers 'S' when it accepts SSL
        this.messageStream.startMessage('\0').writeInt(80877103);
        if ((char)this.messageStream.flush().readByte() == 'S') {
            accepted = true;
        }
        this.messageStream.clearOutput();
        return accepted;
    }
    
    @Override
    public boolean supportsSavepoints() {
        return true;
    }
    
    @Override
    public boolean supportsBatchUpdates() {
        return true;
    }
    
    @Override
    public boolean supportsMultipleResultSets() {
        return false;
    }
    
    @Override
    public void reset() throws SQLException {
    }
    
    @Override
    protected String getCurrentUser() throws SQLException {
        return this.userName;
    }
    
    @Override
    public boolean supportsAutoGeneratedKeys() {
        return false;
    }
    
    @Override
    public boolean supportsNamedParameters() {
        return false;
    }
    
    @Override
    public boolean supportsStoredProcedures() {
        return true;
    }
    
    @Override
    public boolean supportsDistributedTransactions() {
        return false;
    }
    
    @Override
    public boolean supportsStatementPooling() {
        return false;
    }
    
    @Override
    protected boolean supportsTransactions() {
        return true;
    }
    
    /**
     * True when the column takes its value from a sequence (a nextval default, or an identity
     * column). The table may be schema-qualified; an unquoted name matches without regard to case.
     */
    @Override
    public boolean isAutoIncrement(final String table, final String column) throws SQLException {
        // A null or blank table or column returns false without a query.
        if (table == null || column == null || table.trim().isEmpty() || column.trim().isEmpty()) {
            return false;
        }
        // The table text is split on periods. The last piece is the table and the one before it
        // the schema, so "public.orders" gives schema public and table orders, and "a.b.c" gives
        // schema b and table c. With no schema, only tables visible on the search path match.
        final String[] parts = table.split("\\.");
        final String schema = (parts.length > 1) ? parts[parts.length - 2].trim() : "";
        final String name = parts[parts.length - 1].trim();
        final StringBuilder sql = new StringBuilder("SELECT 1 FROM pg_catalog.pg_attribute a"
                + " JOIN pg_catalog.pg_class c ON c.oid = a.attrelid"
                + " JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
                + " LEFT JOIN pg_catalog.pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum WHERE ");
        sql.append(identifierMatch("c.relname", name)).append(" AND ").append(identifierMatch("a.attname", column.trim()));
        sql.append(schema.isEmpty() ? " AND pg_catalog.pg_table_is_visible(c.oid)" : " AND " + identifierMatch("n.nspname", schema));
        sql.append(" AND (pg_catalog.pg_get_expr(d.adbin, d.adrelid) LIKE 'nextval(%'");
        // The identity-column test is added only when the server's major version is 10 or higher;
        // otherwise only a nextval default counts.
        sql.append((this.serverMajorVersion >= 10) ? " OR a.attidentity <> '')" : ")");
        final java.sql.PreparedStatement statement = this.baseConnection.prepareStatement(sql.toString());
        try {
            // Parameters are bound in the order the placeholders were appended (table, column,
            // then schema), and the schema is bound only when a schema placeholder was added.
            statement.setString(1, unquote(name));
            statement.setString(2, unquote(column.trim()));
            if (!schema.isEmpty()) {
                statement.setString(3, unquote(schema));
            }
            final java.sql.ResultSet rs = statement.executeQuery();
            final boolean found = rs.next();
            rs.close();
            return found;
        }
        finally {
            statement.close();
        }
    }
    
    /**
     * A double-quoted identifier is compared exactly, while any other identifier is compared
     * through lower() on both sides. For example, "\"Orders\"" yields "c.relname = ?" and "orders"
     * yields "lower(c.relname) = lower(?)".
     */
    private static String identifierMatch(final String catalogColumn, final String identifier) {
        return (identifier.length() > 1 && identifier.startsWith("\"") && identifier.endsWith("\"")) ? catalogColumn + " = ?" : "lower(" + catalogColumn + ") = lower(?)";
    }
    
    /**
     * Strips one pair of surrounding double quotes, so "\"Orders\"" becomes Orders. A lone quote
     * character, or text not quoted at both ends, is returned unchanged.
     */
    private static String unquote(final String identifier) {
        return (identifier.length() > 1 && identifier.startsWith("\"") && identifier.endsWith("\"")) ? identifier.substring(1, identifier.length() - 1) : identifier;
    }
    
    @Override
    protected boolean compareIdentifiers(final String first, final String second) throws SQLException {
        return false;
    }
    
    /**
     * Sends a simple query and reads to the ready message. The row description supplies the
     * fields, each data row is read into them, and other messages are skipped. The result is the
     * first column of the last row read, so it suits single-value queries such as select
     * version().
     */
    private String queryString(final String str) throws SQLException {
        this.messageStream.startMessage('Q').writeString(str);
        this.messageStream.flush();
        byte messageType;
        ResultField[] array;
        for (messageType = this.messageStream.readMessageType(), array = null; messageType != 90; messageType = this.messageStream.readMessageType()) {
            if (messageType == 84) {
                array = this.messageStream.readRowDescription(this, false);
            }
            else if (messageType == 68) {
                this.messageStream.readDataRow(array);
            }
            else {
                this.messageStream.skipMessage();
            }
        }
        this.messageStream.readReadyForQuery();
        return array[0].value.getString(-1, this.exceptions);
    }
    
    /**
     * Expects, in order, an optional parameter status, a command complete and the ready message.
     * When the status carries the first parameter name, its value must equal the requested
     * encoding, or error 6001 is thrown.
     */
    private void setClientEncoding(final String str) throws SQLException {
        this.messageStream.startMessage('Q').writeString("SET CLIENT_ENCODING TO '" + str + "'");
        this.messageStream.flush();
        byte messageType = this.messageStream.readMessageType();
        if (messageType == 83) {
            if (0 == this.messageStream.matchParameterName(PostgresConnection.PARAMETER_STATUS_NAMES)) {
                if (!this.messageStream.readString().equals(str)) {
                    throw this.exceptions.generateException(6001, new String[] { "Returned client_encoding does not match specified client_encoding" });
                }
            }
            else {
                this.messageStream.skipParameterValue();
            }
            messageType = this.messageStream.readMessageType();
        }
        if (messageType == 67) {
            this.messageStream.readCommandComplete();
            messageType = this.messageStream.readMessageType();
        }
        if (messageType == 90) {
            this.messageStream.readReadyForQuery();
        }
    }
    
    /**
     * Sends a simple query and discards its results, reading messages until the ready message so
     * that the stream is in step for the next request.
     */
    public void executeSimpleQuery(final String str) throws SQLException {
        this.messageStream.startMessage('Q').writeString(str);
        this.messageStream.flush();
        for (byte messageType = this.messageStream.readMessageType(); messageType != 90; messageType = this.messageStream.readMessageType()) {
            if (messageType == 67) {
                this.messageStream.readCommandComplete();
            }
            else if (messageType != 69 && messageType != 78) {
                this.messageStream.skipMessage();
            }
        }
        this.messageStream.readReadyForQuery();
    }
    
    // Parses the command once as a statement named by the one-byte type; a null command only binds and executes it again
    protected void executeTransactionCommand(final String str, final char c) throws SQLException {
        OutputBuffer outputBuffer;
        if (str == null) {
            outputBuffer = this.messageStream.startMessage('B');
        }
        else {
            outputBuffer = this.messageStream.startMessage('P');
            outputBuffer.writeByte((byte)c);
            outputBuffer.writeTerminator();
            outputBuffer.writeString(str);
            outputBuffer.writeZeroShort();
            outputBuffer.nextMessage('B');
        }
        outputBuffer.writeTerminator();
        outputBuffer.writeByte((byte)c);
        outputBuffer.writeTerminator();
        outputBuffer.writeZeroShort();
        outputBuffer.writeZeroShort();
        outputBuffer.writeZeroShort();
        outputBuffer.nextMessage('E');
        outputBuffer.writeTerminator();
        outputBuffer.writeInt(0);
        outputBuffer.nextMessage('S');
        this.messageStream.flush();
        for (byte messageType = this.messageStream.readMessageType(); messageType != 90; messageType = this.messageStream.readMessageType()) {
            if (messageType == 67) {
                this.messageStream.readCommandComplete();
            }
            else {
                this.messageStream.skipMessage();
            }
        }
        this.messageStream.readReadyForQuery();
    }
    
    /**
     * Starts at 1 and increases by one per call; after Integer.MAX_VALUE it wraps to negative
     * values.
     */
    public int nextId() {
        return this.idCounter++;
    }
    
    /**
     * Variable-length types (negative typeLength) take their length from the modifier minus 4, so
     * a modifier of 14 gives 10, while a modifier of -1 (no declared length) gives 0. Fixed-length
     * types return typeLength as is.
     */
    private int resolveTypeLength(final int typeLength, final int typeModifier) {
        if (typeLength < 0) {
            if (typeModifier == -1) {
                return 0;
            }
            return typeModifier - 4;
        }
        else {
            return typeLength;
        }
    }
    
    /**
     * Returns 1 (binary) only for the oids getTypeInfo names SMALLINT, INTEGER, BIGINT, REAL,
     * DOUBLE PRECISION and BYTEA. Those are the cases whose format 1 branch picks a binary value
     * holder.
     */
    public static byte getBinaryFormatFlag(final int oid) {
        return (byte)((oid == 21 || oid == 23 || oid == 20 || oid == 700 || oid == 701 || oid == 17) ? 1 : 0);
    }
    
    /**
     * Fills the shared typeInfo with a java.sql.Types code in ordinal, plus display size, buffer
     * length, scale, name and case sensitivity, and returns it. The same object comes back on
     * every call, so a caller must copy what it needs before the next call. A format of -1 skips
     * creating a value holder in most cases; 0 and 1 choose text or binary holders where both
     * exist.
     */
    public ColumnInfo getTypeInfo(final int oid, final int typeLength, final int typeModifier, final int nullable, final int format) {
        this.typeInfo.typeInfo = this.connectionContext.getEncoding();
        this.typeInfo.nullable = nullable;
        this.typeInfo.precision = 4;
        this.typeInfo.searchable = false;
        switch (oid) {
            case 16: {
                this.typeInfo.ordinal = 16;
                this.typeInfo.bufferLength = 1;
                this.typeInfo.size = 1;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "BOOLEAN";
                if (format != -1) {
                    this.typeInfo.value = new BooleanValue(this);
                    break;
                }
                break;
            }
            case 17: {
                this.typeInfo.ordinal = -4;
                // Binary data reports Integer.MAX_VALUE as size. Format 1 reads it through a
                // BlobValue and format 0 through a ByteaValue; other formats create no holder.
                this.typeInfo.bufferLength = Integer.MAX_VALUE;
                this.typeInfo.size = Integer.MAX_VALUE;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "BYTEA";
                this.typeInfo.caseSensitive = false;
                if (format == 1) {
                    this.typeInfo.value = new BlobValue(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new ByteaValue(this, 166);
                    break;
                }
                break;
            }
            case 19: {
                this.typeInfo.ordinal = 1;
                // Names use the resolved type length, and the holder is sized in bytes as
                // characters times connectionContext.maxBytesPerChar.
                this.typeInfo.bufferLength = this.typeInfo.size = this.resolveTypeLength(typeLength, typeModifier);
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.name = "NAME";
                if (format != -1) {
                    this.typeInfo.value = new TextValue(this, this.typeInfo.size * this.connectionContext.maxBytesPerChar);
                    break;
                }
                break;
            }
            case 20: {
                this.typeInfo.ordinal = -5;
                this.typeInfo.bufferLength = 20;
                this.typeInfo.size = 19;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "BIGINT";
                this.typeInfo.caseSensitive = true;
                if (format == 1) {
                    this.typeInfo.value = new ObjectValue(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new NumericTextValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 25: {
                this.typeInfo.ordinal = -1;
                // Text is reported as long varchar, sized by maxLongVarcharSize, and read lazily.
                this.typeInfo.bufferLength = this.maxLongVarcharSize;
                this.typeInfo.size = this.maxLongVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "TEXT";
                this.typeInfo.caseSensitive = false;
                if (format != -1) {
                    this.typeInfo.value = new LazyTextValue(this, 164);
                    break;
                }
                break;
            }
            case 21: {
                this.typeInfo.ordinal = 5;
                this.typeInfo.bufferLength = 6;
                this.typeInfo.size = 5;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "SMALLINT";
                this.typeInfo.caseSensitive = true;
                if (format == 1) {
                    this.typeInfo.value = new BitValue2(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new SmallIntValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 23: {
                this.typeInfo.ordinal = 4;
                this.typeInfo.bufferLength = 11;
                this.typeInfo.size = 10;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "INTEGER";
                this.typeInfo.caseSensitive = true;
                if (format == 1) {
                    this.typeInfo.value = new StatusValue(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new Int4Value(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 1082: {
                this.typeInfo.ordinal = 91;
                this.typeInfo.bufferLength = 10;
                this.typeInfo.size = 10;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "DATE";
                this.typeInfo.caseSensitive = false;
                if (format != -1) {
                    this.typeInfo.value = new DateValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 1083: {
                this.typeInfo.caseSensitive = false;
                this.typeInfo.name = "TIME";
                // A modifier of -1 means scale 6. The size is 8 + scale for TIME or 19 + scale for
                // TIMESTAMP, plus one for the decimal point when scale > 0. For example, no
                // modifier gives 15 as TIME or 26 as TIMESTAMP, and a modifier of 0 gives 8 or 19.
                if (typeModifier == -1) {
                    this.typeInfo.scale = 6;
                }
                else {
                    this.typeInfo.scale = typeModifier;
                }
                if (this.fetchTimeAsTime) {
                    this.typeInfo.ordinal = 92;
                    this.typeInfo.size = 8 + this.typeInfo.scale;
                }
                else {
                    this.typeInfo.ordinal = 93;
                    this.typeInfo.size = 19 + this.typeInfo.scale;
                }
                if (this.typeInfo.scale > 0) {
                    this.typeInfo.size++;
                }
                this.typeInfo.bufferLength = this.typeInfo.size;
                if (format != -1) {
                    this.typeInfo.value = new TimeValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 1266: {
                this.typeInfo.caseSensitive = false;
                this.typeInfo.name = "TIME WITH TIME ZONE";
                // Same rule with the zone suffix: 14 or 25 plus scale, plus one for the point. No
                // modifier gives 21 as TIME or 32 as TIMESTAMP.
                if (typeModifier == -1) {
                    this.typeInfo.scale = 6;
                }
                else {
                    this.typeInfo.scale = typeModifier;
                }
                if (this.fetchTimeAsTime) {
                    this.typeInfo.ordinal = 92;
                    this.typeInfo.size = 14 + this.typeInfo.scale;
                }
                else {
                    this.typeInfo.ordinal = 93;
                    this.typeInfo.size = 25 + this.typeInfo.scale;
                }
                if (this.typeInfo.scale > 0) {
                    this.typeInfo.size++;
                }
                this.typeInfo.bufferLength = this.typeInfo.size;
                if (format != -1) {
                    this.typeInfo.value = new TimeTzValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 1114: {
                this.typeInfo.ordinal = 93;
                this.typeInfo.name = "TIMESTAMP";
                this.typeInfo.scale = typeModifier;
                this.typeInfo.caseSensitive = false;
                // Scale 0 gives size 19. Otherwise the size is 20 + scale, where -1 first becomes
                // 6, so a modifier of 3 gives 23 and no modifier gives 26.
                if (this.typeInfo.scale == 0) {
                    this.typeInfo.size = 19;
                    this.typeInfo.bufferLength = 19;
                }
                else {
                    if (this.typeInfo.scale == -1) {
                        this.typeInfo.scale = 6;
                    }
                    this.typeInfo.bufferLength = this.typeInfo.size = 20 + this.typeInfo.scale;
                }
                if (format != -1) {
                    this.typeInfo.value = new TimestampValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 1184: {
                this.typeInfo.ordinal = 93;
                this.typeInfo.name = "TIMESTAMP WITH TIME ZONE";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.scale = typeModifier;
                // Same as TIMESTAMP but six characters longer: 25 for scale 0, otherwise 26 +
                // scale, which is 32 with no modifier.
                if (this.typeInfo.scale == 0) {
                    this.typeInfo.size = 25;
                    this.typeInfo.bufferLength = 25;
                }
                else {
                    if (this.typeInfo.scale == -1) {
                        this.typeInfo.scale = 6;
                    }
                    this.typeInfo.bufferLength = this.typeInfo.size = 26 + this.typeInfo.scale;
                }
                if (format != -1) {
                    this.typeInfo.value = new DateTimeValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 700: {
                this.typeInfo.ordinal = 7;
                this.typeInfo.bufferLength = 13;
                this.typeInfo.size = 7;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "REAL";
                this.typeInfo.caseSensitive = true;
                if (format == 1) {
                    this.typeInfo.value = new ScalarValue(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new NumericValue2(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 701: {
                this.typeInfo.ordinal = 8;
                this.typeInfo.bufferLength = 22;
                this.typeInfo.size = 15;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "DOUBLE PRECISION";
                this.typeInfo.caseSensitive = true;
                if (format == 1) {
                    this.typeInfo.value = new NumericValue(this);
                    break;
                }
                if (format == 0) {
                    this.typeInfo.value = new NumericValue2(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 142: {
                this.typeInfo.ordinal = 2009;
                this.typeInfo.bufferLength = 10485760;
                this.typeInfo.size = 10485760;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "XML";
                // XML alone sets precision to 1 instead of the 4 set at the top of the method, and
                // it is read lazily through code 165.
                this.typeInfo.precision = 1;
                this.typeInfo.caseSensitive = false;
                if (format != -1) {
                    this.typeInfo.value = new LazyTextValue(this, 165);
                    break;
                }
                break;
            }
            case 1042: {
                this.typeInfo.ordinal = 1;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "CHARACTER";
                this.typeInfo.caseSensitive = false;
                // A resolved length of 0 (no declared length) is reported as 10485760. Sizes up to
                // charStorageThreshold read into a byte-sized TextValue, and larger sizes into a
                // ClobValue.
                final int resolvedLength = this.resolveTypeLength(typeLength, typeModifier);
                if (0 < resolvedLength) {
                    this.typeInfo.size = resolvedLength;
                    this.typeInfo.bufferLength = resolvedLength;
                }
                else {
                    this.typeInfo.size = 10485760;
                    this.typeInfo.bufferLength = 10485760;
                }
                if (format != -1) {
                    if (this.typeInfo.size <= this.charStorageThreshold) {
                        this.typeInfo.value = new TextValue(this, this.typeInfo.size * this.connectionContext.maxBytesPerChar);
                        break;
                    }
                    this.typeInfo.value = new ClobValue(this, 162);
                    break;
                }
                break;
            }
            case 1043: {
                this.typeInfo.scale = 0;
                this.typeInfo.name = "CHARACTER VARYING";
                this.typeInfo.caseSensitive = false;
                // Varchar(100) with modifier 104 gives size 100, reported as VARCHAR with a
                // TextValue of 100 * maxBytesPerChar bytes. Unbounded varchar resolves to 0, so
                // its size becomes 10485760, above the default threshold, and it is reported as
                // LONGVARCHAR with a ClobValue.
                final int resolvedLength2 = this.resolveTypeLength(typeLength, typeModifier);
                if (0 < resolvedLength2) {
                    this.typeInfo.size = resolvedLength2;
                    this.typeInfo.bufferLength = resolvedLength2;
                }
                else {
                    this.typeInfo.size = 10485760;
                    this.typeInfo.bufferLength = 10485760;
                }
                if (this.typeInfo.size <= this.m_varcharClobThreshold) {
                    this.typeInfo.ordinal = 12;
                }
                else {
                    this.typeInfo.ordinal = -1;
                }
                if (format != -1) {
                    if (this.typeInfo.size <= this.m_varcharClobThreshold) {
                        this.typeInfo.value = new TextValue(this, this.typeInfo.size * this.connectionContext.maxBytesPerChar);
                    }
                    else {
                        this.typeInfo.value = new ClobValue(this, 163);
                    }
                }
                // The cap to maxVarcharSize is applied after the holder has been chosen, so the
                // threshold test and the holder size use the uncapped length.
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 1560: {
                // Bit length comes from typeLength, else from the raw modifier (no minus 4), else
                // 0. Size 1 is reported as java.sql.Types BIT and any other size as BINARY.
                if (typeLength != -1) {
                    this.typeInfo.bufferLength = typeLength;
                    this.typeInfo.size = typeLength;
                }
                else if (typeModifier != -1) {
                    this.typeInfo.bufferLength = typeModifier;
                    this.typeInfo.size = typeModifier;
                }
                else {
                    this.typeInfo.bufferLength = 0;
                    this.typeInfo.size = 0;
                }
                this.typeInfo.caseSensitive = false;
                this.typeInfo.scale = 0;
                if (this.typeInfo.size == 1) {
                    this.typeInfo.ordinal = -7;
                }
                else {
                    this.typeInfo.ordinal = -2;
                }
                this.typeInfo.name = "BIT";
                if (format != -1) {
                    if (this.typeInfo.size <= this.binaryStorageThreshold) {
                        this.typeInfo.value = new BitValue(this, this.typeInfo.size);
                        break;
                    }
                    this.typeInfo.value = new BitStreamValue(this, 167);
                    break;
                }
                break;
            }
            case 1562: {
                if (typeLength != -1) {
                    this.typeInfo.bufferLength = typeLength;
                    this.typeInfo.size = typeLength;
                }
                else if (typeModifier != -1) {
                    this.typeInfo.bufferLength = typeModifier;
                    this.typeInfo.size = typeModifier;
                }
                else {
                    // With neither typeLength nor modifier, bit varying is reported as 80 MiB
                    // (83886080), which is far above the default binaryStorageThreshold, so it
                    // streams through BitStreamValue.
                    this.typeInfo.bufferLength = 80 * 1024 * 1024;
                    this.typeInfo.size = 80 * 1024 * 1024;
                }
                this.typeInfo.caseSensitive = false;
                this.typeInfo.scale = 0;
                this.typeInfo.ordinal = -3;
                this.typeInfo.name = "BIT VARYING";
                if (format != -1) {
                    if (this.typeInfo.size <= this.binaryStorageThreshold) {
                        this.typeInfo.value = new BitValue(this, this.typeInfo.size);
                        break;
                    }
                    this.typeInfo.value = new BitStreamValue(this, 167);
                    break;
                }
                break;
            }
            case 1186: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "INTERVAL";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3802: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = Integer.MAX_VALUE;
                this.typeInfo.size = Integer.MAX_VALUE;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "JSONB";
                this.typeInfo.searchable = true;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new ClobValue(this, 163);
                // These JSON cases report Integer.MAX_VALUE, which the cap immediately brings down
                // to maxVarcharSize. They are flagged searchable.
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 114: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = Integer.MAX_VALUE;
                this.typeInfo.size = Integer.MAX_VALUE;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "JSON";
                this.typeInfo.searchable = true;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new ClobValue(this, 163);
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 1700: {
                this.typeInfo.ordinal = 2;
                // Numeric type modifier: precision in the high 16 bits, scale + 4 in the low 16 bits
                this.typeInfo.size = typeModifier >> 16 & 0xFFFF;
                if (this.typeInfo.size > this.maxNumericPrecision) {
                    this.typeInfo.size = this.maxNumericPrecision;
                }
                this.typeInfo.scale = (typeModifier & 0xFFFF) - 4;
                if (this.typeInfo.scale > this.maxNumericScale) {
                    this.typeInfo.scale = this.maxNumericScale;
                }
                this.typeInfo.bufferLength = this.typeInfo.size + 1;
                if (this.typeInfo.scale > 0) {
                    this.typeInfo.bufferLength++;
                }
                this.typeInfo.caseSensitive = true;
                this.typeInfo.name = "NUMERIC";
                if (format != -1) {
                    this.typeInfo.value = new NumericValue2(this, this.typeInfo.size);
                    break;
                }
                break;
            }
            case 2950: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = 36;
                this.typeInfo.size = 36;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "UUID";
                this.typeInfo.caseSensitive = false;
                // UUID is a fixed 36-character VARCHAR with a byte-sized TextValue. The cap
                // applies only when maxVarcharSize is set below 36.
                this.typeInfo.value = new TextValue(this, this.typeInfo.size * this.connectionContext.maxBytesPerChar);
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 628: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "LINE";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 2970: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "TXID_SNAPSHOT";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 869: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "INET";
                this.typeInfo.size = 128;
                this.typeInfo.bufferLength = 128;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 829: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "MACADDR";
                this.typeInfo.size = 17;
                this.typeInfo.bufferLength = 17;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 774: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "MACADDR8";
                this.typeInfo.size = 23;
                this.typeInfo.bufferLength = 23;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 650: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "CIDR";
                this.typeInfo.size = 128;
                this.typeInfo.bufferLength = 128;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                if (this.typeInfo.bufferLength > this.maxVarcharSize) {
                    this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                    break;
                }
                break;
            }
            case 790: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "MONEY";
                this.typeInfo.size = 27;
                this.typeInfo.bufferLength = 27;
                this.typeInfo.scale = 2;
                this.typeInfo.caseSensitive = true;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 603: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "BOX";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 602: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "PATH";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 718: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "CIRCLE";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 604: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "POLYGON";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 601: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "LSEG";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 600: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.bufferLength = this.typeInfo.size = this.maxVarcharSize;
                this.typeInfo.scale = 0;
                this.typeInfo.name = "POINT";
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3220: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "PG_LSN";
                this.typeInfo.size = 17;
                this.typeInfo.bufferLength = 17;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3904: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "INT4RANGE";
                this.typeInfo.size = 38;
                this.typeInfo.bufferLength = 38;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3906: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "NUMRANGE";
                this.typeInfo.size = 1350;
                this.typeInfo.bufferLength = 1350;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3908: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "TSRANGE";
                this.typeInfo.size = 57;
                this.typeInfo.bufferLength = 57;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3910: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "TSTZRANGE";
                this.typeInfo.size = 65;
                this.typeInfo.bufferLength = 65;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3912: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "DATERANGE";
                this.typeInfo.size = 25;
                this.typeInfo.bufferLength = 25;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            case 3926: {
                this.typeInfo.ordinal = 12;
                this.typeInfo.name = "INT8RANGE";
                this.typeInfo.size = 56;
                this.typeInfo.bufferLength = 56;
                this.typeInfo.scale = 0;
                this.typeInfo.caseSensitive = false;
                this.typeInfo.value = new TextValue(this, 163);
                break;
            }
            default: {
                // REFCURSOR, OUTPUT PARAM and unknown oids fall through to the generic text
                // settings below. CITEXT and other names found in oidTypeNames break out early
                // with their own settings.
                if (oid == 1790) {
                    this.typeInfo.name = "REFCURSOR";
                }
                else if (oid == 2278) {
                    this.typeInfo.name = "OUTPUT PARAM";
                }
                else {
                    // Names come from loadCustomTypes. CITEXT is treated like TEXT, and any other
                    // loaded name is reported as a VARCHAR of maxVarcharSize under that name.
                    final String s = this.oidTypeNames.get(oid);
                    if (s != null && s.equals("CITEXT")) {
                        this.typeInfo.ordinal = -1;
                        this.typeInfo.bufferLength = this.maxLongVarcharSize;
                        this.typeInfo.size = this.maxLongVarcharSize;
                        this.typeInfo.scale = 0;
                        this.typeInfo.name = "CITEXT";
                        this.typeInfo.caseSensitive = false;
                        if (format != -1) {
                            this.typeInfo.value = new LazyTextValue(this, 164);
                            break;
                        }
                        break;
                    }
                    else if (s != null) {
                        this.typeInfo.ordinal = 12;
                        this.typeInfo.bufferLength = this.maxVarcharSize;
                        this.typeInfo.size = this.maxVarcharSize;
                        this.typeInfo.scale = 0;
                        this.typeInfo.name = s;
                        this.typeInfo.caseSensitive = false;
                        this.typeInfo.value = new TextValue(this, 163);
                        break;
                    }
                    else {
                        this.typeInfo.name = "UNKNOWN";
                    }
                }
                this.typeInfo.ordinal = 12;
                this.typeInfo.scale = 0;
                // array columns are read as java.sql.Array (ResultSetImpl.getObject)
                if (adobe.postgresql.jdbc.base.PgArray.isArrayType(oid)) {
                    this.typeInfo.ordinal = java.sql.Types.ARRAY;
                    this.typeInfo.name = "ARRAY";
                }
                this.typeInfo.caseSensitive = false;
                // The size is the resolved length times maxBytesPerChar, so a type with no
                // declared length reports 0.
                this.typeInfo.bufferLength = this.typeInfo.size = this.resolveTypeLength(typeLength, typeModifier) * this.connectionContext.maxBytesPerChar;
                if (format != -1) {
                    this.typeInfo.value = new TextValue(this, this.typeInfo.size);
                    break;
                }
                break;
            }
        }
        return this.typeInfo;
    }
    
    /**
     * Maps java.sql.Types codes to the parameter type oids getTypeInfo understands, for example
     * VARCHAR to 1043, DECIMAL and NUMERIC to 1700, and TINYINT and SMALLINT to 21. Binary types
     * return 17 when binary is true and 0 otherwise. BLOB gives 17 in binary mode, and every other
     * unmatched code gives 1042.
     */
    public static int sqlTypeToOid(final int sqlType, final boolean binary) {
        switch (sqlType) {
            case 16: {
                return 16;
            }
            case 2009: {
                return 142;
            }
            case 6:
            case 7: {
                return 700;
            }
            case 8: {
                return 701;
            }
            case 5:
            case -6: {
                return 21;
            }
            case 4: {
                return 23;
            }
            case -5: {
                return 20;
            }
            case 12: {
                return 1043;
            }
            case -7: {
                return 1560;
            }
            case -1: {
                return 25;
            }
            case 91: {
                return 1082;
            }
            case 92: {
                return 1083;
            }
            case 93: {
                return 1114;
            }
            case 3:
            case 2: {
                return 1700;
            }
            case -2:
            case -3:
            case -4: {
                if (binary) {
                    return 17;
                }
                return 0;
            }
            default: {
                if (sqlType != 2004) {
                    return 1042;
                }
                if (binary) {
                    return 17;
                }
                return 1042;
            }
        }
    }
    
    /**
     * Builds a fixed 30-entry capability table for the base layer. Only entries 1 and 13 depend on
     * the server, through the product value compared at the top. The final length check throws
     * internal error 6195 if the table size ever changes.
     */
    @Override
    public int[] getCapabilities() throws SQLException {
        final boolean isHawq = this.serverProduct.equals("HAWQ");
        final int[] array = new int[30];
        array[0] = 2;
        array[1] = (isHawq ? 3 : 7);
        array[2] = 3;
        array[3] = 13855;
        array[4] = 1;
        array[5] = 1;
        array[6] = 7;
        array[7] = 5;
        array[8] = 7;
        array[9] = 0;
        array[10] = 0;
        array[11] = 1;
        array[12] = 4225;
        array[13] = (0x7 | (isHawq ? 0 : 32768));
        array[14] = 65705;
        array[15] = 7664;
        array[16] = 63;
        array[17] = 16263;
        array[18] = 1022;
        array[19] = 30192;
        array[20] = 3;
        array[21] = 15;
        array[22] = 0;
        array[25] = 63;
        array[27] = 63;
        array[24] = 63;
        array[23] = 63;
        array[26] = 0;
        array[28] = 1;
        array[29] = 2;
        if (30 != array.length) {
            throw this.exceptions.createInternalException(6195);
        }
        return array;
    }
    
    /**
     * Loads oids and upper-cased names of types named citext and of types whose typtype is 'e',
     * limited to the current schema, public and pg_catalog, into oidTypeNames. Query errors are
     * swallowed, so the map may stay empty. Rows with a non-positive oid are skipped, and the
     * statement and result set are closed in finally.
     */
    private void loadCustomTypes() {
        ResultSetImpl resultSetImpl = null;
        ExecutionContext executionContext = null;
        try {
            final String sql = "SELECT t.oid,t.typname FROM pg_catalog.pg_type t JOIN pg_catalog.pg_namespace n ON t.typnamespace = n.oid where (t.typname = 'citext' or t.typtype = 'e') and (n.nspname = (select current_schema()) or n.nspname = 'public' or n.nspname = 'pg_catalog')";
            executionContext = (ExecutionContext)this.baseConnection.createStatement();
            resultSetImpl = (ResultSetImpl)executionContext.executeQuery(sql);
            while (resultSetImpl.next()) {
                final int typeOid = resultSetImpl.getInt(1);
                if (typeOid > 0) {
                    String upperCase = resultSetImpl.getString(2);
                    if (null != upperCase) {
                        upperCase = upperCase.toUpperCase();
                    }
                    this.oidTypeNames.put(java.lang.Integer.valueOf(typeOid), upperCase);
                }
            }
        }
        catch (SQLException ex2) {}
        finally {
            try {
                if (resultSetImpl != null) {
                    resultSetImpl.close();
                }
                if (executionContext != null) {
                    executionContext.close();
                }
            }
            catch (SQLException ex3) {}
        }
    }
    
    /**
     * True for the two non-plain flavours, and for plain PostgreSQL only when its major version is
     * 9 or higher.
     */
    public boolean supportsModernCatalog() {
        return !this.postgreSql || this.serverMajorVersion >= 9;
    }
    
    public boolean getIncludeFunctionsInGetProcedures() {
        return this.includeFunctionsInGetProcedures;
    }
    
    public void setIncludeFunctionsInGetProcedures(final boolean includeFunctionsInGetProcedures) {
        this.includeFunctionsInGetProcedures = includeFunctionsInGetProcedures;
    }
    
    /**
     * Applies includeFunctionsInGetProceduresCall only for plain PostgreSQL; for other flavours
     * the property is ignored and the flag stays false.
     */
    void readIncludeFunctionsProperty() {
        final String includeFunctions = this.connectionProperties.getPropertyValue("includeFunctionsInGetProceduresCall");
        if (this.postgreSql && includeFunctions != null) {
            try {
                this.setIncludeFunctionsInGetProcedures(Boolean.parseBoolean(includeFunctions));
            }
            catch (Exception ex) {}
        }
    }
    
    static {
        PARAMETER_STATUS_NAMES = new byte[][] { { 99, 108, 105, 101, 110, 116, 95, 101, 110, 99, 111, 100, 105, 110, 103 }, { 115, 101, 114, 118, 101, 114, 95, 101, 110, 99, 111, 100, 105, 110, 103 }, { 115, 116, 97, 110, 100, 97, 114, 100, 95, 99, 111, 110, 102, 111, 114, 109, 105, 110, 103, 95, 115, 116, 114, 105, 110, 103, 115 } };
        PostgresConnection.ZERO = "0";
    }
}

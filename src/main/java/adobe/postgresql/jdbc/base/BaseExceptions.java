package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.PropertyFileLoader;
import adobe.postgresql.util.UtilDebug;
import adobe.postgresql.util.UtilException;
import adobe.postgresql.util.logging.JitLogWriter;
import adobe.postgresql.util.logging.JitLogger;

import java.io.IOException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.util.logging.Level;

/**
 * Exception handling routines.
 */
public class BaseExceptions {
    private static final String footprint = "$Revision$";

    // SQLSTATE related constants
    /** SQLSTATE for all exceptions that are <b>not</b> based on SQLSTATE */
    public static final String SQLSTATE_GENERAL_ERROR = "HY000";

    /** SQLSTATE 08001 for unable to connect error */
    public static final String SQLSTATE_UNABLE_TO_CONNECT = "08001";

    // NLTM related constants
    /**
     * NTLM Error code -2146893056. NTLM authetication failed due to
     * insufficient memory
     */
    public static final int NTLM_INSUFFICIENT_MEMORY = 0x80090300;

    /**
     * NTLM Error code -2146893052. NTLM authetication failed due to an unknown
     * internal error
     */
    public static final int NTLM_UNKNOWN_INTERNAL_ERROR = 0x80090304;

    /**
     * NTLM Error code -2146893044. NTLM authetication failed due to denied
     * login
     */
    public static final int NTLM_LOGON_DENIED = 0x8009030C;

    /**
     * NTLM Error code -2146893055.
     */
    public static final int NTLM_INVALID_HANDLE = 0x80090301;

    /**
     * NTLM Error code -2146893048.
     */
    public static final int NTLM_INVALID_TOKEN = 0x80090308;

    /**
     * NTLM Error code -2146893039.
     */
    public static final int NTLM_NO_AUTHORITY = 0x80090311;

    /**
     * NTLM Error code -2146893042.
     */
    public static final int NTLM_NO_CREDENTIALS = 0x8009030E;

    /**
     * NTLM Error code -2146893053. NTLM authetication failed due to an unknown
     * target
     */
    public static final int NTLM_UNKNOWN_TARGET = 0x80090303;

    /**
     * NTLM Error code -2146893054.
     */
    public static final int NTLM_UNSUPPORTED_ATTRIBUTE = 0x80090302;

    /**
     * NTLM Error code -2146893022. NTLM authetication failed due to a mutual
     * authetication failure
     */
    public static final int NTLM_MUTUAL_AUTH_FAILED = 0x80090322;

    /** Error key used when no driver error key is known */
    public static final int NO_ERROR_CODE = -1;

    // Protected class type used by subclass that need it
    protected BaseMessages messages;

    /**
     * When true, every built exception is a DriverSqlException, ahead of all error-key and SQL
     * state mapping.
     */
    protected boolean vendorExceptions;

    /** <b>Internal Use Only </b> Chain the passed in exception after the new one and return the new one */
    public static final int CHAIN_APPEND_NEXT = 0;

    /** Chain the new exception after the passed in one and return the passed in one */
    public static final int CHAIN_PREPEND = 1;

    /** <b>Internal Use Only </b> Whether vendor codes are returned */
    private boolean returnVendorCode = false;
    private BaseConnection connection;

    /**
     * Shared by all instances and filled on the first IOException seen.
     */
    private static String ioErrorMessage = null;

    /**
     * Reused by createWithBracketedArg and cleared before each use.
     */
    private StringBuilder messageBuilder;

    /**
     * Construct an exceptions instance.
     */
    public BaseExceptions() {
    }

    public BaseExceptions(String driverId) throws SQLException {
        init(driverId);
    }

    public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        configure(messages, returnVendorCode);
    }

    /**
     * Loads the messages for the driver and reads returnVendorCode from the driver's properties
     * file. Like configure, it resets the connection to null and vendor exceptions to off.
     */
    public void init(String driverId) throws SQLException {
        this.vendorExceptions = false;
        this.connection = null;
        this.messages = new BaseMessages(driverId);
        this.returnVendorCode = lookupReturnVendorCode(driverId);
    }

    /**
     * Takes the messages and vendor-code flag as given, with no file lookup.
     */
    public void configure(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        this.vendorExceptions = false;
        this.connection = null;
        this.messages = messages;
        this.returnVendorCode = returnVendorCode;
    }

    public final BaseMessages getMessages() {
        return messages;
    }

    public final boolean getReturnVendorCode() {
        return returnVendorCode;
    }

    /**
     * Once set, any exception built with an SQL state of class 08 marks this connection dead and
     * closes it. Its logger is also used for exception logging.
     */
    public final void setConnection(BaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Chains an exception for the error key with the given SQL state and
     * error code.
     */
    public SQLException chainWithMessage(SQLException s, int chainMode, int errorKey, String sqlState) {
        return chainExceptions(s, buildWithConnFlag(errorKey,
                messages.format(errorKey, null, false), sqlState), chainMode);
    }

    /**
     * Chains an exception for the error key with message arguments and the
     * general SQL state.
     */
    public SQLException chainWithArgs(SQLException s, int chainMode, int errorKey, String[] args) {
        return chainExceptions(s, buildWithConnFlag(errorKey,
                messages.format(errorKey, args, false), "HY000"), chainMode);
    }

    /**
     * Chains an exception for the error key with the general SQL state.
     */
    public SQLException chainByCode(SQLException s, int chainMode, int errorKey) {
        return chainExceptions(s, buildWithConnFlag(errorKey,
                messages.format(errorKey, null, false), "HY000"), chainMode);
    }

    /**
     * Chains an exception for the error key that always carries the given
     * vendor error code.
     */
    public SQLException chainWithStateAndVendor(SQLException s, int chainMode, int errorKey, String[] args,
            String sqlState, int vendorErrorCode) {
        return chainExceptions(
                s,
                buildWithVendorCode(errorKey, messages.format(errorKey, args, true), sqlState,
                        vendorErrorCode), chainMode);
    }

    /**
     * Chains an exception for the error key with message arguments and the
     * given SQL state.
     */
    public SQLException chainWithState(SQLException s, int chainMode, int errorKey, String[] args, String sqlState) {
        return chainExceptions(s, buildWithConnFlag(errorKey, messages.format(errorKey, args, false), sqlState),
                chainMode);
    }

    /**
     * Same as chainWithStateAndVendor with {@link #CHAIN_APPEND_NEXT}.
     */
    public SQLException chainWithArgsAndVendor(SQLException s, int errorKey, String[] args, String sqlState,
            int vendorErrorCode) {
        return chainWithStateAndVendor(s, CHAIN_APPEND_NEXT, errorKey, args, sqlState, vendorErrorCode);
    }

    /**
     * Same as chainWithState with {@link #CHAIN_APPEND_NEXT}.
     */
    public SQLException chainWithState(SQLException s, int errorKey, String[] args, String sqlState) {
        return chainWithState(s, CHAIN_APPEND_NEXT, errorKey, args, sqlState);
    }

    /*
     * Cover methods that chain with CHAIN_APPEND_NEXT
     */
    public SQLException chainWithStateOnly(SQLException s, int errorKey, String sqlState) {
        return chainWithMessage(s, CHAIN_APPEND_NEXT, errorKey, sqlState);
    }

    public SQLException chainWithArgsOnly(SQLException s, int errorKey, String[] args) {
        return chainWithArgs(s, CHAIN_APPEND_NEXT, errorKey, args);
    }

    public SQLException chainDefault(SQLException s, int errorKey) {
        return chainByCode(s, CHAIN_APPEND_NEXT, errorKey);
    }

    public SQLException createWithVendorCode(int errorKey, String[] args, String sqlState, int vendorErrorCode) {
        // Always carries the given vendor code, whatever returnVendorCode says.
        return buildWithVendorCode(errorKey, messages.format(errorKey, args, true), sqlState, vendorErrorCode);
    }

    public SQLException createWithCause(int errorKey, String[] args, String sqlState, int vendorErrorCode, Exception e) {
        SQLException sqe = buildWithVendorCode(errorKey, messages.format(errorKey, args, true), sqlState,
                vendorErrorCode);
        if (e != null)
            sqe.initCause(e);
        return sqe;
    }

    public SQLException createWithMessageArg(String message, String sqlState, int vendorErrorCode, String arg) {
        // Built under key 6001, so the special exception classes for 6003, 6085, 6109 and 6189
        // never apply here.
        return buildWithVendorCode(6001, messages.fillMessage(message, arg),
                sqlState, vendorErrorCode);
    }

    public SQLException createException(int errorKey, String[] args, String sqlState) {
        return buildWithConnFlag(errorKey, messages.format(errorKey, args, false), sqlState);
    }

    public SQLException createWithBracketedArg(int errorKey, String[] args, String sqlState, String arg) {
        final String formatted = messages.format(errorKey, args, false);
        // the extra arg is inserted in brackets after the second closing
        // bracket, after the first if there is only one, else at the start
        String startMessage;
        String endMessage;
        // For "[a][b] text" with arg "x", the split is after index 5, giving "[a][b][x] text".
        // With no ']' the index goes from -1 to 0, so the result is "[x]" followed by the whole
        // message.
        int boundry = formatted.indexOf(']');
        if (-1 != boundry && -1 != formatted.indexOf(']', boundry + 1)) {
            // there are a second set of brackets, make start the end of them
            boundry = formatted.indexOf(']', boundry + 1);
        }
        ++boundry;
        startMessage = formatted.substring(0, boundry);
        endMessage = formatted.substring(boundry, formatted.length());

        if (null == messageBuilder) {
            messageBuilder = new StringBuilder();
        } else {
            messageBuilder.setLength(0);
        }
        return buildWithConnFlag(errorKey, messageBuilder.append(startMessage).append('[').append(arg).append(']')
                .append(endMessage).toString(), sqlState);
    }

    /**
     * Creates an exception for the error key with the given SQL state.
     * 
     * @param errorKey
     *            Key into the error resources bundle that identifies the
     *            error.
     * @param sqlState
     *            A SQL State.
     */
    public SQLException createWithStateOnly(int errorKey, String sqlState) {
        return buildWithConnFlag(errorKey, messages.format(errorKey, null, false), sqlState);
    }

    public SQLException createWithArgs(int errorKey, String[] args) {
        return buildWithConnFlag(errorKey, messages.format(errorKey, args, false), "HY000");
    }

    /**
     * Creates an exception for the error key with the general SQL state.
     * 
     * @param errorKey
     *            Key into the error resources bundle that identifies the
     *            error.
     */
    public SQLException createByCode(int errorKey) {
        return buildWithConnFlag(errorKey, messages.format(errorKey, null, false), "HY000");
    }

    /**
     * Translates an exception into a SQLException.
     * <p>
     * A {@link UtilException} carries an error key that selects the SQL state;
     * a send error or a broken connection maps to a connection state, other
     * exceptions get the general error state.
     */
    public SQLException translateException(Exception e) {
        // The order of branches matters. Specific error keys come first, then the connection flag,
        // then vendor codes, then the NTLM key 1070. With returnVendorCode on, a 1070 error takes
        // the vendor branch and never reaches the NTLM mapping.
        int errorKey;
        int vendorCode;
        boolean connectionError = false;
        boolean hasErrorKey = false;

        if (e instanceof UtilException) {
            errorKey = ((UtilException) e).getErrorKey();
            connectionError = ((UtilException) e).isConnectionError();
            hasErrorKey = true;
        } else {
            errorKey = NO_ERROR_CODE;
        }

        // an IOException with the send error message is a connection error
        if (e instanceof IOException) {
            // Matched by exact string equality with the message of error 1046. An IOException with
            // any other message, or none, counts as a connection error only if the UtilException
            // branch set it.
            if (BaseExceptions.ioErrorMessage == null) {
                BaseExceptions.ioErrorMessage = (new UtilException(
                        1046, "")).getMessage();
            }

            String msg = e.getMessage();
            if (msg != null) {
                connectionError = msg.equals(BaseExceptions.ioErrorMessage);
            }
        }

        if (errorKey == 1018) {
            return translateWithState(e, "08S01");

        } else if (errorKey == 1069) {
            // The 6192 exception is built first with a non-08 state. The 6191 head then carries
            // 08S01, which marks any attached connection dead.
            SQLException securityExc = createWithStateOnly(6192, "HYT00");
            SQLException result = createWithStateOnly(6191, "08S01");
            result.setNextException(securityExc);
            return result;

        } else if (errorKey == 1001) {
            return translateWithState(e, "08006");

        } else if (errorKey == 1029) {
            // Built directly, so it bypasses logging and the connection-dead handling.
            return new DriverSqlException("SOCKETTIMEOUT", "HYT00", errorKey);
        } else if (connectionError) {
            return translateWithState(e, "08S01");

        } else if (hasErrorKey && returnVendorCode) {
            // return the error key as vendor code
            vendorCode = ((UtilException) e).getErrorKey();
            return buildWithVendorCode(NO_ERROR_CODE, messages.formatText(e.getMessage(), null, false),
                    SQLSTATE_GENERAL_ERROR, vendorCode);
        } else if (errorKey == 1070) {
            int genCode = 0;

            // make sure the error message can be converted to a number before
            // doing a switch on it
            try {
                // A message that is not a decimal int leaves genCode at 0, which lands in the
                // default branch.
                genCode = Integer.parseInt(e.getMessage());
            } catch (NumberFormatException nfe) {
                // format error do nothing, already set to 0
            }

            String messageStr = "";
            String sqlState = "";

            switch (genCode) {
            case NTLM_INSUFFICIENT_MEMORY:
                messageStr = "NTLM authentication failed due to insufficient memory";
                sqlState = "HY001";
                break;

            case NTLM_LOGON_DENIED:
                messageStr = "NTLM authentication logon denied.";
                sqlState = "28000";
                break;

            case NTLM_INVALID_HANDLE:
                messageStr = "NTLM authentication failed due to an invalid handle.";
                sqlState = "HY000";
                break;

            case NTLM_INVALID_TOKEN:
                messageStr = "NTLM authentication failed due to an invalid or corrupt token.";
                sqlState = "HY000";
                break;

            case NTLM_NO_AUTHORITY:
                messageStr = "No authority could be contacted for NTLM authentication.";
                sqlState = "08001";
                break;

            case NTLM_NO_CREDENTIALS:
                messageStr = "No credentials available for NTLM authentication.";
                sqlState = "08001";
                break;

            case NTLM_UNKNOWN_TARGET:
                messageStr = "NTLM authentication failed due to unknown target.";
                sqlState = "08001";
                break;

            case NTLM_UNKNOWN_INTERNAL_ERROR:
                messageStr = "NTLM authentication failed due to unknown internal error.";
                sqlState = "HY000";
                break;

            case NTLM_UNSUPPORTED_ATTRIBUTE:
                messageStr = "Unsupported NTLM authentication attribute.";
                sqlState = "HY000";
                break;

            case NTLM_MUTUAL_AUTH_FAILED:
                messageStr = "NTLM mutual authentication failed.";
                sqlState = "08001";
                break;

            default:
                messageStr = "Unknown error code:" + e.getMessage();
                sqlState = "HY000";
            }
            // Built without a vendor code, so the error code is 0. Key 1070 has no special class,
            // so the SQL state alone picks the class: "28000" gives
            // SQLInvalidAuthorizationSpecException, and "08001" gives a connection exception that
            // also closes the connection.
            return buildWithoutVendorCode(1070, messages.formatText(messageStr, null, false), sqlState);
        }

        else {
            return buildWithoutVendorCode(NO_ERROR_CODE, messages.formatText(e.getMessage(),
                    null, false), SQLSTATE_GENERAL_ERROR);
        }
    }

    /**
     * Translates an exception into a SQLException with the given SQL state.
     * 
     * @param state
     *            SQL State that should be in all resulting SQLExceptions.
     */
    public SQLException translateWithState(Exception e, String state) {
        // The given state is used except for socket timeouts (1029) and connection errors, which
        // always get 08S01.
        int vendorCode;
        int errorKey;
        boolean hasErrorKey = false;
        boolean connectionError = false;

        if (e instanceof UtilException) {
            errorKey = ((UtilException) e).getErrorKey();
            connectionError = ((UtilException) e).isConnectionError();
            hasErrorKey = true;
        } else {
            errorKey = NO_ERROR_CODE;
        }

        if (errorKey == 1029) {
            return new DriverSqlException("SOCKETTIMEOUT");
        } else if (connectionError) {
            return buildWithoutVendorCode(NO_ERROR_CODE, messages.formatText(e.getMessage(), null,
                    false), "08S01");
        } else if (hasErrorKey && returnVendorCode) {
            vendorCode = ((UtilException) e).getErrorKey();
            return buildWithVendorCode(NO_ERROR_CODE, messages.formatText(e.getMessage(), null,
                    false), state, vendorCode);
        }

        return buildWithoutVendorCode(NO_ERROR_CODE, messages.formatText(e.getMessage(),
                null, false), state);
    }

    /**
     * Translates an exception into a SQLException with the given SQL state
     * and vendor code.
     * 
     * @param state
     *            SQL State that should be in all resulting SQLExceptions
     * @param vendorCode
     *            Vendor code that should be in all resulting SQLExceptions.
     */
    public SQLException translateWithStateAndVendor(Exception e, String state, int vendorCode) {
        // Ignores the connection flag. Only the socket timeout key is treated specially;
        // everything else gets the given state and vendor code.
        int errorKey;
        boolean hasErrorKey = false;
        if (e instanceof UtilException) {
            errorKey = ((UtilException) e).getErrorKey();
            hasErrorKey = true;
        } else {
            errorKey = NO_ERROR_CODE;
        }

        if (errorKey == 1029) {
            return new DriverSqlException("SOCKETTIMEOUT");
        }

        return buildWithVendorCode(NO_ERROR_CODE, messages
                .formatText(e.getMessage(), null, false), state, vendorCode);
    }

    public void setVendorExceptions(boolean vendorExceptions) {
        this.vendorExceptions = vendorExceptions;
    }

    public boolean getVendorExceptions() {
        return vendorExceptions;
    }

    /**
     * A null base returns the new exception alone. APPEND_NEXT puts the new one at the head with
     * the base after it. Any other value, after the check, adds the new one to the end of the
     * base's chain and returns the base.
     */
    private SQLException chainExceptions(SQLException baseSQLE, SQLException sqe, int chainWay) {
        SQLException retSQLE;
        if (baseSQLE == null) {
            retSQLE = sqe;
        } else if (chainWay == CHAIN_APPEND_NEXT) {
            sqe.setNextException(baseSQLE);
            retSQLE = sqe;
        } else {
            UtilDebug.check("Bad chain value specified", chainWay == CHAIN_PREPEND);
            baseSQLE.setNextException(sqe);
            retSQLE = baseSQLE;
        }
        return retSQLE;
    }

    private SQLException logAndBuild(int errorKey, String message, String sqlState, int vendorCode,
            boolean withVendorCode) {
        // Logging happens only when a connection with a column filter and a logger enabled at
        // CONFIG is attached. Otherwise the exception is built without logging.
        ColumnFilter filter = (null != connection) ? connection.columnFilter : null;
        JitLogWriter logger = (null != filter) ? filter.getLogger() : null;
        // check the level before constructing the exception.
        if (null == logger || !logger.isEnabled(Level.CONFIG)) {
            return buildSqlException(errorKey, message, sqlState, vendorCode, withVendorCode);
        }
        return logException(connection.columnFilter, buildSqlException(errorKey, message, sqlState,
                vendorCode, withVendorCode),
                vendorCode);
    }

    protected SQLException buildSqlException(final int errorKey, final String message, final String sqlState,
            final int vendorCode, final boolean useVendor) {

        // sqlState must not be null. The dead state is set before closing, so exceptions raised
        // during the close see state 1 and do not close again. Close failures are dropped so the
        // original exception is still returned.
        if (connection != null && sqlState.startsWith("08")) {
            // flag the connection as dead (state 1) and close it
            // if it was not dead already
            ColumnFilter filter;
            if ((filter = connection.columnFilter) != null) {
                boolean needsClose = (filter.state != 1);
                filter.setState(1);
                if (needsClose) {
                    try {
                        filter.close();
                    } catch (Exception ce) {
                        // eat any exception as we can
                        // only throw one here
                    }
                }
            }
        }
        final SQLException sqle;
        // Class choice runs in this order: the vendorExceptions flag, then error keys, then the
        // first two characters of the SQL state. For example, "08S01" gives
        // SQLNonTransientConnectionException and "HY000" gives a plain SQLException.
        if (useVendor) {
            if (vendorExceptions) {
                sqle = new DriverSqlException(message, sqlState, vendorCode);
            } else if (errorKey == 6003 || errorKey == 6189 || errorKey == 6109) {
                sqle = new SQLFeatureNotSupportedException(message, sqlState, vendorCode);
            } else if (errorKey == 6085) {
                sqle = new SQLTimeoutException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("08")) {
                sqle = new SQLNonTransientConnectionException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("22")) {
                sqle = new SQLDataException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("23")) {
                sqle = new SQLIntegrityConstraintViolationException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("28")) {
                sqle = new SQLInvalidAuthorizationSpecException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("42")) {
                sqle = new SQLSyntaxErrorException(message, sqlState, vendorCode);
            } else if (sqlState.startsWith("40")) {
                sqle = new SQLTransactionRollbackException(message, sqlState, vendorCode);
            } else {
                sqle = new SQLException(message, sqlState, vendorCode);
            }
        } else {
            if (vendorExceptions) {
                sqle = new DriverSqlException(message, sqlState);
            } else if (errorKey == 6003 || errorKey == 6189 || errorKey == 6109) {
                sqle = new SQLFeatureNotSupportedException(message, sqlState);
            } else if (errorKey == 6085) {
                sqle = new SQLTimeoutException(message, sqlState);
            } else if (sqlState.startsWith("08")) {
                sqle = new SQLNonTransientConnectionException(message, sqlState);
            } else if (sqlState.startsWith("22")) {
                sqle = new SQLDataException(message, sqlState);
            } else if (sqlState.startsWith("23")) {
                sqle = new SQLIntegrityConstraintViolationException(message, sqlState);
            } else if (sqlState.startsWith("28")) {
                sqle = new SQLInvalidAuthorizationSpecException(message, sqlState);
            } else if (sqlState.startsWith("42")) {
                sqle = new SQLSyntaxErrorException(message, sqlState);
            } else if (sqlState.startsWith("40")) {
                sqle = new SQLTransactionRollbackException(message, sqlState);
            } else {
                sqle = new SQLException(message, sqlState);
            }
        }
        return sqle;
    }

    private SQLException buildWithConnFlag(int errorKey, String message, String sqlState) {
        // The error key doubles as the vendor code, and it is included only when returnVendorCode
        // is set.
        return logAndBuild(errorKey, message, sqlState, errorKey, returnVendorCode);
    }

    private SQLException buildWithVendorCode(int errorKey, String message, String sqlState, int vendorCode) {
        return logAndBuild(errorKey, message, sqlState, vendorCode, true);
    }

    private SQLException buildWithoutVendorCode(int errorKey, String message, String sqlState) {
        // Vendor code 0 is passed but not used, since useVendor is false.
        return logAndBuild(errorKey, message, sqlState, 0, false);
    }

    /**
     * Reads the returnVendorCode value from the driver's properties file.
     */
    private boolean lookupReturnVendorCode(String driverId) throws SQLException {
        boolean wantCodes;
        String rvc;
        // For driverId "Foo", this loads class adobe.jdbc.foo.FooDriver and reads foo.properties
        // next to it. Only "true", in any case, enables vendor codes; a missing class means false.
        String lowerCaseDriverId = driverId.toLowerCase();
        try {
            PropertyFileLoader loader = new PropertyFileLoader(
                    Class.forName("adobe.jdbc." + lowerCaseDriverId + "." + driverId + "Driver"),
                    lowerCaseDriverId + ".properties");
            java.util.Properties properties = loader.loadProperties();
            rvc = properties.getProperty("returnVendorCode", "false");
            if (rvc.equalsIgnoreCase("true")) {
                wantCodes = true;
            } else {
                wantCodes = false;
            }
        } catch (UtilException e) {
            // A failure while loading the file is translated here. That happens during
            // construction, with returnVendorCode still at its default of false.
            throw translateException(e);
        } catch (java.lang.ClassNotFoundException cnfe) {
            // no driver class, so no vendor codes
            wantCodes = false;
        }
        return wantCodes;
    }

    /**
     * Logs at CONFIG through a copy of the filter's logger and adds a DUMP_ALERT line when the
     * exception matches the alert. The exception is returned unchanged.
     */
    public SQLException logException(ColumnFilter filter, SQLException sqle, int vendorCode) {
        JitLogger logger = filter.getLogger();
        if (null != logger) {
            JitLogWriter writer = logger.copy();
            if (writer.getJavaLogger().isLoggable(Level.CONFIG)) {
                writer.begin("SQL Exception").textField("sqlState", sqle.getSQLState())
                        .field("errorCode", Integer.valueOf(sqle.getErrorCode())).field("vendorCode",
                                Integer.valueOf(vendorCode)).exception(sqle, true).write(
                        "BaseExceptions.logException");
                if (logger.matchesAlert(sqle)) {
                    writer.getJavaLogger().log(Level.CONFIG, "**DUMP_ALERT**");
                }
            }
        }
        return sqle;
    }

    /*
     * Other names under which callers ask for the methods above
     */
    public SQLException generateException(int errorKey, String[] args) {
        return createWithArgs(errorKey, args);
    }

    public SQLException generateException(int errorKey, String[] args, String sqlState) {
        return createException(errorKey, args, sqlState);
    }

    public SQLException generateException(int errorKey, String sqlState) {
        return createWithStateOnly(errorKey, sqlState);
    }

    public SQLException createFormattedException(int errorKey, String[] args) {
        return createWithArgs(errorKey, args);
    }

    public SQLException createWithArguments(int errorKey, String[] args) {
        return createWithArgs(errorKey, args);
    }

    public SQLException createException(int errorKey, String[] args) {
        return createWithArgs(errorKey, args);
    }

    public SQLException create(int errorKey, String[] args) {
        return createWithArgs(errorKey, args);
    }

    public SQLException createStateException(int errorKey, String sqlState) {
        return createWithStateOnly(errorKey, sqlState);
    }

    public SQLException createExceptionWithState(int errorKey, String sqlState) {
        return createWithStateOnly(errorKey, sqlState);
    }

    public SQLException getException(int errorKey) {
        return createByCode(errorKey);
    }

    public SQLException createInternalException(int errorKey) {
        return createByCode(errorKey);
    }

    public SQLException createException(int errorKey) {
        return createByCode(errorKey);
    }

    public SQLException create(int errorKey) {
        return createByCode(errorKey);
    }

    public SQLException buildError(int errorKey) {
        return createByCode(errorKey);
    }

    public SQLException createException(int errorKey, String[] args, String sqlState, int vendorErrorCode) {
        return createWithVendorCode(errorKey, args, sqlState, vendorErrorCode);
    }

    public SQLException createException(int errorKey, String[] args, String sqlState, int vendorErrorCode, Exception e) {
        return createWithCause(errorKey, args, sqlState, vendorErrorCode, e);
    }

    public SQLException wrapException(Exception e) {
        return translateException(e);
    }

    public SQLException wrap(Exception e) {
        return translateException(e);
    }

    public SQLException toSQLException(Exception e) {
        return translateException(e);
    }

    public SQLException fromIOException(IOException e) {
        return translateException(e);
    }

    public SQLException fromDataException(Exception e) {
        return translateException(e);
    }

    public String getMessageText(int errorKey) {
        return messages.format(errorKey, null, false);
    }

    public SQLException withMessage(SQLException s, int errorKey, String arg) {
        // The single argument is wrapped in a one-element array for message formatting.
        return chainWithArgsOnly(s, errorKey, new String[] { arg });
    }

    public SQLException wrapWithArgument(SQLException s, int errorKey, String arg) {
        return chainWithArgsOnly(s, errorKey, new String[] { arg });
    }

    public SQLException wrap(SQLException s, int errorKey) {
        return chainDefault(s, errorKey);
    }

    public void initialize(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        configure(messages, returnVendorCode);
    }
}

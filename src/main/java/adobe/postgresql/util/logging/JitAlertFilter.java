/*
 * Decides whether a SQLException should trigger a JIT dump. It uses up to three criteria read from
 * the connection properties: exact error codes, SQLSTATE prefixes and message substrings. The
 * constructor parses each criterion through JitLogFactory helpers, which upper-case list values,
 * then checks SQLSTATE lengths and rejects a configuration that sets none of the three. isAlert
 * tests the code, then the state, then the message, and returns on the first match.
 */
package adobe.postgresql.util.logging;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

public class JitAlertFilter {

    public final static String MISSING_ALERT_OPTIONS_MESSAGE = "At least one of the connection string options "
            + JitLogFactory.ALERT_MESSAGES_KEY + ", " + JitLogFactory.ALERT_ERROR_CODES_KEY + ", or "
            + JitLogFactory.ALERT_SQL_STATES_KEY + " must be specified when enabling JIT logging.";
    /**
     * Upper-cased substrings, tested against the upper-cased exception message so that matching
     * ignores case.
     */
    private final String[] exceptionMessages;
    private final Set<Integer> errorCodes;
    private final String[] sqlStates;

    JitAlertFilter(Properties info) {
        this.exceptionMessages = JitLogFactory.getStringArray(info, JitLogFactory.ALERT_MESSAGES_KEY);
        // With the empty default, an absent key yields an empty set; a non-numeric entry makes
        // getIntegerSet throw InvalidParameterException.
        this.errorCodes = JitLogFactory.getIntegerSet(info, JitLogFactory.ALERT_ERROR_CODES_KEY, "");
        this.sqlStates = JitLogFactory.getStringArray(info, JitLogFactory.ALERT_SQL_STATES_KEY);
        // This runs before the emptiness check, so a bad SQLSTATE length is reported even when
        // other criteria are set.
        validateSqlStates(info);
        // validated the messageAlerts, errorCodeAlerts and sqlStateAlerts exists
        boolean validArgs = !errorCodes.isEmpty() || (sqlStates.length > 0) || (exceptionMessages.length > 0);
        if (!validArgs) {
            throw new InvalidParameterException(MISSING_ALERT_OPTIONS_MESSAGE);
        }
    }

    public boolean isAlert(SQLException ex) {
        if (errorCodes.contains(ex.getErrorCode())) {
            return true;
        }
        if (sqlStates.length > 0) {
            String state = ex.getSQLState();
            if (null != state) {
                // Configured states are already upper-case from splitValues. Example: entry "08"
                // matches state "08006", while a five-character entry matches only that exact
                // state.
                state = state.toUpperCase();
                for (String sqlState : sqlStates) {
                    if (state.startsWith(sqlState)) {
                        return true;
                    }
                }
            }
        }
        if (exceptionMessages.length > 0) {
            String message = ex.getMessage();
            if (null != message) {
                message = message.toUpperCase();
                for (String msg : exceptionMessages) {
                    // Example: option "(timeout;broken pipe)" gives TIMEOUT and BROKEN PIPE, and
                    // the message "Connection Timeout" matches the first.
                    if (message.contains(msg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each entry must be 2 or 5 characters long. The error text echoes the whole raw property
     * rather than the bad entry. Example: "(08;0800)" fails on "0800".
     */
    void validateSqlStates(Properties info) {
        for (String str : sqlStates) {
            int len = str.length();
            if (len != 2 && len != 5) {
                StringBuilder builder = new StringBuilder(JitLogFactory.ALERT_SQL_STATES_KEY)
                        .append('=')
                        .append(info.getProperty(JitLogFactory.ALERT_SQL_STATES_KEY));
                throw new InvalidParameterException(builder.toString());
            }
        }
    }
}

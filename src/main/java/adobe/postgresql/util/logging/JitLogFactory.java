/*
 * Reads JIT logging options from connection Properties and builds a JitLogger. The static helpers
 * parse booleans, ints, levels and value lists, and turn any unparsable value into an
 * InvalidParameterException naming the key and value. createJitLogger reads the level only when
 * the enable flag is true. For a level other than OFF, it builds the alert filter, checks the
 * sizes and configures the dump queue. It then registers the logger in a static concurrent map
 * under its java logger name and writes that name back into the properties, where removeJitLogger
 * can later unregister it. Otherwise it returns a JitLogger with zero elements and no java logger.
 */
package adobe.postgresql.util.logging;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

/**
 * Validates Just In Time parameters and returns an initialized dump buffer, or a disabled JitLogger
 *
 */
public class JitLogFactory {

    /**
     * Keys are looked up exactly as written, because Properties keys are case-sensitive.
     */
    public static final String ENABLE_KEY = "DDTDBG.JITENABLE"; // jit handler to be added default=false
    public static final String LOGGER_KEY = "JIT_LOGGER";      // jit loggerId
    public static final String TRACE_FILE_KEY = "DDTDBG.JITTRACEFILE"; // jit trace file location
    public static final String DEFAULT_TRACE_FILE = "DDTekJitDump"; // just java base file name
    public static final String MAX_ELEMENTS_KEY = "DDTDBG.JITMAXELEMENTS"; // max queue elements length  default= 1024
    public static final int DEFAULT_MAX_ELEMENTS = 1024;
    public static final String MAX_BYTES_KEY = "DDTDBG.JITMAXBYTES"; // max bytes to cache, default=1mb
    public static final int DEFAULT_MAX_BYTES = 1048576; // 1 mb
    public static final String BYTES_PER_LINE_KEY = "DDTDBG.JITBYTESPERLINE"; // number of bytes to print on each line
    public static final int DEFAULT_BYTES_PER_LINE = 16; // number of bytes to print on each line
    public static final String LOG_LEVEL_KEY = "DDTDBG.JITLOGLEVEL"; // log level for dump buffer
    public static final String DEFAULT_LOG_LEVEL = "CONFIG";
    public static final String ALERT_MESSAGES_KEY = "DDTDBG.JITALERTEXCEPTMSGS"; // error triggers dump
    public static final String ALERT_ERROR_CODES_KEY = "DDTDBG.JITALERTERRORCODES"; // error triggers dump
    public static final String ALERT_SQL_STATES_KEY = "DDTDBG.JITALERTSQLSTATES"; // error triggers dump
    public static final String EBCDIC_KEY = "DDTDBG.JITEBCDIC";
    public static final boolean DEFAULT_DISABLED = false;
    /**
     * Shared zero-length result for absent or empty list values.
     */
    public static final String[] EMPTY_VALUES = new String[0];

    /**
     * Enabled loggers keyed by java logger name; an entry stays until removeJitLogger is called
     * with that name.
     */
    private static ConcurrentMap<String, JitLogger> LOGGERS = new ConcurrentHashMap<String, JitLogger>();

    private JitLogFactory() {
    };

    public static boolean getFlag(Properties props, String key) {
        // get skips Properties defaults and also reads non-String values through toString; only
        // "true" in any case yields true.
        Object val = props.get(key);
        return (val != null && val.toString().equalsIgnoreCase("true"));
    }

    public static boolean getBooleanOrDefault(Properties info, String key, boolean def) {
        String val = info.getProperty(key);
        if (null != val) {
            // parseBoolean maps anything other than a case-insensitive "true" to false, so a
            // mistyped value disables the option instead of failing.
            return Boolean.parseBoolean(val);
        }
        return def;
    }

    public static int getIntValue(Properties info, String key, int def) {
        String val = info.getProperty(key);
        if (null != val) {
            try {
                return Integer.parseInt(val);
            } catch (Exception ex) {
                String message = key + '=' + val;
                throw new InvalidParameterException(message);
            }
        }

        return def;
    }

    public static Level getLevel(Properties info, String key, String def) {
        String val = info.getProperty(key);
        if (null == val) {
            val = def;
        }
        Level level = null;
        try {
            // Level.parse accepts level names or numeric values; anything else is rethrown as
            // key=value.
            level = Level.parse(val);
        } catch (Exception ex) {
            String message = key + '=' + val;
            throw new InvalidParameterException(message);
        }
        return level;
    }

    public static Set<String> getStringSet(Properties info, String key, String def) {
        String val = info.getProperty(key);
        if (null == val) {
            val = def;
        }
        try {
            String[] values = splitValues(val);
            return new HashSet<String>(Arrays.asList(values));
        } catch (Exception ex) {
            String message = key + '=' + val;
            throw new InvalidParameterException(message);
        }
    }

    public static Set<Integer> getIntegerSet(Properties info, String key, String def) {
        String val = info.getProperty(key);
        if (null == val) {
            val = def;
        }
        try {
            String[] values = splitValues(val);
            Set<Integer> set = new HashSet<Integer>();
            for (String str : values) {
                set.add(Integer.parseInt(str));
            }
            return set;
        } catch (Exception ex) {
            String message = key + '=' + val;
            throw new InvalidParameterException(message);
        }
    }

    public static String[] splitValues(String val) {
        // An empty value yields no entries, unlike a single-element array.
        if (val.length() == 0)
            return EMPTY_VALUES;
        // Only a value wrapped in parentheses is split on ';'; otherwise it stays one entry,
        // semicolons included. Entries are not trimmed. Example: "(abc;de)" gives ["ABC","DE"],
        // "abc;de" gives ["ABC;DE"], and "(abc" gives ["(ABC"].
        String upper = val.toUpperCase();
        char ch = upper.charAt(0);
        if (ch != '(') {
            return new String[] { upper };
        }
        // starts with paren, ends with paren
        if (upper.charAt(upper.length() - 1) != ')')
            return new String[] { upper };
        upper = upper.substring(1, upper.length() - 1);
        return upper.split(";");
    }

    public static String[] getStringArray(Properties info, String key) {
        // breaks string into an array of uppercase strings
        // if value is enclosed in parentheses,
        // values are separated by semicolon
        String val = info.getProperty(key);
        if (null == val) {
            return EMPTY_VALUES;
        }
        return splitValues(val);
    }

    public static int getPositiveInt(Properties info, String key, int def) {
        // The default goes through the same check, so both 0 and negative values are rejected with
        // the describeInvalid message.
        int val = getIntValue(info, key, def);
        if (val < 1) {
            String message = describeInvalid(key, val);
            throw new InvalidParameterException(message);
        }
        return val;
    }

    public static String describeInvalid(String key, int val) {
        return new StringBuilder(key).append('=').append(val).append(
                ", specified value must be greater than zero.").toString();
    }

    public static JitLogger createJitLogger(Properties info) {
        Level level = Level.OFF;
        // With the flag absent or not "true", the level stays OFF. An enabled configuration whose
        // level is OFF also takes the disabled branch.
        if (getBooleanOrDefault(info, ENABLE_KEY, DEFAULT_DISABLED)) // if disabled, return empty, and OFF logger
            level = getLevel(info, LOG_LEVEL_KEY, DEFAULT_LOG_LEVEL);
        if (Level.OFF != level) {
            // The filter is built first, so missing or bad alert options fail before the size
            // options are checked.
            JitAlertFilter filter = new JitAlertFilter(info);
            int maxElements = getPositiveInt(info, MAX_ELEMENTS_KEY, DEFAULT_MAX_ELEMENTS);
            int maxBytes = getPositiveInt(info, MAX_BYTES_KEY, DEFAULT_MAX_BYTES);
            int bytesPerLine = getPositiveInt(info, BYTES_PER_LINE_KEY, DEFAULT_BYTES_PER_LINE);
            // The trace file option is a file name prefix; the handler appends an index and
            // ".log".
            JitLogger jitLogger = new JitLogger(maxElements, maxBytes, filter,
                    info.getProperty(TRACE_FILE_KEY, DEFAULT_TRACE_FILE));
            CircularJitRecordQueue dumpBuffer = jitLogger.getDumpBuffer();
            dumpBuffer.setBytesPerLine(bytesPerLine);
            jitLogger.getJavaLogger().setLevel(level);
            boolean ebcdic = getBooleanOrDefault(info, EBCDIC_KEY, false);
            dumpBuffer.setEbcdic(ebcdic);
            // The name is the random UUID that JitLogger gave its java logger, so each created
            // logger gets its own entry.
            LOGGERS.put(jitLogger.getJavaLogger().getName(), jitLogger);
            // This writes into the caller's Properties, leaving the logger name under LOGGER_KEY
            // for a later removeJitLogger call.
            info.put(LOGGER_KEY, jitLogger.getJavaLogger().getName());
            return jitLogger;
        } else {
            // A zero-element logger has no java logger, queue or filter, so logDump does nothing
            // and matchesAlert returns false.
            return new JitLogger(0, 0, null, null);
        }

    }

    public static JitLogger removeJitLogger(String key) {
        // The guard is needed because ConcurrentHashMap.remove throws NullPointerException on a
        // null key.
        if (key == null)
            return null;
        return LOGGERS.remove(key);
    }
}

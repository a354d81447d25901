package adobe.postgresql.util.logging;

import adobe.postgresql.jdbcsnoop.ByteDisplay.StreamMarker;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The JitLogger implements both the Normal JDBC Log Handlers and the Jit Dump Perpetual Cache. The Jit Dump is useful
 * for logging all transactions without overwhelming the output file.
 *
 */
public class JitLogger extends JitLoggerBase {

    // the circular queue to use as a jit cache for delayed trace dump
    private final CircularJitRecordQueue dumpBuffer;

    /**
     * A record with this exact message and no parameters makes JitLogHandler write the buffer to a
     * new dump file and then clear it.
     */
    public final static String DUMP_ALERT_MARKER = "**DUMP_ALERT**";

    private final JitAlertFilter alertFilter;

    public CircularJitRecordQueue getDumpBuffer() {
        return dumpBuffer;
    }

    public boolean matchesAlert(SQLException ex) {
        return alertFilter != null && alertFilter.isAlert(ex);
    }

    /**
     * Constructs a logger with a JitLogHandler, supports delayed output to a Just in Time trace file This logger
     * contains a buffer of most recent jdbc activity. If a sql exception matches the alert filter, the output is
     * dumped to the file.
     *
     * @param maxElements
     *            length of queue, 0 creates a disabled logger
     * @param maxStreamBytes
     *            total bytes cached for newest jdbc steams
     * @param alertFilter
     *            decides which exceptions trigger output storage to file
     * @param jitFileNamePrefix
     *            prefix to out put file ( plus an incrementing number, so alert can be found)
     */
    public JitLogger(int maxElements, int maxStreamBytes, JitAlertFilter alertFilter, String jitFileNamePrefix) {
        // Each enabled logger gets its own UUID-named java logger, so its handler and buffer are
        // not shared with other loggers. A maxElements of 0 passes a null logger.
        super((maxElements != 0) ? Logger.getLogger(UUID.randomUUID().toString()) : null);
        // With maxElements 0, maxStreamBytes, alertFilter and the prefix are ignored.
        if (0 != maxElements) {
            dumpBuffer = new CircularJitRecordQueue(maxElements, maxStreamBytes);
            this.alertFilter = alertFilter;
            JitLogHandler tracer = new JitLogHandler(dumpBuffer, DUMP_ALERT_MARKER, jitFileNamePrefix);
            getJavaLogger().addHandler(tracer);
        } else {
            dumpBuffer = null;
            this.alertFilter = null;
        }
    }

    /**
     * Both protected constructors always throw, so subclasses cannot use them.
     */
    protected JitLogger(Logger logger) {
        super(null);
        throw new UnsupportedOperationException(
                "Please use the constructor JitLogHandler(int maxElements, int maxStreamBytes) or JitLogBuilder(JitLogBuilder jitLogBuilder)");
    }

    protected JitLogger() {
        super(null);
        throw new UnsupportedOperationException("Please use the constructor JitLogHandler(int maxElements, int maxStreamBytes)");
    }

    /**
     * The copy logs to the same java logger, and so to the same handler and buffer. Its own
     * getDumpBuffer returns null and it has no alert filter.
     */
    private JitLogger(JitLogger other) {
        super(other.getJavaLogger());
        this.dumpBuffer = null;
        this.alertFilter = null;
    }

    /**
     * @return a derivative logger that shares the java logger
     */
    public LoggerHandle copy() {
        return new JitLogger(this);
    }

    /**
     * log input and output connection streams. The bytes and their positions are handed to the java logger as record
     * parameters.
     *
     * @param level
     *            used to compare min output level
     * @param flags
     *            direction of the stream and read attempt flags
     * @param bytes
     *            the buffer holding the input/output stream
     * @param offset
     *            sets the begin position in the circular buffer
     * @param length
     *            sets the number of bytes specified in the stream
     * @param markers
     *            a list of the stream markers of the request. They allow the jit log to label sections and mask bytes
     */
    public void logDump(Level level, int flags, byte[] bytes, int offset, int length,
            LinkedList<StreamMarker> markers) {
        Logger javaLogger = getJavaLogger();
        // A disabled logger has no java logger and drops the dump.
        if (null != javaLogger) {
            // The index order is a contract. JitLogHandler reads the bytes at 1; JitStreamRecord
            // reads flags at 0, offset at 2 as its position, length at 3 and markers at 4.
            Object[] parameters = { flags, bytes, offset, length, markers };
            JitLogEvent event = new JitLogEvent(javaLogger, level, parameters);
            event.log();
        }
    }

    protected static class JitLogEvent extends JitLoggerBase.LogEventTask {

        public JitLogEvent(Logger logger, Level level, Object[] parameters) {
            super(logger, level, null, "", null);
            // Non-null parameters route the record to the stream path in JitLogHandler.publish.
            record.setParameters(parameters);
        }
    }
}

/*
 * Entries held in the JIT dump queue. Each is either a plain text message tagged LOGGER, or a
 * JitStreamRecord built from a logDump parameter array, whose kind comes from its flag bits.
 * Package fields are read and advanced by JitDumpWriter.
 */
package adobe.postgresql.util.logging;

import adobe.postgresql.jdbcsnoop.ByteDisplay.StreamMarker;
import java.util.LinkedList;
import java.util.logging.LogRecord;

public class JitLogRecord {
    enum JitEventKind {
        /**
         * OUT_STREAM selects the send header and marker handling; the other stream kinds print as
         * receive sections.
         */
        LOGGER, IN_STREAM, OUT_STREAM, ATTEMPTING_READ
    }

    public JitLogRecord(long millis, String message, int threadId) {
        this.timeMillis = millis;
        this.message = message;
        this.threadId = threadId;
        kind = JitEventKind.LOGGER;
    }

    long timeMillis;
    String message;
    int threadId;
    JitEventKind kind;

    public static class JitStreamRecord extends JitLogRecord {
        public final int flags;
        public static final int DIRECTION_IN = 0;
        public static final int DIRECTION_OUT = 1;
        public static final int STATUS_IDLE = 0;
        public static final int STATUS_ACTIVE = 1;
        public static final int ATTEMPT_READ_FLAG = 16;

        public final int length;
        /**
         * Not assigned here, so it is 0 until set by other code.
         */
        public int offset;
        /**
         * Index into the shared circular buffer, advanced by JitDumpWriter as it writes.
         */
        public int position;
        protected final LinkedList<StreamMarker> pendingMarks;

        public JitStreamRecord(LogRecord record) {
            super(record.getMillis(), null, record.getThreadID());
            Object[] params = record.getParameters();
            timeMillis = record.getMillis();
            // Parameter order is flags, bytes, offset, length, markers; the value logDump passes
            // as offset is stored as position.
            flags = (Integer) params[0];
            position = (Integer) params[2];
            length = (Integer) params[3];
            LinkedList<StreamMarker> markers = (LinkedList<StreamMarker>) params[4];
            // some messages do not have a mask
            pendingMarks = (null == markers || markers.isEmpty()) ? null : (LinkedList<StreamMarker>) markers.clone();
            // The attempt bit takes precedence; otherwise bit 0 gives the direction. Example:
            // flags 17 gives ATTEMPTING_READ, 1 gives OUT_STREAM, and 0 gives IN_STREAM.
            if (0 != (ATTEMPT_READ_FLAG & flags))
                kind = JitEventKind.ATTEMPTING_READ;
            else
                kind = DIRECTION_OUT == (flags & 1) ? JitEventKind.OUT_STREAM : JitEventKind.IN_STREAM;
        }
    }
}

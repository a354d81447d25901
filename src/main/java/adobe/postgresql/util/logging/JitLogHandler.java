/*
 * Receives java.util.logging records for one JIT logger and stores them in its
 * CircularJitRecordQueue instead of printing them. A record carrying parameters comes from
 * JitLogger.logDump and is queued as a JitStreamRecord with its byte array. A record whose message
 * equals dumpMarker writes the whole queue to a new numbered file and then resets the queue. Any
 * other record is queued as text, prefixed with its source method and followed by stack traces.
 * One StringWriter and PrintWriter pair is reused for every record's trace.
 */
package adobe.postgresql.util.logging;

import adobe.postgresql.util.logging.JitLogRecord.JitStreamRecord;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * JitLogHandler post processes the record data. It handles dealing with the buffers and streams.
 */
public class JitLogHandler extends Handler {
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    private final CircularJitRecordQueue dumpQueue;
    /**
     * With a null queue, publish ignores every record.
     */
    private final boolean hasQueue;
    public final String dumpMarker;
    private final String filePrefix;
    /**
     * Next file suffix to try; it keeps rising across dumps, so each alert goes to a new file.
     */
    private int fileIndex = 0;

    StringWriter traceBuffer;
    PrintWriter printWriter;

    JitLogHandler(CircularJitRecordQueue dumpQueue, String dumpMarker, String filePrefix) {
        this.traceBuffer = new StringWriter();
        this.printWriter = new PrintWriter(this.traceBuffer);
        this.dumpQueue = dumpQueue;
        this.hasQueue = (null != dumpQueue);
        this.dumpMarker = dumpMarker;
        this.filePrefix = filePrefix;
    }

    JitLogHandler() {
        throw new UnsupportedOperationException("Please use JitLogHandler(CircularJitRecordQueue jitQueue)");
    }

    @Override
    public void publish(LogRecord record) {
        if (hasQueue && null != record) {
            if (null != record.getParameters()) {
                writeRecord(record);
            } else {
                StringBuilder message = new StringBuilder(256);
                String recordMessage = record.getMessage();
                // A null message fails this test and is queued as ordinary text.
                if (dumpMarker.equals(recordMessage)) {
                    FileWriter fileWriter = null;
                    try {
                        fileWriter = nextDumpFile();
                        dumpQueue.writeTo(fileWriter);
                        // Reset only after a successful write, so the next dump holds only later
                        // activity.
                        dumpQueue.reset();
                    } catch (Exception ex) {
                        message.setLength(0);
                        message.append("JitLogHandler.publish - Error writing ").append(this.filePrefix).append(" - ").append(
                                ex.toString());
                        // On failure the queue is not reset; the error entry joins it so a later
                        // dump shows it, and the exception is then rethrown unchecked.
                        dumpQueue.add(new JitLogRecord(record.getMillis(), message.toString(), record.getThreadID()));
                        throw new RuntimeException(message.toString());
                    } finally {
                        if (null != fileWriter) {
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    message.append(record.getSourceMethodName()).append(" - ").append(recordMessage);
                    Throwable e = record.getThrown();
                    if (null != e) {
                        // Clears the shared buffer so that only this record's trace is appended.
                        traceBuffer.getBuffer().setLength(0);
                        appendStackTrace(e);
                        printWriter.flush();
                        message.append('\n').append(traceBuffer.toString());
                    }
                    dumpQueue.add(new JitLogRecord(record.getMillis(), message.toString(), record.getThreadID()));
                }
            }
        }
    }

    /**
     * Prints e, then each cause in turn by recursion; the check stops a cause that is the
     * exception itself.
     */
    void appendStackTrace(Throwable e) {
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        if (null != cause && cause != e) {
            appendStackTrace(cause);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }

    private FileWriter nextDumpFile() throws IOException {
        // createNewFile returns false for an existing file, so the index advances past files
        // already present. Example: prefix DDTekJitDump tries DDTekJitDump0.log, then
        // DDTekJitDump1.log, and so on. An IOException ends the loop by propagating.
        boolean success = false;
        File jitFile;
        do {
            StringBuilder fileName = new StringBuilder(this.filePrefix).append(this.fileIndex++).append(".log");
            jitFile = new File(fileName.toString());
            success = jitFile.createNewFile();
        } while (!success);
        return new FileWriter(jitFile);
    }

    private void writeRecord(LogRecord record) {
        try {
            // Index 1 of the parameters built by logDump is the byte array; the other entries are
            // read by the JitStreamRecord constructor.
            dumpQueue.add(new JitStreamRecord(record), (byte[]) record.getParameters()[1]);
        } catch (Exception ex) {
            StringBuilder message = new StringBuilder();
            message.append("JitLogHandler.publish - Error writing ").append(filePrefix).append(" - ").append(ex.toString());
            dumpQueue.add(new JitLogRecord(record.getMillis(), message.toString(), record.getThreadID()));
            throw new RuntimeException(message.toString());
        }
    }
}

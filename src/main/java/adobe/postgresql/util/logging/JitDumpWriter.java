/*
 * Renders cached stream records as a hex and text dump, one section per run of records of the same
 * kind. writeRecord starts a section header when the record's kind differs from the current one,
 * notes bytes lost from the cache, and merges outgoing markers; writeBytes then walks the record's
 * bytes through the shared circular data buffer. It fills lineBuffer and writes each full line.
 * Markers at given byte counts print labels and can mask a following run of bytes with '*'.
 * Counters carry over between calls, so records must be fed in order through one instance.
 */
package adobe.postgresql.util.logging;

import adobe.postgresql.jdbcsnoop.ByteDisplay;
import adobe.postgresql.jdbcsnoop.ByteDisplay.StreamMarker;
import adobe.postgresql.util.logging.JitLogRecord.JitEventKind;
import adobe.postgresql.util.logging.JitLogRecord.JitStreamRecord;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedList;

/**
 * Converts stream event entries and their byte buffers into a text dump. It masks the marked bytes sent to the
 * connection.
 */
public class JitDumpWriter {
    private OutputStreamWriter writer;

    public OutputStreamWriter getWriter() {
        return writer;
    }

    public void setWriter(OutputStreamWriter writer) {
        this.writer = writer;
    }

    public void setShowEbcdic(boolean showEbcdic) {
        this.showEbcdic = showEbcdic;
    }

    /**
     * Circular buffer shared by all records; record positions wrap to 0 at dataLength.
     */
    private final byte[] data;

    private final int dataLength;

    /**
     * Kind of the current section. It starts out null, so the first record always gets a header.
     */
    JitEventKind kind;

    private boolean showEbcdic;

    private final int lineWidth;

    private final byte[] lineBuffer;

    /**
     * Count of bytes held in lineBuffer; a full line is written once it reaches lineWidth.
     */
    private int linePos = 0;

    /**
     * Bytes counted in the current section, compared with marker positions and printed as the
     * section total.
     */
    private int totalBytes = 0;

    /**
     * Bytes still to be shown as '*' after a kind-1 marker.
     */
    private int maskRemaining = 0;

    /**
     * Leading bytes of the current record that are no longer cached. While this is positive, each
     * step counts a byte but copies nothing from data.
     */
    private int remainingBytes = 0;

    private final StringBuilder line = new StringBuilder();

    /**
     * Pending markers for outgoing data. startSection sets this to null, and writeRecord then
     * adopts the record's own list instead of appending to it.
     */
    protected LinkedList<StreamMarker> marks = new LinkedList<StreamMarker>();

    public JitDumpWriter(OutputStreamWriter writer, byte[] data, int dataLength, int lineWidth,
            boolean showEbcdic) {
        super();
        this.data = data;
        this.dataLength = dataLength;
        this.showEbcdic = showEbcdic;
        this.lineWidth = lineWidth;
        this.lineBuffer = new byte[lineWidth];
        this.writer = writer;
    }

    public void finishRead() throws IOException {
        // finish last line
        flushLine(true);
        kind = JitEventKind.ATTEMPTING_READ;
    }

    public void writeRecord(JitStreamRecord rec) throws IOException {
        // Example: length 100 and offset 60 give 40 missing bytes, which are counted first; the
        // remaining 60 are then copied from data.
        this.remainingBytes = rec.length - rec.offset; // truncated bytes length
        if (kind != rec.kind) {
            startSection(rec);
        }
        if (0 != this.remainingBytes) {
            line.setLength(0);
            line.append("*** The next ").append(remainingBytes).append(" bytes are no longer in the cache ***\n");
            writer.write(line.toString());
        }
        // Markers are taken only from outgoing records; those on incoming records are ignored.
        if ((JitEventKind.OUT_STREAM == rec.kind) && (null != rec.pendingMarks) && !rec.pendingMarks.isEmpty()) {
            if (null == marks) {
                marks = rec.pendingMarks;
            } else {
                for (StreamMarker mark : rec.pendingMarks) {
                    marks.add(mark);
                }
            }
        }
        writeBytes(rec);
    }

    void writeBytes(JitStreamRecord rec) throws IOException {
        // Missing bytes still count toward totalBytes, so marker positions stay aligned with the
        // stream.
        for (int i = 0; i < rec.length; i++) {
            emitMark(rec);
            if (this.maskRemaining > 0) {
                this.maskRemaining--;
                lineBuffer[linePos++] = '*';
                // A masked byte that is cached consumes buffer data; a masked byte that is missing
                // does not.
                if (0 == this.remainingBytes)
                    rec.position++; // advances past 'skipped' bytes
            } else if (0 == this.remainingBytes) {
                lineBuffer[linePos++] = data[rec.position++];
            }

            // Example: with dataLength 1024, position 1023 becomes 1024 after the copy and wraps
            // to 0.
            if (rec.position >= dataLength) {
                rec.position = 0;
            }
            if (linePos == lineWidth) {
                writer.write(formatLine(lineBuffer, lineWidth));
                linePos = 0;
            }
            if (0 != this.remainingBytes) {
                this.remainingBytes--;
            }
            totalBytes++;
        }
    }

    /**
     * Only the head of marks is compared with totalBytes, once before each byte, so at most one
     * marker is handled per byte and markers are consumed in list order.
     */
    protected void emitMark(JitStreamRecord rec) throws IOException {
        if (JitEventKind.OUT_STREAM == rec.kind) {
            if (marks != null && !marks.isEmpty()) {
                StreamMarker procMark = marks.getFirst();
                if (procMark.position == totalBytes) {
                    if (procMark.label != null) {
                        // With flushBefore and bytes already counted, the partial line and the
                        // byte total are written and totalBytes restarts at 0, so later marker
                        // positions count from this point.
                        flushLine(procMark.flushBefore && (totalBytes > 0));

                        line.setLength(0);
                        line.append(procMark.label);

                        // Shown only when the label lands mid-line, which happens when no flush
                        // emptied the line.
                        if (linePos > 0) {
                            line.append(" (at offset ").append(linePos).append(')');
                        }
                        line.append('\n');

                        writer.write(line.toString());
                    }
                    // kind 1 starts a run of masked bytes
                    if (1 == procMark.kind) {
                        // The next maskLength bytes, including this one, are shown as '*'.
                        maskRemaining = procMark.maskLength;
                    }
                    marks.removeFirst();
                }
            }
        }
    }

    protected void startSection(JitStreamRecord rec) throws IOException {
        // An ATTEMPTING_READ record leaves the partial line and the total unflushed. Every kind
        // other than OUT_STREAM, read attempts included, gets the "Receive :" header.
        if (JitEventKind.ATTEMPTING_READ != rec.kind) {
            flushLine(true);
        }
        line.setLength(0);
        line.append('\n');
        if (JitEventKind.OUT_STREAM == rec.kind) {
            line.append("Send :");
        } else {
            line.append("Receive :");
        }
        Date date = new Date(rec.timeMillis);
        line.append(date.toString() + " : " + date.getTime());
        line.append('\n');
        writer.write(line.toString());

        // Resetting marks, mask and count makes each section independent; the null lets
        // writeRecord take the next record's marker list as is.
        marks = null;
        maskRemaining = 0;
        totalBytes = 0;
        kind = rec.kind;
    }

    /**
     * Each byte takes three columns ("4F "). Missing bytes are padded with three spaces each so
     * the text column lines up: lineWidth 16 and len 3 give 39 spaces. With showEbcdic set, a third
     * column from toEbcdicChar follows.
     */
    protected String formatLine(byte[] buff, int len) {
        int remaining = lineWidth - len;
        line.setLength(0);
        for (int i = 0; i < len; i++) {
            char word[] = ByteDisplay.toHexChars(buff[i]);
            line.append(Character.toString(word[0]))
                    .append(Character.toString(word[1])).append(' ');
        }

        for (int i = 0; i < remaining; i++) {
            line.append("   ");
        }
        // The four-space gutter separates the hex column from the printable-text column.
        line.append("    ");
        for (int i = 0; i < len; i++) {
            line.append(Character.toString(ByteDisplay.toPrintableChar(buff[i])));
        }
        if (showEbcdic) {
            // The text column uses one character per byte, so missing bytes are padded with one
            // space each to align the EBCDIC column.
            for (int i = 0; i < remaining; i++) {
                line.append(' ');
            }
            line.append("    ");
            for (int i = 0; i < len; i++) {
                line.append(Character.toString(ByteDisplay.toEbcdicChar(buff[i])));
            }
        }
        line.append('\n');
        return line.toString();
    }

    /**
     * The total is labelled with the current kind. totalBytes is reset whenever finishStream is
     * set, even when nothing was printed.
     */
    public void flushLine(boolean finishStream) throws IOException {
        if (0 != linePos) {
            String output = formatLine(lineBuffer, linePos);
            writer.write(output);
            linePos = 0;
        }
        if (finishStream) {
            if (0 != totalBytes) {
                line.setLength(0);
                line.append("Bytes ").append((kind == JitEventKind.OUT_STREAM ? "Sent" : "Received"))
                        .append(" : ").append(totalBytes).append("\n");

                writer.write(line.toString());
            }
            totalBytes = 0;
        }
    }

}

package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class ClobReader extends Reader {

    private static String footprint = "$Revision$";
    private long position;
    private long markPosition;
    private long endPosition;
    private BaseClob handle;
    private NativeClobWrapper largeObject;
    BaseExceptions exceptions;
    public boolean freeOnClose;

    public ClobReader(NativeClobWrapper owner, BaseClob clob,
        BaseExceptions exceptions) throws SQLException {

        UtilDebug.assertTrue("Must supplay a BaseImplClob derivative",
                    clob != null);
        UtilDebug.assertTrue("Must supply an exception generator",
                    exceptions != null);
        largeObject = owner;
        // Position is 0-based here, while the handle's reads are 1-based, so each read passes
        // position + 1.
        position = 0;
        markPosition = 0;
        handle = clob;
        this.exceptions = exceptions;
        // By default the reader covers the whole clob, taking its length when the reader is
        // created.
        endPosition = clob.length();
    }

    /**
     * ClobReader is constructed with parameters that control the range to
     * read.
     * @param start the first position to read, starting at 1
     * @param length the number of characters to read
     */
    public ClobReader(NativeClobWrapper owner, BaseClob clob, long start,
        long length, BaseExceptions exceptions) throws SQLException {

        UtilDebug.assertTrue("Must supplay a BaseImplClob derivative",
                    clob != null);
        UtilDebug.assertTrue("Must supply an exception generator",
                    exceptions != null);
        largeObject = owner;

        // A 1-based start becomes a 0-based position, so start 1 with length 10 reads positions 0
        // to 9 and endPosition is 10.
        position = start - 1;
        handle = clob;
        this.exceptions = exceptions;
        endPosition = position + length;
        markPosition = 0;
    }

    /**
     * read forwards the call to the underlying handle.
     * @return the next character in the clob, or -1 at the end
     */
    @Override
    public int read() throws IOException {
        int result;
        char [] ch = new char[1];
        if (position >= endPosition)
            return -1;
        try {
            // A zero-length read from the handle is treated as end of data, even before
            // endPosition is reached.
            if (handle.readChars(ch, 0, position + 1, 1) == 0)
                return -1;
            else {
                // The mask keeps the char value in the range 0 to 65535 so it never matches the -1
                // end marker.
                result = (int) ch[0] & 0xFFFF;
            }
            position += 1;
        }
        catch(SQLException e) {
            throw new IOException(e.getMessage());
        }

        return result;
    }

    /**
     * read forwards the read(char[], int, int) call with
     * appropriate arguments
     */
    @Override
    public int read(char[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * read forwards the call to the underlying handle, limiting
     * it's length to the portion of the clob we represent.
     */
    @Override
    public int read(char[] b, int off, int len) throws IOException {
        int size;
        if (position >= endPosition)
            return -1;
        long newlen = endPosition - position;
        // The request is clamped to the chars left in the range; with endPosition 10 and position
        // 7, at most 3 are read.
        if (newlen < Integer.MAX_VALUE) {
            int maxlen = (int) newlen;
            if (len > maxlen)
                len = maxlen;
        }
        try {
            size = handle.readChars(b, off, position + 1, len);
            // The position moves by the count actually read, not by the count requested.
            position += size;
            return size;
        }
        catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
    * Closes the underlying handle when freeOnClose is set.
    */
    @Override
    public void close() throws IOException {
        try {
            if (freeOnClose) {
                // The handle is closed only if freeOnClose is set; otherwise it is left open for
                // its owner.
                handle.close();
            }
        }
        catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

   /**
    * Mark allows reseting the reader so that we can re-read a 
    * previous portion of it.
    */
    @Override
    public boolean markSupported() {
        return true;
    }

   /**
    * Set a mark position within the clob.
    * @param readAheadLimit is only checked for being non-negative.
    */
    @Override
    public void mark(int readAheadLimit) throws IOException {
        if (readAheadLimit < 0) {
            throw new IllegalArgumentException();
        }
        // readAheadLimit is not enforced; the mark is kept until it is replaced.
        markPosition = position;
    }

   /**
    * Reset to a previous mark.
    */
    @Override
    public void reset() throws IOException {
        // markPosition starts at 0 and is never set to -1 here, so reset with no mark goes back to
        // the start.
        if (-1 == markPosition) {
            throw new IOException();
        }
        position = markPosition;
    }
}

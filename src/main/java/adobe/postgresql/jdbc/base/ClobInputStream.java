/*
 * Exposes a BaseClob as a byte InputStream. It keeps a zero-based character position and, on each
 * read, passes position + 1 to readChars, the same 1-based offset getSubString uses. The
 * characters read are converted to bytes with StreamUtil.charsToBytes. The length is captured once
 * at construction and bounds every read. mark and reset only save and restore the position, and
 * close frees the clob only when freeOnClose is set.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.StreamUtil;
import adobe.postgresql.util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class ClobInputStream extends InputStream {
    private static String footprint = "$Revision$";
    private long position;
    private long markPosition;
    private long totalLength;
    private BaseClob nativeClob;
    private NativeClobWrapper owner;
    BaseExceptions exceptions;
    /**
     * Set by the creator after construction; when true, close also closes the underlying BaseClob.
     */
    public boolean freeOnClose;

    public ClobInputStream(NativeClobWrapper owner, BaseClob clob, BaseExceptions baseExceptions) throws SQLException {
        UtilDebug.assertTrue("Must supplay a BaseImplClob derivative", clob != null);
        UtilDebug.assertTrue("Must supply an exception generator", baseExceptions != null);

        this.owner = owner;
        position = 0;
        markPosition = 0;
        nativeClob = clob;
        exceptions = baseExceptions;
        // Fetched once here; every read compares position against this cached value.
        totalLength = clob.length();
    }

    @Override
    public int read() throws IOException {
        char[] cb = new char[1];

        // Reads at or past the cached length return -1 without calling the clob.
        if (position >= totalLength) {
            return -1;
        }
        try {
            // A zero count from the clob is treated as end of data even before totalLength is
            // reached.
            if (nativeClob.readChars(cb, 0, position + 1, 1) == 0) {
                return -1;
            }
            position += 1;
            byte[] bb = new byte[1];
            StreamUtil.charsToBytes(cb, 0, bb, 0, 1);
            // Masking keeps the result in 0..255, so a byte 0xE9 returns 233 rather than -23,
            // leaving -1 free to mean end of stream.
            return bb[0] & 0xFF;
        } catch (SQLException s) {
            throw new IOException(s.getMessage());
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (position >= totalLength) {
            return -1;
        }
        // determine amount we can read
        int computedRead;
        long remainingLength = totalLength - position;
        // A remainder too large for an int cannot cap the request, so the caller's length is used;
        // otherwise the request is clamped, e.g. 100 characters left and length 4096 reads 100.
        if (remainingLength >= Integer.MAX_VALUE) {
            computedRead = length;
        } else {
            int remainingLengthInt = (int) remainingLength;
            computedRead = (length > remainingLengthInt) ? remainingLengthInt : length;
        }
        try {
            long nativeOffset = position + 1;
            char[] cb = new char[computedRead];

            int readAmt = nativeClob.readChars(cb, 0, nativeOffset, computedRead);
            StreamUtil.charsToBytes(cb, 0, buffer, offset, readAmt);
            // Advance by what was actually read, which may be less than computedRead.
            position += readAmt;
            return readAmt;
        } catch (SQLException s) {
            throw new IOException(s.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (freeOnClose) {
                nativeClob.close();
            }
        } catch (SQLException s) {
            throw new IOException(s.getMessage());
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        // readlimit is ignored; the mark holds for any distance because reset just moves the
        // position and the clob is re-read from there.
        markPosition = position;
    }

    @Override
    public void reset() throws IOException {
        if (-1 == markPosition) {
            throw new IOException();
        }
        position = markPosition;
    }

}

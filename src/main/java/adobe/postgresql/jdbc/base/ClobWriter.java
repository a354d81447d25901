/*
 * Writes characters into a BaseClob through handle.writeChars at a 1-based position that advances
 * with each write. The single-char and whole-array writes both funnel into write(char[], int,
 * int). That method runs under the lock passed to the constructor, checks the handle, checks the
 * range, and rethrows any SQLException as an IOException with its message. close clears the
 * handle.
 */
package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

public class ClobWriter extends Writer {

    private static String footprint = "$Revision$";
    private NativeClobWrapper largeObject;
    private BaseClob handle;
    private Object lock;
    private BaseExceptions exceptions;
    private long position;
    private boolean closed;

    /**
     * A start below 1, such as 0 or -5, is raised to 1. A start of 5 writes from the fifth
     * character.
     */
    public ClobWriter(NativeClobWrapper owner,
                                   BaseClob clob, long start, Object lock,
                                   BaseExceptions exceptions) {
        largeObject = owner;
        handle = clob;
        this.lock = lock;
        this.exceptions = exceptions;

        // positions start at 1
        if (start >= 1)
            position = start;
        else
            position = 1;
        closed = false;
    }

    @Override
    public void write(int b) throws IOException {
        char[] bt = new char[1];
        // The cast keeps only the low 16 bits, so 0x1F600 is written as 0xF600.
        bt[0] = (char) b;
        write(bt, 0, 1);
    }

    @Override
    public void write(char[] b) throws java.io.IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(char[] b, int off, int len) throws IOException {
        synchronized(lock) {
            // ensureOpen runs before the zero-length return, so a closed writer fails even on an
            // empty write. An open one returns on len 0 without checking off.
            ensureOpen();
            if (len == 0)
                return;
            if (off < 0 || off + len > b.length) {
                String errorArg[] = {new String("write")};
                Exception error = exceptions.createException(6069, errorArg);
                throw new IOException(error .getMessage());
            }
            try {
                int result = handle.writeChars(position, b, off, len);
                // position moves by the count the handle reports before the short-write check.
                // After error 6079 it still points just past the chars that were written.
                position += result;
                if (result != len) { 
                    throw exceptions.createException(6079);
                }
            }
            catch (SQLException e) {
                throw new java.io.IOException(e.getMessage());
            }
        }
    }

    /**
    * Releases the handle; later writes fail.
    */
    @Override
    public void close() throws IOException {
        handle = null;
    }

    @Override
    public void flush() throws IOException {
    }
   /********************************************************************
    * ensureOpen checks to see that handle is still valid.  If it's
    * not, generate an IOException.
    */

    void ensureOpen() throws IOException {
        if (handle == null) {
            Exception error = exceptions.createException(6009);
            throw new IOException(error.getMessage());
        }
    }
}

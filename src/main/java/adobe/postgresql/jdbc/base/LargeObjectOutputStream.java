/*
 * Adapts a byte OutputStream onto a BaseClob. Bytes are turned into chars by StreamUtil.toChars
 * and written through handle.writeChars at a 1-based position that advances with each write. The
 * single-byte and whole-array writes both funnel into write(byte[], int, int). That method runs
 * under the shared lock, checks the handle and the range, and rethrows any SQLException as an
 * IOException with its message. close clears the handle, so later writes fail.
 */
package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class LargeObjectOutputStream extends OutputStream {

    private static String footprint = "$Revision$";
    private NativeClobWrapper largeObject;
    private BaseClob handle;
    private Object lock;
    private BaseExceptions exceptions;
    private long position;
    private boolean closed;

    /**
     * A start below 1 is raised to 1, so a start of 0 writes from the first character.
     */
    public LargeObjectOutputStream(NativeClobWrapper largeObject,
                                   BaseClob handle, long start, Object lock,
                                   BaseExceptions exceptions) {
        this.largeObject = largeObject;
        this.handle = handle;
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
        byte[] bt = new byte[1];
        // The cast keeps only the low 8 bits, so 0x141 is written as 0x41.
        bt[0] = (byte) b;
        write(bt, 0, 1);
    }

    @Override
    public void write(byte[] b) throws java.io.IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        synchronized(lock) {
            // ensureOpen comes before the zero-length return, so a closed stream fails even on an
            // empty write.
            ensureOpen();
            if (len == 0)
                return;
            if (off < 0 || off + len > b.length) {
                String errorArg[] = {new String("write")};
                Exception error = exceptions.createException(6069, errorArg);
                throw new IOException(error .getMessage());
            }
            try {
                // The bytes are turned into chars starting at index 0 of the converted array.
                char [] c = adobe.postgresql.util.StreamUtil.toChars(b, off, len);
                int result = handle.writeChars(position, c, 0, len);
                // Unlike ClobWriter, position moves by the requested len rather than the handle's
                // count. It moves before the short-write check.
                position += len;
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

   /*********************************************************************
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

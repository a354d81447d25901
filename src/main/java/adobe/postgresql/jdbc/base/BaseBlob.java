/*
 * Each operation takes the lock, checks that the blob is still usable, delegates to nativeBlob and
 * passes errors through failed, which unbinds the blob after a fatal connection error.
 * prepareNativeBlob stacks a BlobChunker and a BlobSearcher over the native blob; the searcher
 * goes on either at construction or on the first position call. free closes the streams and the
 * blob, after which every checked call fails.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Adapts a BaseImplBlob to java.sql.Blob, serializing access on the connection, or on this wrapper
 * when there is no connection, and closing any stream it handed out earlier when a new one
 * replaces it. The byte twin of NativeClobWrapper.
 */
public class BaseBlob implements Blob {
    private static String footprint = "$Revision$";
    private BaseImplBlob nativeBlob;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * True while the search layer is still to be added; position clears it before calling
     * prepareNativeBlob again.
     */
    private boolean wrapNeeded;
    BaseConnection connection;
    Object lockObject;
    BaseExceptions exceptions;

    public BaseBlob(BaseImplBlob baseBlob, BaseConnection baseConnection, BaseExceptions baseExceptions) throws SQLException {
        this(baseBlob, baseConnection, true, baseExceptions);
    }

    /**
     * When wrapBlobValues is false, search support is added right away; when true, it is added
     * lazily by the first position call.
     */
    public BaseBlob(BaseImplBlob baseBlob, BaseConnection baseConnection, boolean wrapBlobValues, BaseExceptions baseExceptions) throws SQLException {
        UtilDebug.assertTrue("Must supply a native Blob implementation", baseBlob != null);
        UtilDebug.assertTrue("Must supply a BaseExceptions object", baseExceptions != null);

        nativeBlob = baseBlob;
        wrapNeeded = wrapBlobValues;
        exceptions = baseExceptions;
        this.connection = baseConnection;
        if (baseConnection != null) {
            lockObject = baseConnection;
        } else {
            lockObject = this;
        }
        // This runs after wrapNeeded is set, since that flag decides whether the search layer goes
        // on now.
        prepareNativeBlob();
    }

    /**
     * Peels off the BlobDelegate layers to reach the innermost blob.
     */
    public BaseImplBlob getUnwrappedBlob() {
        BaseImplBlob blob = nativeBlob;
        while (blob instanceof BlobDelegate) {
            blob = ((BlobDelegate) blob).getDelegate();
        }
        return blob;
    }

    private void checkUsable() throws SQLException {
        // Error 6009 is thrown when the blob was freed or unbound, or when the connection has no
        // column filter or its filter state is 1.
        if (nativeBlob == null ||
                (connection != null &&
                        (connection.columnFilter == null || connection.columnFilter.state == 1))) {
            throw exceptions.createByCode(6009);
        }
    }

    /**
     * On a fatal error the connection is handled and the blob unbound, so every later call fails
     * instead of touching the broken connection.
     */
    private SQLException failed(SQLException eobj) {
        // Errors that are not fatal are returned unchanged for the caller to throw.
        if (connection != null && connection.isFatalError(eobj)) {
            connection.handleFatalError((ExecutionContext) null);
            nativeBlob = null;
            return exceptions.createByCode(6150);
        }
        return eobj;
    }

    private SQLException badArgument(String method) {
        return exceptions.createWithArgs(6069, new String[] {method});
    }

    @Override
    public long length() throws SQLException {
        synchronized (lockObject) {
            checkUsable();
            try {
                return nativeBlob.length();
            } catch (SQLException eobj) {
                throw failed(eobj);
            }
        }
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        // Arguments are checked before the lock is taken.
        if (pos <= 0 || length < 0) {
            throw badArgument("Blob.getBytes");
        }
        synchronized (lockObject) {
            checkUsable();
            // length() takes the same lock again, which Java monitors allow.
            long blobLength = this.length();
            // A position one past the end is allowed and yields an empty array.
            if (pos - 1 > blobLength) {
                throw exceptions.createByCode(6077);
            }
            // The request is cut at the end of the blob: with 10 bytes, pos 8 and length 5 give 3
            // bytes, and pos 11 gives an empty array.
            if (pos - 1 + length > blobLength) {
                length = (int) (blobLength - (pos - 1));
            }
            byte[] bytes = new byte[length];
            try {
                int read = 0;
                while (read < length) {
                    // pos + read is the one-based blob position of the next byte; a read of 0 or
                    // less stops the loop, and the array is shortened to what arrived.
                    int n = nativeBlob.readBytes(bytes, read, pos + read, length - read);
                    if (n <= 0) {
                        break;
                    }
                    read += n;
                }
                if (read < length) {
                    byte[] shorter = new byte[read];
                    System.arraycopy(bytes, 0, shorter, 0, read);
                    bytes = shorter;
                }
            } catch (SQLException eobj) {
                throw failed(eobj);
            }
            return bytes;
        }
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return getStream(false);
    }

    /**
     * A stream over the whole blob; with closeUnderlying the blob is closed with the stream.
     */
    public InputStream getStream(boolean closeUnderlying) throws SQLException {
        InputStream result;
        synchronized (lockObject) {
            checkUsable();
            long blobLength = nativeBlob.length();
            // An empty blob gets an in-memory empty stream instead of a stream over the blob.
            if (blobLength == 0) {
                result = new ByteArrayInputStream(new byte[0]);
            } else {
                BlobInputStream engineStream = new BlobInputStream(this, nativeBlob, exceptions);
                engineStream.closeUnderlying = closeUnderlying;
                result = new BinaryStream(engineStream, blobLength, connection, exceptions);
            }
            // Replacing the tracked stream closes the one handed out before.
            setInputStream(result);
        }
        return result;
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        if (pos <= 0 || length < 0) {
            throw badArgument("Blob.getBinaryStream");
        }
        synchronized (lockObject) {
            checkUsable();
            long blobLength = nativeBlob.length();
            // The whole range must lie inside the blob, unlike getBytes, which trims the request.
            if (pos - 1 + length > blobLength) {
                throw badArgument("Blob.getBinaryStream");
            }
            BlobInputStream engineStream = new BlobInputStream(this, nativeBlob, exceptions);
            try {
                long toSkip = pos - 1;
                // skip may move fewer bytes than asked, so it repeats until pos - 1 bytes are
                // skipped or it makes no progress.
                while (toSkip > 0) {
                    long n = engineStream.skip(toSkip);
                    if (n <= 0) {
                        break;
                    }
                    toSkip -= n;
                }
            } catch (IOException e) {
                throw exceptions.translateException(e);
            }
            BinaryStream result = new BinaryStream(engineStream, length, connection, exceptions);
            // The limit stops reads after length bytes from pos.
            result.limit = length;
            setInputStream(result);
            return result;
        }
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        if (pattern == null || start <= 0) {
            throw badArgument("Blob.position");
        }
        // The length check and the one-time wrapping run before the lock is taken.
        long blobLength = this.length();
        if (start > blobLength) {
            throw exceptions.createByCode(6077);
        }
        // Search support is added only once, on the first search call.
        if (wrapNeeded) {
            this.wrapNeeded = false;
            prepareNativeBlob();
        }
        synchronized (lockObject) {
            checkUsable();
            try {
                return nativeBlob.findBytes(pattern, start);
            } catch (SQLException eobj) {
                throw failed(eobj);
            }
        }
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        if (pattern == null) {
            throw badArgument("Blob.position");
        }
        // The whole pattern blob is read into memory, with its length cast to int.
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        synchronized (lockObject) {
            checkUsable();
            // A zero-length write returns 0 before the position and range checks run.
            if (len == 0) {
                return 0;
            }
            if (pos <= 0 || offset < 0 || offset + len > bytes.length) {
                throw badArgument("setBytes");
            }
            try {
                return nativeBlob.writeBytes(pos, bytes, offset, len);
            } catch (SQLException eobj) {
                throw failed(eobj);
            }
        }
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        synchronized (lockObject) {
            checkUsable();
            if (pos <= 0) {
                throw badArgument("setBinaryStream");
            }
            // The output stream writes from pos and locks on the same object as this wrapper.
            OutputStream result = new LargeObjectOutputStream2(this, nativeBlob, pos, lockObject, exceptions);
            setOutputStream(result);
            return result;
        }
    }

    @Override
    public void truncate(long len) throws SQLException {
        synchronized (lockObject) {
            checkUsable();
            // Truncation can only shrink the blob: len must lie between 0 and the current length.
            if (len < 0 || len > this.length()) {
                throw badArgument("truncate");
            }
            try {
                nativeBlob.truncate(len);
            } catch (SQLException eobj) {
                throw failed(eobj);
            }
        }
    }

    @Override
    public void free() throws SQLException {
        // The streams are closed first, then the blob; with nativeBlob null, a second free does
        // nothing more and checked calls throw 6009.
        closeInputStream();
        closeOutputStream();
        if (nativeBlob != null) {
            nativeBlob.close();
            nativeBlob = null;
        }
    }

    private void prepareNativeBlob() throws SQLException {
        // A positive work buffer size puts a BlobChunker layer under any search layer.
        int workBufferSize = (int) nativeBlob.getPosition();
        if (workBufferSize > 0) {
            nativeBlob = new BlobChunker(workBufferSize, nativeBlob, exceptions);
        }
        // The search layer goes on top, and only when searching is not deferred and the blob
        // cannot search by itself.
        if (!wrapNeeded && !nativeBlob.supportsSearch()) {
            nativeBlob = new BlobSearcher(nativeBlob, exceptions);
        }
    }

    private void setInputStream(InputStream stream) {
        // At most one input stream stays tracked, and close errors are ignored.
        closeInputStream();
        this.inputStream = stream;
    }

    private void closeInputStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
            inputStream = null;
        }
    }

    private void setOutputStream(OutputStream stream) {
        closeOutputStream();
        this.outputStream = stream;
    }

    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignore) {
            }
            outputStream = null;
        }
    }
}

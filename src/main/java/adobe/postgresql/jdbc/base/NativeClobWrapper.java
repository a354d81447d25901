/*
 * Implements java.sql.Clob over a BaseClob. Every operation synchronizes on the connection when
 * one is given, else on the wrapper itself. Each call first checks that the clob is still bound
 * and that any connection has an implementation whose state is not 1, throwing 6009 otherwise. A
 * fatal SQLException is passed to the connection, drops the native clob and throws 6150, so later
 * calls fail that check. Only the latest reader, input stream and writer are kept; creating one
 * closes the previous one of its kind, and free closes them all before the clob. Positions start
 * at 1.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.BufferedLengthReader;
import adobe.postgresql.util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class NativeClobWrapper implements Clob {
    private static String footprint = "$Revision$";
    /**
     * Outermost layer of the clob chain; prepareNativeClob may replace it with ClobChunker or
     * SearchableLob layers, and it becomes null after free or a fatal error.
     */
    private BaseClob nativeClob;
    /**
     * Latest stream and reader handed out; each is closed when a replacement of the same kind is
     * created or the clob is freed.
     */
    private InputStream inputStream;
    private Reader reader;
    /**
     * Held as Object because setAsciiStream stores an OutputStream here and setCharacterStream a
     * Writer.
     */
    private Object outputStream;
    /**
     * While true, adding a SearchableLob layer is postponed until the first position call.
     */
    private boolean wrapNeeded;
    BaseConnection connection;
    /**
     * Using the connection lets all clobs on it share one lock; the same object is also handed to
     * the output streams and writers created here.
     */
    Object lockObject;
    BaseExceptions exceptions;

    public NativeClobWrapper(BaseClob baseClob, BaseConnection baseConnection, BaseExceptions baseExceptions) throws SQLException {
        // Passes wrapClobValues true, so search support is added lazily by position.
        this(baseClob, baseConnection, true, baseExceptions);
        this.connection = baseConnection;
        if (baseConnection != null) {
            lockObject = baseConnection;
        } else {
            lockObject = this;
        }
    }

    public NativeClobWrapper(BaseClob baseClob, BaseConnection baseConnection, boolean wrapClobValues, BaseExceptions baseExceptions) throws SQLException {
        UtilDebug.assertTrue("Must supply a native Clob implementation", baseClob != null);
        UtilDebug.assertTrue("Must supply a BaseExceptions object", baseExceptions != null);

        nativeClob = baseClob;
        wrapNeeded = wrapClobValues;
        exceptions = baseExceptions;
        this.connection = baseConnection;
        if (baseConnection != null) {
            lockObject = baseConnection;
        } else {
            lockObject = this;
        }
        inputStream = null;
        reader = null;
        outputStream = null;

        // Runs after nativeClob and wrapNeeded are set, since it reads both.
        prepareNativeClob();
    }

    /**
     * Peels off ClobChunker, SearchableLob or other chained layers to reach the innermost clob.
     */
    public BaseClob getUnwrappedClob() {
        BaseClob baseClob = nativeClob;

        while (baseClob instanceof ChainedClob) {
            baseClob = ((ChainedClob) baseClob).getChained();
        }

        return baseClob;
    }


    @Override
    public long length() throws SQLException {

        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {
                long nativeClobLength = 0;
                try {
                    nativeClobLength = nativeClob.length();
                } catch (SQLException eobj) {
                    if (connection.isFatalError(eobj)) {
                        connection.handleFatalError(null);
                        nativeClob = null;
                        throw exceptions.createException(6150);
                    } else {
                        throw eobj;
                    }
                }


                return nativeClobLength;
            } else {
                throw exceptions.createException(6009);
            }
        }
    }

    @Override
    public String getSubString(long pos,
                               int length) throws SQLException {
        String result = null;

        // pos must be at least 1 and length at least 0; otherwise 6069 is thrown naming the
        // method.
        if (pos > 0 &&
                length >= 0) {
            synchronized (lockObject) {
                if (nativeClob != null &&
                        (connection == null ||
                                ((connection.implConnection != null) &&
                                        (connection.implConnection.state != 1)))) {
                    // Calls the public length, which re-enters the same lock and applies its own
                    // fatal-error handling.
                    long clobLength = this.length();

                    // pos - 1 may equal the length, which gives an empty string at the very end.
                    if (pos - 1 <= clobLength) {
                        // Requests past the end are clamped: with clob length 10, pos 8 and length
                        // 5, 7 + 5 = 12 exceeds 10, so length becomes 3 and characters 8 to 10 are
                        // read.
                        if (pos - 1 + length > clobLength) {
                            length = (int) (clobLength - (pos - 1));
                        }

                        char[] charArray = new char[length];
                        try {
                            int charsRead = nativeClob.readChars(charArray, 0, pos, length);
                            // Only the characters actually read go into the result, so a short
                            // read gives a shorter string.
                            result = new String(charArray, 0, charsRead);
                        } catch (SQLException eobj) {
                            if (connection.isFatalError(eobj)) {
                                connection.handleFatalError(null);
                                nativeClob = null;
                                throw exceptions.createException(6150);
                            } else {
                                throw eobj;
                            }
                        }

                    } else {
                        throw exceptions.createException(6077);
                    }
                } else {
                    throw exceptions.createException(6009);
                }
            }
        } else {
            throw exceptions.createFormattedException(6069, new String[]{"Clob.getSubString"});
        }

        return result;
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        Reader result = null;
        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                // Read once and used both to decide on buffering and as the bound of the outer
                // reader.
                long clobLength = nativeClob.length();

                result = new ClobReader(this, nativeClob, exceptions);

                // The earlier check guarantees implConnection is set whenever connection is, and
                // an empty clob skips the buffer layer.
                if (connection != null && connection.implConnection.isBufferingEnabled()) {
                    if (clobLength > 0) {
                        result = new BufferedLengthReader((ClobReader) result, clobLength);
                    }
                }

                // LimitedLengthReader is always the outermost layer, bounded by the length read
                // above.
                result = new LimitedLengthReader(result, clobLength, connection, exceptions);
                // Closes any reader handed out earlier and remembers this one.
                this.setReader(result);
            } else {
                throw exceptions.createException(6009);
            }
        }
        return result;
    }

    /**
     * Variant for clobs whose length may be unknown; autoCloseValue becomes the ClobReader's
     * freeOnClose flag, and the limiting layer is added only when the length is known.
     */
    public Reader getCharacterStreamChecked(boolean autoCloseValue) throws SQLException {
        Reader result = null;
        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                ClobReader clobReader = new ClobReader(this, nativeClob, exceptions);


                if (connection != null && connection.implConnection.isBufferingEnabled()) {
                    // No length is assumed here, so the buffer layer is given Long.MAX_VALUE as
                    // its bound.
                    result = new BufferedLengthReader(clobReader, Long.MAX_VALUE);
                } else {
                    result = clobReader;
                }

                clobReader.freeOnClose = autoCloseValue;

                if (nativeClob.hasKnownLength()) {
                    long clobLength = nativeClob.length();
                    // If we have length value we can create a limiting reader.  If we don't have
                    // length value we outsource EOF detection to the driver.
                    result = new LimitedLengthReader(result, clobLength, connection, exceptions);
                }

                this.setReader(result);
            } else {
                throw exceptions.createException(6009);
            }
        }

        return result;
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        InputStream result = null;

        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                long clobLength = nativeClob.length();

                // Special case the 0 length object

                if (0 == clobLength) {
                    // An empty clob gets an empty in-memory stream, which is not recorded in
                    // inputStream; this branch also keeps the buffer size below positive, as
                    // BufferedInputStream requires.
                    result = new ByteArrayInputStream(new byte[0]);
                } else {

                    InputStream engineStream = null;

                    if (connection != null && connection.implConnection.isBufferingEnabled()) {
                        // The clob length capped at 131072: a 1000-character clob gets a 1000-byte
                        // buffer, a 500000-character one 131072.
                        int bufferSize = (int) (clobLength < 131072L ? clobLength : 131072L);
                        engineStream = new BufferedInputStream(new ClobInputStream(this, nativeClob, exceptions), bufferSize);
                    } else {
                        engineStream = new ClobInputStream(this, nativeClob, exceptions);
                    }

                    result = new BinaryStream(engineStream, clobLength, connection, exceptions);
                    // Closes any input stream handed out earlier and remembers this one.
                    setInputStream(result);
                }
            } else {
                throw exceptions.createException(6009);
            }
        }

        return result;
    }

    /**
     * Byte-stream counterpart of getCharacterStreamChecked, except that the length is always read
     * and bounds the BinaryStream.
     */
    public InputStream getBinaryStreamChecked(boolean autoCloseValue) throws SQLException {
        InputStream result = null;

        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                long clobLength = nativeClob.length();

                // Special case the 0 length object

                if (0 == clobLength) {
                    result = new ByteArrayInputStream(new byte[0]);
                } else {

                    ClobInputStream engineStream = new ClobInputStream(this, nativeClob, exceptions);
                    InputStream engineWrapperStream = null;

                    if (connection != null && connection.implConnection.isBufferingEnabled()) {
                        int bufferSize = (int) (clobLength < 131072L ? clobLength : 131072L);
                        engineWrapperStream = new BufferedInputStream(engineStream, bufferSize);
                    } else {
                        engineWrapperStream = engineStream;
                    }
                    // Set on the inner ClobInputStream, so its close frees the native clob when
                    // autoCloseValue is true, whether or not the buffer layer sits above it.
                    engineStream.freeOnClose = autoCloseValue;

                    result = new BinaryStream(engineWrapperStream, clobLength, connection, exceptions);
                    setInputStream(result);
                }
            } else {
                throw exceptions.createException(6009);
            }
        }

        return result;
    }

    @Override
    public long position(String pattern,
                         long start) throws SQLException {

        long result = -1;

        // pattern must be non-null and start at least 1, else 6069; a start beyond the clob length
        // gives 6077.
        if (pattern != null &&
                start > 0) {
            long clobLength = this.length();
            if (start <= clobLength) {
                // First search on a wrapper built with wrapClobValues true: clearing the flag and
                // rerunning prepareNativeClob adds a SearchableLob layer when the clob cannot
                // search itself.
                if (wrapNeeded) {
                    this.wrapNeeded = false;
                    prepareNativeClob();
                }

                synchronized (lockObject) {
                    if (nativeClob != null &&
                            (connection == null ||
                                    ((connection.implConnection != null) &&
                                            (connection.implConnection.state != 1)))) {

                        try {
                            result = nativeClob.findString(pattern, start);
                        } catch (SQLException eobj) {
                            if (connection.isFatalError(eobj)) {
                                connection.handleFatalError(null);
                                nativeClob = null;
                                throw exceptions.createException(6150);
                            } else {
                                throw eobj;
                            }
                        }
                    } else {
                        throw exceptions.createException(6009);
                    }
                }
            } else {
                throw exceptions.createException(6077);
            }

        } else {
            throw exceptions.createFormattedException(6069, new String[]{"Clob.position"});
        }

        return result;
    }

    @Override
    public long position(Clob pattern,
                         long start) throws SQLException {

        long result = -1;

        if (pattern != null &&
                start > 0) {
            long clobLength = this.length();
            if (start <= clobLength) {
                if (wrapNeeded) {
                    this.wrapNeeded = false;
                    prepareNativeClob();
                }

                synchronized (lockObject) {
                    if (nativeClob != null &&
                            (connection == null ||
                                    ((connection.implConnection != null) &&
                                            (connection.implConnection.state != 1)))) {

                        int patternLength = (int) pattern.length();
                        try {
                            // The whole pattern clob is read into a String from position 1, with
                            // its length cast to int, and searched for as text.
                            result = nativeClob.findString(pattern.getSubString(1, patternLength), start);
                        } catch (SQLException eobj) {
                            if (connection.isFatalError(eobj)) {
                                connection.handleFatalError(null);
                                nativeClob = null;
                                throw exceptions.createException(6150);
                            } else {
                                throw eobj;
                            }
                        }
                    } else {
                        throw exceptions.createException(6009);
                    }
                }
            } else {
                throw exceptions.createException(6077);
            }

        } else {
            throw exceptions.createFormattedException(6069, new String[]{"Clob.position"});
        }

        return result;
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        OutputStream result = null;
        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                // Positions start at 1; 0 or less throws 6069.
                if (pos > 0) {
                    // Created with the same lock object; setOutputStream closes any earlier output
                    // stream or writer.
                    result = new LargeObjectOutputStream(this, nativeClob, pos, lockObject, exceptions);
                    this.setOutputStream(result);

                } else {
                    throw exceptions.createFormattedException(6069, new String[]{"setAsciiStream"});
                }
            } else {
                throw exceptions.createException(6009);
            }
        }
        return result;
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        Writer result = null;
        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {
                if (pos > 0) {
                    // Shares the outputStream slot with setAsciiStream, so opening a writer closes
                    // an open ascii stream and the reverse.
                    result = new ClobWriter(this, nativeClob, pos, lockObject, exceptions);
                    this.setOutputStream(result);
                } else {
                    throw exceptions.createFormattedException(6069, new String[]{"setCharacterStream"});
                }
            } else {
                throw exceptions.createException(6009);
            }
        }
        return result;
    }

    @Override
    public int setString(long pos,
                         String str) throws SQLException {

        // Writes all of str; a null str fails on str.length() before any check.
        return this.setString(pos, str, 0, str.length());
    }

    @Override
    public int setString(long pos,
                         String str,
                         int offset,
                         int len) throws SQLException {

        int result = 0;

        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                // An empty write returns 0 before pos and offset are checked, so it succeeds even
                // with pos 0.
                if (len == 0) {
                    result = 0;
                }
                // Dont allow weird numbers.
                else if (pos <= 0 ||
                        offset < 0 ||
                        offset + len > str.length()) {
                    throw exceptions.createFormattedException(6069, new String[]{"setString"});
                } else {

                    char[] charArray = str.toCharArray();
                    result = 0;
                    try {
                        // The count writeChars reports is returned; only the offset and len range
                        // of the array is passed for writing.
                        result = nativeClob.writeChars(pos, charArray, offset, len);
                    } catch (SQLException eobj) {
                        if (connection.isFatalError(eobj)) {
                            connection.handleFatalError(null);
                            nativeClob = null;
                            throw exceptions.createException(6150);
                        } else {
                            throw eobj;
                        }
                    }
                }
            } else {
                throw exceptions.createException(6009);
            }
        }

        return result;
    }


    @Override
    public void truncate(long len) throws SQLException {
        synchronized (lockObject) {
            if (nativeClob != null &&
                    (connection == null ||
                            ((connection.implConnection != null) &&
                                    (connection.implConnection.state != 1)))) {

                // A length equal to the current length is allowed; length() re-enters the same
                // lock.
                if (len < 0 ||
                        len > this.length()) {

                    throw exceptions.createFormattedException(6069, new String[]{"truncate"});

                } else {

                    try {
                        nativeClob.truncate(len);
                    } catch (SQLException eobj) {
                        if (connection.isFatalError(eobj)) {
                            connection.handleFatalError(null);
                            nativeClob = null;
                            throw exceptions.createException(6150);
                        } else {
                            throw eobj;
                        }
                    }
                }
            } else {
                throw exceptions.createException(6009);
            }
        }
    }

    /**
     * Closes any open stream, reader and writer first, then the native clob; nulling nativeClob
     * makes later calls throw 6009, and a second call finds everything already null.
     */
    private void close() throws SQLException {
        this.closeInputStream();
        this.closeReader();
        this.closeOutputStream();
        if (nativeClob != null) {
            nativeClob.close();
            nativeClob = null;
        }
    }

    /**
     * True until free or a fatal error clears nativeClob.
     */
    private boolean isBound() {
        return (nativeClob != null);
    }

    /**
     * Adds layers on top of the current nativeClob, replacing the field with the outermost one.
     */
    private void prepareNativeClob() throws SQLException {
        // A positive work buffer size puts a ClobChunker layer under any search layer.
        int workBufferSize = (int) nativeClob.getPosition();
        if (workBufferSize > 0) {
            nativeClob = new ClobChunker(workBufferSize, nativeClob, exceptions);
        }

        // Skipped while wrapNeeded is true; position clears the flag and calls this again.
        if (!wrapNeeded && !nativeClob.supportsSearch()) {
            nativeClob = new SearchableLob(nativeClob, exceptions);
        }
    }

    private void setReader(Reader reader) {
        this.closeReader();
        this.reader = reader;
    }

    private void setInputStream(InputStream inputStream) {
        this.closeInputStream();
        this.inputStream = inputStream;
    }

    private void closeInputStream() {
        // Close failures are ignored, so replacing or freeing a stream never throws from here.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
            inputStream = null;
        }
    }

    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
            reader = null;
        }
    }

    private void setOutputStream(Object outputStream) {
        this.closeOutputStream();
        this.outputStream = outputStream;
    }

    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                // Closes by the stored object's type; any other type trips the debug assertion.
                if (outputStream instanceof OutputStream) {
                    ((OutputStream) outputStream).close();
                } else if (outputStream instanceof Writer) {
                    ((Writer) outputStream).close();
                } else {
                    // Must be one or the other
                    UtilDebug.assertTrue("Invalid lastOutputStream object", false);
                }
            } catch (IOException ignore) {
            }
            outputStream = null;
        }
    }

    @Override
    public void free() throws SQLException {
        this.close();
    }

    @Override
    public Reader getCharacterStream(long pos,
                                     long length) throws SQLException {
        Reader result = null;

        // pos must be at least 1 and length at least 0, else 6069.
        if (pos > 0 &&
                length >= 0) {

            synchronized (lockObject) {
                if (nativeClob != null &&
                        (connection == null ||
                                ((connection.implConnection != null) &&
                                        (connection.implConnection.state != 1)))) {
                    long clobLength = nativeClob.length();
                    // Unlike getSubString, a range running past the end throws 6069 instead of
                    // being clamped: clob length 10, pos 5, length 7 gives 4 + 7 = 11 and fails,
                    // while pos 11 with length 0 passes.
                    if (pos - 1 <= clobLength) {
                        if (pos - 1 + length > clobLength) {
                            throw exceptions.createFormattedException(6069, new String[]{"Clob.getCharacterStream"});
                        } else {

                            // Here the buffer layer is added even for length 0, and both layers
                            // are bounded by the requested length, not the clob length.
                            result = new ClobReader(this, nativeClob, pos, length, exceptions);

                            if (connection != null && connection.implConnection.isBufferingEnabled()) {
                                result = new BufferedLengthReader((ClobReader) result, length);
                            }

                            result = new LimitedLengthReader(result, length, connection, exceptions);
                            this.setReader(result);
                        }
                    } else {
                        throw exceptions.createException(6077);
                    }
                } else {
                    throw exceptions.createException(6009);
                }
            }
        } else {
            throw exceptions.createFormattedException(6069, new String[]{"Clob.getCharacterStream"});
        }

        return result;
    }
}

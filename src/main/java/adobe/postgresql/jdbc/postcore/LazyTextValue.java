/*
 * Holds a text column value that is decoded only when read. Values shorter than inMemoryThreshold
 * bytes are kept as raw bytes and decoded with the connection's encoding on each read. Longer ones
 * are decoded once into a TextBuffer, and the inMemory flag picks the path in every getter. Types
 * 164 and 165 can also be returned as Clob wrappers; these first force the text into the
 * TextBuffer and add a reference to it. releaseTextBuffer then uses the buffer's open count to
 * decide whether to reuse or drop it on the next read.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BinaryValueSink;
import adobe.postgresql.jdbc.base.BinaryValueSource;
import adobe.postgresql.jdbc.base.TextBuffer;
import adobe.postgresql.jdbc.base.BinaryStream;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.jdbc.base.TimestampValue;
import adobe.postgresql.jdbc.base.LimitedLengthReader;
import adobe.postgresql.jdbc.base.NativeClobWrapper;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.ReaderInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

public class LazyTextValue extends BaseData
    implements Checkable, MessageHandler
{
    /**
     * Decoded text for buffered values, and for in-memory values once a Clob was requested. Clob
     * wrappers may share it, so it is dropped rather than cleared while others hold it.
     */
    protected TextBuffer bufferedText;

    /**
     * Flag to specify that the buffered text has been filled and is open.
     */
    protected boolean loaded;

    /**
     * Wrap reader in LimitedLengthReader
     */
    protected boolean wrapReader = true;

    /**
     * Cache size used for the long data buffer
     */
    protected final int longDataCacheSize;

    /**
     * Reusable buffer used to convert the buffered text to a string
     */
    private static final char[] EMPTY_CHARS = new char[0];
    /**
     * Above this many chars (65536), the charBuffer grown by getString is not kept between calls.
     */
    private static final int MAX_RETAINED_CHARS = 64 * 1024;
    /**
     * The buffer getString reads into, grown to the largest value read. It starts as the shared
     * empty array and goes back to it after any read needing more than MAX_RETAINED_CHARS.
     */
    private char[] charBuffer = EMPTY_CHARS;

    /**
     * Buffer the byte content and convert to string on demand
     */
    protected byte[] byteBuffer = new byte[1];
    /**
     * Count of valid bytes at the start of byteBuffer for in-memory values. byteBuffer can be
     * longer, because the wire path only ever grows it.
     */
    protected int byteLength;
    /**
     * Lengths strictly below this stay in memory: a 16383-byte field is kept as bytes, while a
     * 16384-byte one is decoded into bufferedText.
     */
    public int inMemoryThreshold = 16384;
    /**
     * Tells whether byteBuffer or bufferedText holds the content; every getter tests it after
     * isNull.
     */
    private boolean inMemory = false;

    /** The encoding converter used to convert to String. */
    protected Encoding converter;

    /**
     * Create a new text value
     * @param connection The connection to the database.
     * @param type The data type of this object.
     */
    public LazyTextValue(PostgresConnection connection, int type)
    {
        this.connection = connection.baseConnection;
        this.sqlType = type;
        // Used only as the TextBuffer size for buffered values arriving through
        // readFrom(BinaryValueSink), where -1 falls back to 2048.
        this.longDataCacheSize = connection.baseConnection.getLongDataCacheSize();
        converter = connection.connectionContext.getEncoding();
    }

    @Override
    public void readFrom(BufferedInput dataBuffer) throws SQLException
    {
        try
        {
            // Released before anything else, so the previous value's buffer, possibly still held
            // by a Clob, is closed or dropped even if the new value is NULL.
            releaseTextBuffer();

            byteLength = dataBuffer.readInt();

            // On NULL, inMemory keeps its earlier setting; every getter tests isNull before it.
            if (byteLength < 0)
            {
                isNull = true;
            }
            else
            {
                isNull = false;
                if (byteLength < inMemoryThreshold)
                {
                    inMemory = true;
                    readInMemory(dataBuffer, byteLength);
                } else {
                    inMemory = false;
                    readToBuffer(dataBuffer, byteLength);
                }
            }
        }
        catch (DataException e)
        {
            throw connection.getExceptions().wrap(e);
        }
    }

    private void readInMemory(BufferedInput dataBuffer, int size) throws SQLException
    {
        // byteBuffer only grows here, so a shorter value leaves old bytes past byteLength that no
        // reader looks at.
        if (size > byteBuffer.length)
        {
            byteBuffer = new byte[size];
        }
        dataBuffer.readFully(byteBuffer, 0, size);
    }

    private void readToBuffer(BufferedInput dataBuffer, int size) throws SQLException, DataException
    {
        if (bufferedText == null)
        {
            bufferedText = new TextBuffer(2048, connection.getExceptions());
        }
        else
        {
            bufferedText.clear();
        }

        // Set before load, so releaseTextBuffer closes the buffer on the next read even if loading
        // fails part way.
        loaded = true;
        InputStream in = dataBuffer.getRawStream(size);
        Reader ir = converter.createReader(in);
        bufferedText.load(ir);
    }


    @Override
    public boolean supportsStreams()
    {
        return true;
    }

    @Override
    public void setNull(int value) throws SQLException
    {
        isNull = true;
    }

    @Override
    public void clearValue()
    {
        // The cached converted object is also invalidated so a later read cannot return the old
        // value.
        isNull = true;
        cacheValid = false;
        cachedObject = null;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        super.copyFrom(source);

        // This value's own buffer is released first; the copy then goes into storage separate from
        // the source's.
        releaseTextBuffer();

        if (!isNull)
        {
            // The cast requires the source to be a LazyTextValue.
            LazyTextValue src = (LazyTextValue) source;
            if (src.inMemory)
            {
                inMemory = true;
                // Grown to the source array's length, which is at least its byteLength, so copying
                // byteLength bytes always fits.
                if (byteBuffer.length < src.byteBuffer.length)
                {
                    byteBuffer = new byte[src.byteBuffer.length];
                }
                byteLength = src.byteLength;
                System.arraycopy(src.byteBuffer, 0, byteBuffer, 0, byteLength);
            } else {
                inMemory = false;
                if (bufferedText == null)
                {
                    // Created with Integer.MAX_VALUE as its size argument, where the other paths
                    // pass 2048 or longDataCacheSize.
                    bufferedText = new TextBuffer(Integer.MAX_VALUE, connection.getExceptions());
                }
                else
                {
                    bufferedText.truncate(0);
                }
                // The text is copied through the source's full character stream (-1), not by
                // sharing its TextBuffer.
                bufferedText.write(0, source.openCharacterStream(-1, connection, connection.getExceptions()));
                loaded = true;
            }
            // Copied for both forms, so in-memory bytes decode with the source's encoding.
            converter = src.converter;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getCharacterStream(
        int length,
        BaseConnection connection,
        BaseExceptions exu,
        boolean updateable) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        // In-memory values get a freshly decoded reader on each call; length and wrapReader apply
        // only to the buffered path.
        if (inMemory)
        {
            try
            {
                ByteArrayInputStream in = new ByteArrayInputStream(byteBuffer, 0, byteLength);
                return converter.createReader(in);
            }
            catch (DataException e)
            {
                SQLException ex = exu.createException(6024);
                ex.initCause(e);
                throw ex;
            }
        }
        try
        {
            int len = -1;
            Reader r = bufferedText.getReader();
            // wrapReader is set by setStreaming. When it is on, the buffer's reader is wrapped at
            // most once in a LimitedLengthReader created with no limit (-1), and a caller's length
            // becomes a limit of length / 2.
            if (wrapReader)
            {
                if (!(r instanceof LimitedLengthReader))
                {
                    r = new LimitedLengthReader(r, len, connection, exu);
                }

                if (length != -1)
                {
                    ((LimitedLengthReader) r).limit = length / 2;
                }
            }
            return r;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getBinaryStream(
        int length,
        BaseConnection connection,
        BaseExceptions exu,
        boolean updateable) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        try
        {
            Reader r = null;

            if (inMemory)
            {
                ByteArrayInputStream in = new ByteArrayInputStream(byteBuffer, 0, byteLength);
                r = converter.createReader(in);
            }
            else
            {
                r = bufferedText.getReader();
            }

            // ReaderInputStream turns the characters back into bytes. The BinaryStream wrapper
            // lets a caller's length be applied as its limit, used as given rather than halved.
            InputStream in = new ReaderInputStream(r);
            if (!(in instanceof BinaryStream))
            {
                in = new BinaryStream(in, -1L, connection, exu);
            }
            if (length != -1)
            {
                ((BinaryStream) in).limit = length;
            }

            return in;
        }
        catch (DataException e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public String getString(int length, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        if (inMemory)
        {
            return toStringLimited(length, exu);
        }
        try
        {
            // -1 reads everything; otherwise the count is capped at length, so a 10-char text read
            // with length 4 yields its first 4 chars.
            long len = bufferedText.length();
            if (length != -1)
            {
                if (len > length)
                {
                    len = length;
                }
            }
            // A count that cannot be an int array length is rejected with error 6024.
            if (len >= Integer.MAX_VALUE)
            {
                throw exu.createException(6024);
            }

            if (charBuffer.length < len)
            {
                // Need one that is big enough
                charBuffer = new char[(int) len];
            }

            // Read starting at position 1
            bufferedText.read(charBuffer, 0, 1, charBuffer.length);
            // Only len chars are taken, even when charBuffer is longer from an earlier call.
            String value = new String(charBuffer, 0, (int) len);
            if (charBuffer.length > MAX_RETAINED_CHARS)
            {
                // Do not keep large buffers around
                charBuffer = EMPTY_CHARS;
            }
            return value;
        }
        catch (SQLException e)
        {
            // SQLExceptions pass through unchanged; any other failure becomes error 6024 with the
            // original as cause.
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    /**
     * Convert byte buffer to String respecting column length.
     * @param len Max length to read.
     * @param exu Error handling
     * @return String representation of the byte buffer
     */
    private String toStringLimited(int len, BaseExceptions exu) throws SQLException
    {
        // -1 & 0x7fffffff is Integer.MAX_VALUE, which means no limit, so the whole decoded text is
        // returned.
        len &= 0x7fffffff;
        if (len == Integer.MAX_VALUE)
        {
            try
            {
                return converter.decode(byteBuffer, 0, byteLength);
            }
            catch (DataException e)
            {
                throw exu.wrap(e);
            }
        }
        try
        {
            String value = converter.decode(byteBuffer, 0, byteLength);
            // The limit counts decoded chars, not bytes: bytes decoding to "héllo" with len 3 give
            // "hél".
            if (len < value.length())
            {
                value = value.substring(0, len);
            }

            return value;
        }
        catch (DataException e)
        {
            throw exu.wrap(e);
        }
    }

    @Override
    public Object getObject() throws SQLException
    {
        // Types other than 164 and 165 are returned as strings; a NULL of those types gets null
        // from getString.
        if (sqlType != 164 && sqlType != 165)
        {
            return getString(-1, null);
        }

        if (isNull)
        {
            return null;
        }

        try
        {
            // In-memory bytes are first decoded into bufferedText, because the Clob wrapper reads
            // from that buffer.
            ensureLoaded();
            // The Clob takes its own hold on the loaded buffer, which releaseTextBuffer counts.
            bufferedText.addRef();
            return new NativeClobWrapper(bufferedText, connection, null);
        }
        catch (DataException e)
        {
            throw new SQLException("Can't get Object");
        }
    }

    private void ensureLoaded() throws DataException, SQLException
    {
        // Buffered values were loaded by readToBuffer, so only in-memory ones load here. Once
        // loaded is set, repeated Clob requests reuse this buffer until the next read releases it.
        if (inMemory && !loaded)
        {
            if (bufferedText == null)
            {
                bufferedText = new TextBuffer(2048, connection.getExceptions());
            }
            else
            {
                bufferedText.clear();
            }

            loaded = true;
            ByteArrayInputStream in = new ByteArrayInputStream(byteBuffer, 0, byteLength);
            Reader ir = converter.createReader(in);
            bufferedText.load(ir);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Clob getClob(
        BaseConnection connection, BaseExceptions exu) throws SQLException
    {
        // The type check comes before the NULL check, so a NULL of another type still raises a
        // conversion error.
        if (sqlType != 164 && sqlType != 165)
        {
            throw conversionError(exu);
        }

        if (isNull)
        {
            return null;
        }

        try
        {
            ensureLoaded();
            bufferedText.addRef();
            return new NativeClobWrapper(bufferedText, connection, exu);
        }
        catch (DataException e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public void writeTo(BinaryValueSource stream) throws SQLException
    {
        // The layout written here is: null flag, then a flag for in-memory, then either a byte
        // count and the bytes, or the text through a reader. readFrom(BinaryValueSink) must read the same fields in
        // the same order.
        stream.writeBoolean(isNull);
        if (!isNull)
        {
            if (inMemory)
            {
                stream.writeBoolean(true);

                stream.writeInt(byteLength);
                stream.write(byteBuffer, 0, byteLength);
            }
            else
            {
                stream.writeBoolean(false);

                stream.writeReader(bufferedText.getReader());
            }
        }
    }

    @Override
    public void readFrom(BinaryValueSink stream) throws SQLException
    {
        isNull = stream.readBoolean();
        if (!isNull)
        {
            if (stream.readBoolean())
            {
                inMemory = true;
                // The old buffer is released before the new content takes its place, as in
                // readFrom(BufferedInput).
                releaseTextBuffer();
                int byteLen = stream.readInt();
                // The array is replaced unless its length matches exactly, which keeps
                // byteBuffer.length equal to byteLength after a readFrom.
                if (byteBuffer == null || byteBuffer.length != byteLen)
                {
                    byteBuffer = new byte[byteLen];
                }
                stream.readFully(byteBuffer, 0, byteLen);
                byteLength = byteLen;
            }
            else
            {
                inMemory = false;
                releaseTextBuffer();

                Reader content = stream.readReader();
                if (bufferedText == null)
                {
                    // A longDataCacheSize of -1 falls back to 2048 as the initial buffer size.
                    int size = longDataCacheSize == -1 ? 2048 : longDataCacheSize;
                    bufferedText = new TextBuffer(size, connection.getExceptions());
                }
                else
                {
                    bufferedText.clear();
                }

                loaded = true;
                bufferedText.load(content);

            }
            // The cached object is cleared only when a non-NULL value was read.
            cacheValid = false;
            cachedObject = null;
        }
    }

    @Override
    public boolean isCopyable()
    {
        return true;
    }

    @Override
    public void setStreaming(boolean b)
    {
        // Affects only whether getCharacterStream wraps the buffered reader in a
        // LimitedLengthReader.
        this.wrapReader = b;
    }

    @Override
    public byte getByte(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        try
        {
            // The trimmed string is parsed; any failure here, including an SQLException from
            // getString, is rethrown as error 6024 with its cause.
            return Byte.parseByte(getString(-1, exu).trim());
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public BigDecimal getBigDecimal(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        try
        {
            String s = getString(-1, exu);
            return new BigDecimal(s.trim());
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public boolean getBoolean(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return false;
        }
        try
        {
            String s = getString(-1, exu).trim();
            // true, t and 1 mean true and false, f and 0 mean false, in any case. Any other text
            // raises 6024, which the catch below wraps in a further 6024 exception.
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("1"))
            {
                return true;
            }
            else if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("0"))
            {
                return false;
            }
            throw exu.createException(6024);
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public byte[] getBytes(int maxsize, Encoding enc, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        try
        {
            String s = getString(-1, exu);

            byte[] ret = null;
            ret = toBytes(s, enc, exu);

            // The limit counts encoded bytes: a 10-byte result with maxsize 4 keeps its first 4
            // bytes, and a multi-byte character can be cut.
            if (maxsize != -1 && ret.length > maxsize)
            {
                byte[] shorter = new byte[maxsize];
                System.arraycopy(ret, 0, shorter, 0, maxsize);
                ret = shorter;
            }
            return ret;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public Date getDate(int cal, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        try
        {
            // Date.valueOf accepts only yyyy-[m]m-[d]d after trimming; anything else is reported
            // as 6024.
            return Date.valueOf(getString(-1, exu).trim());
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public Time getTime(int cal, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }

        try
        {
            // Time.valueOf accepts only hh:mm:ss after trimming; anything else is reported as
            // 6024.
            return Time.valueOf(getString(-1, exu).trim());
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public TimestampValue getTimestamp(int value, BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        try
        {
            // SQLExceptions from parseDateTimeString or getString pass through unchanged; other
            // failures become 6024.
            return TimestampValue.parseDateTimeString(getString(-1, exu).trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public short getShort(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        try
        {
            return Short.parseShort(getString(-1, exu).trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public int getInt(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(getString(-1, exu).trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public long getLong(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0L;
        }
        try
        {
            return Long.parseLong(getString(-1, exu).trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public float getFloat(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0f;
        }
        try
        {
            return Float.parseFloat(getString(-1, exu).trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public double getDouble(BaseExceptions exu) throws SQLException
    {
        if (isNull)
        {
            return 0.0;
        }
        try
        {
            String s = getString(-1, exu);
            if (inMemory)
            {
                return toDouble(s);

            }
            return Double.parseDouble(s.trim());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            SQLException ex = exu.createException(6024);
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public void release() throws SQLException
    {
        // Only the buffered text needs closing; in-memory content is kept.
        if (!inMemory && loaded)
        {
            // Clearing loaded keeps releaseTextBuffer from closing the same buffer again on the
            // next read.
            bufferedText.close();
            loaded = false;
        }
    }

    /**
     * Nothing to close.
     */
    @Override
    public void close() throws IOException
    {
    }

    /**
     * Closes this value's hold on bufferedText and decides whether to keep it for reuse. The open
     * count is read before closing. If loaded with a count above 1, or not loaded with a count
     * still above 0, another holder such as a Clob wrapper remains. The reference is then dropped
     * so the next read allocates a new buffer instead of clearing shared text. For example, after
     * getClob's addRef, a loaded buffer with count 2 is closed and dropped.
     */
    protected void releaseTextBuffer() throws SQLException
    {
        if (bufferedText != null)
        {
            int openCount = bufferedText.getOpenCount();
            if (loaded)
            {
                bufferedText.close();
                loaded = false;
                if (openCount > 1)
                {
                    bufferedText = null;
                }
            }
            else
            {
                if (openCount > 0)
                {
                    bufferedText = null;
                }
            }
        }
    }

}

package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BinaryValueSink;
import adobe.postgresql.jdbc.base.BinaryValueSource;
import adobe.postgresql.util.ByteArrayBuffer;

import java.sql.SQLException;

/**
 * A long value whose raw text bytes are kept in a byte store as they arrive, as bytea text is;
 * subclasses decode the bytes on demand.
 */
public class StreamedValue extends ByteaValue
{
    private static String footprint = "$Revision$";

    public StreamedValue(PostgresConnection connection, int type)
    {
        super(connection, type);
    }

    /**
     * Copies the raw bytes of another StreamedValue into a buffer of its own.
     */
    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        super.copyFrom(source);
        // This runs only for a non-null copy from a StreamedValue that has bytes. Otherwise the
        // buffer stays as super.copyFrom left it.
        if (!isNull && source instanceof StreamedValue && ((StreamedValue) source).buffer != null)
        {
            try
            {
                // A fresh buffer, so later writes to one value do not reach the other.
                buffer = new ByteArrayBuffer(bufferSize);
                buffer.write(0, ((StreamedValue) source).buffer.getInputStream());
            }
            catch (Exception e)
            {
                // Any failure, I/O included, leaves through the connection's exception wrapper.
                throw connection.getExceptions().wrap(e);
            }
        }
    }

    /**
     * Spills the raw bytes, which the subclasses decode.
     */
    @Override
    public void writeTo(BinaryValueSource out) throws SQLException
    {
        // The null flag goes first; readFrom reads in the same order.
        out.writeIsNull(isNull);
        if (!isNull)
            out.writeStream(buffer == null ? new java.io.ByteArrayInputStream(new byte[0]) : buffer.getInputStream(), false);
    }

    @Override
    public void readFrom(BinaryValueSink in) throws SQLException
    {
        isNull = in.readIsNull();
        // A null value leaves the current buffer as it is.
        if (!isNull)
        {
            try
            {
                buffer = new ByteArrayBuffer(bufferSize);
                buffer.write(0, in.readStream());
            }
            catch (Exception e)
            {
                throw connection.getExceptions().wrap(e);
            }
        }
    }
}

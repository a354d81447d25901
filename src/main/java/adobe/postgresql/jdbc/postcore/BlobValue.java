/*
 * Holds a binary column value in a ByteArrayBuffer whose capacity comes from the connection's
 * diskOverflowThreshold. readFrom fills the buffer from a length-prefixed wire field, copyFrom
 * fills it from a source of type 166 through that source's binary stream, and getObject hands the
 * value back through getString.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BlobData;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;

import java.sql.SQLException;

public class BlobValue extends BlobData 
    implements Checkable, MessageHandler
{
    /**
     * Capacity for each new ByteArrayBuffer, copied once from the connection at construction.
     */
    int bufferSize;

    public BlobValue(PostgresConnection connection)
    {
        super(connection.baseConnection, 172);
        this.bufferSize = ((PostgresConnection) this.connection.implConnection).diskOverflowThreshold;
    }

    @Override
    public void readFrom(BufferedInput in) throws SQLException
    {
        // On the first read after fresh is set, a buffer not flagged reusable is dropped, so a new
        // one is allocated below instead of the old one being reset.
        if (fresh && buffer != null && !buffer.reusable)
        {
            buffer = null;
        }
        fresh = false;

        int len = in.readInt();
        if (len >= 0)
        {
            try
            {
                if (buffer == null)
                {
                    buffer = new ByteArrayBuffer(bufferSize);
                }
                else
                {
                    buffer.reset(2);
                }

                buffer.write(0, in.getRawStream(len));
            }
            catch (Exception e)
            {
                throw connection.getExceptions().wrap(e);
            }
        }
        // Set after the bytes are written: a zero-length field is an empty non-NULL value, and
        // only a negative length means NULL, which leaves the buffer untouched.
        isNull = len < 0;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        super.copyFrom(source);

        // Bytes are streamed in only for a source of type 166; a held buffer is first truncated to
        // empty and then written from offset 0, and -1 asks for the whole source value.
        if (!isNull && source.getType() == 166)
        {
            if (buffer == null)
            {
                buffer = new ByteArrayBuffer(bufferSize);
            }
            else
            {
                try
                {
                    buffer.truncate(0);
                }
                catch (DataException e)
                {
                    throw connection.getExceptions().wrap(e);
                }
            }

            try
            {
                buffer.write(0, source.openBinaryStream(-1, connection, connection.getExceptions(), false));
            }
            catch (Exception e)
            {
                throw connection.getExceptions().wrap(e);
            }
        }
    }

    @Override
    public Object getObject() throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        // A non-NULL value is returned through getString, not as a byte array.
        return getString(-1, null);
    }
}

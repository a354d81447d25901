/*
 * Reads a bytea column value from the wire into a ByteArrayBuffer, undoing the server's text
 * encoding. A negative length means NULL and zero an empty value. Otherwise the bytes are decoded
 * as hex after a \x prefix, decoded inline as escape-format text, or handed to the stream's escape
 * decoder when the server version checks fail or only one byte is present. copyFrom streams bytes
 * from a source of type 166, and getObject returns the value through getString.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BlobData;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;

import java.io.InputStream;
import java.sql.SQLException;

public class ByteaValue extends BlobData 
    implements Checkable, MessageHandler
{
    /**
     * Capacity for each new ByteArrayBuffer, copied from the connection once at construction.
     */
    int bufferSize;

    public ByteaValue(PostgresConnection connection, int type)
    {
        super(connection.baseConnection, type);
        this.bufferSize = ((PostgresConnection) this.connection.implConnection).diskOverflowThreshold;
    }

    @Override
    public void readFrom(BufferedInput in) throws SQLException
    {
        // On the first read after fresh is set, a non-reusable buffer is discarded so a new one is
        // allocated instead of being reset.
        if (fresh && this.buffer != null && !this.buffer.reusable)
        {
            this.buffer = null;
        }
        fresh = false;

        int len = in.readInt();

        if (len >= 0)
        {
            try
            {
                if (this.buffer == null)
                {
                    this.buffer = new ByteArrayBuffer(this.bufferSize);
                }
                else
                {
                    this.buffer.reset(2);
                }
                // An empty value leaves a reset, empty buffer; it is not NULL.
                if (len == 0)
                {
                    this.isNull = false;
                    return;
                }
                // Always 0, because the buffer was just reset or newly created.
                long pos = 0;

                PostgresConnection conn = (PostgresConnection) this.connection.implConnection;
                InputStream input = null;

                // Newer servers send bytea in hex format prefixed with \x; a single byte can only
                // be escape format
                if (len >= 2 && ((conn.postgreSql && conn.serverMajorVersion >= 9) ||
                    (conn.greenplum && conn.serverMajorVersion >= 6)))
                {
                    char c1 = (char) in.readByte();
                    char c2 = (char) in.readByte();
                    // From here len counts only the bytes after the two already consumed, which is
                    // how many getHexStream reads.
                    len -= 2;

                    if (c1 == '\\' && c2 == 'x')
                    {
                        input = in.getHexStream(len);
                    }
                    else
                    {
                        // Escape format (bytea_output = escape): "\\" is a backslash and "\ooo"
                        // an octal byte; the two bytes read are its start.
                        byte[] raw = new byte[len + 2];
                        raw[0] = (byte) c1;
                        raw[1] = (byte) c2;
                        in.readFully(raw, 2, len);
                        int n = 0;
                        // Decodes in place, since the output index n never passes i. For the bytes
                        // a \ \ \ 1 0 1, 'a' is copied, the doubled backslash becomes one, and
                        // \101 becomes (1<<6)+(0<<3)+1 = 65, leaving n = 3.
                        for (int i = 0; i < raw.length; n++)
                        {
                            if (raw[i] != '\\')
                                raw[n] = raw[i++];
                            else if (raw[i + 1] == '\\')
                            {
                                raw[n] = '\\';
                                i += 2;
                            }
                            else
                            {
                                raw[n] = (byte) (((raw[i + 1] - '0') << 6) + ((raw[i + 2] - '0') << 3) + (raw[i + 3] - '0'));
                                i += 4;
                            }
                        }
                        // Only the first n decoded bytes are exposed; the rest of raw is leftover
                        // input.
                        input = new java.io.ByteArrayInputStream(raw, 0, n);
                    }
                }
                else
                {
                    input = in.getEscapedStream(len);
                }

                this.buffer.write(pos, input);
            }
            catch (Exception e)
            {
                throw this.connection.getExceptions().wrap(e);
            }
        }
        // Reached only for negative or non-empty lengths, because the zero case returned early.
        this.isNull = len < 0;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        super.copyFrom(source);

        // As for other buffer-backed values, bytes are copied only from a source of type 166. A
        // held buffer is truncated to empty first, then the source's whole binary stream (length
        // -1) is written from offset 0.
        if (!this.isNull && source.getType() == 166)
        {
            if (this.buffer == null)
            {
                this.buffer = new ByteArrayBuffer(this.bufferSize);
            }
            else
            {
                try
                {
                    this.buffer.truncate(0);
                }
                catch (DataException e)
                {
                    throw this.connection.getExceptions().wrap(e);
                }
            }
            try
            {
                this.buffer.write(0, source.openBinaryStream(-1, this.connection, this.connection.getExceptions(), false));
            }
            catch (Exception e)
            {
                throw this.connection.getExceptions().wrap(e);
            }
        }
    }

    @Override
    public Object getObject() throws SQLException
    {
        if (this.isNull)
        {
            return null;
        }

        // A non-NULL value is returned through getString, not as bytes.
        return getString(-1, null);
    }
}

package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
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
        if (!isNull && source instanceof StreamedValue && ((StreamedValue) source).buffer != null)
        {
            try
            {
                buffer = new ByteArrayBuffer(bufferSize);
                buffer.write(0, ((StreamedValue) source).buffer.getInputStream());
            }
            catch (Exception e)
            {
                throw connection.getExceptions().wrap(e);
            }
        }
    }
}

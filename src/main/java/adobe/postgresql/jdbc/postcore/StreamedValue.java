package adobe.postgresql.jdbc.postcore;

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
}

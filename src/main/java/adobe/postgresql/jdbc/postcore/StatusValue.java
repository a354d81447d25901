/*
 * Reads a status field from the wire: a length prefix, then one int stored as statusLength, read
 * only when that length is positive.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.StatusData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public class StatusValue extends StatusData 
    implements MessageHandler
{
    public StatusValue(PostgresConnection connection)
    {
        super(connection.baseConnection, 170);
    }

    @Override
    public void readFrom(BufferedInput in) throws SQLException
    {
        int len = in.readInt();
        // A zero length reads nothing more and leaves statusLength unchanged while marking the
        // value non-NULL; a negative one marks it NULL.
        if (len > 0)
        {
            statusLength = in.readInt();
        }
        isNull = len < 0;
    }

    private static String footprint = "$Revision$";
}

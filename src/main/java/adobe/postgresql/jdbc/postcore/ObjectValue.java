/*
 * Reads a nullable 64-bit value that follows a length prefix: a positive length reads one long, a
 * negative one marks null, and zero keeps the previous longValue as a non-null value.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.LongData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

/**
 * Implements the ObjectValue (type key 171)
 */
public class ObjectValue extends LongData implements MessageHandler
{
    private static String	footprint = "$Revision$";
	
	public ObjectValue(PostgresConnection bc)
	{
        super(bc.baseConnection,171);
 	}

    @Override
    public void readFrom(BufferedInput in)
    throws SQLException
    {
		int rowLength = in.readInt();
        if(rowLength > 0)
            longValue = in.readLong();
        // a negative length marks a null value
        isNull = rowLength<0;
    }

 
}

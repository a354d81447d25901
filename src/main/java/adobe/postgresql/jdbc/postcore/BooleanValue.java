/*
 * Reads a nullable boolean from the input: a negative length marks NULL, and a positive length is
 * followed by one byte, where 't' means true.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.FixedData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public class BooleanValue extends FixedData implements MessageHandler
{
 private static String footprint="$Revision$";

public BooleanValue (PostgresConnection conn) 
{
    super(conn.baseConnection,152);
}

@Override public void readFrom (BufferedInput in)  throws SQLException
{
  int sz = in.readInt ();
  if (sz > 0)
    booleanValue = in.readByte() == 't';
  isNull = sz < 0;
}


}

/*
 * Reads a nullable numeric column: a length int comes first, with a negative length meaning NULL,
 * and a positive length is followed by a double read into doubleValue.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.DoubleData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public class NumericValue extends  DoubleData
          implements MessageHandler
{
 private static String footprint="$Revision$";

public NumericValue (PostgresConnection conn) {
    super(conn.baseConnection,174);
}

@Override public void readFrom (BufferedInput in)  throws SQLException 
{
  int sz = in.readInt ();
  if (sz > 0)
    doubleValue = in.readDouble();
  isNull = sz < 0;
}

}

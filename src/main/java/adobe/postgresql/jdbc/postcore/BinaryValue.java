/*
 * Holds a column value as raw bytes read from the server and adds helpers for date-time text: the
 * trailing era mark, the length before it, and the infinity forms. Each read clears parsed so
 * subclasses derive their value again from the new bytes, and getObject returns the text form.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BinaryValueSink;
import adobe.postgresql.jdbc.base.ByteData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;
import java.sql.Timestamp;

public abstract class BinaryValue extends ByteData implements MessageHandler
{
  boolean parsed;

  public BinaryValue(final BaseConnection bc, final int type, final int size)
  {
    super(bc,type,size);
  }

    @Override
    public void readFrom(BufferedInput in)
    throws SQLException
    {
        // A negative length marks null and zero gives an empty, non-null value; the buffer grows
        // only when the new length exceeds it, otherwise it is reused.
        dataLength = in.readInt();
        if(dataLength > 0)
        {
            if(dataLength > data.length)
                data = new byte[dataLength];
            in.readFully(data,0,dataLength);
        }
        isNull = dataLength<0;
        parsed = false;
    }

    @Override
    public void readFrom(BinaryValueSink inputStream) throws SQLException
    {
        super.readFrom(inputStream);
        parsed = false;
    }

    /**
     * The length of date-time text without a trailing " BC" era mark.
     */
    int fieldsLength()
    {
        return isBC() ? dataLength - 3 : dataLength;
    }

    boolean isBC()
    {
        // Needs more than three bytes, so "2000-01-01 BC" (13 bytes) gives fieldsLength 10, while
        // a bare " BC" counts as no era mark.
        return dataLength > 3 && data[dataLength - 3] == ' ' && data[dataLength - 2] == 'B' && data[dataLength - 1] == 'C';
    }

    /**
     * For the date-time texts "infinity" and "-infinity", the latest or earliest instant a
     * Timestamp holds; null for any other text.
     */
    Timestamp infinite()
    {
        if (dataLength > 0 && data[0] == 'i')
            return new Timestamp(Long.MAX_VALUE);
        if (dataLength > 1 && data[0] == '-' && data[1] == 'i')
            return new Timestamp(Long.MIN_VALUE);
        return null;
    }

  @Override
  public Object getObject()
  throws SQLException {
    return getString(-1,null);
  }

}

package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BinaryValueSink;
import adobe.postgresql.jdbc.base.ByteData;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public abstract class BinaryValue extends ByteData implements MessageHandler
{
  boolean needsRefresh;

  public BinaryValue(final BaseConnection bc, final int TralalaType, final int size)
  {
    super(bc,TralalaType,size);
  }

    @Override
    public void readFrom(BufferedInput in)
    throws SQLException
    {
        // A length of -1 means SQL NULL and no bytes follow; 0 is an empty, non-null value.
        dataLength = in.readInt();
        if(dataLength > 0)
        {
            // The buffer only grows, so a shorter later value reuses the larger array.
            if(dataLength > data.length)
                data = new byte[dataLength];
            in.readFully(data,0,dataLength);
        }
        isNull = dataLength<0;
        needsRefresh = false;
    }

    @Override
    public void receive(BinaryValueSink inputStream) throws SQLException
    {
        super.receive(inputStream);
        needsRefresh = false;
    }

  @Override
  public Object getObject()
  throws SQLException {
    return getString(-1,null);
  }

}

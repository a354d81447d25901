package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.AbstractRowBinder;
import adobe.postgresql.jdbc.base.BaseClob;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseImplBlob;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.jdbc.base.ColumnFilter;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Row binder for generic queries
 */
public class ResultStream extends AbstractRowBinder
{
  private static String footprint = "$Revision$";

  protected ResultField[] columns;
  QueryResult               owner;
  /** The same query, under the name the metadata stream reads. */
  QueryResult queryResult;
  protected ColumnFilter connection;
  MessageStream stream;
  private boolean closed;
  /** Rows handed out so far, against the statement's maximum (0 = no maximum). */
  private int rowsRead;
  private int rowLimit;
  /** Rows read ahead by flushRows, handed out before anything else. */
  private java.util.ArrayList<BaseData[]> buffered;
  private int bufferedIndex;
  /** The row of buffered values getValue reads, or null for the columns' own values. */
  private BaseData[] current;
  private SQLException pendingError;

  protected ResultStream()
  {
        super();
        sqlType = 0;
  }

  /**
   * Must be called before fetchRow or close, since both read from the stream taken from the
   * result.
   */
  public void attach(final QueryResult result)
  {
    columns = result.resultFields;
    owner = result;
    queryResult = result;
    connection = result.connection;
    columnFilter = result.connection;
    exceptions = result.connection.exceptions;
    closed = false;
    stream = owner.msgStream;
    rowsRead = 0;
    rowLimit = result.maxRows;
    buffered = null;
    current = null;
    // Another request on the connection first reads this stream's rows into memory.
    result.protocol.activeRows = this;
  }

  @Override
  public BaseData getValue(final int pos, final int maxLength)
  throws SQLException {
	  	// Positions are 1-based, so pos 1 maps to columns[0]; the value holds whatever the last
	  	// readDataRow stored.
	  	if(current != null)
	  		return current[pos - 1];
	  	return columns[pos - 1].value;
  }


	@Override
  public boolean fetchRow(final int maxRows)
	throws SQLException
	{
		if(buffered != null)
		{
			if(bufferedIndex < buffered.size())
			{
				current = buffered.get(bufferedIndex++);
				return true;
			}
			buffered = null;
			current = null;
			if(pendingError != null)
			{
				SQLException e = pendingError;
				pendingError = null;
				throw e;
			}
			return false;
		}
		// Once a terminating message has been read, further calls return false without touching
		// the stream.
		if(closed)
			return false;
		// At the statement's maximum the rest of the rows are read and dropped.
		if(rowLimit > 0 && rowsRead >= rowLimit)
		{
			close();
			return false;
		}
		int msgType;
		// Loops until a DataRow ('D') arrives; notices are skipped and other messages end the
		// result.
		while( (msgType = stream.readMessageType()) != 'D')
		{
			switch(msgType)
			{
				case 'C':
					closed = true;
                    stream.readCommandComplete();
					owner.endPortal();
					// Ready-for-query is consumed only if it is already next, so a following
					// statement's messages stay unread.
					if(stream.peekType() == 'Z')
					{
						stream.skipPeeked();
						stream.readReadyForQuery();
						owner.resultState = 1;
					}

					closeValues();
					return false;

				case 'E':
					closed = true;
					owner.resultState = 1;
					closeValues();

					SQLException rE = stream.readError();
					owner.endPortal();
					// Only plain queries (metadataMode 0) raise the server error; for metadata
					// requests an error just ends the rows.
					if(owner.metadataMode == 0)
						throw rE;
					return false;

				case 's':
					// The portal stopped after fetchSize rows: ask for the next ones.
					owner.fetchMore();
					break;
					
				case 'N':
				case 'S':
				case 'A':
					stream.skipMessage();
					break;
					
				default:
					throw new SQLException("Unexpected message type:"+msgType);
				}
		}
		stream.readDataRow(columns);
		rowsRead++;
		return true;
	}

  @Override
  public int getBinderType() {
	  	return 2;
  }

  @Override
  public void reset()
  throws SQLException {
	  	super.reset();
  }

  @Override
  public void setFetchSize(int rows)
  {
    ;
  }

  @Override
  public void close()
  throws SQLException
  {
	  	// Drains unread rows up to the terminating message so the stream is positioned for the
	  	// next command.
	  	if(!closed)
	  	{
	  		boolean reading = true;
	  		int msgType =
	  			stream.readMessageType();

	  		while (reading)
	  		{
	  			switch (msgType)
	  			{
	  			case 'D':
	  			case 'N':
	  			case 'S':
	  			case 'A':
	  				stream.skipMessage();
	  				msgType =
	  					stream.readMessageType();
	  				break;
	  						
	  			case 'E':
	  				stream.readError();
	  			case 'C':
	  			case 's':
                    stream.skipMessage();
	  				owner.endPortal();
	  				reading = false;
	  				break;

	  			default:
	  				throw new SQLException("Unexpected message type:"+msgType);
	  			}			
	  		}
	  		// As in fetchRow, a ReadyForQuery that is already next ends the query here, so
	  		// another request's drain cannot take it from under the query.
	  		if(stream.peekType() == 'Z')
	  		{
	  			stream.skipPeeked();
	  			stream.readReadyForQuery();
	  			owner.resultState = 1;
	  		}

	  		closeValues();
	  	}
	  	closed = true;
	    super.close();
  }

  /**
   * Releases every column value that implements Checkable; a null or empty columns array does
   * nothing.
   */
  private void closeValues()
  throws SQLException {
	  int	i,
	  		l;
	  if(null != columns && (l = columns.length) > 0)
		  for(i=0;i<l;i++)
		  	if(columns[i].value instanceof Checkable)
		  		((Checkable)columns[i].value).release();
  }

    @Override
    protected boolean moveToRow(int rowID)
    throws SQLException {
        return true;
    }

    /**
     * Reads the rest of the rows into memory, so the stream is free for another request; the
     * rows are then handed out from memory.
     */
    @Override
    public void flushRows()
    throws SQLException {
        if(closed || buffered != null)
            return;
        java.util.ArrayList<BaseData[]> rows = new java.util.ArrayList<BaseData[]>();
        // The row the caller is positioned on is kept apart, since reading ahead overwrites it.
        if(rowsRead > 0)
        {
            BaseData[] positioned = new BaseData[columns.length];
            for(int i = 0; i < columns.length; i++)
                positioned[i] = columns[i].value.copy();
            current = positioned;
        }
        try
        {
            while(fetchRow(0))
            {
                BaseData[] row = new BaseData[columns.length];
                for(int i = 0; i < columns.length; i++)
                    row[i] = columns[i].value.copy();
                rows.add(row);
            }
        }
        catch(SQLException e)
        {
            pendingError = e;
        }
        buffered = rows;
        bufferedIndex = 0;
        // Later results of a query of several statements cannot wait on the socket either.
        if(owner.resultState != 1)
            owner.drainPending();
    }

    @Override
    public BaseImplBlob readBlob(RandomAccessFile randf)
    throws SQLException, IOException {
        return super.readBlob(randf);
    }

    @Override
    public BaseClob readClob(RandomAccessFile randf)
    throws SQLException, IOException {
        return super.readClob(randf);
    }

    @Override
    public void writeBlob(RandomAccessFile randf, BaseImplBlob v)
    throws SQLException, IOException {
        super.writeBlob(randf, v);
    }

    @Override
    public void writeClob(RandomAccessFile randf, BaseClob v)
    throws SQLException, IOException {
        super.writeClob(randf, v);
    }

}

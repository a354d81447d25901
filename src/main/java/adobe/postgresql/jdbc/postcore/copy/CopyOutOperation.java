package adobe.postgresql.jdbc.postcore.copy;

import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbc.postcore.copy.CopyQueryParser.ParsedCopyQuery;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes the data of a COPY TO STDOUT operation into a local file.
 */
public class CopyOutOperation extends CopyOperation
{
  /** Copied data to store. */
  private byte[] receivedData;

  public CopyOutOperation(PostgresConnection connection, ParsedCopyQuery parsedQuery)
  {
    super(connection, parsedQuery);
  }

  @Override
  public void transfer(MessageStream stream) throws SQLException
  {
    stream.startMessage('Q').writeString(parsedCopy.getSql());
    stream.flush();
    processCopyResponses(stream);

    OutputStream pOutput = null;
    try {
      pOutput = new FileOutputStream(new File(parsedCopy.getLocalFile()));
      // Each pass reads messages until one data message or an end, and writes only what the last
      // pass received.
      while (!copyDone) {
        processCopyResponses(stream);
        if (receivedData != null) {
          pOutput.write(receivedData);
        }
      }
    } catch (IOException e) {
      // The rest of the copy data is read and dropped, so the next command gets its own replies.
      stream.discardUntilReady();
      throw connection.exceptions.createWithArgs(7021,
                                                  new String[] { parsedCopy.getLocalFile(), e.getMessage() });
    } finally {
      try {
        if (pOutput != null) {
          pOutput.close();
        }
      } catch (IOException e) {/* closes file silently */}
    }
  }


  @Override
  public void handleData(byte[] data) throws SQLException
  {
    // Only the last buffer is kept; it is replaced on every data message and set to null on
    // CopyDone.
    receivedData = data;
  }
}

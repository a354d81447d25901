package adobe.postgresql.jdbc.postcore.copy;

import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbc.postcore.copy.CopyQueryParser.ParsedCopyQuery;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Sends the content of a local file to the server through a COPY FROM STDIN operation.
 */
public class CopyInOperation extends CopyOperation
{
  public CopyInOperation(PostgresConnection connection, ParsedCopyQuery parsedQuery)
  {
    super(connection, parsedQuery);
  }

  @Override
  public void transfer(MessageStream stream) throws SQLException
  {
    // Send query
    stream.startMessage('Q').writeQuery(parsedCopy.getSql());
    stream.sendMessage();
    // The copy-in response must be consumed before any file data is sent.
    processCopyResponses(stream);
    stream.finishMessage();

    InputStream pInput = null;
    try {
      pInput = new FileInputStream(new File(parsedCopy.getLocalFile()));
      int bytes = 0;
      byte[] data = new byte[CopyQueryParser.BUFFER_SIZE];
      // The file goes out in chunks of at most BUFFER_SIZE bytes, one 'd' message per chunk.
      while ((bytes = pInput.read(data)) > 0) {
        stream.startMessage('d').writeBytes(data, 0, bytes);
        stream.sendMessage();
        stream.finishMessage();
      }
    } catch (IOException e) {
      throw connection.exceptions.createException(7021,
                                                  new String[] { parsedCopy.getLocalFile(), e.getMessage() });
    } finally {
      // CopyDone is always sent, even after a read failure, so the server leaves copy mode and the
      // responses are drained.
      try {
        stream.startMessage('c');
        stream.sendMessage();
        processCopyResponses(stream);
        if (pInput != null) {
          pInput.close();
        }
      } catch (IOException e) {/* closes file silently */}
    }
  }

  @Override
  public void handleData(byte[] data) throws SQLException
  {
  }
}

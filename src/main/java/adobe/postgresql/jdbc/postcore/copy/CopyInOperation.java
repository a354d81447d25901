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
    stream.startMessage('Q').writeString(parsedCopy.getSql());
    stream.flush();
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
        stream.flush();
        stream.finishMessage();
      }
    } catch (IOException e) {
      // A read failure sends CopyFail, so the server rolls the COPY back and leaves copy mode.
      sendCopyFail(stream);
      try {
        processCopyResponses(stream);
      } catch (SQLException ignored) {/* the server reports the CopyFail itself */}
      throw connection.exceptions.createWithArgs(7021,
                                                  new String[] { parsedCopy.getLocalFile(), e.getMessage() });
    } finally {
      try {
        if (pInput != null) {
          pInput.close();
        }
      } catch (IOException e) {/* closes file silently */}
    }
    // CopyDone ends the data; the responses are read up to ReadyForQuery.
    stream.startMessage('c');
    stream.flush();
    processCopyResponses(stream);
  }

  @Override
  public void handleData(byte[] data) throws SQLException
  {
  }
}

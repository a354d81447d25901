package adobe.postgresql.jdbc.postcore.copy;

import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbc.postcore.copy.CopyQueryParser.ParsedCopyQuery;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;

import java.sql.SQLException;

/**
 * Base class for COPY operations.
 */
public abstract class CopyOperation
{
  /** Active connection. */
  protected final PostgresConnection connection;

  /** Format of the copy operation (format of entire rows). */
  private int copyFormat;

  /** Array of the formats of the columns. **/
  private int[] columnFormats;

  /** Count read from the last command completion message. */
  protected int rowCount;

  /** Set to true when copy operation is terminated. */
  protected boolean copyDone;

  /** Information about the parsed copy query; filename, SQL, direction. */
  protected ParsedCopyQuery parsedCopy;

  /**
   * Constructor.
   *
   * @param connection active connection
   * @param parsedCopy parsed copy query information.
   */
  public CopyOperation(PostgresConnection connection, ParsedCopyQuery parsedCopy)
  {
    this.connection = connection;
    this.parsedCopy = parsedCopy;
  }

  /**
   * Sends a CopyFail.
   *
   * @param stream stream to the server.
   * @throws SQLException
   */
  public void sendCopyFail(MessageStream stream) throws SQLException
  {
    // CopyFail 'f' carries an empty error message.
    stream.startMessage('f').writeTerminator();
    stream.flush();
    stream.finishMessage();
  }

  /**
   * Abstract method that handles the actual COPY operation.
   */
  public abstract void transfer(MessageStream stream) throws SQLException;

  /** Method to handle incoming or outgoing data. */
  public abstract void handleData(byte[] data) throws SQLException;

  /**
   * Handles client-server and server-client messages during the COPY operation.
   * @param stream stream to the server
   * @throws SQLException
   */
  protected void processCopyResponses(MessageStream stream) throws SQLException
  {
    byte typeResponse;
    SQLException error = null;
    boolean exit = false;
    byte[] pBuf;
    BufferedInput input = stream.getInput();

    while (!exit) {
      typeResponse = stream.readType();
      // The length is read for every message; only the 'd' case uses it directly.
      int len = stream.getMessageLength();
      switch (typeResponse) {
        // Bind complete
        case '2':
          stream.skipMessage();
          break;

        // Command complete
        case 'C':
          rowCount = stream.readCommandComplete();
          break;

        // Data row or row description
        case 'D':
        // A data row or row description ends the loop after it is skipped.
        case 'T':
          stream.skipMessage();
          exit = true;
          break;

        // End Copy with errors; the loop goes on to the ReadyForQuery that follows
        case 'E':
          error = stream.readError();
          break;

        // Start Copy In
        case 'G':
          // Intentional fall through

        // Start Copy Out
        case 'H':
          // CopyInResponse and CopyOutResponse share one layout, so both read the formats the same
          // way.
          readColumnFormats(input);
          exit = true;
          break;

        // Ready for query
        case 'Z':
          stream.readReadyForQuery();
          exit = true;
          break;

        // End Copy
        case 'c':
          // CopyDone sets copyDone and passes null so the out operation stops writing stale data;
          // the loop keeps reading until 'Z' or another exit.
          stream.skipMessage();
          copyDone = true;
          handleData(null);
          break;

        // Transferred data
        case 'd':
          pBuf = new byte[len];
          // Each data message is read whole into a fresh buffer of its exact length and handed
          // over at once.
          input.readFully(pBuf, 0, len);
          handleData(pBuf);
          exit = true;
          break;

        default:
          throw connection.exceptions.createWithArgs(7022,
                                                      new String[] { String.valueOf(typeResponse) });
      }
    }

    // A server error is raised only after the loop, so the message that ended the copy has been
    // consumed.
    if (error != null) {
      throw connection.exceptions.createWithArgs(7023,
                                                  new String[] { parsedCopy.getLocalFile(), error.getMessage() });
    }
  }

  /**
   * Gets the format for entire rows and details of columns.
   *
   * @param input input stream to read from
   * @throws SQLException
   */
  private void readColumnFormats(BufferedInput input) throws SQLException
  {
    copyFormat = input.readByte();
    final int columnCount = input.readShort();
    columnFormats = new int[columnCount];
    for (int i = 0; i < columnCount; i++) {
      columnFormats[i] = input.readShort();
    }
  }

  public int getRowCount()
  {
    return rowCount;
  }
}

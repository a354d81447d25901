package adobe.postgresql.jdbc.postcore.copy;

import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.ParameterInfo;
import adobe.postgresql.jdbc.base.FieldValue;
import adobe.postgresql.jdbc.base.SqlStatement;
import adobe.postgresql.jdbc.base.TimestampValue;
import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbc.postcore.ByteSink;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;
import adobe.postgresql.jdbc.postcore.stream.OutputBuffer;
import adobe.postgresql.jdbc.postcore.stream.OutputBufferSink;
import adobe.postgresql.jdbc.postcore.stream.WriteMode;
import adobe.postgresql.util.KeyList;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * Class responsible to perform copyIn operations over a set of parameters from the given KeyList batch.
 */
public class CopyBatchWriter
{
  /**
   * Used as the COPY field separator so that ordinary text values rarely need quoting; it is also
   * written after every column but the last.
   */
  public static final byte FIELD_DELIMITER = 0x1F;  // Special character from the ACSII table
  /**
   * Quote character announced in the COPY options; the CSV sink (OutputBufferSink) wraps values
   * holding it, the delimiter, the NULL marker or a line break in it and doubles it inside.
   */
  public static final byte QUOTE_CHAR = 0x7F;       // Special character from the ACSII table
  public static final byte ROW_TERMINATOR = 0x0A;
  /**
   * Sent in place of a NULL value and declared as the NULL string in the COPY options, so an empty
   * string stays distinct from NULL.
   */
  public static final byte NULL_MARKER = 0x01;      // Special character from the ACSII table

  public static final String GENERAL_ERROR_STATE = "HY000";

  public static final byte[] HEX_DIGITS_BYTES = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  public static final char[] HEX_DIGITS_CHARS = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  private final PostgresConnection connection;

  public CopyBatchWriter(PostgresConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Executes a copy in operation for the specified set of parameters.
   * The parameters must have been bound to the specified SQL statement.
   * Rows are sent as delimited text, one line per parameter set.
   *
   * @param stream the stream object to use for communication
   * @param statement the SQL statement
   * @param batch a list of parameters to copy
   * @param csv true to send the COPY options in the parenthesized form
   * @return update counts, the first one holding the number of copied rows
   * @throws SQLException in case of an error
   */
  public int[] copyIn(MessageStream stream, SqlStatement statement, KeyList batch, boolean csv)
          throws SQLException
  {
    SQLException error = null;

    StringBuilder sbCopyBegin = new StringBuilder();
    String insertColumns = statement.getInsertColumns();

    sbCopyBegin.append("COPY ")
            .append(statement.getInsertTable());

    // "*" means all columns in table order, so no column list is added.
    if (!"*".equals(insertColumns))
      sbCopyBegin.append(" (").append(insertColumns).append(")");

    sbCopyBegin.append(" FROM STDIN WITH ");
    // The csv flag picks the parenthesized option list with an explicit UTF8 encoding and wraps
    // the sink in CsvByteSink; otherwise the legacy CSV option syntax and the raw buffer are used.
    if (csv) {
      sbCopyBegin.append("(FORMAT CSV,ENCODING 'UTF8',DELIMITER '").append((char) FIELD_DELIMITER)
              .append("',QUOTE '").append((char) QUOTE_CHAR)
              .append("',NULL '").append((char) NULL_MARKER).append("')");
    } else {
      sbCopyBegin.append("CSV DELIMITER '").append((char) FIELD_DELIMITER)
              .append("' QUOTE '").append((char) QUOTE_CHAR)
              .append("' NULL '").append((char) NULL_MARKER).append("'");
    }
    // Send the query
    stream.startMessage('Q')
            .writeString(sbCopyBegin.toString());
    stream.flush();

    // Wait for responses to the copy_in command
    byte msgType = stream.readType();
    // An 'S' parameter status message may come before the copy response and is skipped.
    if (msgType == 'S') {
      stream.skipMessage();
      stream.finishMessage();

      // Read the next message
      msgType = stream.readType();
    }

    // Skip a bind completion and the command completion that may follow it
    if (msgType == '2') {
      // A bind completion can be followed by a command completion whose count is read and dropped
      // before the next type is taken.
      msgType = stream.readType();
      if (msgType == 'C') {
        stream.readCommandComplete();
        msgType = stream.readType();
      }
    }
    // Whatever message was reached is consumed here; only its type is checked below.
    stream.skipMessage();
    stream.finishMessage();

    // Any message other than CopyInResponse 'G' aborts the batch before any row data is sent; the
    // replies are read up to ReadyForQuery first and a server error is passed on as it is.
    if (msgType != 'G') {
      error = (msgType == 'E') ? stream.readError() : null;
      stream.discardUntilReady();
      if (error != null)
        throw error;
      throw connection.exceptions.createWithVendorCode(7018,
              new String[]{Character.toString((char) msgType)}, GENERAL_ERROR_STATE, 0);
    }

    // Send all values from the batch
    OutputBuffer pOut = stream.beginCopyStream('d', WriteMode.PARALLEL, false);
    // Rows are written to the parallel copy stream as one 'd' stream, not as one message per row.
    if (csv)
      writeParameters(new OutputBufferSink(pOut), connection, batch, statement);
    else
      writeParameters(pOut, connection, batch, statement);

    // Flush the copy data
    stream.flush();
    stream.finishMessage();

    // Send a CopyDone message
    stream.startMessage('c');
    // CopyDone 'c' tells the server that no more rows follow.
    stream.flush();

    // Wait for result(s)
    msgType = stream.readType();
    // An error fails the whole COPY, so no row is counted and every update count stays zero.
    if (msgType == 'E')
      error = stream.readError();

    else if (msgType == 'N')
      stream.readNotice();

    else if (msgType == 'C') {
      // The command completion count is read but not used; the batch size is reported instead.
      stream.readCommandComplete();
      msgType = stream.readType();
    }

    // The whole batch is reported in the first update count
    int[] updateCounts = new int[batch.size()];
    if (error != null) {
      stream.discardUntilReady();
      throw new BatchUpdateException(error.getMessage() + " The entire batch operation was rolled back.",
              error.getSQLState(), error.getErrorCode(), updateCounts);
    }

    // The whole batch is credited to the first entry; the other entries stay zero. An empty batch
    // would fail here because the array has no element.
    updateCounts[0] = batch.size();
    if (msgType == 'Z')
      stream.readReadyForQuery();

    return updateCounts;
  }

  /**
   * Writes parameters from the given KeyList to the COPY stream.
   *
   * @param pOut output stream to send the data to
   * @param connection current database connection
   * @param batch KeyList object specified each line to write on the output stream
   * @param statement statement of the batch operation
   * @throws SQLException
   */
  public static void writeParameters(ByteSink pOut, PostgresConnection connection, KeyList batch, SqlStatement statement)
          throws SQLException
  {
    // The formatters are made per call because SimpleDateFormat is not thread safe; they use the
    // default time zone.
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss.SSS");
    // 30 chars holds the longest output of formatTimestamp, 19 for date and time plus 10 for the
    // fraction.
    char[] pTimestamp = new char[30];
    final int nbRows = batch.size();
    final int nbColumn = statement.getParameterCount();
    ParameterInfo pi;
    FieldValue[] parameters;
    FieldValue parameter;

    for (int row = 0; row < nbRows; row++) {
      pi = (ParameterInfo) batch.get(row);
      parameters = pi.inputs;

      for (int i = 0; i < nbColumn; i++) {
        parameter = parameters[i];
        // -9999 marks a NULL value
        int formatType = parameter.isNull() ? -9999 : parameter.getType();
        switch (formatType) {
          case -9999:
            // Writes one byte with the NULL_MARKER value
            pOut.writeChar(NULL_MARKER);
            break;

          case 10:
            pOut.writeCString(parameter.getString(Integer.MAX_VALUE, connection.exceptions));
            break;

          case 3:
            pOut.writeString(Short.toString(parameter.getShort(connection.exceptions)));
            break;

          case 4:
            pOut.writeString(Integer.toString(parameter.getInt(connection.exceptions)));
            break;

          case 5:
            pOut.writeString(Long.toString(parameter.getLong(connection.exceptions)));
            break;

          case 6:
            pOut.writeString(Float.toString(parameter.getFloat(connection.exceptions)));
            break;

          case 7:
            pOut.writeString(Double.toString(parameter.getDouble(connection.exceptions)));
            break;

          case 8:
            pOut.writeString(parameter.getBigDecimal(connection.exceptions).toPlainString());
            break;

          case 9:
            // Using a single char to optimizes COPY
            pOut.writeChar((byte) (parameter.getBoolean(connection.exceptions) ? '1' : '0'));
            break;

          case 2:
            // 1073741823 is 2^30 - 1, the byte limit passed to getBytes.
            pOut.writeByteArray(parameter.getBytes(1073741823, connection.exceptions));
            break;

          case 11:
            pOut.writeString(dateFormatter.format(parameter.getDate(connection.exceptions)));
            break;

          case 12:
            pOut.writeString(timeFormatter.format(parameter.getTime(connection.exceptions)));
            break;

          case 13:
            // The timestamp is built into the shared buffer without allocating, then copied to a
            // String of the written length.
            int len = formatTimestamp(parameter, pTimestamp, connection.exceptions);
            pOut.writeString(new String(pTimestamp, 0, len));
            break;

          case 18:
            try {
              pOut.writeReader(parameter.getCharacterStream(Integer.MAX_VALUE,
                      connection.baseConnection, connection.exceptions));
            }
            catch (IOException e) {
              throw connection.exceptions.createWithCause(7019,
                      new String[0], GENERAL_ERROR_STATE, 0, e);
            }
            break;

          default:
            throw connection.exceptions.createException(7020,
                    new String[]{Integer.toString(formatType)}, GENERAL_ERROR_STATE);
        }

        // Every column, NULL included, is followed by exactly one separator, and the last column
        // of a row by the row terminator.
        pOut.writeByte((i + 1 < nbColumn) ? FIELD_DELIMITER : ROW_TERMINATOR);
      }
    }
  }

  /**
   * Formats the timestamp so it can be transmitted as ASCII string.
   *
   * @param param the parameter to format
   * @return The formatted timestamp compatible with Postgres
   */
  private static int formatTimestamp(FieldValue param, char[] buf, BaseExceptions exceptions)
          throws SQLException
  {
    int offset = 0;
    TimestampValue ts = param.getRef(exceptions);

    // year
    offset = writeDigits(buf, offset, ts.getYear(), 4, false);
    buf[offset++] = '-';

    // month
    offset = writeDigits(buf, offset, ts.getMonth() + 1, 2, false);
    buf[offset++] = '-';

    // day
    offset = writeDigits(buf, offset, ts.getDay(), 2, false);
    buf[offset++] = ' ';

    // hour
    offset = writeDigits(buf, offset, ts.getHour(), 2, false);
    buf[offset++] = ':';

    // minute
    offset = writeDigits(buf, offset, ts.getMinute(), 2, false);
    buf[offset++] = ':';

    // second
    offset = writeDigits(buf, offset, ts.getSecond(), 2, false);

    // nanos
    if (ts.getNanos() > 0) {
      buf[offset++] = '.';
      offset = writeDigits(buf, offset, ts.getNanos(), 9, false);
    }

    return offset;
  }

  /**
   * Write digits to a buffer aligned right.
   *
   * @param buf char array buffer to store digits
   * @param offset write offset
   * @param value value to write
   * @param digits max. number of digits to write
   * @param ignoreSmall if true, will not prefix with "0"
   * @return new offset (write start position plus number of digits)
   */
  static int writeDigits(char[] buf, int offset, int value, int digits, boolean ignoreSmall) {

    // Digits are filled from the right end of the field toward its start.
    int finalOffset = digits;

    // A value of 0 writes no digit here; with ignoreSmall false the padding below makes it all
    // zeros.
    while (value > 0) {
      --finalOffset;
      buf[offset + finalOffset] = (char)(0x30 + (value % 10));
      value /= 10;
    }

    // Left padding with '0' fills the rest of the field: value 7, digits 2 gives "07". Values
    // longer than digits would write before offset.
    if (!ignoreSmall) {
      while (finalOffset > 0) {
        --finalOffset;
        buf[offset + finalOffset] = 0x30;
      }
    }

    int newOffset = digits;
    if (ignoreSmall) {
      // adjust write location dependent on whether we want to ignore trailing zeroes
      while (newOffset > finalOffset && newOffset > 1 && buf[offset + newOffset - 1] == 0x30) {
        newOffset--;
      }
    }

    // If nothing was written the offset is returned unchanged.
    return (newOffset > finalOffset) ? offset + newOffset : offset;
  }
}

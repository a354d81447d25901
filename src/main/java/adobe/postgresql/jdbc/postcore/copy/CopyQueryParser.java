package adobe.postgresql.jdbc.postcore.copy;

import java.text.ParseException;

/** Simple class to parse copy queries to obtain the filename. */
public class CopyQueryParser
{
  /** Size of the internal buffer used to transport data between server and localfile. */
  public static final int BUFFER_SIZE = 64 * 1024;

  /** Marker that identifies a copy from stdin. */
  public static final String STDIN = "STDIN";

  /** Marker that identifies a copy to stdout. */
  public static final String STDOUT = "STDOUT";

  /** Keyword for a copy from operation. */
  public static final String FROM = "FROM";

  /** Keyword for a copy to operation. */
  public static final String TO = "TO";

  /** Keyword indicating the local filename to perform the operation on. */
  public static final String LOCALFILE = "LOCALFILE";

  /** Constructor. */
  private CopyQueryParser()
  {
    super();
  }

  /**
   * Parses the given SQL and returns information that allows jdbc to transfer the specified file from client to server.
   * The specified SQL contains a JDBC keyword that will not be recognized by the server, we have to rebuild a sql
   * containing stdin/stdout in order to support the Postgres COPY command.
   *
   * JAVA grammar is : COPY table [ ( column_name [, ...]) ] [ WITH ] {FROM | TO} {LOCALFILE '<filename>' | STDIN | STDOUT}
   * PostgreSQL supported grammar is: COPY table [ ( column_name [, ...]) ] [ WITH ] {FROM | TO} {'<filename>' | STDIN | STDOUT}
   * @param sqlCommand SQL query to parse
   * @return Parsed query informations allowing the operation to be performed.
   */
  public static ParsedCopyQuery parseCopyCommand(String sqlCommand) throws ParseException
  {
    StringBuilder stringBuilder = new StringBuilder();
    boolean insideParentheses = false;
    int index = 0;
    StringBuilder word = new StringBuilder();
    int tokenStart = 0;
    int tokenEnd = 0;
    boolean containsFileRef = false;
    String copyDirection = null;
    String filename = null;

    while (index < sqlCommand.length()) {
      char c = sqlCommand.charAt(index);

      // Do not parse inside of parentheses
      if (c == '(') {
        // Column lists in parentheses are not scanned for keywords.
        insideParentheses = true;
      }
      else if (c == ')') {
        insideParentheses = false;
      }

      // Collect the filename; the whole token is later replaced with the direction
      if (containsFileRef) {
        // Quotes and spaces are dropped anywhere inside the token, so a file path cannot contain
        // spaces.
        if (c == ' ' || c == '\'' || c == '"') {
          // Spaces and quotes are not part of the filename
          index++;
          continue;
        }

        if (c == '}') {
          // end of JDBC token
          tokenEnd = index + 1;
          // Jumping past the end stops the scan at the closing brace.
          index = sqlCommand.length() + 1;
          continue;
        }

        stringBuilder.append(c);
        index++;
        continue;
      }

      // Read a word from sql
      if (!insideParentheses && ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
        word.append(c);
        index++;
        continue;
      }

      // Word complete
      String keyword = word.toString().toUpperCase();

      // A keyword counts only when a space follows it.
      if (c == ' ') {
        if (keyword.equals(FROM)) {
          copyDirection = STDIN;
        }
        else if (keyword.equals(TO)) {
          copyDirection = STDOUT;
        }
        else if (keyword.equals(LOCALFILE)) {
          containsFileRef = true;
        }
      }

      // The brace position is taken only after FROM or TO has set the direction; the token from
      // '{' to '}' is later replaced by STDIN or STDOUT.
      if (copyDirection != null && c == '{')
        tokenStart = index;

      word.delete(0, word.length());
      index++;
    }

    // Check if the copy statement is correctly formatted
    if (containsFileRef && tokenEnd == 0) {
      throw new ParseException("The file used to perform COPY FROM/TO operation should be in the format {LOCALFILE 'file_path'}", 0);
    }

    // Without a file name the SQL is returned unchanged and the file name stays null.
    if (stringBuilder.length() > 0) {
      filename = stringBuilder.toString();
      sqlCommand = sqlCommand.substring(0, tokenStart) + copyDirection + sqlCommand.substring(tokenEnd, sqlCommand.length());
    }

    return new ParsedCopyQuery(filename, sqlCommand, copyDirection);
  }

  /** Parsed info of a copy query. */
  public static class ParsedCopyQuery
  {
    /** Filename. */
    private String localFile;

    /** Rewritten sql query. */
    private String sql;

    /** Copy direction. */
    private String direction;

    /**
     * Creates an immutable instance.
     * @param filename string filename to copy to/from
     * @param sql rewritten copy SQL query
     * @param direction copy direction; from or to.
     */
    private ParsedCopyQuery(String filename, String sql, String direction)
    {
      this.localFile = filename;
      this.sql = sql;
      this.direction = direction;
    }

    public String getLocalFile()
    {
      return localFile;
    }

    public String getSql()
    {
      return sql;
    }

    public String getDirection()
    {
      return direction;
    }
  }
}

/*
 * An SQLException that keeps its own message, SQL state and vendor code in fields and returns them
 * from the overridden getters instead of from the superclass. The two constructors that take a SQL
 * state also write the message and state to the DriverManager log writer when one is set. The
 * message-only and no-argument constructors log nothing and leave the state null and the code 0.
 */
package adobe.postgresql.jdbc.base;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * SQLException that carries its own message, SQL state and vendor code. When
 * created with a SQL state it is also reported to the DriverManager log
 * writer.
 */
class DriverSqlException extends SQLException {
  /** Class version tag. */
  private static final String footprint = "$Revision$";

  private String sqlState;
  private int vendorCode;
  private String message;

  public DriverSqlException(String message, String sqlState, int vendorCode) {
    this.message = message;
    this.sqlState = sqlState;
    // All three fields are assigned before logging, because logError reads the message back
    // through getMessage.
    this.vendorCode = vendorCode;

    logError("BaseSQLException: SQLState(" + sqlState + ") vendor code("
        + vendorCode + ")");
  }

  public DriverSqlException(String message, String sqlState) {
    this.message = message;
    this.sqlState = sqlState;
    this.vendorCode = 0;

    logError("BaseSQLException: SQLState(" + sqlState + ")");
  }

  public DriverSqlException(String message) {
    this.message = message;
    this.sqlState = null;
    this.vendorCode = 0;
  }

  public DriverSqlException() {
    this.message = null;
    this.sqlState = null;
    this.vendorCode = 0;
  }

  @Override
  public String getSQLState() {
    return sqlState;
  }

  @Override
  public int getErrorCode() {
    return vendorCode;
  }

  @Override
  public String getMessage() {
    return message;
  }

  /**
   * Prints nothing when DriverManager has no log writer; otherwise it prints a message line and
   * then the state line, and flushes.
   */
  private void logError(String text) {
    PrintWriter pw = DriverManager.getLogWriter();

    if (pw != null) {
      pw.println("BaseSQLException: " + getMessage());
      pw.println(text);
      pw.flush();
    }
  }
}

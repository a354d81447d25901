package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The date-time fields of a time-of-day value, checked as TimestampValue checks them.
 */
public class TimestampFields extends TimestampValue {

  private static String footprint = "$Revision$";

  public TimestampFields(int year, int month, int day, int hour, int minute, int second, int nanos) throws SQLException {
    // All field checks run in the superclass constructor; nothing else happens here.
    super(year, month, day, hour, minute, second, nanos);
  }
}

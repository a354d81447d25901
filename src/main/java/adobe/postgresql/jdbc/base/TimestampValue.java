package adobe.postgresql.jdbc.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Driver supported DateTime field class.
 * <p>
 * This class provides a format-neutral representation of a date and time-of-day
 * value.
 */
public class TimestampValue {
  static private String footprint = "$Revision$";

  /**
   * Milliseconds since epoch, -1 while unset.
   */
  long millis = -1L;

  /**
   * Year (full AD year, not years since 1900).
   */
  int year;

  /**
   * Months (0 - 11).
   */
  int month;

  /**
   * Day of month (1 -31).
   */
  int day;

  /**
   * Hours (0 - 23).
   */
  int hour;

  /**
   * Minutes (0 - 59).
   */
  int minute;

  /**
   * Seconds (0 - 59).
   */
  int second;

  /**
   * The nanosecond is the billionth of a second (for a total of 9 digits after
   * a decimal point).
   */
  int nanos;

  /**
   * An artifact of Gregorian Calendar. The two eras are BC and AD.
   */
  int era = GregorianCalendar.AD;

  /**
   * Timestamp parsing error message.
   */
  static String parseErrorMessage = BaseData.plainExceptions().createByCode(6024).getMessage();

  /**
   * Value range error message.
   */
  static String rangeErrorMessage = BaseData.plainExceptions().createByCode(6104).getMessage();

  /**
   * Creates value on a specified calendar.
   * 
   * @param ts
   *          java.sql.Timestamp
   * @param cal
   *          Calendar, or null to create a "local" value
   */
  public TimestampValue(Timestamp ts, Calendar cal) {
    // A null calendar means the default time zone and locale; a supplied one is cloned and cleared
    // so the caller's calendar keeps its state.
    if (cal == null) {
      /*
       * If there isn't a calendar, create a Gregorian calendar for this locale.
       */
      cal = new GregorianCalendar();
    } else {
      /*
       * Avoid changing state of the caller's calendar object.
       */
      cal = (Calendar) cal.clone();
      cal.clear();
    }

    // The calendar only splits the millisecond instant into fields; sub-millisecond precision is
    // taken from the Timestamp's own nanos below.
    cal.setTime(ts);
    /*
     * Save the value in millis it represents.
     */
    millis = cal.getTimeInMillis();

    /*
     * The value is decomposed to select fields.
     */
    year = cal.get(Calendar.YEAR);
    month = cal.get(Calendar.MONTH);
    day = cal.get(Calendar.DATE);
    hour = cal.get(Calendar.HOUR_OF_DAY);
    minute = cal.get(Calendar.MINUTE);
    second = cal.get(Calendar.SECOND);
    nanos = ts.getNanos();
    era = cal.get(Calendar.ERA);
  }

  /**
   * Composes from a computed calendar value.
   */

  public TimestampValue(Calendar c, int nanoSeconds) {
    // The fields are read as the calendar has normalized them, so an out-of-range field set
    // earlier (for example day 32) arrives already rolled into the next month.
    era = c.get(Calendar.ERA);
    year = c.get(Calendar.YEAR);
    month = c.get(Calendar.MONTH);
    day = c.get(Calendar.DATE);
    hour = c.get(Calendar.HOUR_OF_DAY);
    minute = c.get(Calendar.MINUTE);
    second = c.get(Calendar.SECOND);
    nanos = nanoSeconds;
    millis = c.getTimeInMillis();
  }

  /**
   * Checks the place value pieces and throws SQLException when one is out of
   * range.
   * 
   * @param year
   *          Year (not negative)
   * @param month
   *          Month (0-11)
   * @param day
   *          Day of month (1-31)
   * @param hour
   *          Hour (0-23)
   * @param minute
   *          Minute (0 - 59)
   * @param second
   *          Seconds (0-59)
   * @param nanos
   *          Nanoseconds (0 - ...)
   */
  static public void validateParts(int year, int month, int day, int hour, int minute, int second,
      int nanos) throws SQLException {
    // Day is checked only against 1..31, so a date such as February 30 passes here.
    if (year < 0) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (day < 1 || day > 31) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (hour < 0 || hour > 23) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (minute < 0 || minute > 59) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (second < 0 || second > 59) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
    if (nanos < 0) {
      throw new SQLException(rangeErrorMessage, "HY000");
    }
  }

  /**
   * Construct from explicit place value pieces. Date validity is checked and
   * bad dates throw SQLException.
   * 
   * @param year
   *          Year
   * @param month
   *          Month (0-11)
   * @param day
   *          Day of month (1-31)
   * @param hour
   *          Hour (0-23)
   * @param minute
   *          Minute (0 - 59)
   * @param second
   *          Seconds (0-59)
   * @param nanos
   *          Nanoseconds (0 - ...)
   */
  public TimestampValue(int year, int month, int day, int hour, int minute, int second, int nanos)
      throws SQLException {
    validateParts(year, month, day, hour, minute, second, nanos);
    this.year = year;
    this.month = month;
    this.day = day;
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.nanos = nanos;
  }

  /**
   * Construct from explicit place value pieces.
   * 
   * @param year
   *          Year
   * @param month
   *          Month (0-11)
   * @param day
   *          Day of month (1-31)
   * @param hour
   *          Hour (0-23)
   * @param minute
   *          Minute (0 - 59)
   * @param second
   *          Seconds (0-59)
   * @param nanos
   *          Nanoseconds (0 - ...)
   * @param cal
   *          The calendar to use for creating the date
   */
  public TimestampValue(int year, int month, int day, int hour, int minute, int second, int nanos,
      Calendar cal) {
    /*
     * Normalize all time values.
     */
    this.nanos = nanos;
    // Without a calendar the pieces are stored as given and millis stays -1, so normalization and
    // the instant are computed later on first use.
    if (cal == null) {
      this.year = year;
      this.month = month;
      this.day = day;
      this.hour = hour;
      this.minute = minute;
      this.second = second;
    } else {
      cal = (Calendar) cal.clone();
      cal.clear();
      // Setting the fields leniently lets out-of-range values roll over; reading them back stores
      // the normalized form, for example month 12 becomes January of the next year.
      cal.set(year, month, day, hour, minute, second);
      this.year = cal.get(Calendar.YEAR);
      this.month = cal.get(Calendar.MONTH);
      this.day = cal.get(Calendar.DATE);
      this.hour = cal.get(Calendar.HOUR_OF_DAY);
      this.minute = cal.get(Calendar.MINUTE);
      this.second = cal.get(Calendar.SECOND);
      millis = cal.getTimeInMillis();
    }
  }

  /**
   * Construct from explicit place value pieces.
   * 
   * @param year
   *          Year
   * @param month
   *          Month (0-11)
   * @param day
   *          Day of month (1-31)
   * @param hour
   *          Hour (0-23)
   * @param minute
   *          Minute (0 - 59)
   * @param second
   *          Seconds (0-59)
   * @param nanos
   *          Nanoseconds (0 - ...)
   * @param era
   *          Either GregorianCalendar.AD or GregorianCalendar.BC
   * @param cal
   *          The calendar to use for creating the date
   */
  public TimestampValue(int year, int month, int day, int hour, int minute, int second, int nanos,
      int era, Calendar cal) {
    /*
     * Normalize all time values.
     */
    this.nanos = nanos;
    this.era = era;
    if (cal == null) {
      this.year = year;
      this.month = month;
      this.day = day;
      this.hour = hour;
      this.minute = minute;
      this.second = second;
    } else {
      cal = (Calendar) cal.clone();
      cal.clear();
      cal.set(year, month, day, hour, minute, second);
      this.year = cal.get(Calendar.YEAR);
      this.month = cal.get(Calendar.MONTH);
      this.day = cal.get(Calendar.DATE);
      this.hour = cal.get(Calendar.HOUR_OF_DAY);
      this.minute = cal.get(Calendar.MINUTE);
      this.second = cal.get(Calendar.SECOND);
      // ERA is set only after the fields are read back, so the stored fields are not normalized
      // against the era; only millis reflects it.
      cal.set(Calendar.ERA, era);
      millis = cal.getTimeInMillis();
    }
  }

  /**
   * @param year
   *          Year
   * @param month
   *          Month (0-11)
   * @param day
   *          Day of month (1-31)
   * @param timeMillis
   *          Time of day in milliseconds
   */
  public TimestampValue(int year, int month, int day, long timeMillis) {
    this.year = year;
    this.month = month;
    this.day = day;
    // Assumes a non-negative time of day below 24 hours; for example 3723500 gives 1:02:03 with
    // 500000000 nanos.
    hour = (int) (timeMillis / 1000L / 60L / 60L);
    minute = (int) ((timeMillis / 1000L / 60L) % 60L);
    second = (int) ((timeMillis / 1000L) % 60L);
    nanos = (int) (((timeMillis % 1000L) * 1000000L));
  }

  /**
   * Return a java.sql.Timestamp equivalent of this date/time value.
   * 
   * @return Equivalent (nanosecond resolution) Timestamp.
   */
  Timestamp toTimestamp() {
    Timestamp t = new Timestamp(getMillis());
    t.setNanos(nanos);
    return (t);
  }

  /**
   * Gets this value as milliseconds since epoch.
   * 
   * @return milliseconds since epoch
   */
  public long getMillis() {
    // -1 marks an unset instant; a value that really lies one millisecond before the epoch also
    // equals -1 and would be recomputed in the default time zone.
    if (millis == -1) {
      /*
       * If the date is unset, set the value.
       */
      Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
      c.set(Calendar.ERA, era);
      millis = c.getTimeInMillis();
    }
    return millis;
  }

  /**
   * Gets this value's year.
   * 
   * @return Value's year ranged as AD (not years since 1900).
   */
  public int getYear() {
    return (year);
  }

  /**
   * Gets this value's year.
   * 
   * @return Value's year ranged as years-since-1900.
   */
  public int getLegacyYear() {
    return (year - 1900);
  }

  public int getMonth() {
    return (month);
  }

  public int getDay() {
    return (day);
  }

  public int getHour() {
    return (hour);
  }

  public int getMinute() {
    return (minute);
  }

  public int getSecond() {
    return (second);
  }

  public int getNanos() {
    return (nanos);
  }

  /**
   * Retuns the active calendar period.
   * 
   * @return GregorianCalendar.AD or GregorianCalendar.BC
   */
  public int getEra() {
    return era;
  }

  @Override
  public String toString() {
    // Thirty characters hold a six-digit year, the separators and nine fraction digits.
    char[] buf = new char[30];
    return (formatInto(buf, -1));
  }

  /**
   * Formats this date-time value with the given number of fractional second
   * digits.
   * 
   * @see formatInto
   */
  public String toStringWithPrecision(int p) {
    char[] buf = new char[30];
    return (formatInto(buf, p));
  }

  public String formatInto(char[] buf, int precision) {
    // Recomputing through the calendar also normalizes out-of-range fields before they are
    // printed.
    if (millis == -1) {
      /*
       * If the date is unset, set the value.
       */
      Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
      c.set(Calendar.ERA, era);
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DATE);
      hour = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
      second = c.get(Calendar.SECOND);
      millis = c.getTimeInMillis();
    }

    // The year is padded to at least four digits and widened for larger years, so 5 prints as
    // 0005.
    int limit = year <= 9999 ? 4 : year <= 99999 ? 5 : 6;

    int k = adobe.postgresql.util.CharUtil.appendPadded(buf, 0, year, limit);
    buf[k] = '-';
    k++;
    k = adobe.postgresql.util.CharUtil.appendTwoDigits(buf, k, month + 1);
    buf[k] = '-';
    k++;
    k = adobe.postgresql.util.CharUtil.appendTwoDigits(buf, k, day);
    buf[k] = ' ';
    k++;
    k = adobe.postgresql.util.CharUtil.appendTwoDigits(buf, k, hour);
    buf[k] = ':';
    k++;
    k = adobe.postgresql.util.CharUtil.appendTwoDigits(buf, k, minute);
    buf[k] = ':';
    k++;
    int l = adobe.postgresql.util.CharUtil.appendTwoDigits(buf, k, second);

    /*
     * If no precision specified, print all there is (creating a 'best' version
     * of the value). If a precision is specified format fractional part to that
     * length.
     * 
     * A zero length fraction value is different from no fraction.
     */
    if (nanos == 0) {
      // A precision of -1 with zero nanos prints no fraction at all, while a positive precision
      // prints that many zeros.
      if (precision > 0) {
        buf[l++] = '.';
        for (k = 0; k < precision; k++) {
          buf[l++] = (char) '0';
        }
      }
    } else if (precision != 0) {
      buf[l++] = '.';
      // All nine nanosecond digits are written first and then cut back, either trimming trailing
      // zeros (precision -1) or keeping only the first precision digits, for example 120000000 at
      // precision 2 gives .12.
      l = adobe.postgresql.util.CharUtil.appendPadded(buf, l, nanos, 9);
      if (precision == -1) {
        while (buf[l - 1] == '0') {
          l--;
        }
      } else {
        l -= (9 - precision);
      }
    }
    return new String(buf, 0, l);
  }

  /**
   * Generates a ISO representation of a times-of-day. The result has no
   * attachment to the calendar used when the value was created.
   */
  public String formatTime() {
    if (millis == -1) {
      /*
       * If the date is unset, set the value.
       */
      Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
      c.set(Calendar.ERA, era);
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DATE);
      hour = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
      second = c.get(Calendar.SECOND);
      millis = c.getTimeInMillis();
    }

    char[] buf = new char[30];

    int k = adobe.postgresql.util.CharUtil.appendPadded(buf, 0, hour, 2);

    buf[k] = ':';
    k++;
    k = adobe.postgresql.util.CharUtil.appendPadded(buf, k, minute, 2);
    buf[k] = ':';
    k++;
    k = adobe.postgresql.util.CharUtil.appendPadded(buf, k, second, 2);
    /*
     * Print whatever of the fractional part.
     */
    int l = getNanos();
    // Trailing zeros are dropped, so 500000000 nanos prints as .5.
    if (l > 0) {
      buf[k++] = '.';
      k = adobe.postgresql.util.CharUtil.appendPadded(buf, k, l, 9);
      while (buf[k - 1] == '0') {
        k--;
      }
    }

    return new String(buf, 0, k);
  }

  /**
   * Parses a Date Time literal value of the form
   * <code>yyyy-MM-dd hh:mm:ss[.nnnnnnnnn]</code>.
   * 
   * @param s
   *          Parsable date time string.
   * @return Date/Time value.
   */
  static public TimestampValue parseDateTimeString(String s) throws SQLException {
    TimestampValue v = null;
    int spaceIx = s.indexOf(' ');
    // The space must follow at least one character; a leading space or no space is a parse error.
    if (spaceIx > 0) {
      String ds = s.substring(0, spaceIx);
      String ts = s.substring(spaceIx + 1);
      v = parseParts(ds, ts, 0);
    } else {
      throw new SQLException(parseErrorMessage, "HY000");
    }
    return (v);
  }

  /**
   * Parses a Date Time literal value.
   * <p>
   * Date values accepted:
   * <ul>
   * <li>yyyy-MM-dd</li>
   * <li>HH:mm:ss(nnnnnnnnn)</li>
   * <li>yyyy-MM-dd HH:mm:ss(nnnnnnnnn)</li>
   * </ul>
   * 
   * @param s
   *          Parsable date time string.
   * @return Date/Time value.
   */
  static public TimestampValue parseWithConnection(String s, BaseConnection sc) throws SQLException {
    // Input with no space is treated as a date if it has a hyphen, else as a time if it has a
    // colon.
    s = s.trim();
    String datePart = null;
    String timePart = null;
    int spaceIx = s.indexOf(' ');
    if (spaceIx > 0) {
      datePart = s.substring(0, spaceIx);
      timePart = s.substring(spaceIx + 1);
    } else if (s.indexOf('-') != -1) {
      datePart = s;
    } else if (s.indexOf(':') != -1) {
      timePart = s;
    } else {
      throw new SQLException(parseErrorMessage, "HY000");
    }
    return (parseParts(datePart, timePart, sc.getDateDefaultMode()));
  }

  /**
   * Processes a PostgreSQL date and/or time values and returns a Date time
   * value. A missing date part is taken from the current date when "where" is
   * 2, else from the Unix epoch.
   */
  static public TimestampValue parseParts(String ds, String ts, int where) throws SQLException {
    int y = 1970;
    int mo = 1;
    int d = 1;
    int h = 0;
    int m = 0;
    int s = 0;

    int fractionNanos = 0;
    String zeros = "000000000";
    /*
     * If no date part available, substitute either the Unix epoch or the
     * "current" date.
     */
    if (ds == null) {
      // Date.getMonth is already zero-based and getDate gives the day of month, so no adjustment
      // is needed beyond the 1900 year offset.
      if (where == 2) {
        Date t = new Date(System.currentTimeMillis());
        y = t.getYear() + 1900;
        mo = t.getMonth();
        d = t.getDate();
      } else {
        /*
         * Use Unix time epoch (January 1, 1970).
         */
        y = 1970;
        mo = 0;
        d = 1;
      }
    } else {
      int firstHyphen = ds.indexOf('-');
      int secondHyphen = ds.indexOf('-', firstHyphen + 1);
      // Both hyphens must exist and the second must not be last; the parsed month is then shifted
      // to the zero-based range.
      boolean good = firstHyphen > 0 & secondHyphen > 0 & secondHyphen < ds.length() - 1;
      if (!good) {
        throw new SQLException(parseErrorMessage, "HY000");
      }
      y = Integer.parseInt(ds.substring(0, firstHyphen));

      mo = Integer.parseInt(ds.substring(firstHyphen + 1, secondHyphen)) - 1;
      d = Integer.parseInt(ds.substring(secondHyphen + 1));
    }

    if (ts != null) {
      int firstColon = ts.indexOf(':');
      int secondColon = ts.indexOf(':', firstColon + 1);
      int dotPos = ts.indexOf('.', secondColon + 1);
      // A time needs two colons with text after the second; seconds may carry a fraction after a
      // dot.
      boolean good = firstColon > 0 & secondColon > 0 & secondColon < ts.length() - 1;
      if (!good) {
        throw new SQLException(parseErrorMessage, "HY000");
      } else {
        h = Integer.parseInt(ts.substring(0, firstColon));
        m = Integer.parseInt(ts.substring(firstColon + 1, secondColon));
        if (dotPos > 0 & dotPos < ts.length() - 1) {
          s = Integer.parseInt(ts.substring(secondColon + 1, dotPos));
          String fraction = ts.substring(dotPos + 1);
          // Fractions longer than nine digits are rejected rather than truncated.
          if (fraction.length() > 9) {
            throw new SQLException(parseErrorMessage, "HY000");
          }
          if (Character.isDigit(fraction.charAt(0)) == false) {
            throw new SQLException(parseErrorMessage, "HY000");
          }
          int padding = 9 - (fraction.length());
          // The fraction is right-padded to nine digits, so ".5" becomes 500000000 nanoseconds.
          fractionNanos = Integer.parseInt(fraction + zeros.substring(0, padding));
        } else if (dotPos > 0) {
          // A dot with nothing after it is a parse error.
          throw new SQLException(parseErrorMessage, "HY000");
        } else {
          s = Integer.parseInt(ts.substring(secondColon + 1));
        }
      }
    }
    // No calendar is passed, so the parsed fields are stored unnormalized and unvalidated.
    return (new TimestampValue(y, mo, d, h, m, s, fractionNanos, null));
  }

  static TimestampValue convertToCalendar(TimestampValue fromValue, Calendar toCal) {
    /*
     * We pull out of the value place values and recompose the date/time. When
     * the place values came from across time zones, DST and other conversions
     * apply. Plus, setting the calendar by field creates an unset time value.
     */
    toCal = (Calendar) toCal.clone();
    int y = fromValue.getYear();
    int mo = fromValue.getMonth();
    int d = fromValue.getDay();
    int h = fromValue.getHour();
    int mi = fromValue.getMinute();
    int s = fromValue.getSecond();
    int n = fromValue.getNanos();
    toCal.clear();
    // Clearing before setting leaves no stale milliseconds or time fields from the cloned
    // calendar; the same wall-clock fields then map to an instant in the target calendar's zone.
    toCal.set(y, mo, d, h, mi, s);
    toCal.set(Calendar.ERA, fromValue.getEra());
    return new TimestampValue(toCal, n);
  }

}

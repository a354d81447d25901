/*
 * Turns a date's year-month-day text into java.sql Date and Timestamp values, or returns the text
 * and bytes as stored. Each Date or Timestamp getter checks isNull and returns the infinite()
 * timestamp when there is one. Otherwise it calls parseFields and sets a cleared Calendar to the
 * parsed year, month and day. Getters without a Calendar argument reuse one lazily created
 * instance, so the parsed fields and that calendar are state held by the value.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.util.Encoding;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Date held as its text form year-month-day in data; numeric fields are parsed lazily.
 */
public class DateValue extends BinaryValue
{
 private static String footprint="$Revision$";
 /**
  * Created on first use by getCalendar and reused after that; the getters clear it before each
  * set.
  */
 private Calendar calendar;
 int year, month,day;

public DateValue(PostgresConnection conn,int size) 
 {
    super(conn.baseConnection,157,size);
 }

/**
 * Copies the text and the null flag but not the calendar, so the two values never share one.
 */
public DateValue(DateValue other) 
  {
     super (other.connection,157,other.data.length);
     dataLength = other.dataLength;
     if (dataLength > 0) System.arraycopy (other.data, 0, data, 0,dataLength);
     isNull = other.isNull;
  }

@Override public BaseData copy() throws SQLException
{
  return new DateValue(this);
}

Calendar getCalendar ()
{
  if (calendar == null)
    calendar = createCalendar ();
  return calendar;
}

/**
 * Returns a calendar in the default time zone and locale, which getCalendar then caches.
 */
Calendar createCalendar ()
{
  return Calendar.getInstance();
}

// parses the year-month-day text in the data once
void parseFields ()
{
   // Once parsed, later calls reuse year, month and day.
   if (parsed) return;

   int ix = 0;
   year = 0;
   // Expects two '-' separators; text without them runs past the data. "2023-07-04" gives 2023,
   // 7 and 4.
   while (data[ix] != '-')
    year = year*10+(data[ix++]-'0');
   ix++;
   month = 0;
   while (data[ix] != '-')
    month = month*10+(data[ix++]-'0');
   ix++;
   day = 0;
   int end = fieldsLength();
   while (ix < end)
    day = day*10+(data[ix++]-'0');
   // A year BC counts back from year 0 (1 BC) as the calendars take it.
   if (isBC())
    year = 1 - year;
   parsed = true;
}

@Override public String getString(int trimmedSize,BaseExceptions bex) throws SQLException
{
    if (isNull) return null;
     int maxLen = trimmedSize & 0x7fffffff;
     int len = maxLen < dataLength ? maxLen : dataLength;
     char[] buf = new char[len];
     // Each byte becomes one char directly, which holds for the ASCII digits and separators of a
     // date.
     for (int i = 0;i < len; i++)
       buf[i]= (char) data[i];
    return new String(buf,0,len);
}

@Override public byte[] getBytes(int trimmedSize, Encoding conv, BaseExceptions bex) throws SQLException
{
   if (isNull) return null;
    // A limit of -1, or one at least dataLength, returns all bytes; a smaller limit cuts to that
    // many, and a negative limit other than -1 fails the array allocation and is reported as error
    // 6024.
    try { int len = (trimmedSize == -1 || dataLength <= trimmedSize)
              ? dataLength : trimmedSize;
          byte[] buf = new byte[len];
      System.arraycopy(data,0,buf,0,len);
      return buf;
     }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}


@Override public Date getDate(int field, BaseExceptions bex) throws SQLException 
{
    if (isNull) return null;
    Timestamp inf = infinite();
    if (inf != null) return new Date(inf.getTime());
    parseFields ();
     Calendar cal = getCalendar();
     cal.clear();
     // Calendar months start at 0, so month 7 from "2023-07-04" is set as 6.
     cal.set(year,month-1,day);
     return new Date(cal.getTimeInMillis());
}

@Override public Date getDate(int field, Calendar cal, BaseExceptions bex) throws SQLException 
{
    if (isNull) return null;
    Timestamp inf = infinite();
    if (inf != null) return new Date(inf.getTime());
    parseFields ();
    // The caller's calendar is cleared and overwritten, so its time zone decides the resulting
    // instant.
    cal.clear();
    cal.set(year,month-1,day);
    return new Date(cal.getTimeInMillis());
}

@Override public Timestamp getTimestamp (BaseExceptions bex) 
{
    if (isNull) return null;
    Timestamp inf = infinite();
    if (inf != null) return inf;
    parseFields ();
     Calendar cal = getCalendar();
     cal.clear();
     cal.set(year,month-1,day);
     return new Timestamp(cal.getTimeInMillis());
}

@Override public Timestamp getTimestamp (Calendar cal, BaseExceptions bex) throws SQLException 
{
    if (isNull) return null;
    Timestamp inf = infinite();
    if (inf != null) return inf;
    parseFields ();
    cal.clear();
    cal.set(year,month-1,day);
    return new Timestamp(cal.getTimeInMillis());
}

}

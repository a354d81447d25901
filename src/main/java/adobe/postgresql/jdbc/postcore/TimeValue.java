/*
 * Parses a time-of-day text into hour, minute, second and nanosecond fields and builds JDBC Time
 * and Timestamp values from them, dated 1970-01-01 except in the 24:00 case. Each conversion
 * getter runs parseTime, which is skipped while parsed is set; getString copies the bytes without
 * parsing. The getters without a Calendar share one lazily created default Calendar per object.
 * The static checkTimeFields validates field ranges with a message that each constructor fetches
 * into a static field.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.TimestampFields;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimeValue extends BinaryValue
{
	private static String footprint = "$Revision$";
	private static String outOfRangeMessage;

	private Calendar calendar;
	int hours,minutes,seconds,nanos;

	public TimeValue(PostgresConnection conn,int length)
	{
		super(conn.baseConnection, 158, length);
		// The message field is static, so checkTimeFields uses whatever the most recent
		// constructor fetched.
		outOfRangeMessage = conn.baseConnection.getContext().getMessages().getMessage(6187,null,false);
	}

	/**
	 * Copies the used bytes into a buffer of the same capacity and carries isNull over.
	 */
	public TimeValue(TimeValue copyMe)
	{
		super(copyMe.connection, 158,copyMe.data.length);
		dataLength = copyMe.dataLength;
		if(dataLength > 0)
			System.arraycopy(copyMe.data, 0, data, 0, copyMe.dataLength);
		isNull = copyMe.isNull;
	}

	@Override
	public BaseData copy() throws SQLException
	{
		return new TimeValue(this);
	}

	Calendar getCalendar()
	{
		if(calendar == null)
			calendar = createCalendar();
		return calendar;
	}

	Calendar createCalendar()
	{
		return Calendar.getInstance();
	}

	void parseTime()
	{
		// Once parsed, the buffer is not scanned again.
		if (parsed)
			return;
		// Expects "HH:MM:SS" with an optional '.' fraction; the seconds and fraction loops stop at
		// the end of the data.
		int offset = 0;
		hours = 0;
		while (data[offset]!=':')
		{
			hours=(hours*10)+(data[offset++]-'0');
		}
		offset++;
		minutes=0;
		while (data[offset]!=':')
		{
			minutes = (minutes*10)+(data[offset++]-'0');
		}
		offset++;
		seconds=0;
		while (offset < dataLength && data[offset]!='.')
		{
			seconds = (seconds*10)+(data[offset++]-'0');
		}
		nanos=0;
		if(offset < dataLength && data[offset]=='.')
		{
			offset++;
			int fraction = 0;
			int places = 0;
			boolean last = false;
			while (offset < dataLength && data[offset]!='-' && data[offset]!='+')
			{
				// A tenth digit ends the loop and stays at data[offset] for the rounding step.
				if(places == 9)
				{
					last = true;
					break;
				}
				fraction = (fraction*10)+(data[offset++]-'0');
				places++;
			}
			nanos = fraction;
			// Rounds half up on the tenth digit: ".1234567895" gives 123456790, and ".9999999995"
			// carries into the next second with nanos 0.
			if(last && (data[offset] >= '5'))
			{
				fraction += 1;
				if(fraction > 999999999)
				{
					seconds++;
					nanos = 0;
				}
				else
					nanos = fraction;
			}
			// scales the parsed digits up to nanoseconds
			int fillers[] = {0000000000,100000000,10000000,1000000,100000,10000,1000,100,10,1};
			// places picks the multiplier: ".250" gives 250 times 1000000, which is 250000000;
			// nine digits use 1.
			if(nanos > 0)
				nanos *= fillers[places];
 		}
		parsed = true;
	}

	@Override
	public String getString(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		int maxLength = maxLengthMod & 0x7FFFFFFF;
		int count = maxLength < dataLength ? maxLength : dataLength;
		char[] chars = new char[count]; //already in SQL standard format: no conversion needed
		for (int i=0;i<count;i++) chars[i]=(char)data[i];
		return new String(chars,0,count);
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions bex)
	{
		if (isNull)
			return null;
		parseTime();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		rc.setNanos(nanos);
		return rc;
	}

	@Override
	public Time getTime(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTime();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		cal.set(Calendar.MILLISECOND,nanos/1000000); //take care of nanoseconds
		return new Time(cal.getTimeInMillis());
	}

	@Override
	public Time getTime(int maxLengthMod,Calendar calendar,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTime();
		if(calendar == null)
			return new Time(hours*3600000L+minutes*60000+seconds*1000);
		calendar.clear();
		// After clear only the time fields are set, so the date falls back to the calendar's
		// 1970-01-01 default in the calendar's own zone.
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE    , minutes);
		calendar.set(Calendar.SECOND    , seconds);
		calendar.set(Calendar.MILLISECOND  , nanos/1000000); //take care of nanoseconds
		return new Time(calendar.getTimeInMillis());
	}

	@Override
	public TimestampFields getTimestamp(int maxLengthMod, BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTime();
		int days = 1;
		// "24:00:00" becomes hour 0 of day 2.
		if(24 == hours)
		{
			hours = 0;
			days += 1;
		}
		return new TimestampFields(1970,0,days,hours,minutes,seconds,nanos);
	}

	@Override
	public Timestamp getTimestamp(Calendar cal,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTime();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		rc.setNanos(nanos);
		return rc;
	}

	/**
	 * Month is zero-based (0 to 11). Hour may be 24, which adds one to the day before the day
	 * check, so day 31 with hour 24 fails. Seconds stop at 59, and nanos have only a lower bound.
	 * Every failure throws the stored message with state HY000.
	 */
	public static void checkTimeFields(int year,int month,int day,int hour,int minutes,int seconds,int nanos) throws SQLException
	{
		if((hour < 0) || (hour > 24))
			throw new SQLException(outOfRangeMessage,"HY000");
		if(24 == hour)
			day += 1;
		if((minutes < 0) || (minutes > 59))
			throw new SQLException(outOfRangeMessage,"HY000");
		if((seconds < 0) || (seconds > 59))
			throw new SQLException(outOfRangeMessage,"HY000");
		if(nanos < 0)
			throw new SQLException(outOfRangeMessage,"HY000");
		if(year < 0)
			throw new SQLException(outOfRangeMessage,"HY000");
		if((month < 0) || (month > 11))
			throw new SQLException(outOfRangeMessage,"HY000");
		if((day < 1) || (day > 31))
			throw new SQLException(outOfRangeMessage,"HY000");
	}
}

/*
 * Parses a time-with-zone text into hour, minute, second, nanosecond and zone fields, then builds
 * JDBC date, time and timestamp values from them. Every conversion getter calls parseTimeTz, which
 * returns at once while parsed is set, so later calls reuse the fields. The getters without a
 * Calendar reuse one lazily created default Calendar per object, while those given one clear and
 * fill the caller's. The date part is fixed at 1970-01-01, apart from the 24:00 case in
 * TimestampFields.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.TimestampFields;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimeTzValue extends TextValue
{
	private static String footprint = "$Revision$";

	/**
	 * Filled by parseTimeTz. nanos holds the fraction scaled to nine digits, and zoneHours carries
	 * the zone's sign.
	 */
	int hours,minutes,seconds,nanos,zoneHours,zoneMinutes;

	private Calendar calendar;

	public TimeTzValue(PostgresConnection conn,int length)
	{
		super(conn, 159,length);
	}

	/**
	 * Creates the Calendar on first use and keeps it, so repeated conversions share one instance.
	 */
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

	/**
	 * Expects "HH:MM:SS[.fraction]" followed by a '+' or '-' zone "HH[:MM]". The time-part loops
	 * have no bounds check, so the zone sign must be present.
	 */
	void parseTimeTz()
	{
		if (parsed)
			return;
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
		while (data[offset]!='.' && data[offset]!='-' && data[offset]!='+')
		{
			seconds = (seconds*10)+(data[offset++]-'0');
		}
		nanos=0;
		if(data[offset]=='.')
		{
			offset++;
			int fraction=0;
			int places = 0;
			while (data[offset]!='-' && data[offset]!='+')
			{
				// Only the first nine fraction digits enter the accumulated value; later digits
				// are not added to it.
				if(places < 9)
					fraction = (fraction*10)+(data[offset]-'0');
				else if(places == 9)
				{
					if(data[offset] >= 5)
					{
						fraction += 1;
						if(fraction > 999999999)
						{
							seconds += 1;
							fraction = 0;
						}
					}
				}
				offset++;
				places++;
			}
			nanos = fraction;
			// Scales up to nanoseconds: ".5" gives fraction 5 with places 1, and multiplying by 10
			// eight times gives 500000000.
			for(int ix=9;ix>places;ix--)
				nanos *= 10;
		}
		// A '-' zone negates zoneHours.
		boolean negative = (data[offset] == '-');
		offset ++;
		zoneHours=0;
		// "+05:30" yields zoneHours 5 and zoneMinutes 30; "-08" yields zoneHours -8 and
		// zoneMinutes 0.
		while (offset < dataLength && data[offset]!=':')
		{
			zoneHours = (zoneHours*10)+(data[offset++]-'0');
		}
		if(negative)
			zoneHours = -zoneHours;
		zoneMinutes = 0;
		if(offset < dataLength && data[offset] == ':')
		{
			offset++;
			while(offset < dataLength)
			{
				zoneMinutes = (zoneMinutes*10) + (data[offset++]-'0');
			}
		}
		parsed = true;
	}

	@Override
	public String getString(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		int maxLength = maxLengthMod & 0x7FFFFFFF;
		// Clearing the sign bit makes -1 unlimited; otherwise at most maxLength leading characters
		// are returned.
		int count = maxLength < dataLength ? maxLength : dataLength;
		char[] chars = new char[count]; //already in SQL standard format: no conversion needed
		for (int i=0;i<count;i++) chars[i]=(char)data[i];
		return new String(chars,0,count);
	}

	@Override
	public Date getDate(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		return new Date(cal.getTimeInMillis());
	}

	@Override
	public Date getDate(int maxLengthMod,Calendar calendar,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		calendar.clear();
		calendar.set(1970, 0, 1, hours, minutes, seconds);
		return new Date(calendar.getTimeInMillis());
	}

	@Override
	public Time getTime(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		// Time keeps only milliseconds, so nanos 500000000 becomes 500.
		cal.set(Calendar.MILLISECOND,nanos/1000000); //take care of nanoseconds
		return new Time(cal.getTimeInMillis());
	}

	@Override
	public Time getTime(int maxLengthMod,Calendar calendar,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		// The caller's calendar is cleared and filled, so its time zone decides the resulting
		// instant.
		calendar.clear();
		calendar.set(1970, 0, 1, hours, minutes, seconds);
		calendar.set(Calendar.MILLISECOND,nanos/1000000); //take care of nanoseconds
		return new Time(calendar.getTimeInMillis());
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions bex)
	{
		if (isNull)
			return null;
		parseTimeTz();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		// setNanos keeps all nine fraction digits, which the millisecond value cannot hold.
		rc.setNanos(nanos);
		return rc;
	}

	@Override
	public Timestamp getTimestamp(Calendar cal,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		cal.clear();
		cal.set(1970, 0, 1, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		rc.setNanos(nanos);
		return rc;
	}

	@Override
	public TimestampFields getTimestamp(int maxLengthMod, BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		parseTimeTz();
		int days = 1;
		// "24:00:00" becomes hour 0 of day 2.
		if(24 == hours)
		{
			hours = 0;
			days += 1;
		}
		return new TimestampFields(1970,0,days,hours,minutes,seconds,nanos);
	}
}

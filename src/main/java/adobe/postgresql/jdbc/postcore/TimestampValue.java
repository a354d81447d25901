/*
 * Parses a timestamp text into date and time fields and builds JDBC Date, Time and Timestamp
 * values from them. Each conversion first asks infinite(); when it yields a Timestamp, that value
 * is returned or converted without parsing. Otherwise parseTimestamp fills the fields, and it is
 * skipped while parsed is set. The getters without a Calendar share one lazily created default
 * Calendar per object, and getObject always answers with getTimestamp whatever type is asked for.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseData;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampValue extends BinaryValue
{
	private static String footprint = "$Revision$";

	private Calendar calendar;
	/**
	 * month holds the text's 1-based month, so the Calendar calls subtract one. year is already
	 * adjusted for BC, so 44 BC is stored as -43.
	 */
	int year,month,day,hours,minutes,seconds,nanos;

	public TimestampValue(PostgresConnection conn,int length)
	{
		super(conn.baseConnection, 160, length);
	}

	public TimestampValue(TimestampValue copyMe)
	{
		super(copyMe.connection,160,copyMe.data.length);
		dataLength = copyMe.dataLength;
		if(dataLength > 0)
			System.arraycopy(copyMe.data, 0, data, 0, copyMe.dataLength);
		isNull = copyMe.isNull;
	}

	@Override
	public BaseData copy() throws SQLException
	{
		return new TimestampValue(this);
	}

	Calendar getCalendar()
	{
		if(calendar == null)
			calendar = createCalendar();
		return calendar;
	}

	@Override
	public Date getDate(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		Timestamp inf = infinite();
		if (inf != null) return new Date(inf.getTime());
		parseTimestamp();
		// The Date(int,int,int) constructor takes years since 1900 and a zero-based month, so year
		// 1999 becomes 99 and month 12 becomes 11, read in the default zone.
		return new Date(year-1900,month-1,day);
	}

	Calendar createCalendar()
	{
		return Calendar.getInstance();
	}

	/**
	 * Expects "YYYY-MM-DD HH:MM:SS" with an optional fraction; fieldsLength() decides where the
	 * seconds and fraction end.
	 */
	void parseTimestamp()
	{
		if (parsed)
			return;
		int offset = 0;
		year = 0;
		while (data[offset]!='-')
			year = ((year*10)+(data[offset++]-'0'));
		offset++;
		month=0;
		while (data[offset] != '-')
			month = ((month*10)+(data[offset++]-'0'));
		offset++;
		day = 0;
		while (data[offset] != ' ')
			day = ((day*10)+(data[offset++]-'0'));
		offset++;
		hours=0;
		while (data[offset]!=':')
			hours=(hours*10)+(data[offset++]-'0');
		offset++;
		minutes=0;
		while (data[offset]!=':')
			minutes = (minutes*10)+(data[offset++]-'0');
		offset++;
		seconds=0;
		int end = fieldsLength();
		while (offset < end && data[offset]!='.')
			seconds = (seconds*10)+(data[offset++]-'0');
		nanos=0;
		if(offset < end && data[offset]=='.')
		{
			offset++;
			// All digits up to the end (or the era mark) count as the fraction, as the text has no
			// zone.
			int count = end - offset;
			int fraction = 0;
			for(int ix=1;ix<=count;ix++)
				fraction = (fraction*10)+(data[offset++]-'0');
			nanos = fraction;
			// Scales to nanoseconds: the six digits "123456" are multiplied by 10 three times,
			// giving 123456000.
			for(int ix=9;ix>count;ix--)
				nanos *= 10;
		}
		// A year BC counts back from year 0 (1 BC) as the calendars take it.
		if (isBC())
			year = 1 - year;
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
	public Time getTime(int maxLengthMod,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		Timestamp inf = infinite();
		if (inf != null) return new Time(inf.getTime());
		parseTimestamp();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(year, month-1, day, hours, minutes, seconds);
		// Time keeps the full date and time down to milliseconds, so nanos 123456000 becomes 123.
		cal.set(Calendar.MILLISECOND,nanos/1000000); //take care of nanoseconds
		return new Time(cal.getTimeInMillis());
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions bex)
	{
		if (isNull)
			return null;
		Timestamp inf = infinite();
		if (inf != null) return inf;
		parseTimestamp();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(year, month-1, day, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		// setNanos restores the digits below a millisecond.
		rc.setNanos(nanos);
		return rc;
	}

	@Override
	public Timestamp getTimestamp(Calendar cal,BaseExceptions bex) throws SQLException
	{
		if (isNull)
			return null;
		Timestamp inf = infinite();
		if (inf != null) return inf;
		parseTimestamp();
		// The caller's calendar is cleared and filled, so its zone decides the instant.
		cal.clear();
		cal.set(year, month-1, day, hours, minutes, seconds);
		Timestamp rc = new Timestamp(cal.getTimeInMillis());
		rc.setNanos(nanos);
		return rc;
	}

	@Override
	public Object getObject(int datatype, int maxLengthMod, int scale, BaseConnection bc, BaseExceptions bex)
		throws SQLException
	{
		// Every requested datatype, scale and length gives the same Timestamp result.
		return getTimestamp(bex);
	}
}

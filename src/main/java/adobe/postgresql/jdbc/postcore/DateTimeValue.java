/*
 * Holds one date/time column value as text and turns it into JDBC Date, Time, Timestamp or String
 * results. Every getter returns null for a null value and the Timestamp from infinite() when it is
 * non-null; otherwise it calls parseFields, which parses the text once into the int fields and
 * caches them under the parsed flag. Each getter then loads those fields into a cleared Calendar
 * and builds its result from the calendar's milliseconds. Getters without a caller calendar share
 * one lazily created calendar, so they reuse and overwrite its state.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DateTimeValue extends TextValue
{
	private static String footprint = "$Revision$";
	/**
	 * Month holds the one-based value from the text; every getter subtracts one for Calendar.
	 */
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int second;
	int nanos;
	/**
	 * Signed zone offset: the sign from the text is applied to tzHours only, and tzMinutes stays
	 * non-negative.
	 */
	int tzHours;
	int tzMinutes;
	/**
	 * Created on first use by getCalendar and shared across calls; each getter clears it before
	 * setting fields.
	 */
	private Calendar calendar;

	public DateTimeValue(PostgresConnection connection, int format)
	{
		super(connection, 161, format);
	}

	Calendar getCalendar()
	{
		if (calendar == null)
		{
			calendar = createCalendar();
		}
		return calendar;
	}

	Calendar createCalendar()
	{
		// Uses the JVM's default time zone and locale.
		return Calendar.getInstance();
	}

	/**
	 * The data must follow the layout above. Up to the zone offset, each loop runs until it finds
	 * its delimiter and has no bounds check; the getters keep "infinity" away from it. The
	 * parsed flag makes repeated calls free.
	 */
	void parseFields()
	{
		if (parsed)
		{
			return;
		}

		// Each field is built digit by digit as value * 10 + (digit - '0') until its delimiter,
		// and pos is then moved past that delimiter.
		int pos = 0;
		year = 0;
		while (data[pos] != '-')
		{
			year = year * 10 + data[pos++] - '0';
		}
		pos++; // skip '-'
		month = 0;
		while (data[pos] != '-')
		{
			month = month * 10 + data[pos++] - '0';
		}
		pos++; // skip '-'
		day = 0;
		while (data[pos] != ' ')
		{
			day = day * 10 + data[pos++] - '0';
		}
		pos++; // skip ' '
		hour = 0;
		while (data[pos] != ':')
		{
			hour = hour * 10 + data[pos++] - '0';
		}
		pos++; // skip ':'
		minute = 0;
		while (data[pos] != ':')
		{
			minute = minute * 10 + data[pos++] - '0';
		}
		pos++; // skip ':'
		second = 0;
		while (data[pos] != '.' && data[pos] != '-' && data[pos] != '+')
		{
			second = second * 10 + data[pos++] - '0';
		}

		nanos = 0;
		if (data[pos] == '.')
		{
			pos++; // skip '.'
			int nanosDigit = 0;
			// Fraction digits run up to the zone sign; for ".25+05:30" this loop yields nanos 25
			// after two digits.
			while (data[pos] != '-' && data[pos] != '+')
			{
				if (nanosDigit < 9)
					nanos = nanos * 10 + data[pos] - '0';
				else if (nanosDigit == 9)
				{
					// round on the tenth fractional digit
					if (data[pos] >= 5)
					{
						nanos = nanos + 1;
						if (nanos > 999999999) // 10^9 - 1
						{
							second = second + 1;
							nanos = 0;
						}
					}
				}
				pos++;
				nanosDigit++;
			}
			// Pads short fractions to nine digits: 25 is multiplied by 10 seven times, giving
			// 250000000.
			while (nanosDigit < 9)
			{
				nanos *= 10;
				nanosDigit++;
			}
		}

		// Both the fraction loop and the seconds loop stop on the sign, so pos is on '+' or '-'
		// here.
		boolean hoursNegative = (data[pos] == '-');
		pos++; // skip '+' or '-'

		tzHours = 0;
		// The zone is the last field, so these loops stop at dataLength rather than at a
		// delimiter; "+05:30" gives tzHours 5 and tzMinutes 30.
		while (pos < dataLength && data[pos] != ':')
		{
			tzHours = tzHours * 10 + data[pos++] - '0';
		}
		if (hoursNegative)
		{
			tzHours = -tzHours;
		}
		tzMinutes = 0;
		if (pos < dataLength && data[pos] == ':')
		{
			pos++; // skip ':'
			while (pos < dataLength)
			{
				tzMinutes = tzMinutes * 10 + data[pos++] - '0';
			}
		}
		// A year BC counts back from year 0 (1 BC) as the calendars take it.
		if (isBC())
		{
			year = 1 - year;
		}
		parsed = true;
	}

	@Override
	public String getString(int maxLength, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		// Clearing the high bit turns a negative limit into a large one, e.g. -1 becomes
		// 0x7fffffff, so the whole text is returned.
		int lengthNoHighOrderBit = maxLength & 0x7fffffff;
		int realLength = (lengthNoHighOrderBit < this.dataLength) ? lengthNoHighOrderBit : this.dataLength;
		char[] cBuf = new char[realLength];
		for (int i = 0; i < realLength; i++)
		{
			// One char per byte, which fits the ASCII digits and delimiters of this format.
			cBuf[i] = (char) (this.data[i]);
		}
		return new String(cBuf, 0, realLength);
	}

	@Override
	public Date getDate(int columnIndex, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return new Date(inf.getTime());
		parseFields();
		Calendar cal = getCalendar();
		// Clearing also zeroes milliseconds, so nothing from an earlier call leaks in and the Date
		// has no fractional second.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second); // Expects zero-based month
																// field
		return new Date(cal.getTimeInMillis());
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return new Date(inf.getTime());
		parseFields();
		// The caller's calendar is cleared and changed here, and its time zone interprets the
		// parsed fields.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second); // Expects zero-based month
																// field
		return new Date(cal.getTimeInMillis());
	}

	@Override
	public Time getTime(int columnIndex, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return new Time(inf.getTime());
		parseFields();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		// Integer division truncates, so 999999999 nanos gives 999 ms.
		cal.set(java.util.Calendar.MILLISECOND, nanos / 1000000); // Convert
																	// nanos to
																	// millis
		return new Time(cal.getTimeInMillis());
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return new Time(inf.getTime());
		parseFields();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(java.util.Calendar.MILLISECOND, nanos / 1000000); // Convert
																	// nanos to
																	// millis
		return new Time(cal.getTimeInMillis());
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions baseExceptions)
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return inf;
		parseFields();
		Calendar cal = getCalendar();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		// The calendar was cleared, so its milliseconds are zero; setNanos supplies the whole
		// fractional second.
		ts.setNanos(nanos);
		return ts;
	}

	@Override
	public Timestamp getTimestamp(Calendar cal, BaseExceptions baseExceptions)
			throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		Timestamp inf = infinite();
		if (inf != null) return inf;
		parseFields();
		// The text is in the session's zone, which is the JVM's: the instant is fixed, so the
		// caller's calendar (for values without a zone) is not applied.
		cal = getCalendar();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		// Reading the fields makes the lenient calendar normalise them, so a second of 60 becomes
		// the next minute; setting them back keeps the same instant.
		cal.set(cal.get(java.util.Calendar.YEAR),
				cal.get(java.util.Calendar.MONTH),
				cal.get(java.util.Calendar.DAY_OF_MONTH),
				cal.get(java.util.Calendar.HOUR_OF_DAY),
				cal.get(java.util.Calendar.MINUTE),
				cal.get(java.util.Calendar.SECOND));
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		ts.setNanos(nanos);
		return ts;
	}

	@Override
	public Object getObject(int columnIndex, int targetColumnType, int targetFormat, BaseConnection connection, BaseExceptions baseExceptions)
			throws SQLException
	{
		// Whatever target type or format is requested, the value comes back as a Timestamp.
		return getTimestamp(baseExceptions);
	}
}

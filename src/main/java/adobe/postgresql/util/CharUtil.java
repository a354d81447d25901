package adobe.postgresql.util;

import java.util.Locale;

/**
 * Character helpers for building SQL and date-time text.
 */
public class CharUtil
{
	private static String footprint = "$Revision$";

	/**
	 * Writes value in decimal, zero-padded to width digits, at off; returns the
	 * offset after the last digit.
	 */
	public static int appendPadded(char[] buf, int off, int value, int width)
	{
		String digits = Integer.toString(value);
		// 7 with width 2 writes 07; a wider value is written in full, 123 stays 123.
		for (int i = digits.length(); i < width; i++)
		{
			buf[off++] = '0';
		}
		digits.getChars(0, digits.length(), buf, off);
		return (off + digits.length());
	}

	public static int appendTwoDigits(char[] buf, int off, int value)
	{
		return (appendPadded(buf, off, value, 2));
	}

	/**
	 * Doubles the single quotes so the text can stand inside a string literal.
	 */
	public static String escapeLiteral(String s)
	{
		// Only single quotes change: it's becomes it''s.
		return (s.replace("'", "''"));
	}

	public static char[] getChars(String s)
	{
		return (s.toCharArray());
	}

	/**
	 * The index of the first char of s in the array of {@link #getChars(String)}.
	 */
	public static int getOffset(String s)
	{
		// getChars returns its own array, so the text always starts at 0.
		return (0);
	}

	public static char[] toSequence(String s)
	{
		return (getChars(s));
	}

	public static int leadingOffset(String s)
	{
		return (getOffset(s));
	}

	/**
	 * Mode 0 gives lower case, 1 upper case, any other mode the name unchanged.
	 */
	public static String convertCase(String name, int mode)
	{
		switch (mode)
		{
			case 0:
				// Locale.ROOT keeps the result independent of the default locale, such as the
				// Turkish dotted and dotless i.
				return (name.toLowerCase(Locale.ROOT));
			case 1:
				return (name.toUpperCase(Locale.ROOT));
			default:
				return (name);
		}
	}
}

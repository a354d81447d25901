package adobe.postgresql.jdbcsnoop;

import java.nio.charset.Charset;

/**
 * Character forms of single bytes for hex dumps.
 */
public class ByteDisplay
{
	private static String footprint = "$Revision$";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private static final char[] EBCDIC = new char[256];

	static
	{
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
		{
			all[i] = (byte) i;
		}
		String decoded = null;
		try
		{
			// Charset.forName throws UnsupportedCharsetException, a subclass of
			// IllegalArgumentException, when IBM037 is absent.
			decoded = new String(all, Charset.forName("IBM037"));
		}
		catch (IllegalArgumentException e)
		{
			// no EBCDIC charset in this runtime: every byte shows as '.'
		}
		for (int i = 0; i < 256; i++)
		{
			char c = decoded == null ? '.' : decoded.charAt(i);
			// Only printable ASCII is kept, so a dump shows one char per byte.
			EBCDIC[i] = (c >= 0x20 && c < 0x7F) ? c : '.';
		}
	}

	/**
	 * Two uppercase hex digits.
	 */
	public static char[] toHexChars(byte b)
	{
		// The mask drops the sign extension of negative bytes.
		return (new char[] { HEX[(b >> 4) & 0xF], HEX[b & 0xF] });
	}

	/**
	 * The byte as an ASCII char, '.' when not printable.
	 */
	public static char toPrintableChar(byte b)
	{
		// Bytes 0x80 to 0xFF are negative, fail the test and show as '.'.
		return ((b >= 0x20 && b < 0x7F) ? (char) b : '.');
	}

	/**
	 * The byte read as EBCDIC (code page 037), '.' when not printable.
	 */
	public static char toEbcdicChar(byte b)
	{
		// & 0xFF maps negative bytes to 128 to 255.
		return (EBCDIC[b & 0xFF]);
	}

	/**
	 * A mark in a sent byte stream: a label printed before the byte at position
	 * (counted from the start of the section), and/or (kind 1) a mask of
	 * maskLength bytes printed as '*'.
	 */
	public static class StreamMarker
	{
		public int position;
		public String label;
		public boolean flushBefore;
		public int kind;
		public int maskLength;
	}
}

package adobe.postgresql.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte and character conversions used by the streams and values.
 */
public class StreamUtil
{
	private static String footprint = "$Revision$";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Two lowercase hex digits.
	 */
	public static String toHex(byte b)
	{
		// The mask drops the sign bits of a negative byte: (byte) 0xA5 gives "a5".
		return (new String(new char[] { HEX[(b >> 4) & 0xF], HEX[b & 0xF] }));
	}

	/**
	 * Writes the lowercase hex digits of src as ASCII bytes into dst from index 0.
	 */
	public static void toHex(byte[] src, byte[] dst)
	{
		// dst must hold at least 2 * src.length bytes.
		for (int i = 0; i < src.length; i++)
		{
			dst[2 * i] = (byte) HEX[(src[i] >> 4) & 0xF];
			dst[2 * i + 1] = (byte) HEX[src[i] & 0xF];
		}
	}

	/**
	 * Two bytes per char, high byte first.
	 */
	public static byte[] charsToBytes(char[] chars, int off, int len)
	{
		byte[] b = new byte[len * 2];
		for (int i = 0; i < len; i++)
		{
			char c = chars[off + i];
			// The cast keeps the low 8 bits: 'é' (0x00E9) becomes 0x00, 0xE9.
			b[2 * i] = (byte) (c >> 8);
			b[2 * i + 1] = (byte) c;
		}
		return (b);
	}

	/**
	 * One byte per char (the low byte), as for an ASCII stream.
	 */
	public static void charsToBytes(char[] src, int srcOff, byte[] dst, int dstOff, int len)
	{
		for (int i = 0; i < len; i++)
		{
			// A char above 0xFF keeps only its low byte.
			dst[dstOff + i] = (byte) src[srcOff + i];
		}
	}

	/**
	 * One char per byte, zero-extended; the result starts at index 0.
	 */
	public static char[] toChars(byte[] b, int off, int len)
	{
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
		{
			// Without the mask, a byte of 0x80 or more would become 0xFF80 or higher.
			c[i] = (char) (b[off + i] & 0xFF);
		}
		return (c);
	}

	/**
	 * The hex text of the first len bytes (two chars per byte).
	 */
	public static String bytesToString(byte[] b, int len)
	{
		char[] c = new char[len * 2];
		for (int i = 0; i < len; i++)
		{
			c[2 * i] = HEX[(b[i] >> 4) & 0xF];
			c[2 * i + 1] = HEX[b[i] & 0xF];
		}
		return (new String(c));
	}

	/**
	 * The text form of binary data that BaseData.decodeBytes reads back: hex.
	 */
	public static String encodeBytes(byte[] b, int len)
	{
		return (bytesToString(b, len));
	}

	public static InputStream toAsciiStream(String s)
	{
		// getBytes replaces each char outside ASCII with '?'.
		return (new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII)));
	}
}

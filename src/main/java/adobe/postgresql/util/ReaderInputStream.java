/*
 * Turns a reader into a byte stream by writing each char as two bytes, high byte first. When only
 * one byte of a char fits, its low byte waits in pendingLow and is handed out first on the next
 * read.
 */
package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Gives the chars of a reader as bytes, two per char, high byte first.
 */
public class ReaderInputStream extends InputStream
{
	private static String footprint = "$Revision$";

	private final Reader reader;
	/**
	 * -1 means no byte is waiting; otherwise a value 0 to 255.
	 */
	private int pendingLow = -1;

	public ReaderInputStream(Reader reader)
	{
		this.reader = reader;
	}

	@Override
	public int read() throws IOException
	{
		if (pendingLow >= 0)
		{
			int b = pendingLow;
			pendingLow = -1;
			return (b);
		}
		int c = reader.read();
		if (c < 0)
		{
			return (-1);
		}
		pendingLow = c & 0xFF;
		return ((c >> 8) & 0xFF);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return (0);
		}
		int n = 0;
		if (pendingLow >= 0)
		{
			b[off + n++] = (byte) pendingLow;
			pendingLow = -1;
		}
		// Asks for enough chars to fill the rest: e.g. len 5 with nothing pending reads 3 chars,
		// writes 5 bytes and keeps the third char's low byte pending.
		char[] chars = new char[(len - n + 1) / 2];
		int got = chars.length == 0 ? 0 : reader.read(chars, 0, chars.length);
		for (int i = 0; i < got; i++)
		{
			b[off + n++] = (byte) (chars[i] >> 8);
			if (n < len)
			{
				b[off + n++] = (byte) chars[i];
			}
			else
			{
				pendingLow = chars[i] & 0xFF;
			}
		}
		// -1 only when no byte was pending and the reader had no more chars.
		return (n == 0 ? -1 : n);
	}

	@Override
	public void close() throws IOException
	{
		reader.close();
	}
}

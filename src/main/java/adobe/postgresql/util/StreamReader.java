package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads chars stored as two bytes each, high byte first (the form
 * {@link ReaderInputStream} writes).
 */
public class StreamReader extends Reader
{
	private static String footprint = "$Revision$";

	private final InputStream in;
	private int pendingHigh = -1;

	public StreamReader(InputStream in)
	{
		this.in = in;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return (0);
		}
		// At most len chars fit: len 3 reads up to 6 bytes.
		byte[] b = new byte[len * 2];
		int have = 0;
		if (pendingHigh >= 0)
		{
			b[have++] = (byte) pendingHigh;
			pendingHigh = -1;
		}
		// read until at least one whole char is there
		while (have < 2)
		{
			int n = in.read(b, have, b.length - have);
			if (n < 0)
			{
				return (-1);
			}
			have += n;
		}
		// An odd count leaves the high byte of the next char, which is held for the next call.
		if ((have & 1) != 0)
		{
			pendingHigh = b[have - 1] & 0xFF;
			have--;
		}
		for (int i = 0; i < have; i += 2)
		{
			cbuf[off + i / 2] = (char) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF));
		}
		return (have / 2);
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}

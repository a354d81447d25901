package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The text form of binary data as an ASCII stream: each byte of the wrapped
 * stream becomes two lowercase hex digits.
 */
public class ByteStreamWrapper extends InputStream
{
	private static String footprint = "$Revision$";

	private static final byte[] HEX = "0123456789abcdef".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	private final InputStream in;
	private int pendingLow = -1;

	public ByteStreamWrapper(InputStream in)
	{
		this.in = in;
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
		int raw = in.read();
		if (raw < 0)
		{
			return (-1);
		}
		// The low digit waits for the next read, so each byte yields two chars.
		pendingLow = HEX[raw & 0xF];
		// raw is 0..255, so raw >> 4 is 0..15: byte 0xA5 gives 'a' then '5'.
		return (HEX[raw >> 4]);
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}

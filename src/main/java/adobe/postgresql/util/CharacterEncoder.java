package adobe.postgresql.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes text as UTF-8 bytes.
 */
public class CharacterEncoder
{
	private static String footprint = "$Revision$";

	/**
	 * Encodes up to length chars of in (all of them when length is negative).
	 */
	public void encode(Reader in, long length, OutputStream out) throws DataException
	{
		try
		{
			// Flushed, not closed, so out stays open for the caller.
			Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
			char[] buf = new char[8192];
			// A negative length means no limit; reading also stops at the end of input.
			long left = length < 0 ? Long.MAX_VALUE : length;
			while (left > 0)
			{
				// The cast fits because the minimum is at most 8192.
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0)
				{
					break;
				}
				w.write(buf, 0, n);
				left -= n;
			}
			w.flush();
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, e.getMessage());
		}
	}
}

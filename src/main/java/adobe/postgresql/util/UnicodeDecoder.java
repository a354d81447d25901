/*
 * Wraps a byte stream in a Reader whose charset comes from a byte order mark found in the first
 * three bytes; the mark is skipped. Unmarked input uses the fallback charset, which is UTF-8
 * whether or not initialize ran.
 */
package adobe.postgresql.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Decodes Unicode text: a byte order mark selects UTF-8, UTF-16BE or UTF-16LE
 * (and is skipped); without one the bytes are read as UTF-8.
 */
public class UnicodeDecoder
{
	private static String footprint = "$Revision$";

	private Charset fallback;

	public void initialize()
	{
		fallback = StandardCharsets.UTF_8;
	}

	public Reader createReader(InputStream in) throws DataException
	{
		try
		{
			BufferedInputStream bin = new BufferedInputStream(in);
			// mark(3) lets reset give back the peeked bytes, so unmarked input loses nothing; a
			// short stream reads -1 and matches no mark.
			bin.mark(3);
			int b0 = bin.read();
			int b1 = bin.read();
			int b2 = bin.read();
			bin.reset();
			Charset cs = fallback == null ? StandardCharsets.UTF_8 : fallback;
			int skip = 0;
			if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF)
			{
				skip = 3;
			}
			else if (b0 == 0xFE && b1 == 0xFF)
			{
				cs = StandardCharsets.UTF_16BE;
				skip = 2;
			}
			else if (b0 == 0xFF && b1 == 0xFE)
			{
				cs = StandardCharsets.UTF_16LE;
				skip = 2;
			}
			// For example, FF FE 41 00 selects UTF-16LE, skips two bytes and reads "A".
			bin.skip(skip);
			return (new InputStreamReader(bin, cs));
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, e.getMessage());
		}
	}
}

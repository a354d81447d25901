package adobe.postgresql.util;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads bytes written with the platform's default charset.
 */
public class ByteStreamReader extends InputStreamReader
{
	private static String footprint = "$Revision$";

	public ByteStreamReader(InputStream in)
	{
		// No charset is given, so the platform default applies.
		super(in);
	}
}

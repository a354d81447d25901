package adobe.postgresql.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8, the encoding the driver falls back to: variable width, up to four
 * bytes per character.
 */
public class Utf8Encoding extends Encoding
{
	private static String footprint = "$Revision$";

	public Utf8Encoding()
	{
		super(StandardCharsets.UTF_8);
	}

	@Override
	public int getMaxBytesPerChar()
	{
		// A supplementary character such as U+1F600 takes four bytes in UTF-8.
		return (4);
	}
}

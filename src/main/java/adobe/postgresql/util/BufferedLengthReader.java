package adobe.postgresql.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered reader whose buffer is no larger than the text it reads (at most
 * 131072 chars).
 */
public class BufferedLengthReader extends BufferedReader
{
	private static String footprint = "$Revision$";

	private static final int MAX_BUFFER = 131072;

	public BufferedLengthReader(Reader in, long length)
	{
		// Clamped to 1..131072 because BufferedReader rejects a size below 1; zero or negative
		// lengths get 1.
		super(in, (int) Math.max(1, Math.min(length, MAX_BUFFER)));
	}
}

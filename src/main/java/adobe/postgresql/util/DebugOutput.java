package adobe.postgresql.util;

/**
 * Sends debug lines to standard output.
 */
public class DebugOutput
{
	private static String footprint = "$Revision$";

	public void println(String line)
	{
		// Each call writes one whole line to System.out.
		System.out.println(line);
	}
}

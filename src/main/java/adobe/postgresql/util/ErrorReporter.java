package adobe.postgresql.util;

/**
 * Reports an exception that the caller cannot pass on, through the debug
 * output (see {@link UtilDebug}).
 */
public class ErrorReporter
{
	private static String footprint = "$Revision$";

	public static void report(Exception e)
	{
		// Only the exception's toString goes out, without the stack trace.
		UtilDebug.printUnless("Unexpected exception: " + e, false);
	}
}

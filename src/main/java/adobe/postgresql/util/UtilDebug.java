package adobe.postgresql.util;

/**
 * Debug assertions. A failed assertion is written to the debug output when one
 * has been set (connection option debug_to_standard_out); it never stops the
 * caller.
 */
public class UtilDebug
{
	private static String footprint = "$Revision$";

	private static volatile DebugOutput output;

	public void setOutput(DebugOutput out)
	{
		output = out;
	}

	public static void assertTrue(String message, boolean condition)
	{
		if (!condition)
		{
			DebugOutput out = output;
			if (out != null)
			{
				out.println("Assertion failed: " + message);
			}
		}
	}

	public static void check(String message, boolean condition)
	{
		assertTrue(message, condition);
	}

	/**
	 * Writes the message itself to the debug output when condition is false.
	 */
	public static void d(String message, boolean condition)
	{
		DebugOutput out = output;
		if (!condition && out != null)
		{
			out.println(message);
		}
	}
}

package adobe.postgresql.util;

/**
 * Debug assertions. A failed assertion is written to the debug output when one
 * has been set (connection option debug_to_standard_out); it never stops the
 * caller.
 */
public class UtilDebug
{
	private static String footprint = "$Revision$";

	/**
	 * Static and shared by every instance, so the last setOutput on any instance drives the static
	 * checks.
	 */
	private static volatile DebugOutput output;

	/** The output of this instance only (one connection's debug_to_standard_out). */
	private DebugOutput own;

	public void setOutput(DebugOutput out)
	{
		output = out;
		own = out;
	}

	/**
	 * Writes the message to this instance's output, if it has one.
	 */
	public void println(String message)
	{
		if (own != null)
		{
			own.println(message);
		}
	}

	public static void assertTrue(String message, boolean condition)
	{
		if (!condition)
		{
			// Read once, so a setOutput on another thread between the test and the println cannot
			// null it.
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
	public static void printUnless(String message, boolean condition)
	{
		DebugOutput out = output;
		if (!condition && out != null)
		{
			out.println(message);
		}
	}
}

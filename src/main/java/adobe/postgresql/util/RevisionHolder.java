/*
 * Holds only a private static revision-keyword string and has no behavior.
 */
package adobe.postgresql.util;

public class RevisionHolder
{
	private static String footprint = "$Revision$";
}

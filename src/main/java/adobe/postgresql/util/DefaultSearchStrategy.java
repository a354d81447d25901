/*
 * Finds the first index at or after start where pattern occurs in a byte or char array, trying
 * each index in turn; -1 means no match.
 */
package adobe.postgresql.util;

/**
 * Compares the pattern at each position in turn.
 */
public class DefaultSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision$";

	@Override
	public long search(byte[] buffer, byte[] pattern, int start) throws DataException
	{
		// This is the last index with room for the whole pattern: a buffer of 10 and a pattern of
		// 3 give 7. A longer pattern makes it negative, so nothing matches.
		int last = buffer.length - pattern.length;
		outer:
		for (int i = Math.max(start, 0); i <= last; i++)
		{
			for (int k = 0; k < pattern.length; k++)
			{
				if (buffer[i + k] != pattern[k])
				{
					continue outer;
				}
			}
			return (i);
		}
		return (-1);
	}

	@Override
	public long search(char[] buffer, char[] pattern, int start) throws DataException
	{
		int last = buffer.length - pattern.length;
		outer:
		for (int i = Math.max(start, 0); i <= last; i++)
		{
			for (int k = 0; k < pattern.length; k++)
			{
				if (buffer[i + k] != pattern[k])
				{
					continue outer;
				}
			}
			return (i);
		}
		return (-1);
	}
}

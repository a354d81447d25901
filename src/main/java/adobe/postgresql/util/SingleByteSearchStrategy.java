package adobe.postgresql.util;

/**
 * Search for a pattern of one element: a scan for its first element.
 */
public class SingleByteSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision$";

	@Override
	public long search(byte[] buffer, byte[] pattern, int start) throws DataException
	{
		for (int i = Math.max(start, 0); i < buffer.length; i++)
		{
			if (buffer[i] == pattern[0])
			{
				return (i);
			}
		}
		return (-1);
	}

	@Override
	public long search(char[] buffer, char[] pattern, int start) throws DataException
	{
		for (int i = Math.max(start, 0); i < buffer.length; i++)
		{
			if (buffer[i] == pattern[0])
			{
				return (i);
			}
		}
		return (-1);
	}
}

/*
 * Finds the first index at or after start where the pattern occurs in a byte or char array, using
 * Horspool's bad-character shift, and returns -1 when there is none.
 */
package adobe.postgresql.util;

/**
 * Boyer-Moore-Horspool search: after a mismatch the pattern moves by the
 * distance of the window's last element from the pattern's end.
 */
public class PatternSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision$";

	@Override
	public long search(byte[] buffer, byte[] pattern, int start) throws DataException
	{
		int m = pattern.length;
		if (m == 0)
		{
			// An empty pattern matches at start itself, even when start equals buffer.length.
			return (start <= buffer.length ? start : -1);
		}
		int[] shift = new int[256];
		java.util.Arrays.fill(shift, m);
		for (int k = 0; k < m - 1; k++)
		{
			// The last element is left out, so its own shift stays m; e.g. pattern 'abcb' (m=4)
			// gives a=3, b=2, c=1 and 4 for all else. The mask turns a signed byte into an index 0
			// to 255.
			shift[pattern[k] & 0xFF] = m - 1 - k;
		}
		int i = Math.max(start, 0);
		while (i <= buffer.length - m)
		{
			int k = m - 1;
			while (k >= 0 && buffer[i + k] == pattern[k])
			{
				k--;
			}
			if (k < 0)
			{
				return (i);
			}
			// The shift comes from the window's last element, not from the element that
			// mismatched.
			i += shift[buffer[i + m - 1] & 0xFF];
		}
		return (-1);
	}

	@Override
	public long search(char[] buffer, char[] pattern, int start) throws DataException
	{
		int m = pattern.length;
		if (m == 0)
		{
			return (start <= buffer.length ? start : -1);
		}
		java.util.Map<Character, Integer> shift = new java.util.HashMap<Character, Integer>();
		for (int k = 0; k < m - 1; k++)
		{
			shift.put(pattern[k], m - 1 - k);
		}
		int i = Math.max(start, 0);
		while (i <= buffer.length - m)
		{
			int k = m - 1;
			while (k >= 0 && buffer[i + k] == pattern[k])
			{
				k--;
			}
			if (k < 0)
			{
				return (i);
			}
			i += shift.getOrDefault(buffer[i + m - 1], m);
		}
		return (-1);
	}
}

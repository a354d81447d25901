package adobe.postgresql.util;

/**
 * Finds a pattern in a buffer. The buffer is indexed by 1-based lob position
 * (index 0 unused); the search starts at index start and the result is the
 * index where the pattern begins, or -1.
 */
public interface UtilSearchStrategy
{
	/**
	 * For buffer {unused, 'a', 'b', 'c'}, pattern "bc" and start 1, the result is 2.
	 */
	long search(byte[] buffer, byte[] pattern, int start) throws DataException;

	long search(char[] buffer, char[] pattern, int start) throws DataException;
}

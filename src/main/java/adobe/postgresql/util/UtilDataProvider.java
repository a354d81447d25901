package adobe.postgresql.util;

/**
 * A source of raw bytes.
 */
public interface UtilDataProvider
{
	/**
	 * Reads exactly len bytes into b at off.
	 */
	void readBytes(byte[] b, int off, int len) throws DataException;
}

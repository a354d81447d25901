package adobe.postgresql.util;

/**
 * A byte store addressed by 0-based position that may keep part of its content
 * in a temporary file.
 */
public interface UtilTempBuffer
{
	/**
	 * Positions here start at 0, unlike the 1-based lob positions of UtilSearchStrategy.
	 */
	int read(long pos, byte[] b, int off, int len) throws DataException;

	int write(long pos, byte[] b, int off, int len) throws DataException;

	byte byteAt(long pos) throws DataException;

	void truncate(long length) throws DataException;

	long size();

	long getLength();

	void release(boolean destroy) throws DataException;

	void release(int mode) throws DataException;
}

/*
 * Declares a store of chars addressed by 0-based position. Chars can be written and read singly,
 * as whole arrays or as array ranges, and the store can be viewed through streams, truncated or
 * cleared. Bytes can also be moved in or out through this package's codecs.
 */
package adobe.postgresql.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A character store addressed by 0-based position.
 */
public interface CharStorage
{
	int setChar(long offset, char c) throws DataException;

	int setChars(long offset, char[] chars) throws DataException;

	int writeRange(long bufferOffset, char[] chars, int offset, int length) throws DataException;

	char charAt(long offset) throws DataException;

	char[] readChars(long offset, int length) throws DataException;

	int readRange(long bufferOffset, char[] chars, int offset, int length) throws DataException;

	InputStream getInputStream();

	OutputStream getOutputStream();

	void clear() throws DataException;

	void truncate(long length) throws DataException;

	void clearAll(boolean destroy) throws DataException;

	long length();

	/**
	 * ByteToCharCodec can stop before using every byte, when its output is full or an incomplete
	 * trailing sequence remains. The bytes consumed can therefore be fewer than length.
	 */
	int writeEncoded(long offset, byte[] bytes, int start, int length, ByteToCharCodec codec,
		int[] bytesConsumed) throws DataException;

	int readEncoded(long offset, byte[] bytes, int start, int length, CharToByteCodec codec,
		int[] charsYielded) throws DataException;
}

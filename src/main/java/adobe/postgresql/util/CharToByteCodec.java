package adobe.postgresql.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Incremental encoding of chars into the bytes of an encoding. A call stops
 * when the output space is full or the input ends; getCharCount() and
 * getByteCount() report the chars consumed and bytes produced by the last call.
 */
public class CharToByteCodec
{
	private static String footprint = "$Revision$";

	private final CharsetEncoder encoder;
	private int charCount;
	private int byteCount;

	public CharToByteCodec(Encoding encoding)
	{
		// With REPLACE, malformed or unmappable chars become replacement bytes instead of error
		// results.
		encoder = encoding.charset.newEncoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Returns the number of bytes stored in dst.
	 */
	public int convert(char[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen,
		boolean end) throws DataException
	{
		CharBuffer in = CharBuffer.wrap(src, srcOff, srcLen);
		ByteBuffer out = ByteBuffer.wrap(dst, dstOff, dstLen);
		CoderResult r = encoder.encode(in, out, end);
		if (r.isError())
		{
			throw new DataException(1023, r.toString());
		}
		// Flush and reset happen only when a final call consumed everything; after an overflow,
		// call again with end true.
		if (end && r.isUnderflow())
		{
			encoder.flush(out);
			encoder.reset();
		}
		// charCount tells the caller where to resume in src.
		charCount = in.position() - srcOff;
		byteCount = out.position() - dstOff;
		return (byteCount);
	}

	public int getByteCount()
	{
		return (byteCount);
	}

	public int getCharCount()
	{
		return (charCount);
	}
}

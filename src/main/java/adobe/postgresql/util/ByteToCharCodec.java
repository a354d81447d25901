package adobe.postgresql.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Incremental decoding of bytes in an encoding into chars. A call stops when
 * the output space is full or the input ends (an incomplete trailing sequence
 * is left unconsumed unless end is true); the bytes consumed by the last call
 * are reported separately.
 */
public class ByteToCharCodec
{
	private static String footprint = "$Revision$";

	private final CharsetDecoder decoder;
	private int bytesConsumed;

	public ByteToCharCodec(Encoding encoding)
	{
		// With REPLACE, malformed or unmappable bytes become replacement chars instead of error
		// results.
		decoder = encoding.charset.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Returns the number of chars stored in dst.
	 */
	public int decode(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen,
		boolean end) throws DataException
	{
		ByteBuffer in = ByteBuffer.wrap(src, srcOff, srcLen);
		CharBuffer out = CharBuffer.wrap(dst, dstOff, dstLen);
		CoderResult r = decoder.decode(in, out, end);
		if (r.isError())
		{
			throw new DataException(1023, r.toString());
		}
		// Flush and reset happen only when a final call consumed everything, so the decoder can
		// start a new text; after an overflow, call again with end true.
		if (end && r.isUnderflow())
		{
			decoder.flush(out);
			decoder.reset();
		}
		// Unconsumed bytes, a partial sequence or ones with no room left, must open the next call.
		bytesConsumed = in.position() - srcOff;
		return (out.position() - dstOff);
	}

	/**
	 * The same as {@link #decode(byte[], int, int, char[], int, int, boolean)}.
	 */
	public int convert(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen,
		boolean end) throws DataException
	{
		return (decode(src, srcOff, srcLen, dst, dstOff, dstLen, end));
	}

	public int getBytesConsumed()
	{
		return (bytesConsumed);
	}

	public int getByteCount()
	{
		return (bytesConsumed);
	}
}

package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.jdbc.postcore.ByteSink;
import adobe.postgresql.jdbc.postcore.copy.CopyBatchWriter;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * byte sink writing to an output buffer
 *
 */
public class OutputBufferSink implements ByteSink {

	private final OutputBuffer out;

	public OutputBufferSink(ByteSink sink) {
		this.out = (OutputBuffer) sink;
	}

	@Override
	public void writeByte(byte ch) throws SQLException {
		this.out.writeByte(ch);
	}

	@Override
	public void writeBytes(byte[] buffer, int offset, int size) throws SQLException {
		this.out.writeBytes(buffer, offset, size);
	}

	@Override
	public void writeChar(byte ch) throws SQLException {

		if ((this.out.count + 1) > this.out.capacity) {
			this.out.flushBuffer();
		}

		this.out.buffer[this.out.count++] = ch;
	}

	@Override
	public void writeCString(String str) throws SQLException {

		final int value_len = str.length();

		// Strings longer than 100 chars or containing control characters are wrapped in marker bytes.
		boolean[] special = { (value_len > 100) };
		for (int i = 0; i < value_len && !special[0]; i++) {
			final char charAt = str.charAt(i);
			special[0] = isSpecial(charAt);
		}

		// Ensure we have room for the entire string
		if ((this.out.count + value_len * 4 + (special[0] ? 2 : 0)) > this.out.capacity) {
			this.out.flushBuffer();
		}

		if (special[0])
			writeByte((byte) 127);
		// Inside a quoted value the quote character is doubled.
		this.out.appendString(special[0] ? str.replace("\u007F", "\u007F\u007F") : str);

		if (special[0])
			writeByte((byte) 127);

	}

	protected boolean isSpecial(char charAt) {
		return charAt == '\u007F' || charAt == '\u001F' || charAt == '\u0001' || charAt == '\n' || charAt == '\r';
	}

	@Override
	public void writeString(String s) throws SQLException {

		int stringLen = s.length();

		// Ensure we have room for the entire string
		if ((this.out.count + stringLen) > this.out.capacity) {
			this.out.flushBuffer();
		}

		// Write the characters as single bytes
		for (int i = 0; i < stringLen; ++i) {
			if (this.out.count >= this.out.capacity) {
				this.out.flushBuffer();
			}
			this.out.buffer[this.out.count++] = (byte) s.charAt(i);
		}
	}

	@Override
	public void writeByteArray(byte[] bytes) throws SQLException {

		if (bytes.length == 0) {
			return;
		}

		int bytes_len = bytes.length;

		// Ensure we have room for the entire string
		if ((this.out.count + bytes_len * 2 + 2) > this.out.capacity) {
			this.out.flushBuffer();
		}

		this.out.buffer[this.out.count++] = '\\';
		this.out.buffer[this.out.count++] = 'x';

		int[] segmentSizes = chunkSizes(bytes.length, this.out.capacity - 10 /* remaining for the last hex section */,
				2 /* hex chars per byte */);

		int bufferIndex = 0;
		for (int segmentSize : segmentSizes) {
			int start = bufferIndex;
			int end = bufferIndex + segmentSize;
			// Ensure we have room for the entire string
			if ((this.out.count + segmentSize * 2) > this.out.capacity) {
				this.out.flushBuffer();
			}
			// write out segment
			for (int i = start; i < end; i++) {
				this.out.buffer[this.out.count++] = CopyBatchWriter.HEX_DIGITS_BYTES[(bytes[i] >> 4) & 0x0f];
				this.out.buffer[this.out.count++] = CopyBatchWriter.HEX_DIGITS_BYTES[(bytes[i] & 0x0F)];
			}
			bufferIndex += segmentSize;
		}

	}

	@Override
	public void writeReader(Reader reader) throws SQLException, IOException {
		// The characters of a stream are not known in advance, so it is always quoted.
		writeByte((byte) 127);
		char[] chars = new char[4096];
		int keep = 0;
		int n;
		while ((n = reader.read(chars, keep, chars.length - keep)) > 0) {
			int end = keep + n;
			// A high surrogate at the end waits for its low half.
			int cut = Character.isHighSurrogate(chars[end - 1]) ? end - 1 : end;
			this.out.appendString(new String(chars, 0, cut).replace("\u007F", "\u007F\u007F"));
			keep = end - cut;
			if (keep > 0)
				chars[0] = chars[end - 1];
		}
		if (keep > 0)
			this.out.appendString(new String(chars, 0, keep));
		writeByte((byte) 127);
	}

	/**
	 * a helper method to distribute an evenly sized array into chunks
	 * 
	 * @param arrayLen the size of the array that should be chunked
	 * @param limitLen the maximum number of items of a chunk
	 * @param eachLen  the number of byte to for an item of the array
	 * @return array with the sizes of the chunks in the same order of the given
	 *         array sized chunks, the last and smallest is included in any case -
	 *         maybe an empty chunk
	 */
	public static int[] chunkSizes(int arrayLen, int limitLen, int eachLen) {
		// add one even if the total length matches the limit to handle a special case
		// where the outer array might contain single entries of full size
		int[] segmentSizes = new int[(arrayLen * eachLen) / limitLen + 1];
		int max = limitLen / eachLen;
		for (int i = 0; i < segmentSizes.length; i++) {
			segmentSizes[i] = max;
		}
		segmentSizes[segmentSizes.length - 1] = arrayLen - (max * (segmentSizes.length - 1));
		return segmentSizes;
	}

}

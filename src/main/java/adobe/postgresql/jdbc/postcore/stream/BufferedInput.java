/*
 * Reads big-endian primitives and byte runs from a source supplied by a subclass, through one
 * reusable byte buffer in which pos is the next unread byte and limit ends the valid data. fill
 * keeps the unread bytes and calls readSource until enough new bytes arrive, and base plus pos
 * counts the bytes consumed so far. The three nested InputStreams share this buffer and cursor,
 * and each hands out at most a given number of source bytes, either copied raw, unescaped from
 * backslash-octal, or decoded from hex. Each getter keeps one instance of its stream and restarts
 * it, so a later call restarts any stream of that kind handed out earlier.
 */
package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.util.DataException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class BufferedInput {

	/**
	 * Supplies the buffer size and the exception translation used for every failure.
	 */
	ConnectionContext conn;

	byte[] buffer;
	/**
	 * Unread bytes are buffer[pos..limit); pos never passes limit.
	 */
	int pos;
	int limit;
	/** Stream position of buffer[0]; position() adds pos. */
	long base;

	/**
	 * fill treats a result of zero or less as end of data and throws.
	 */
	abstract int readSource(byte[] buffer, int offset, int length)
			throws SQLException;

	/**
	 * skip2 calls this only after emptying the buffer, and it must drop exactly length bytes from
	 * the source.
	 */
	abstract void skipSource(int length) throws SQLException ;
	
	public BufferedInput(ConnectionContext conn) {
		this.conn = conn;
		// bufferSize counts kilobytes, so a value of 8 gives 8192 bytes.
		buffer = new byte[conn.bufferSize * 1024];
	}

	protected void fill(int mncount) throws SQLException {
		// keep the unread bytes at the start of the buffer, then read
		// at least mncount new bytes behind them
		int count = 0;
		if (pos < limit) {
			// move the remaining bytes to the beginning
			count = limit - pos;
			System.arraycopy(buffer, pos, buffer, 0, count);
		} 
		// For example, with pos 6 and limit 10, four bytes move to index 0, base grows by 6 so
		// position() is unchanged, and new data lands from index 4.
		base += pos;
		limit = count;

		int read = 0;
		while (read < mncount) {
			int n = readSource(buffer, limit, buffer.length - limit);
			// Running out of data before mncount bytes arrive ends in DataException 1001.
			if (n <= 0)
				throw conn.exceptions.translateException(new DataException(1001));
			limit += n;
			read += n;
		}

		pos = 0;

	}

	/** Number of bytes consumed from the source so far. */
	public long position() {
		return base + pos;
	}

	/**
	 * Drops the buffered bytes without moving base.
	 */
	protected void rewind() {
		pos = 0;
		limit = 0;
	}

	public void skip2(int n) throws SQLException {
		if (n <= (limit - pos))
			pos += n;
		else {
			// With base 100, pos 6, limit 10 and n 9, four bytes are buffered, so skipn is 5 and
			// base becomes 115, which equals 100 + 6 + 9.
			int skipn = n - (limit - pos);
			base += limit + skipn;
			limit = 0;
			pos = 0;
			skipSource(skipn);
		}
	}

	public final byte readByte() throws SQLException {
		// An empty buffer needs one new byte.
		if (pos >= limit)
			this.fill(1);

		return buffer[pos++];
	}

	public final void readFully(byte data[], int offset, int len) throws SQLException {
		if (len <= (limit - pos)) {
			System.arraycopy(buffer, pos, data, offset, len);
			pos += len;
		} else {
			// Copies whatever is buffered, then refills, until len bytes are delivered.
			while (len > 0) {
				if (len <= limit - pos) {
					// the rest is already buffered
					System.arraycopy(buffer, pos, data, offset, len);
					pos += len;
					len = 0;
				} else {
					// copy what is buffered and fill again
					int read = limit - pos;
					System.arraycopy(buffer, pos, data, offset, read);
					len -= read;
					offset += read;
					// Every buffered byte is now consumed, so base takes all of them, and fill
					// then finds nothing to keep.
					base += limit;
					limit = 0;
					pos = 0;
					// A fill can ask for no more than the buffer holds; the loop fetches the rest.
					fill(len <= buffer.length  ? len : buffer.length);
				}
			}
		}
	}

	public final short readShort() throws SQLException {
		// When exactly two bytes remain this calls fill(0), which only moves them to the front.
		if (pos + 2 >= limit)
			fill(2 - (limit - pos));

		pos += 2;
		
		// Big-endian: bytes 0x01 0x02 give 258.
		return (short) (((buffer[pos - 2] & 0xFF) << 8) | ((buffer[pos - 1] & 0xFF)));

	}

	public final int readInt() throws SQLException {
		if (pos + 4 >= limit)
			fill(4 - (limit - pos));
		
		pos += 4;

		return ((buffer[pos - 4] & 0xFF) << 24) | ((buffer[pos - 3] & 0xFF) << 16)
				| ((buffer[pos - 2] & 0xFF) << 8) | (buffer[pos - 1] & 0xFF);
	}

	public final long readLong() throws SQLException {
		if (pos + 8 >= limit)
			fill(8 - (limit - pos));

		pos += 8;
		
		// Joins two 32-bit halves; the low half is masked with 0xffffffffL so that its sign bit
		// does not subtract from the high half.
		return (((long) ((buffer[pos - 8] << 24) | ((buffer[pos - 7] & 0xFF) << 16)
				| ((buffer[pos - 6] & 0xFF) << 8) | (buffer[pos - 5] & 0xFF))) << 32) + (((buffer[pos - 4] << 24)
				| ((buffer[pos - 3] & 0xFF) << 16) | ((buffer[pos - 2] & 0xFF) << 8) | (buffer[pos - 1] & 0xFF))
				& 0xffffffffL);
	}

	public final float readFloat() throws SQLException {
		return Float.intBitsToFloat(readInt());
	}

	public final double readDouble() throws SQLException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Hands out the next size buffered or source bytes unchanged through readFully.
	 */
	private class RawStream extends InputStream {
		int limit = 0;
		int consumed = 0;

		void start(int size) {
			limit = size;
			consumed = 0;
		}

		public int available() {
			return 0;
		}

		public void close() {
		}

		public synchronized void mark(int i) {

		}

		public boolean markSupported() {
			return false;
		}

		/**
		 * The single-byte forms deliver nothing; only read(byte[], int, int) returns data.
		 */
		public int read() {
			return -1;
		}

		public int read(byte[] data) throws IOException {
			return this.read(data, 0, data.length);
		}

		public synchronized void reset() {

		}

		public long skip(long l) {
			return 0;
		}

		public int read(byte[] buff, int offset, int len) throws IOException {
			if (consumed == limit)
				return -1;

			int count = len;

			// Trims the request so that no more than size bytes in total are handed out.
			if (consumed + len > limit)
				count = limit - consumed;

			try {
				readFully(buff, offset, count);
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}

			consumed += count;
			return count;
		}
	}

	RawStream rawStream;

	/**
	 * Starting with size bytes, the reused stream begins reading at the current position.
	 */
	public InputStream getRawStream(int size) {

		if (rawStream == null)
			rawStream = new RawStream();

		rawStream.start(size);
		return rawStream;
	}

	/**
	 * Reads size source bytes in which a doubled backslash stands for one backslash and a
	 * backslash followed by three octal digits stands for one byte; all other bytes pass through.
	 */
	private class EscapedStream extends InputStream {

		int limit = 0;
		int consumed = 0;

		static final byte ASCII_ZERO = 0x30;

		void start(int size) {
			limit = size;
			consumed = 0;
		}

		public int available() {
			return 0;
		}

		public void close() {
		}

		public synchronized void mark(int i) {

		}

		public boolean markSupported() {
			return false;
		}

		public int read() {
			return -1;
		}

		public int read(byte[] data) throws IOException {
			return this.read(data, 0, data.length);
		}

		public synchronized void reset() {

		}

		public long skip(long l) {
			return 0;
		}

		public int read(byte[] buff, int offset, int len) throws IOException {
			if (consumed == limit)
				return -1;

			int i = 0;
			// The loop works on a local copy of pos and writes it back before each fill, because
			// fill compacts the buffer from the outer pos.
			int pos = BufferedInput.this.pos;

			if (BufferedInput.this.pos >= BufferedInput.this.limit) {
				try {
					fill(1);
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
				pos = BufferedInput.this.pos;
			}

			for (; i < len && consumed < limit; i++) {

				if (pos >= BufferedInput.this.limit) {
					BufferedInput.this.pos = pos;
					try {
						fill(1);
					} catch (Exception e) {
						throw new IOException(e.getMessage(), e);
					}
					pos = BufferedInput.this.pos;
				}

				char c = (char) buffer[pos++];

				if (c == '\\') {

					if (pos >= BufferedInput.this.limit) {
						BufferedInput.this.pos = pos;
						try {
							fill(1);
						} catch (Exception e) {
							throw new IOException(e.getMessage(), e);
						}
						pos = BufferedInput.this.pos;
					}

					char c1 = (char) buffer[pos++];

					if (c1 == '\\') {
						buff[offset++] = '\\';
						// The two source bytes give one output byte.
						consumed += 2;
						continue;
					}

					// Makes sure the two remaining octal digits are buffered.
					if (pos + 2 >= BufferedInput.this.limit) {
						BufferedInput.this.pos = pos;
						try {
							fill(2 - (BufferedInput.this.limit - pos));
						} catch (Exception e) {
							throw new IOException(e.getMessage(), e);
						}
						pos = BufferedInput.this.pos;
					}

					// three octal digits
					byte b = (byte) (((((c1 - ASCII_ZERO) << 3)
							+ (buffer[pos++] - ASCII_ZERO)) << 3) + (buffer[pos++] - ASCII_ZERO));
					// For example, \101 gives ((1 << 3) + 0) << 3 + 1 = 65 and uses four source
					// bytes.
					consumed += 4;
					buff[offset++] = b;
				} else {
					buff[offset++] = (byte) c;
					consumed++;
				}
			}

			BufferedInput.this.pos = pos;
			// This returns output bytes, which can be fewer than the source bytes consumed.
			return i;
		}
	}

	EscapedStream escapedStream;

	public InputStream getEscapedStream(int size) {
		if (escapedStream == null)
			escapedStream = new EscapedStream();

		escapedStream.start(size);
		return escapedStream;
	}

	/**
	 * Reads size hex characters and returns one byte for each pair, taking either letter case.
	 */
	private class HexStream extends InputStream {

		int limit = 0;
		int consumed = 0;

		void start(int size) {
			limit = size;
			consumed = 0;
		}

		public int available() {
			return 0;
		}

		public void close() {
		}

		public synchronized void mark(int i) {

		}

		public boolean markSupported() {
			return false;
		}

		public int read() {
			return -1;
		}

		public int read(byte[] data) throws IOException {
			return this.read(data, 0, data.length);
		}

		public synchronized void reset() {

		}

		public long skip(long l) {
			return 0;
		}

		public int read(byte[] buff, int offset, int len) throws IOException {
			if (consumed == limit)
				return -1;

			int pos = BufferedInput.this.pos;
			// Two hex characters must be buffered before a byte can be decoded.
			if (pos + 2 >= BufferedInput.this.limit) {
				try {
					fill(2 - (BufferedInput.this.limit - pos));
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
				pos = BufferedInput.this.pos;
			}

			int count = len;
			// count is capped by the source pairs left and by the pairs already buffered, so one
			// call decodes without refilling.
			if (count > (limit - consumed) / 2)
				count = (limit - consumed) / 2;

			if (count > (BufferedInput.this.limit - pos) / 2)
				count = (BufferedInput.this.limit - pos) / 2;

			int ret = count;

			while (count > 0) {

				char high = (char) buffer[pos++];
				char low = (char) buffer[pos++];

				byte value;

				if (high <= (int) '9')
					value = (byte) (high - (int) '0');
				else
				// lowercase, otherwise uppercase
				if (high >= (int) 'a')
					value = (byte) (high - (int) 'a' + 10);
				else
					value = (byte) (high - (int) 'A' + 10);

				// For "4f", high gives 4, which is shifted to 64, and low adds 15, giving 79.
				value <<= 4;

				if (low <= (int) '9')
					value += (byte) (low - (int) '0');
				else
				// lowercase, otherwise uppercase
				if (low >= (int) 'a')
					value += (byte) (low - (int) 'a' + 10);
				else
					value += (byte) (low - (int) 'A' + 10);

				buff[offset++] = value;

				count--;
			}

			// consumed counts hex characters, two for each byte returned.
			consumed += ret * 2;

			BufferedInput.this.pos = pos;
			return ret;
		}
	}

	HexStream hexStream;

	/**
	 * The size counts hex characters, not decoded bytes.
	 */
	public InputStream getHexStream(int size) {

		if (hexStream == null)
			hexStream = new HexStream();

		hexStream.start(size);
		return hexStream;
	}
}

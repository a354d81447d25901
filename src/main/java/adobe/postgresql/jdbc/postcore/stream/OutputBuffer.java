package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.jdbc.base.TimestampValue;
import adobe.postgresql.jdbc.postcore.ByteSink;
import adobe.postgresql.jdbc.postcore.copy.CopyBatchWriter;
import adobe.postgresql.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Builds outgoing protocol messages in one buffer of the connection. A full buffer is handed to the
 * current MessageWriter; the length of the open message is patched when the next one starts or on
 * flush.
 */
public class OutputBuffer implements ByteSink {

	private static String footprint = "$Revision$";

	ConnectionContext context;
	OutputStream outputStream;

	byte[] buffer;
	private final byte[] ownBuffer;
	int count;
	int capacity;
	/**
	 * Offset of the open message's length: positive within buffer, negative for the absolute
	 * position in the spilled bytes (set by DirectWriter).
	 */
	int lengthOffset;
	private boolean messageOpen;
	long bufferedBytes;
	ByteArrayBuffer byteArrayBuffer;
	MessageWriter writer = WriteMode.DEFAULT.writerFor(this);

	public OutputBuffer(ConnectionContext context) throws SQLException {
		this.context = context;
		// bufferSize is in KiB: 8 gives an 8192-byte buffer.
		this.capacity = context.bufferSize * 1024;
		this.ownBuffer = new byte[this.capacity];
		this.buffer = this.ownBuffer;
		try {
			this.outputStream = context.socket.getOutputStream();
		} catch (IOException e) {
			throw context.exceptions.createWithArgs(6001, new String[] { e.getMessage() });
		}
	}

	/**
	 * Drops everything not yet sent and goes back to the direct writer.
	 */
	void clear() {
		this.count = 0;
		this.lengthOffset = 0;
		this.messageOpen = false;
		this.bufferedBytes = 0;
		if (this.byteArrayBuffer != null) {
			try {
				this.byteArrayBuffer.clear(true);
			} catch (Exception e) {
				// A spill buffer that fails to clear is dropped instead of being reused.
				this.byteArrayBuffer = null;
			}
		}
		this.writer = WriteMode.DEFAULT.writerFor(this);
		this.buffer = this.ownBuffer;
	}

	/**
	 * Opens a message without a type byte (startup, SSL and cancel requests).
	 */
	void startUntyped() {
		this.lengthOffset = 0;
		// Untyped messages keep their length at offset 0, and the body follows it.
		this.count = 4;
		this.messageOpen = true;
	}

	void startCopyStream(char type, WriteMode mode) {
		// clear resets the writer to the default, so it must run before the mode's writer is set.
		clear();
		this.writer = mode.writerFor(this);
		// Layout: type at 0, length at 1 to 4, data from 5.
		this.buffer[0] = (byte) type;
		this.lengthOffset = 1;
		this.count = 5;
		this.messageOpen = true;
	}

	/**
	 * Sends everything built so far through the current writer and starts empty.
	 */
	void send() throws SQLException {
		this.writer.flush(this);
		this.count = 0;
		this.lengthOffset = 0;
		this.messageOpen = false;
		this.bufferedBytes = 0;
	}

	public void nextMessage(char type) throws SQLException {
		finishMessage();
		// ensure runs before lengthOffset is taken, so a flush it triggers cannot leave the offset
		// pointing at bytes already handed off.
		ensure(5);
		this.buffer[this.count++] = (byte) type;
		this.lengthOffset = this.count;
		this.count += 4;
		this.messageOpen = true;
	}

	/**
	 * Writes the Int32 length of the open message, which counts itself but not the type byte.
	 */
	public void finishMessage() throws SQLException {
		if (!this.messageOpen)
			return;
		this.messageOpen = false;
		if (this.lengthOffset >= 0) {
			// Example: type at 0, length at 1 and 10 body bytes give count 15, so the length is 14
			// (4 + 10).
			putInt(this.buffer, this.lengthOffset, this.count - this.lengthOffset);
		} else {
			// The length field lies in bytes already spilled. Its value is the bytes spilled plus
			// the bytes buffered, minus its position: at 100, with 8192 spilled and 50 buffered,
			// that is 8142.
			long at = -(long) this.lengthOffset;
			byte[] len = new byte[4];
			putInt(len, 0, (int) (this.bufferedBytes + this.count - at));
			try {
				this.byteArrayBuffer.write(at, len, 0, 4);
			} catch (Exception e) {
				throw this.context.exceptions.createWithArgs(6001, new String[] { e.getMessage() });
			}
		}
	}

	public void flushBuffer() throws SQLException {
		this.writer.writeMessage(this);
	}

	private void ensure(int n) throws SQLException {
		// Fixed-size values flush first, so they never straddle the end of the buffer.
		if (this.count + n > this.capacity)
			flushBuffer();
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	@Override
	public void writeByte(byte b) throws SQLException {
		ensure(1);
		this.buffer[this.count++] = b;
	}

	@Override
	public void writeBytes(byte[] data, int offset, int length) throws SQLException {
		// Large arrays are copied in pieces, with a flush each time the buffer fills. A length of
		// 0 writes nothing.
		while (length > 0) {
			if (this.count == this.capacity)
				flushBuffer();
			int n = Math.min(length, this.capacity - this.count);
			System.arraycopy(data, offset, this.buffer, this.count, n);
			this.count += n;
			offset += n;
			length -= n;
		}
	}

	public void write(byte[] data, int offset, int length) throws SQLException {
		writeBytes(data, offset, length);
	}

	public void writeShort(int v) throws SQLException {
		ensure(2);
		this.buffer[this.count++] = (byte) (v >> 8);
		this.buffer[this.count++] = (byte) v;
	}

	public void writeZeroShort() throws SQLException {
		writeShort(0);
	}

	public void writeInt(int v) throws SQLException {
		ensure(4);
		putInt(this.buffer, this.count, v);
		this.count += 4;
	}

	public void writeLong(long v) throws SQLException {
		// High word first, matching the big-endian byte order of writeInt.
		writeInt((int) (v >> 32));
		writeInt((int) v);
	}

	/** A NULL parameter value: length -1. */
	public void writeNull() throws SQLException {
		writeInt(-1);
	}

	/** An empty C string, one zero byte. */
	public void writeEmptyString() throws SQLException {
		writeByte((byte) 0);
	}

	public void writeTerminator() throws SQLException {
		writeByte((byte) 0);
	}

	/** The string in the connection encoding, NUL-terminated. */
	@Override
	public void writeString(String s) throws SQLException {
		appendString(s);
		writeByte((byte) 0);
	}

	public void writeChars(char[] chars) throws SQLException {
		writeString(new String(chars));
	}

	/** Characters as single bytes, no terminator. */
	public void writeAscii(String s) throws SQLException {
		for (int i = 0; i < s.length(); i++)
			writeByte((byte) s.charAt(i));
	}

	/** The string in the connection encoding, no terminator. */
	public void appendString(String s) throws SQLException {
		byte[] b = encode(s);
		writeBytes(b, 0, b.length);
	}

	private byte[] encode(String s) throws SQLException {
		try {
			return this.context.getEncoding().encode(s);
		} catch (Exception e) {
			throw this.context.exceptions.translateException(e);
		}
	}

	@Override
	public void writeReader(Reader reader) throws SQLException, IOException {
		char[] chars = new char[4096];
		int keep = 0;
		int n;
		while ((n = reader.read(chars, keep, chars.length - keep)) > 0) {
			int end = keep + n;
			// A high surrogate at the end waits for its low half.
			int cut = Character.isHighSurrogate(chars[end - 1]) ? end - 1 : end;
			appendString(new String(chars, 0, cut));
			keep = end - cut;
			if (keep > 0)
				chars[0] = chars[end - 1];
		}
		// A high surrogate left alone at the end of input is still written.
		if (keep > 0)
			appendString(new String(chars, 0, keep));
	}

	// ByteSink, used by the COPY data path

	@Override
	public void writeChar(byte c) throws SQLException {
		writeByte(c);
	}

	@Override
	public void writeCString(String s) throws SQLException {
		appendString(s);
	}

	@Override
	public void writeByteArray(byte[] bytes) throws SQLException {
		writeByte((byte) '\\');
		writeByte((byte) 'x');
		for (int i = 0; i < bytes.length; i++) {
			// Bytea hex form: "\x" then two digits per byte, high nibble first. The mask drops the
			// sign extension of negative bytes.
			writeByte(CopyBatchWriter.HEX_DIGITS_BYTES[(bytes[i] >> 4) & 0x0f]);
			writeByte(CopyBatchWriter.HEX_DIGITS_BYTES[bytes[i] & 0x0f]);
		}
	}

	// Bind parameter values: Int32 length, then the value

	public void writeInt2Param(short v) throws SQLException {
		// Binary Bind values: an Int32 byte count, then the big-endian value.
		writeInt(2);
		writeShort(v);
	}

	public void writeInt4Param(int v) throws SQLException {
		writeInt(4);
		writeInt(v);
	}

	public void writeInt8Param(long v) throws SQLException {
		writeInt(8);
		writeLong(v);
	}

	public void writeFloat4Param(float v) throws SQLException {
		writeInt(4);
		writeInt(Float.floatToIntBits(v));
	}

	public void writeFloat8Param(double v) throws SQLException {
		writeInt(8);
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytesParam(byte[] data) throws SQLException {
		writeInt(data.length);
		writeBytes(data, 0, data.length);
	}

	public void writeStreamParam(InputStream in, long length) throws SQLException {
		// Only length bytes are taken from the stream; any bytes beyond that are left unread.
		writeInt((int) length);
		byte[] chunk = new byte[8192];
		long left = length;
		try {
			while (left > 0) {
				int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
				if (n < 0)
					break;
				writeBytes(chunk, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			throw this.context.exceptions.translateException(e);
		}
		// A stream shorter than announced is padded so the message stays well formed.
		while (left-- > 0)
			writeByte((byte) 0);
	}

	public void writeTextParam(String s) throws SQLException {
		byte[] b = encode(s);
		writeInt(b.length);
		writeBytes(b, 0, b.length);
	}

	public void writeDefaultParam(String s) throws SQLException {
		writeTextParam(s);
	}

	public void writeBooleanParam(boolean v) throws SQLException {
		writeTextParam(v ? "t" : "f");
	}

	public void writeNumericParam(long v) throws SQLException {
		writeTextParam(Long.toString(v));
	}

	public void writeBitParam(boolean v) throws SQLException {
		writeTextParam(v ? "1" : "0");
	}

	/**
	 * Bit strings: bytes that already are '0'/'1' characters go as they are, other bytes are
	 * spelled out bit by bit, high bit first.
	 */
	public void writeBitsParam(byte[] bits) throws SQLException {
		boolean text = true;
		// An empty array counts as text and goes as an empty value. A non-text byte 0x05 becomes
		// "00000101".
		for (int i = 0; i < bits.length && text; i++)
			text = bits[i] == '0' || bits[i] == '1';
		if (text) {
			writeBytesParam(bits);
			return;
		}
		StringBuilder sb = new StringBuilder(bits.length * 8);
		for (byte b : bits)
			for (int i = 7; i >= 0; i--)
				sb.append(((b >> i) & 1) == 0 ? '0' : '1');
		writeTextParam(sb.toString());
	}

	public void writeDateParam(java.sql.Date d) throws SQLException {
		writeTextParam(d.toString());
	}

	public void writeDateParam(TimestampValue ts) throws SQLException {
		String s = ts.toString();
		// Everything before the first space is taken as the date. writeTimeParam takes everything
		// after it.
		writeTextParam(s.substring(0, s.indexOf(' ')));
	}

	public void writeTimeParam(Time t) throws SQLException {
		writeTextParam(formatTime(t));
	}

	public void writeTimeParam(TimestampValue ts) throws SQLException {
		String s = ts.toString();
		writeTextParam(s.substring(s.indexOf(' ') + 1));
	}

	public void writeTimestampParam(Time t) throws SQLException {
		// A Time goes as a timestamp on 1970-01-01.
		writeTextParam("1970-01-01 " + formatTime(t));
	}

	public void writeTimestampParam(TimestampValue ts) throws SQLException {
		writeTextParam(ts.toString());
	}

	private static String formatTime(Time t) {
		// Time.toString has no fraction, so milliseconds are appended with three digits: 5 gives
		// ".005". For times before the epoch, -1 ms gives ".999".
		long ms = t.getTime() % 1000;
		if (ms < 0)
			ms += 1000;
		return t.toString() + "." + (ms < 100 ? (ms < 10 ? "00" : "0") : "") + ms;
	}

}

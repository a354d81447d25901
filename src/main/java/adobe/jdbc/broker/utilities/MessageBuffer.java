/*
 * Frames broker messages in one growable byte array: a type byte, a subtype byte, a 4-byte
 * big-endian total length, then big-endian fields, with strings sent as a 2-byte length plus UTF-8
 * bytes. To send, call writeHeader, then the write methods, then send, which patches in the
 * length. receive fills the same array and sets the read cursor just past the header. Because both
 * directions share the array, a receive discards any unsent message.
 */
package adobe.jdbc.broker.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

public class MessageBuffer {

	byte[] buffer = new byte[1024];
	/**
	 * end is where received data stops; position is the write cursor while building and the read
	 * cursor after receive.
	 */
	int end = 0;
	int position = 0;

	public void writeHeader(int type, int subType) {
		position = 0;
		end = 0;
		writeByte(type);
		writeByte(subType);
		// This is a placeholder for the length that send fills in.
		writeInt(0);
	}

	public void writeByte(int b) {
		if (position + 1 > buffer.length)
			grow();
		buffer[position++] = (byte) (b & 0xFF);
	}

	public void writeLong(long value) {
		if (position + 8 > buffer.length)
			grow();
		buffer[position++] = (byte) (value >>> 56);
		buffer[position++] = (byte) ((value >> 48) & 0xFF);
		buffer[position++] = (byte) ((value >> 40) & 0xFF);
		buffer[position++] = (byte) ((value >> 32) & 0xFF);
		buffer[position++] = (byte) ((value >> 24) & 0xFF);
		buffer[position++] = (byte) ((value >> 16) & 0xFF);
		buffer[position++] = (byte) ((value >> 8) & 0xFF);
		buffer[position++] = (byte) (value & 0xFF);
	}

	public void writeInt(int value) {
		if (position + 4 > buffer.length)
			grow();
		buffer[position++] = (byte) (value >>> 24);
		buffer[position++] = (byte) ((value >> 16) & 0xFF);
		buffer[position++] = (byte) ((value >> 8) & 0xFF);
		buffer[position++] = (byte) (value & 0xFF);
	}

	public void writeShort(int value) {
		if (position + 2 > buffer.length)
			grow();
		buffer[position++] = (byte) ((value >> 8) & 0xFF);
		buffer[position++] = (byte) (value & 0xFF);
	}

	public void writeBytes(byte[] bytes, int offset, int count) {
		// The count must fit the unsigned 2-byte prefix, so 65535 bytes is the most one field can
		// hold.
		if (count > 0xFFFF)
			throw new RuntimeException("Broker message protocol error - field longer than 65535 bytes");
		writeShort(count);
		// This is a loop because one grow may not be enough: with a 1024-byte array, a 2000-byte
		// field grows it to 1536 and then to 2304.
		while (position + count > buffer.length)
			grow();
		System.arraycopy(bytes, offset, buffer, position, count);
		position += count;
	}

	public void writeString(String s) {
		byte[] b = null;
		try {
			b = s.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e) {
		}
		writeBytes(b, 0, b.length);
	}

	public void send(OutputStream s) throws IOException {
		try {
			// The length counts the header too; a header followed by one int gives 10.
			writeLength(position);

			s.write(buffer, 0, position);
			s.flush();
		}
		finally {
			// Both cursors are reset even if the write fails, leaving the buffer ready for the
			// next writeHeader.
			end = 0;
			position = 0;
		}
	}

	private void writeLength(int length) {
		buffer[2] = (byte) (length >>> 24);
		buffer[3] = (byte) ((length >> 16) & 0xFF);
		buffer[4] = (byte) ((length >> 8) & 0xFF);
		buffer[5] = (byte) (length & 0xFF);
	}

	public void receive(InputStream s) throws IOException, SocketTimeoutException {
		int bufferUsed = 0;
		int lengthSize = 6;
		boolean gotLength = false;
		int length = lengthSize;
		position = 0;
		end = 0;
		do {
			// Each read asks for no more than this message still needs, so bytes of the next
			// message stay in the stream. read may return fewer bytes, hence the loop.
			int l = s.read(buffer, bufferUsed, length - bufferUsed);
			if (l == -1) {
				if (bufferUsed > 0)
					throw new RuntimeException("Broker message protocol error - message shorter than length indicates");
				throw new RuntimeException("Connection closed");
			}
			bufferUsed += l;
			if (bufferUsed >= lengthSize && !gotLength) {
				length = readLength();
				// A length below the 6-byte header, including a negative value from a set top bit,
				// is rejected.
				if (length < lengthSize)
					throw new RuntimeException("Broker message protocol error - invalid message length");
				// The array is enlarged to exactly the message length, and the bytes already read
				// are kept.
				if (length > buffer.length) {
					byte[] n = new byte[length];
					System.arraycopy(buffer, 0, n, 0, bufferUsed);
					buffer = n;
				}
				gotLength = true;
			}
		}
		while (bufferUsed < length);

		end = bufferUsed;
		position = 6;
	}

	/**
	 * Bytes are signed, so getType, getSubType and readByte return values from 128 to 255 as
	 * negatives; 0xFF gives -1.
	 */
	public int getType() {
		return buffer[0];
	}

	private int readLength() {
		return ((buffer[2] << 24) | ((buffer[3] << 16) & 0x00FF0000) | ((buffer[4] << 8) & 0x0000FF00) | (buffer[5] & 0x000000FF));
	}

	public int getSubType() {
		return buffer[1];
	}

	public String readString() throws RuntimeException {
		String s = null;
		int l = readShort();
		if (position + l > end)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		try {
			s = new String(buffer, position, l, "UTF8");
		}
		catch (UnsupportedEncodingException e) {
		}
		position += l;
		return s;
	}

	public long readLong() throws RuntimeException {
		if (position + 8 > end)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		return (long) (buffer[position++] & 0xFF) << 56 | (long) (buffer[position++] & 0xFF) << 48 | (long) (buffer[position++] & 0xFF) << 40 | (long) (buffer[position++] & 0xFF) << 32
		        | (long) (buffer[position++] & 0xFF) << 24 | (long) (buffer[position++] & 0xFF) << 16 | (long) (buffer[position++] & 0xFF) << 8 | (long) (buffer[position++] & 0xFF);
	}

	public int readInt() throws RuntimeException {
		if (position + 4 > end)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		return (buffer[position++] << 24) | ((buffer[position++] << 16) & 0x00FF0000) | ((buffer[position++] << 8) & 0x0000FF00) | (buffer[position++] & 0x000000FF);
	}

	public int readShort() throws RuntimeException {
		if (position + 2 > end)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		// The masks make the result unsigned: bytes 0xFF 0xFE give 65534.
		return ((buffer[position++] << 8) & 0x0000FF00) | (buffer[position++] & 0x000000FF);
	}

	public int readByte() throws RuntimeException {
		if (position + 1 > end)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		return (buffer[position++]);
	}

	private void grow() {
		// The array grows by half, for example from 1024 to 1536, and only the bytes before
		// position are copied.
		byte[] n = new byte[buffer.length + buffer.length / 2];
		System.arraycopy(buffer, 0, n, 0, position);
		buffer = n;
	}
}

/*
 * Sends an OutputBuffer's messages on the caller's thread. writeMessage spills the filled buffer
 * into a ByteArrayBuffer at offset bufferedBytes and empties the buffer; flush finishes the
 * message, then writes the spilled bytes and after them what is left in the buffer to the socket
 * stream.
 */
package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.util.ByteArrayBuffer;

import java.sql.SQLException;

public class DirectWriter implements MessageWriter {

	@Override
	public void writeMessage(OutputBuffer out) throws SQLException {

		if (out.byteArrayBuffer == null)
			out.byteArrayBuffer = new ByteArrayBuffer(64, out.context.bufferSize);
		try {
			out.byteArrayBuffer.write(out.bufferedBytes, out.buffer, 0,
					out.count);
		} catch (Exception e) {
			String[] args = { e.getMessage() };
			throw out.context.exceptions.createWithArgs(6001, args);
		}

		// A pending length field moves out with the spilled bytes, so its place is kept as a
		// negative absolute offset: bufferedBytes 100 and lengthOffset 1 give -101.
		if (out.lengthOffset > 0)
			out.lengthOffset = 0 - (int) out.bufferedBytes - out.lengthOffset;

		out.bufferedBytes += out.count;

		out.count = 0;

	}

	@Override
	public void flush(OutputBuffer out) throws SQLException {

		out.finishMessage();

		if (out.bufferedBytes > 0) {
			try {

				long wrpos = 0;
				long length;
				byte[] bytes = new byte[out.capacity];

				// Spilled bytes come before the buffer's bytes, so they go first, in pieces of at
				// most capacity bytes: 40000 bytes with capacity 16384 go out as 16384, 16384,
				// 7232.
				while (wrpos < out.bufferedBytes) {

					if ((out.bufferedBytes - wrpos) > bytes.length) {
						length = bytes.length;
					} else {
						length = out.bufferedBytes - wrpos;
					}
					length = out.byteArrayBuffer.read(wrpos, bytes, 0, (int) length);

					out.outputStream.write(bytes, 0, (int) length);
					out.context.logBytes(1, bytes, 0, (int) length);
					out.outputStream.flush();

					wrpos += length;

				}

				out.byteArrayBuffer.clear(true);
				out.bufferedBytes = 0;

			} catch (Exception e) {
				String[] args = { e.getMessage() };
				throw out.context.exceptions.createWithArgs(6001, args);
			}
		}

		try {
			out.outputStream.write(out.buffer, 0, out.count);
			out.context.logBytes(1, out.buffer, 0, out.count);
			out.outputStream.flush();
		} catch (Exception e) {
			throw out.context.exceptions.createByCode(1018);
		}
		
	}

}

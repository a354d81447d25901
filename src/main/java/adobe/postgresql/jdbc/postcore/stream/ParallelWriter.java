/*
 * Overlaps filling buffers with socket writes. writeMessage patches the length, queues the filled
 * buffer for WriterThread and takes a free buffer to start the next 'd' message. The thread writes
 * each buffer and returns it to the pool. flush sends the last message, queues the EMPTY sentinel,
 * waits for the thread and rethrows any write failure.
 */
package adobe.postgresql.jdbc.postcore.stream;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ParallelWriter implements MessageWriter {

	private BlockingQueue<byte[]> freeBuffers;
	private WriterThread writerThread;
	private boolean started = false;

	public ParallelWriter(OutputBuffer out) {

		// Three buffers are pooled; the bound of four leaves room for the buffer OutputBuffer held
		// before the first message, which the thread also returns here.
		this.freeBuffers = new LinkedBlockingQueue<>(4);

		int bufferSize = out.context.bufferSize;

		this.freeBuffers.offer(new byte[bufferSize * 1024]);
		this.freeBuffers.offer(new byte[bufferSize * 1024]);
		this.freeBuffers.offer(new byte[bufferSize * 1024]);

		this.writerThread = new WriterThread(freeBuffers, out.context);

	}

	@Override
	public void writeMessage(OutputBuffer out) throws SQLException {

		if (!started) {
			writerThread.start();
			started = true;
		}

		fillLength(out);

		byte[] buff = out.buffer;
		Message msg = new Message(buff, out.count);

		writerThread.enqueue(msg);

		startMessage('d', out);

	}

	@Override
	public void flush(OutputBuffer out) throws SQLException {

		// No message has been queued yet, so the shared direct writer sends the buffer instead.
		if (!started) {
			WriteMode.DEFAULT.writerFor(out).flush(out);
		} else {
			try {
				writeMessage(out);
				writerThread.enqueue(ParallelWriter.Message.EMPTY);
				// The thread ends at the sentinel or on a failure, which is rethrown here.
				writerThread.join();
				if (writerThread.failure != null) {
					throw writerThread.failure;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw out.context.exceptions.createByCode(1018);
			}
		}

	}

	private void startMessage(char code, OutputBuffer out) throws SQLException {

		// takeBuffer blocks until the thread frees a buffer; the 'd' byte sits at 0 and the length
		// at 1 to 4, so the body starts at 5.
		out.buffer = takeBuffer(out);

		if (code == 'd') {
			out.buffer[0] = (byte) code;
			out.lengthOffset = 1;
			out.count = 5;
		} else {
			throw out.context.exceptions.createByCode(1000);
		}

	}

	private byte[] takeBuffer(OutputBuffer out) throws SQLException {
		try {
			return this.freeBuffers.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw out.context.exceptions.createByCode(1018);
		}
	}

	private void fillLength(OutputBuffer out) {

		int offset = out.lengthOffset;
		// The length counts itself and the body but not the type byte: count 1005 with offset 1
		// gives 1004, stored big-endian.
		int length = out.count - offset;

		out.buffer[offset] = (byte) (length >> 24);
		out.buffer[offset + 1] = (byte) (length >> 16);
		out.buffer[offset + 2] = (byte) (length >> 8);
		out.buffer[offset + 3] = (byte) length;

	}

	static class Message {

		private final byte[] data;
		private final int length;

		/**
		 * Compared by identity to end the writer loop.
		 */
		public static final Message EMPTY = new Message(new byte[0], 0);

		public Message(byte[] data, int length) {
			this.data = data;
			this.length = length;
		}

		public byte[] getData() {
			return this.data;
		}

		public int getLength() {
			return this.length;
		}

	}

	static class WriterThread extends Thread {

		private final BlockingQueue<Message> messages;
		private final BlockingQueue<byte[]> freeBuffers;
		private ConnectionContext context = null;
		/**
		 * Volatile so the producing thread sees a failure set by this thread.
		 */
		private volatile SQLException failure = null;

		WriterThread(BlockingQueue<byte[]> freeBuffers, ConnectionContext context) {
			this.freeBuffers = freeBuffers;
			// The producer blocks while four messages wait to be written.
			this.messages = new LinkedBlockingQueue<>(4);
			this.context = context;
		}

		@Override
		public void run() {

			try {
				while (true) {

					Message message = messages.take();

					if (message == Message.EMPTY) {
						break; // over and out
					}

					OutputStream os = context.socket.getOutputStream();

					byte[] data = message.getData();
					os.write(data, 0, message.getLength());
					context.logBytes(1, data, 0, message.getLength());
					os.flush();

					freeBuffers.put(data);

				}
			} catch (java.lang.InterruptedException e) {
				Thread.currentThread().interrupt();
				this.failure = context.exceptions.createByCode(1018);
				// The failed message's buffer never returns, so a fresh one lets a producer
				// blocked in takeBuffer go on and meet the failure.
				freeBuffers.offer(new byte[context.bufferSize * 1024]);
			} catch (Exception e) {
				this.failure = context.exceptions.createByCode(1018); // IO error
				freeBuffers.offer(new byte[context.bufferSize * 1024]);
			}

		}

		public void enqueue(Message msg) throws SQLException {
			if (this.failure != null) {
				throw this.failure;
			} else {
				try {
					this.messages.put(msg);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw this.context.exceptions.createByCode(1000);
				}
			}
		}

	}

}

package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.jdbc.base.AbstractRowBinder;
import adobe.postgresql.jdbc.base.BaseConnectionProperties;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbcsnoop.ByteDisplay.StreamMarker;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.SocketUtil;
import adobe.postgresql.util.logging.JitLogger;

import java.net.Socket;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Level;

public class ConnectionContext {

	public Socket socket;

	BaseExceptions exceptions;
	MessageStream messageStream;

	/**
	 * ParallelWriter multiplies this by 1024, so 16 gives 16384-byte buffers.
	 */
	protected int bufferSize = 16;
	private static final int ESTIMATED_ROW_SIZE = 21;
	public static final int DEFAULT_MAX_ROWS_BATCH = 250;

	OutputBuffer outputBuffer;
	SocketInput socketInput;

	PostgresConnection connection;

	Encoding encoding;
	public boolean enabled;

	public int maxBytesPerChar;

	public static final int TRANSACTION_ERROR_NONE = 0;
	public static final int TRANSACTION_ERROR_ROLLBACK = 1;
	public static final int TRANSACTION_ERROR_ROLLBACK_SAVEPOINT = 2;

	public int transactionErrorBehavior;
	public int batchChunkSize;
	private boolean useDefaultBatchSize = true;

	public boolean describeCached;
	/** 2: a batch exception carries the update counts given to it. */
	public int batchMode;
	/** The result rows still to be read from the socket, read into memory before another request. */
	public AbstractRowBinder activeRows;

	// Read state shared by every MessageStream of the connection.
	/** Stream position where the unread rest of the current message ends. */
	long messageEnd;
	/** Body length of the current message. */
	int messageLength;
	/** Type byte read ahead by peekType, or -1. */
	int peekedType = -1;
	/** ErrorResponse read but not yet taken by readError. */
	SQLException pendingError;
	/** False until the first ReadyForQuery: errors during login are thrown at once. */
	boolean ready;
	/** An ErrorResponse went to a reader that has not read the ReadyForQuery after it. */
	boolean errorTaken;

	public ConnectionContext(PostgresConnection conn) throws SQLException {

		this.connection = conn;
		this.exceptions = this.connection.exceptions;

		BaseConnectionProperties props = this.connection.connectionProperties;
		String host = props.getPropertyValue("serverName");
		String port = props.getPropertyValue("portNumber");
		// An unparsable port leaves 0.
		int portNumber = 0;
		try {
			portNumber = Integer.parseInt(port);
		} catch (Exception e) {
			// ignore
		}

		try {

			// Set before the socket is created so SocketUtil sees them.
			props.setProperty("SOCKETDEFAULTSENDBUFFERSIZE", Integer.toString(0));
			props.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE", Integer.toString(0));

			this.socket = SocketUtil.createSocket(host, portNumber, props);

			try {
				// The default batch is the number of estimated rows that fit in the receive
				// buffer. For example, 65536 / 21 gives 3120.
				this.batchChunkSize = this.socket.getReceiveBufferSize() / ESTIMATED_ROW_SIZE;

				String maxRows = props.getPropertyValue("maxRowsInSingleExecuteBatch");
				if (null != maxRows) {
					try {
						int requestedMaxRowsInBatch = Integer.parseInt(maxRows);
						// Only a positive number overrides the estimate. Zero, negative or
						// non-numeric values keep it and leave the default flag set.
						if (requestedMaxRowsInBatch > 0) {
							this.batchChunkSize = requestedMaxRowsInBatch;
							this.useDefaultBatchSize = false;
						}
					} catch (Exception e) {
						this.useDefaultBatchSize = true;
					}
				}

			} catch (Exception e) {
				// If the buffer size cannot be read, the fixed default of 250 applies.
				this.batchChunkSize = DEFAULT_MAX_ROWS_BATCH;
			}

		} catch (DataException de) {
			// 08001 - The application requester is unable to establish the connection.
			throw this.exceptions.translateWithState(de, "08001");
		}

		this.socketInput = new SocketInput(this);
		this.outputBuffer = new OutputBuffer(this);

	}

	public void reconnect() throws SQLException {

		BaseConnectionProperties props = this.connection.connectionProperties;
		String host = props.getPropertyValue("serverName");
		String port = props.getPropertyValue("portNumber");
		int portNumber = 0;
		try {
			portNumber = Integer.parseInt(port);
		} catch (Exception e) {
			// ignore
		}

		props.setProperty("SOCKETDEFAULTSENDBUFFERSIZE", Integer.toString(0));
		props.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE", Integer.toString(0));

		try {
			this.socket = SocketUtil.wrapSocket(host, portNumber, this.socket, false, null, props);
		} catch (DataException de) {
			// 08001 - The application requester is unable to establish the connection.
			throw this.exceptions.translateWithState(de, "08001");
		}

		// Fresh input and output objects replace the old ones, so anything buffered before the
		// reconnect is dropped.
		this.socketInput = new SocketInput(this);
		this.outputBuffer = new OutputBuffer(this);

	}

	public void setTransactionErrorBehavior(String behavior) {

		// Matching ignores case. Any other value means rollback, and null throws
		// NullPointerException.
		if (behavior.equalsIgnoreCase("none")) {
			this.transactionErrorBehavior = TRANSACTION_ERROR_NONE;
		} else if (behavior.equalsIgnoreCase("RollbackSavePoint")) {
			this.transactionErrorBehavior = TRANSACTION_ERROR_ROLLBACK_SAVEPOINT;
		} else {
			this.transactionErrorBehavior = TRANSACTION_ERROR_ROLLBACK;
		}

	}

	public Encoding getEncoding() {
		return this.encoding;
	}

	public void setEncoding(Encoding encoding) {
		this.encoding = encoding;
		// Kept in step with the encoding. A null encoding throws here.
		this.maxBytesPerChar = this.encoding.getMaxBytesPerChar();
	}

	protected OutputBuffer getOutputBuffer() {
		return this.outputBuffer;
	}

	public void close() {
		try {
			this.socket.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Hands a whole chunk of wire bytes to the connection's flight recorder: flags 1 sent, 0
	 * received. The body of a sent password message is masked in the dump.
	 */
	void logBytes(int flags, byte[] bytes, int offset, int length) {
		JitLogger logger = this.connection.getLogger();
		if (null == logger || !logger.isEnabled(Level.CONFIG) || length <= 0)
			return;
		LinkedList<StreamMarker> markers = null;
		if (1 == flags && 'p' == bytes[offset] && length > 5) {
			StreamMarker mask = new StreamMarker();
			mask.position = 5;
			mask.kind = 1;
			mask.maskLength = length - 5;
			markers = new LinkedList<StreamMarker>();
			markers.add(mask);
		}
		logger.logDump(Level.CONFIG, flags, bytes, offset, length, markers);
	}

	public boolean isThreadedBatch() {
		return this.useDefaultBatchSize;
	}

}

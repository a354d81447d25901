package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.jdbc.base.AbstractRowBinder;
import adobe.postgresql.jdbc.base.ParameterInfo;
import adobe.postgresql.jdbc.base.WarningCollector;
import adobe.postgresql.jdbc.postcore.PostgresConnection;
import adobe.postgresql.jdbc.postcore.QueryResult;
import adobe.postgresql.jdbc.postcore.ResultField;

import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Writes and reads PostgreSQL v3 protocol messages over the connection of a ConnectionContext.
 * Every message starts with a type byte and an Int32 length that counts itself. The position of
 * the current message is kept in the context, so several MessageStreams can share the socket: a
 * read of the next type first skips whatever the previous reader left of its message.
 */
public class MessageStream {

	private static String footprint = "$Revision$";

	public boolean cancelled;

	private final ConnectionContext ctx;
	private final WarningCollector warnings;

	public MessageStream(ConnectionContext ctx, WarningCollector warnings) {
		this.ctx = ctx;
		this.warnings = warnings;
	}

	// ---- write side

	/**
	 * Starts a message, dropping anything not yet sent; '\0' starts one without a type byte
	 * (startup, SSL and cancel requests). A new request first has the rows of an open result read
	 * into memory, then reads the ReadyForQuery an earlier exchange left unread after an error.
	 */
	public OutputBuffer startMessage(char type) throws SQLException {
		// Only Query, Parse, Bind and FunctionCall start a new request. Other types join the
		// request being built, so they neither flush rows nor drain.
		if (type == 'Q' || type == 'P' || type == 'B' || type == 'F') {
			AbstractRowBinder rows = this.ctx.activeRows;
			if (rows != null) {
				// Cleared before flushRows runs, so this binder is flushed at most once, even if
				// flushRows throws.
				this.ctx.activeRows = null;
				rows.flushRows();
			}
			drainReady();
		}
		OutputBuffer out = this.ctx.getOutputBuffer();
		out.clear();
		if (type == '\0')
			out.startUntyped();
		else
			out.nextMessage(type);
		return out;
	}

	public OutputBuffer startParseMessage(char type, boolean unnamed) throws SQLException {
		return startMessage(type);
	}

	public void clearOutput() {
		this.ctx.getOutputBuffer().clear();
	}

	/**
	 * Sends all messages built so far and returns the input to read the replies from.
	 */
	public BufferedInput flush() throws SQLException {
		this.ctx.getOutputBuffer().send();
		return this.ctx.socketInput;
	}

	public void flushBatch(boolean first) throws SQLException {
		this.ctx.getOutputBuffer().send();
	}

	public void resetBatch() {
		this.ctx.getOutputBuffer().clear();
	}

	/**
	 * Ends a copy exchange: the buffer goes back to the direct writer and its own array.
	 */
	public void finishMessage() {
		this.ctx.getOutputBuffer().clear();
	}

	/**
	 * Opens a copy data message whose full buffers are sent by the writer of the given mode.
	 */
	public OutputBuffer beginCopyStream(char type, WriteMode mode, boolean terminate) throws SQLException {
		OutputBuffer out = this.ctx.getOutputBuffer();
		out.startCopyStream(type, mode);
		return out;
	}

	// ---- read side

	public BufferedInput getInput() {
		return this.ctx.socketInput;
	}

	private void skipRest() throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		// Nothing is skipped when the reader already took the whole body. The difference fits an
		// int because a body is bounded by an Int32 length.
		long left = this.ctx.messageEnd - in.position();
		if (left > 0)
			in.skip2((int) left);
	}

	private void readLength() throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		// The length field counts its own four bytes, so a length of 12 means an 8-byte body.
		// messageEnd is the position right after that body.
		this.ctx.messageLength = in.readInt() - 4;
		this.ctx.messageEnd = in.position() + this.ctx.messageLength;
	}

	/**
	 * Reads the type and length of the next message. Notices are recorded as warnings and passed
	 * over. An ErrorResponse is parsed here: during login it is thrown, afterwards 'E' is
	 * returned and the error is held for readError or the next ReadyForQuery.
	 */
	public byte readMessageType() throws SQLException {
		while (true) {
			byte type;
			// A type taken by peekType still has its length unread. The previous message was
			// already skipped when peeking, so skipRest must not run again.
			if (this.ctx.peekedType >= 0) {
				type = (byte) this.ctx.peekedType;
				this.ctx.peekedType = -1;
			} else {
				skipRest();
				type = this.ctx.socketInput.readByte();
			}
			readLength();
			// Notices are consumed here and never returned to the caller.
			if (type == 'N') {
				readNoticeBody();
				continue;
			}
			accept(type);
			return type;
		}
	}

	public byte readType() throws SQLException {
		return readMessageType();
	}

	/**
	 * An ErrorResponse is parsed at once; the ReadyForQuery that ends the exchange is noted when its
	 * type is read, also by a reader that passes over it.
	 */
	private void accept(byte type) throws SQLException {
		if (type == 'Z') {
			this.ctx.ready = true;
			// The ReadyForQuery has now been reached, so drainReady has nothing left to read.
			this.ctx.errorTaken = false;
		} else if (type == 'E') {
			// A second ErrorResponse read before readError replaces the first one.
			this.ctx.pendingError = parseError();
			if (!this.ctx.ready) {
				SQLException e = this.ctx.pendingError;
				this.ctx.pendingError = null;
				throw e;
			}
		}
	}

	/**
	 * Reads the type byte of the next message without its length; skipPeeked or the next
	 * readMessageType take it.
	 */
	public byte peekType() throws SQLException {
		// Repeated peeks return the same type without reading more.
		if (this.ctx.peekedType >= 0)
			return (byte) this.ctx.peekedType;
		while (true) {
			skipRest();
			byte type = this.ctx.socketInput.readByte();
			if (type != 'N') {
				this.ctx.peekedType = type;
				return type;
			}
			// messageEnd must point past this notice, so that the next skipRest skips from the
			// notice and not from a stale message end.
			readLength();
			readNoticeBody();
		}
	}

	public void skipPeeked() throws SQLException {
		if (this.ctx.peekedType < 0)
			return;
		byte type = (byte) this.ctx.peekedType;
		// The peeked message goes through accept as if readMessageType had read it, so a peeked
		// 'Z' or 'E' still updates ready or the held error. Its body is left for skipRest.
		this.ctx.peekedType = -1;
		readLength();
		accept(type);
	}

	/** Body length of the current message, without the length field itself. */
	public int getMessageLength() {
		return this.ctx.messageLength;
	}

	public void skipMessage() throws SQLException {
		skipRest();
	}

	public int readInt() throws SQLException {
		return this.ctx.socketInput.readInt();
	}

	private byte[] stringBuffer = new byte[256];

	/** Reads a NUL-terminated string and returns its length in stringBuffer. */
	private int readCString() throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		int n = 0;
		byte b;
		while ((b = in.readByte()) != 0) {
			if (n == this.stringBuffer.length) {
				byte[] bigger = new byte[n * 2];
				System.arraycopy(this.stringBuffer, 0, bigger, 0, n);
				this.stringBuffer = bigger;
			}
			this.stringBuffer[n++] = b;
		}
		return n;
	}

	private String decode(byte[] b, int off, int len) throws SQLException {
		try {
			return this.ctx.getEncoding().decode(b, off, len);
		} catch (Exception e) {
			throw this.ctx.exceptions.translateException(e);
		}
	}

	public String readString() throws SQLException {
		int n = readCString();
		return decode(this.stringBuffer, 0, n);
	}

	/**
	 * Reads the name of a ParameterStatus message and returns its index in names, or -1.
	 */
	public int matchParameterName(byte[][] names) throws SQLException {
		// Compares the raw bytes before decoding, so names must hold the server's byte form. The
		// first match wins.
		int n = readCString();
		for (int i = 0; i < names.length; i++) {
			byte[] name = names[i];
			if (name.length != n)
				continue;
			int k = 0;
			while (k < n && name[k] == this.stringBuffer[k])
				k++;
			if (k == n)
				return i;
		}
		return -1;
	}

	public void skipParameterValue() throws SQLException {
		// Skips whatever is left of the current message, however much of it has been read.
		skipRest();
	}

	/**
	 * Reads the transaction status of a ReadyForQuery. A failed transaction block ('E') gets the
	 * connection's TransactionErrorBehavior; an error held from this exchange that no reader took
	 * is thrown now.
	 */
	public void readReadyForQuery() throws SQLException {
		byte status = this.ctx.socketInput.readByte();
		// The held error is taken before anything else, so it never carries over into the next
		// exchange.
		SQLException e = this.ctx.pendingError;
		this.ctx.pendingError = null;
		if (status == 'E' && this.ctx.connection != null)
			this.ctx.connection.applyTransactionErrorBehavior();
		if (e != null)
			throw e;
	}

	/**
	 * Skips all messages up to and including the next ReadyForQuery; a held error is dropped.
	 */
	public void discardUntilReady() throws SQLException {
		// Errors met on the way are parsed by accept and held. Before the first ReadyForQuery, an
		// ErrorResponse still throws from accept.
		while (readMessageType() != 'Z')
			;
		// Cleared so that readReadyForQuery does not throw the dropped error.
		this.ctx.pendingError = null;
		readReadyForQuery();
	}

	/**
	 * A reader that took an error and gave up before the ReadyForQuery leaves it unread; it is read
	 * here so the next request gets its own replies.
	 */
	public void drainReady() throws SQLException {
		// errorTaken is set by readError and reset when a 'Z' is read, so this reads only while a
		// ReadyForQuery is still owed.
		if (this.ctx.errorTaken)
			discardUntilReady();
	}

	/**
	 * Returns the row count at the end of a CommandComplete tag (INSERT 0 5, UPDATE 3, COPY 7),
	 * or 0 when the tag has none (CREATE TABLE, SET: JDBC counts such commands as 0).
	 */
	public int readCommandComplete() throws SQLException {
		// Example: "INSERT 0 5" has n = 10. The digit scan stops at start = 9, byte 8 is a space,
		// and the count is 5. A tag whose digits follow a non-space, such as "ABC5", gives 0. A
		// tag made only of digits is parsed whole.
		int n = readCString();
		int start = n;
		while (start > 0 && this.stringBuffer[start - 1] >= '0' && this.stringBuffer[start - 1] <= '9')
			start--;
		if (start == n || (start > 0 && this.stringBuffer[start - 1] != ' '))
			return 0;
		long count = 0;
		for (int i = start; i < n; i++)
			count = count * 10 + (this.stringBuffer[i] - '0');
		return (int) count;
	}

	/** Returns the ErrorResponse read last, without throwing it. */
	public SQLException readError() throws SQLException {
		SQLException e = this.ctx.pendingError;
		this.ctx.pendingError = null;
		// Marks that the caller holds the error, so the next request first reads up to the
		// ReadyForQuery.
		if (e != null)
			this.ctx.errorTaken = true;
		return e;
	}

	/** Notices are recorded as warnings when their message is read. */
	public void readNotice() {
	}

	private void readNoticeBody() throws SQLException {
		String[] f = readFields();
		// Field 'C' becomes the warning's SQLState. Without a collector, the notice is read and
		// discarded.
		if (this.warnings != null)
			this.warnings.addSqlException(new SQLWarning(format(f), f['C']));
	}

	/** Reads the fields of an ErrorResponse or NoticeResponse, indexed by field code. */
	private String[] readFields() throws SQLException {
		// One slot per field code byte. Codes with the high bit set are negative as bytes and are
		// dropped. A zero code ends the fields.
		String[] f = new String[128];
		byte code;
		while ((code = this.ctx.socketInput.readByte()) != 0) {
			String value = readString();
			if (code > 0)
				f[code] = value;
		}
		return f;
	}

	private static String format(String[] f) {
		StringBuilder sb = new StringBuilder();
		// 'V' is the severity that is never localized, so it is preferred to 'S'.
		String severity = f['V'] != null ? f['V'] : f['S'];
		if (severity != null)
			sb.append(severity).append(": ");
		sb.append(f['M']);
		if (f['D'] != null)
			sb.append("\n  Detail: ").append(f['D']);
		if (f['H'] != null)
			sb.append("\n  Hint: ").append(f['H']);
		if (f['P'] != null)
			sb.append("\n  Position: ").append(f['P']);
		return sb.toString();
	}

	private SQLException parseError() throws SQLException {
		String[] f = readFields();
		SQLException e = this.ctx.exceptions.createWithVendorCode(6001, new String[] { format(f) }, f['C'], 0);
		// the server ends the session after a FATAL or PANIC error: the connection is dead from now on
		String severity = f['V'] != null ? f['V'] : f['S'];
		if (("FATAL".equals(severity) || "PANIC".equals(severity)) && this.ctx.connection != null
				&& this.ctx.connection.baseConnection != null)
			this.ctx.connection.baseConnection.handleFatalError(null);
		return e;
	}

	/**
	 * Reads a RowDescription. With chooseFormats the result format of each column is the one
	 * the driver asks for in Bind, otherwise the one the server reports.
	 */
	public ResultField[] readRowDescription(PostgresConnection c, boolean chooseFormats) throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		// The fields are read in the fixed protocol order. The format code is read even when
		// chooseFormats ignores it, so the stream stays aligned.
		int n = in.readShort();
		ResultField[] fields = new ResultField[n];
		for (int i = 0; i < n; i++) {
			ResultField r = new ResultField();
			String name = readString();
			r.tableOid = in.readInt();
			r.columnNumber = in.readShort();
			r.typeOid = in.readInt();
			r.typeLength = in.readShort();
			r.typeModifier = in.readInt();
			short format = in.readShort();
			r.formatCode = chooseFormats ? PostgresConnection.getBinaryFormatFlag(r.typeOid) : format;
			r.loadFrom(c);
			// Set after loadFrom, so the name from the RowDescription wins over anything loadFrom
			// sets.
			r.columnName = name;
			r.label = name;
			fields[i] = r;
		}
		return fields;
	}

	public void readDataRow(ResultField[] columns) throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		// Each column's binding reads its own value. The row's column count must not exceed
		// columns.length.
		int n = in.readShort();
		for (int i = 0; i < n; i++)
			columns[i].binding.readFrom(in);
	}

	/**
	 * Reads a ParameterDescription into the parameter metadata; void (2278) marks an OUT-only
	 * parameter. With a return value the server's parameters start at index 1.
	 */
	public void readParameterDescription(PostgresConnection c, ParameterInfo params, boolean hasReturnValue)
			throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		int n = in.readShort();
		// With a return value, server parameter 0 lands at index 1. OIDs past
		// params.getFieldCount() are still read, so the stream stays aligned.
		int shift = hasReturnValue ? 1 : 0;
		for (int i = 0; i < n; i++) {
			int oid = in.readInt();
			if (i + shift >= params.getFieldCount())
				continue;
			params.setParameterMeta(i + shift, QueryResult.describeParameter(c, oid, this.ctx.getEncoding(),
					oid == 2278 ? ParameterMetaData.parameterModeOut : ParameterMetaData.parameterModeIn));
		}
	}

	/**
	 * Reads the rows of the catalog query sent by loadExtendedColumnInfo (c.oid, attnum, nspname,
	 * relname, attname, typname, attnotnull, default, contype) up to ReadyForQuery, filling the
	 * fields whose table OID and column number match.
	 */
	public ResultField[] readExtendedColumns(boolean redshift, ResultField[] fields, int unmapped) throws SQLException {
		BufferedInput in = this.ctx.socketInput;
		byte type;
		// Messages other than DataRow are passed over, and their bodies are skipped by the next
		// readMessageType.
		while ((type = readMessageType()) != 'Z') {
			if (type != 'D')
				continue;
			int n = in.readShort();
			String[] v = new String[n];
			for (int i = 0; i < n; i++) {
				int len = in.readInt();
				// Length -1 is SQL NULL; v[i] stays null.
				if (len < 0)
					continue;
				byte[] b = new byte[len];
				in.readFully(b, 0, len);
				v[i] = decode(b, 0, len);
			}
			// OIDs are unsigned. Parsing as long and casting gives the same int that readInt gave
			// tableOid: 3000000000 becomes -1294967296.
			int oid = (int) Long.parseLong(v[0]);
			int attnum = Integer.parseInt(v[1]);
			// Every matching field is filled, since one column can appear in several result
			// fields.
			for (ResultField f : fields) {
				if (f.tableOid != oid || f.columnNumber != attnum)
					continue;
				f.schemaName = v[2];
				f.tableName = v[3];
				f.columnName = v[4];
				// Only "t" means NOT NULL. Any other value, including NULL, counts as nullable.
				f.nullable = "t".equals(v[6]) ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
			}
		}
		readReadyForQuery();
		return fields;
	}

}

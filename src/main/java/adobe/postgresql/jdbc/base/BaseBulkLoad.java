/*
 * Loads rows into a table and exports rows to files over one connection. load(File) reads the
 * whole data file into memory and RecordSource splits it into records, while load(ResultSet) reads
 * rows through a ResultAccessor wrapped in AccessorSource. Both feed loadRows, which describes the
 * target columns with an empty query, builds a parameterized INSERT and hands groups of batchSize
 * rows to flushRows. export writes rows in the same text format through formatRecord and describes
 * the columns in an XML configuration file that load and validateTableFromFile read back. The
 * settings persist across calls, while the log, the discard file and the error count last for one
 * load.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.extensions.DDBulkLoad;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Bulk load and export over a connection of this driver. Data files are delimited text (CSV
 * quoting with '"'); the columns of a data file are described by an XML configuration file whose
 * element names are the MetadataTags. Rows go to the table as batched INSERTs, so the connection's
 * BatchMechanism (Copy included) applies; a batch that fails is retried row by row, and the rows
 * the server rejects are written to the discard file and counted against the error tolerance.
 */
public class BaseBulkLoad implements DDBulkLoad {

	private static String footprint = "$Revision$";

	private static final char QUOTE = '"';

	private final BaseConnection connection;
	private final BaseExceptions exceptions;
	/**
	 * Once this is set, every operation that calls checkOpen throws 6009.
	 */
	private boolean closed;

	private String tableName;
	private long timeout;
	/**
	 * A negative threshold or tolerance means no limit: bind streams values only when a threshold
	 * is 0 or more, and the tolerance checks apply only in that case too.
	 */
	private long characterThreshold = -1;
	private long binaryThreshold = -1;
	private long errorTolerance = -1;
	private long warningTolerance = -1;
	private String codePage = "UTF-8";
	/**
	 * Sizes below 1 are raised to 1 where they are used.
	 */
	private long readBufferSize = 2048;
	private long batchSize = 2048;
	/**
	 * One-based number of the first input record that is loaded or exported; earlier records are
	 * read and dropped.
	 */
	private long startPosition = 1;
	/**
	 * A negative value means every remaining row.
	 */
	private long numRows = -1;
	private String logFile;
	private String discardFile;
	private String configFile;
	private String fieldDelimiter = ",";
	private String recordDelimiter = "\n";

	/**
	 * The chain and its count grow across loads until clearWarnings, so the warning tolerance is
	 * checked against the running total.
	 */
	private SQLWarning warnings;
	private long warningCount;

	// state of one load
	private Writer log;
	/**
	 * openLogs opens both writers at the start of a load, and closeLogs closes and clears them at
	 * its end.
	 */
	private Writer discard;
	private long errors;

	public BaseBulkLoad(BaseConnection connection) {
		this.connection = connection;
		this.exceptions = connection.exceptions;
	}

	private void checkOpen() throws SQLException {
		if (this.closed)
			throw this.exceptions.createByCode(6009);
	}

	@Override
	public void close() {
		// The flag is the only effect; the connection stays open.
		this.closed = true;
	}

	@Override
	public long getTimeout() throws SQLException { checkOpen(); return this.timeout; }
	@Override
	public void setTimeout(long timeOut) throws SQLException { checkOpen(); this.timeout = timeOut; }
	@Override
	public String getTableName() throws SQLException { checkOpen(); return this.tableName; }
	@Override
	public void setTableName(String tableName) throws SQLException { checkOpen(); this.tableName = tableName; }
	@Override
	public long getCharacterThreshold() throws SQLException { checkOpen(); return this.characterThreshold; }
	@Override
	public void setCharacterThreshold(long threshold) throws SQLException { checkOpen(); this.characterThreshold = threshold; }
	@Override
	public long getBinaryThreshold() throws SQLException { checkOpen(); return this.binaryThreshold; }
	@Override
	public void setBinaryThreshold(long threshold) throws SQLException { checkOpen(); this.binaryThreshold = threshold; }
	@Override
	public long getErrorTolerance() throws SQLException { checkOpen(); return this.errorTolerance; }
	@Override
	public void setErrorTolerance(long errorTol) throws SQLException { checkOpen(); this.errorTolerance = errorTol; }
	@Override
	public long getWarningTolerance() throws SQLException { checkOpen(); return this.warningTolerance; }
	@Override
	public void setWarningTolerance(long warningTol) throws SQLException { checkOpen(); this.warningTolerance = warningTol; }
	@Override
	public String getCodePage() throws SQLException { checkOpen(); return this.codePage; }
	@Override
	public void setCodePage(String codePage) throws SQLException { checkOpen(); this.codePage = codePage; }
	@Override
	public long getReadBufferSize() throws SQLException { checkOpen(); return this.readBufferSize; }
	@Override
	public void setReadBufferSize(long size) throws SQLException { checkOpen(); this.readBufferSize = size; }
	@Override
	public long getBatchSize() throws SQLException { checkOpen(); return this.batchSize; }
	@Override
	public void setBatchSize(long size) throws SQLException { checkOpen(); this.batchSize = size; }
	@Override
	public long getStartPosition() throws SQLException { checkOpen(); return this.startPosition; }
	@Override
	public void setStartPosition(long startPos) throws SQLException { checkOpen(); this.startPosition = startPos; }
	@Override
	public long getNumRows() throws SQLException { checkOpen(); return this.numRows; }
	@Override
	public void setNumRows(long numRows) throws SQLException { checkOpen(); this.numRows = numRows; }
	@Override
	public String getLogFile() throws SQLException { checkOpen(); return this.logFile; }
	@Override
	public void setLogFile(String logFile) throws SQLException { checkOpen(); this.logFile = logFile; }
	@Override
	public String getDiscardFile() throws SQLException { checkOpen(); return this.discardFile; }
	@Override
	public void setDiscardFile(String discardFile) throws SQLException { checkOpen(); this.discardFile = discardFile; }
	@Override
	public String getConfigFile() throws SQLException { checkOpen(); return this.configFile; }
	@Override
	public void setConfigFile(String configFile) throws SQLException { checkOpen(); this.configFile = configFile; }
	@Override
	public void setBulkLoadFieldDelimiter(String delim) throws SQLException { checkOpen(); this.fieldDelimiter = delim; }
	@Override
	public String getBulkLoadFieldDelimiter() throws SQLException { checkOpen(); return this.fieldDelimiter; }
	@Override
	public void setBulkLoadRecordDelimiter(String delim) throws SQLException { checkOpen(); this.recordDelimiter = delim; }
	@Override
	public String getBulkLoadRecordDelimiter() throws SQLException { checkOpen(); return this.recordDelimiter; }

	/**
	 * The attributes under the names of their setters without "set" (tableName, timeout, ...).
	 */
	@Override
	public Properties getProperties() throws SQLException {
		// Null string settings are left out; numeric settings are always present.
		checkOpen();
		Properties p = new Properties();
		put(p, "tableName", this.tableName);
		put(p, "timeout", this.timeout);
		put(p, "characterThreshold", this.characterThreshold);
		put(p, "binaryThreshold", this.binaryThreshold);
		put(p, "errorTolerance", this.errorTolerance);
		put(p, "warningTolerance", this.warningTolerance);
		put(p, "codePage", this.codePage);
		put(p, "readBufferSize", this.readBufferSize);
		put(p, "batchSize", this.batchSize);
		put(p, "startPosition", this.startPosition);
		put(p, "numRows", this.numRows);
		put(p, "logFile", this.logFile);
		put(p, "discardFile", this.discardFile);
		put(p, "configFile", this.configFile);
		put(p, "fieldDelimiter", this.fieldDelimiter);
		put(p, "recordDelimiter", this.recordDelimiter);
		return p;
	}

	private static void put(Properties p, String key, Object value) {
		if (value != null)
			p.setProperty(key, value.toString());
	}

	@Override
	public void setProperties(Properties props) throws SQLException {
		checkOpen();
		// Unknown keys are ignored. A value that is not a number throws 6069 naming the key, and
		// the keys handled before it stay applied.
		for (String key : props.stringPropertyNames()) {
			String v = props.getProperty(key);
			try {
				switch (key) {
				case "tableName": this.tableName = v; break;
				case "timeout": this.timeout = Long.parseLong(v); break;
				case "characterThreshold": this.characterThreshold = Long.parseLong(v); break;
				case "binaryThreshold": this.binaryThreshold = Long.parseLong(v); break;
				case "errorTolerance": this.errorTolerance = Long.parseLong(v); break;
				case "warningTolerance": this.warningTolerance = Long.parseLong(v); break;
				case "codePage": this.codePage = v; break;
				case "readBufferSize": this.readBufferSize = Long.parseLong(v); break;
				case "batchSize": this.batchSize = Long.parseLong(v); break;
				case "startPosition": this.startPosition = Long.parseLong(v); break;
				case "numRows": this.numRows = Long.parseLong(v); break;
				case "logFile": this.logFile = v; break;
				case "discardFile": this.discardFile = v; break;
				case "configFile": this.configFile = v; break;
				case "fieldDelimiter": this.fieldDelimiter = v; break;
				case "recordDelimiter": this.recordDelimiter = v; break;
				default: break;
				}
			} catch (NumberFormatException e) {
				throw this.exceptions.createWithArgs(6069, new String[] { key });
			}
		}
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return this.warnings;
	}

	@Override
	public void clearWarnings() throws SQLException {
		this.warnings = null;
		this.warningCount = 0;
	}

	private void addWarning(SQLWarning w) throws SQLException {
		// Each warning is copied without its next link and then appended, so the statement's chain
		// is not shared; a null argument adds nothing. With a tolerance of 2, the third warning
		// counted throws.
		for (; w != null; w = w.getNextWarning()) {
			SQLWarning copy = new SQLWarning(w.getMessage(), w.getSQLState(), w.getErrorCode());
			if (this.warnings == null)
				this.warnings = copy;
			else
				this.warnings.setNextWarning(copy);
			this.warningCount++;
			logLine("Warning: " + w.getMessage());
			if (this.warningTolerance >= 0 && this.warningCount > this.warningTolerance)
				throw this.exceptions.createWithArgs(6001, new String[] { "Warning tolerance exceeded: " + w.getMessage() });
		}
	}

	// ---- load

	@Override
	public long load(String fileName) throws SQLException {
		return load(new File(fileName));
	}

	@Override
	public long load(File loadData) throws SQLException {
		checkOpen();
		String table = requireTable();
		String text;
		// The whole file is read into memory in the configured character set before any row is
		// parsed.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(loadData), this.codePage),
				(int) Math.max(1, this.readBufferSize))) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0)
				sb.append(buf, 0, n);
			text = sb.toString();
		} catch (IOException e) {
			throw this.exceptions.createWithArgs(6001, new String[] { loadData + ": " + e.getMessage() });
		}
		List<String> names = null;
		// Without an existing configuration file, names stays null and the INSERT covers all table
		// columns in table order.
		File config = configFor(loadData);
		if (config != null && config.exists())
			names = readConfigColumns(config);
		RecordSource src = new RecordSource(text);
		return loadRows(table, names, src, "file " + loadData);
	}

	@Override
	public long load(ResultSet rs) throws SQLException {
		checkOpen();
		String table = requireTable();
		ResultAccessor source = ResultAccessor.fromResultSet(rs, this.exceptions);
		// For result sets the accessor applies startPosition and numRows; for files, RecordSource
		// applies them itself.
		source.setStartPosition(this.startPosition);
		if (this.numRows >= 0)
			source.setMaxLength(this.numRows);
		ResultSetMetaData md = rs.getMetaData();
		// Column names of the source must match columns of the target table, since describe
		// selects them by name.
		List<String> names = new ArrayList<>();
		for (int i = 1; i <= md.getColumnCount(); i++)
			names.add(md.getColumnName(i));
		return loadRows(table, names, new AccessorSource(source, names.size()), "result set");
	}

	/** One row of input: its values (null = NULL) and its text for the discard file. */
	private interface Rows {
		/** Next row to load, or null; startPosition and numRows are applied by the source. */
		String[] next() throws SQLException;

		/**
		 * Text of the row returned by the last call to next.
		 */
		String raw();
	}

	/**
	 * Splits delimited text into records: fields are separated by the field delimiter, records by
	 * the record delimiter (a '\r' before a '\n' delimiter is dropped); a field in '"' may hold
	 * both delimiters and doubled quotes. An empty unquoted field is NULL.
	 */
	private class RecordSource implements Rows {
		private final String text;
		/**
		 * Index of the next character of text to parse.
		 */
		private int pos;
		/**
		 * Counts every parsed record, skipped ones included, so it can be compared with the
		 * one-based startPosition.
		 */
		private long record;
		private long delivered;
		private String raw;

		RecordSource(String text) {
			this.text = text;
		}

		@Override
		public String[] next() {
			while (this.pos < this.text.length()) {
				int start = this.pos;
				String[] row = parse();
				this.raw = this.text.substring(start, this.pos);
				this.record++;
				// Records before startPosition are still parsed to find where the next one begins.
				// With startPosition 3, records 1 and 2 are dropped and record 3 is returned
				// first; with numRows 0, nothing is returned.
				if (this.record < BaseBulkLoad.this.startPosition)
					continue;
				if (BaseBulkLoad.this.numRows >= 0 && this.delivered >= BaseBulkLoad.this.numRows)
					return null;
				this.delivered++;
				return row;
			}
			// Text that ends with a record delimiter yields no extra empty record, but a blank
			// line inside the text gives a row with one NULL field.
			return null;
		}

		@Override
		public String raw() {
			// The last record may lack a delimiter, so one is added to keep discarded rows on
			// separate lines.
			return this.raw.endsWith(BaseBulkLoad.this.recordDelimiter) ? this.raw : this.raw + BaseBulkLoad.this.recordDelimiter;
		}

		/**
		 * quoted means the parser is inside a quoted field; wasQuoted means the current field
		 * started with a quote, which keeps an empty quoted field from becoming NULL and stops a
		 * second opening quote. For the text "a,""b""",c the fields are a,"b" and c.
		 */
		private String[] parse() {
			List<String> fields = new ArrayList<>();
			String fd = BaseBulkLoad.this.fieldDelimiter;
			String rd = BaseBulkLoad.this.recordDelimiter;
			StringBuilder sb = new StringBuilder();
			boolean quoted = false;
			boolean wasQuoted = false;
			while (this.pos < this.text.length()) {
				char c = this.text.charAt(this.pos);
				if (quoted) {
					if (c == QUOTE) {
						if (this.pos + 1 < this.text.length() && this.text.charAt(this.pos + 1) == QUOTE) {
							sb.append(QUOTE);
							this.pos += 2;
							continue;
						}
						// After the closing quote, any further characters are appended unquoted to
						// the same field.
						quoted = false;
					} else {
						sb.append(c);
					}
					this.pos++;
				} else if (c == QUOTE && sb.length() == 0 && !wasQuoted) {
					quoted = true;
					wasQuoted = true;
					this.pos++;
				} else if (this.text.startsWith(fd, this.pos)) {
					fields.add(field(sb, wasQuoted));
					sb.setLength(0);
					wasQuoted = false;
					this.pos += fd.length();
				} else if (this.text.startsWith(rd, this.pos)) {
					this.pos += rd.length();
					break;
				} else {
					sb.append(c);
					this.pos++;
				}
			}
			// With a newline record delimiter, a trailing carriage return on an unquoted last
			// field is dropped, so x followed by CR LF reads as x.
			if ("\n".equals(rd) && !wasQuoted && sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
				sb.setLength(sb.length() - 1);
			// The last field is added even when empty, so a record has one more field than it has
			// field delimiters outside quotes.
			fields.add(field(sb, wasQuoted));
			return fields.toArray(new String[0]);
		}

		private String field(StringBuilder sb, boolean wasQuoted) {
			// An empty unquoted field is NULL, while "" gives an empty string.
			return (sb.length() == 0 && !wasQuoted) ? null : sb.toString();
		}
	}

	/** Rows of a ResultAccessor over a JDBC result set. */
	private class AccessorSource implements Rows {
		private final ResultAccessor source;
		private final int columns;
		private String[] row;

		AccessorSource(ResultAccessor source, int columns) {
			this.source = source;
			this.columns = columns;
		}

		@Override
		public String[] next() throws SQLException {
			// nextRow is true while a row was read.
			if (!this.source.nextRow())
				return null;
			// A fresh array is made for each row, since raw formats the last one returned.
			this.row = new String[this.columns];
			for (int i = 0; i < this.columns; i++) {
				int type = this.source.getColumnType(i);
				// Binary values become hex text with the \x prefix, the form fromHex reads back on
				// load.
				if (this.source.isNullAt(i))
					this.row[i] = null;
				else if (isBinary(type))
					this.row[i] = toHex(this.source.getBytes(i));
				else
					this.row[i] = this.source.getString(i);
			}
			return this.row;
		}

		@Override
		public String raw() {
			// The same text serves the discard file and the export file.
			return formatRecord(this.row);
		}
	}

	private String requireTable() throws SQLException {
		// A null or empty table name throws 6069 naming tableName.
		if (this.tableName == null || this.tableName.isEmpty())
			throw this.exceptions.createWithArgs(6069, new String[] { "tableName" });
		return this.tableName;
	}

	/**
	 * Inserts the rows into the table; names are the target columns in input order, or null for
	 * all columns of the table in table order.
	 */
	private long loadRows(String table, List<String> names, Rows rows, String what) throws SQLException {
		// errors restarts for each load; read counts rows taken from the source, and loaded counts
		// those the server accepted.
		this.errors = 0;
		long read = 0;
		long loaded = 0;
		try {
			openLogs();
			logLine("Load of " + what + " into " + table + " started " + new Date());
			// The column list and the JDBC types come from the table, so the statement always has
			// as many parameters as there are described columns, whatever the row width.
			CachedMetaData md = describe(table, names);
			int n = md.names.length;
			int[] types = md.types;
			// The table name goes into the SQL as written, while each column name is quoted by
			// quoteIdent.
			StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
			for (int i = 0; i < n; i++)
				sql.append(i > 0 ? "," : "").append(quoteIdent(md.names[i]));
			sql.append(") VALUES (");
			for (int i = 0; i < n; i++)
				sql.append(i > 0 ? ",?" : "?");
			sql.append(')');

			try (PreparedStatement ps = this.connection.prepareStatement(sql.toString())) {
				// setQueryTimeout takes seconds; a value of 0 or less leaves the statement's
				// default.
				if (this.timeout > 0)
					ps.setQueryTimeout((int) this.timeout);
				// The three lists stay in step: index r is the same row in each, giving flushRows
				// its values, its discard text and its input number.
				List<String[]> batch = new ArrayList<>();
				List<String> raws = new ArrayList<>();
				List<Long> numbers = new ArrayList<>();
				String[] row;
				while ((row = rows.next()) != null) {
					read++;
					batch.add(row);
					raws.add(rows.raw());
					numbers.add(read);
					// A batchSize below 1 acts as 1. With batchSize 2048 and 5000 rows, batches of
					// 2048, 2048 and 904 are sent.
					if (batch.size() >= Math.max(1, this.batchSize)) {
						loaded += flushRows(ps, types, batch, raws, numbers);
					}
				}
				if (!batch.isEmpty())
					loaded += flushRows(ps, types, batch, raws, numbers);
			}
			// This line is written only when the load completes; on an exception the logs are
			// still closed.
			logLine(read + " rows read, " + loaded + " rows loaded, " + this.errors + " rows rejected.");
			return loaded;
		} finally {
			closeLogs();
		}
	}

	/**
	 * Sends the collected rows as one batch; when the batch fails, each row is sent alone and the
	 * rejected ones go to the discard file.
	 */
	private long flushRows(PreparedStatement ps, int[] types, List<String[]> batch, List<String> raws,
			List<Long> numbers) throws SQLException {
		long loaded = 0;
		// Without auto-commit, a savepoint brackets the batch so that a failed batch can be undone
		// before its rows are retried one by one; with auto-commit no savepoints are used.
		boolean autoCommit = this.connection.getAutoCommit();
		Savepoint sp = autoCommit ? null : this.connection.setSavepoint();
		SQLWarning batchWarnings = null;
		try {
			for (String[] row : batch) {
				bindRow(ps, types, row);
				ps.addBatch();
			}
			ps.executeBatch();
			// Warnings are collected only from a successful batch.
			batchWarnings = ps.getWarnings();
			loaded = batch.size();
		} catch (SQLException batchError) {
			// Clearing the batch leaves the statement ready for single executions.
			ps.clearBatch();
			if (sp != null && !rollbackTo(sp)) {
				// The savepoint is gone, so finally must not release it.
				sp = null;
				throw batchError;
			}
			for (int r = 0; r < batch.size(); r++) {
				// A savepoint per row keeps a failed row from undoing the rows retried before it.
				Savepoint rowSp = autoCommit ? null : this.connection.setSavepoint();
				try {
					bindRow(ps, types, batch.get(r));
					ps.executeUpdate();
					loaded++;
					if (rowSp != null)
						this.connection.releaseSavepoint(rowSp);
				} catch (SQLException e) {
					if (rowSp != null && !rollbackTo(rowSp)) {
						sp = null;
						throw e;
					}
					// The row is logged and discarded; reject throws once the error tolerance is
					// passed, which ends the retry loop.
					reject(numbers.get(r), raws.get(r), e);
				}
			}
		} finally {
			if (sp != null)
				this.connection.releaseSavepoint(sp);
			// The lists are cleared even on an exception, so the caller starts the next batch
			// empty.
			batch.clear();
			raws.clear();
			numbers.clear();
		}
		// This runs after the savepoint is released and may throw when the warning tolerance is
		// passed.
		addWarning(batchWarnings);
		return loaded;
	}

	/**
	 * False when the savepoint is gone: the connection's TransactionErrorBehavior has already
	 * rolled the transaction back after the error, so the error itself is what the caller gets.
	 */
	private boolean rollbackTo(Savepoint sp) {
		try {
			this.connection.rollback(sp);
			return true;
		} catch (SQLException gone) {
			return false;
		}
	}

	private void reject(long rowNumber, String raw, SQLException e) throws SQLException {
		// With a tolerance of 0, the first rejected row throws; with -1, none does. The row text
		// reaches the discard file before the throw.
		this.errors++;
		logLine("Row " + rowNumber + " rejected: " + e.getMessage());
		if (this.discard != null) {
			try {
				this.discard.write(raw);
			} catch (IOException io) {
				throw this.exceptions.createWithArgs(6001, new String[] { this.discardFile + ": " + io.getMessage() });
			}
		}
		if (this.errorTolerance >= 0 && this.errors > this.errorTolerance)
			throw e;
	}

	private void bindRow(PreparedStatement ps, int[] types, String[] row) throws SQLException {
		// Missing trailing values bind as NULL and extra values are ignored, since the column
		// count comes from types.
		for (int i = 0; i < types.length; i++)
			bind(ps, i + 1, types[i], i < row.length ? row[i] : null);
	}

	/**
	 * Binds the text of a value as the Java type of the column, so the parameter has the column's
	 * type; values longer than a threshold go as streams. Date/time text (with a zone offset too, as
	 * export writes it) goes as text for the server to read.
	 */
	private void bind(PreparedStatement ps, int index, int type, String v) throws SQLException {
		if (v == null) {
			// NULL is bound with the column's own type.
			ps.setNull(index, type);
			return;
		}
		try {
			switch (type) {
			case Types.BOOLEAN:
				// Only t or true (in any case) and 1 mean true; any other text binds false rather
				// than failing.
				ps.setBoolean(index, v.equalsIgnoreCase("t") || v.equalsIgnoreCase("true") || v.equals("1"));
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
				// Numeric text is trimmed; a parse failure is a NumberFormatException, which is
				// caught below as an IllegalArgumentException.
				ps.setShort(index, Short.parseShort(v.trim()));
				break;
			case Types.INTEGER:
				ps.setInt(index, Integer.parseInt(v.trim()));
				break;
			case Types.BIGINT:
				ps.setLong(index, Long.parseLong(v.trim()));
				break;
			case Types.REAL:
				ps.setFloat(index, Float.parseFloat(v.trim()));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				ps.setDouble(index, Double.parseDouble(v.trim()));
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				ps.setBigDecimal(index, new BigDecimal(v.trim()));
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB: {
				// An odd digit count or a non-hex digit throws IllegalArgumentException, which is
				// reported below.
				byte[] b = fromHex(v);
				if (this.binaryThreshold >= 0 && b.length > this.binaryThreshold)
					ps.setBinaryStream(index, new java.io.ByteArrayInputStream(b), b.length);
				else
					ps.setBytes(index, b);
				break;
			}
			default:
				// Every other type, date and time included, binds as text and is streamed when
				// longer than characterThreshold.
				if (this.characterThreshold >= 0 && v.length() > this.characterThreshold)
					ps.setCharacterStream(index, new StringReader(v), v.length());
				else
					ps.setString(index, v);
			}
		} catch (IllegalArgumentException e) {
			// index is the parameter number, which is the column's place in the described list.
			throw this.exceptions.createWithArgs(6001, new String[] { "Invalid value '" + v + "' for column " + index });
		}
	}

	/**
	 * Column descriptions of the target columns, from a query that returns no row.
	 */
	private CachedMetaData describe(String table, List<String> names) throws SQLException {
		// WHERE 1=0 returns no rows but full column metadata.
		StringBuilder sql = new StringBuilder("SELECT ");
		if (names == null) {
			sql.append('*');
		} else {
			// Quoted names must match the table's column names exactly, case included.
			for (int i = 0; i < names.size(); i++)
				sql.append(i > 0 ? "," : "").append(quoteIdent(names.get(i)));
		}
		sql.append(" FROM ").append(table).append(" WHERE 1=0");
		Statement st = this.connection.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql.toString());
			// The metadata is copied before the statement is closed in finally.
			return new CachedMetaData(rs.getMetaData());
		} finally {
			st.close();
		}
	}

	/** The column facts the bulk load needs, kept after the statement is closed. */
	private static class CachedMetaData {
		final String[] names;
		final int[] types;
		final int[] precision;
		final int[] scale;
		final int[] nullable;

		CachedMetaData(ResultSetMetaData md) throws SQLException {
			int n = md.getColumnCount();
			this.names = new String[n];
			this.types = new int[n];
			this.precision = new int[n];
			this.scale = new int[n];
			this.nullable = new int[n];
			for (int i = 0; i < n; i++) {
				this.names[i] = md.getColumnName(i + 1);
				this.types[i] = md.getColumnType(i + 1);
				this.precision[i] = md.getPrecision(i + 1);
				this.scale[i] = md.getScale(i + 1);
				this.nullable[i] = md.isNullable(i + 1);
			}
		}
	}

	private static String quoteIdent(String name) {
		// Inner quotes are doubled, so my"col becomes "my""col".
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	// ---- export

	/** The table set by setTableName, written to the file. */
	@Override
	public long export(File loadData) throws SQLException {
		checkOpen();
		String table = requireTable();
		Statement st = this.connection.createStatement();
		try {
			// The statement is closed only after export has read all rows.
			return export(st.executeQuery("SELECT * FROM " + table), loadData);
		} finally {
			st.close();
		}
	}

	/** The table set by setTableName, written to the file of the given name (as load(String)). */
	@Override
	public long export(String SQLQuery) throws SQLException {
		return export(new File(SQLQuery));
	}

	/**
	 * Writes the rows of the result set (from startPosition, at most numRows) as delimited text
	 * and their column descriptions to the configuration file.
	 */
	@Override
	public long export(ResultSet rs, File exportData) throws SQLException {
		checkOpen();
		// Rows go through AccessorSource and formatRecord, the same path the discard file uses, so
		// an exported file loads back with the same settings.
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		long count = 0;
		ResultAccessor source = ResultAccessor.fromResultSet(rs, this.exceptions);
		source.setStartPosition(this.startPosition);
		if (this.numRows >= 0)
			source.setMaxLength(this.numRows);
		AccessorSource rows = new AccessorSource(source, n);
		// The data file is replaced, not appended to, and the configuration file is written only
		// after every row is out.
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportData), this.codePage))) {
			while (rows.next() != null) {
				out.write(rows.raw());
				count++;
			}
		} catch (IOException e) {
			throw this.exceptions.createWithArgs(6001, new String[] { exportData + ": " + e.getMessage() });
		}
		writeConfig(configFor(exportData), md);
		return count;
	}

	private String formatRecord(String[] row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.length; i++) {
			if (i > 0)
				sb.append(this.fieldDelimiter);
			String v = row[i];
			// NULL writes nothing between the delimiters.
			if (v == null)
				continue;
			// Empty strings are quoted so they read back as empty rather than NULL. Values with a
			// quote, a delimiter, CR or LF are quoted with inner quotes doubled, so a,"b" becomes
			// "a,""b""".
			if (v.isEmpty() || v.indexOf(QUOTE) >= 0 || v.contains(this.fieldDelimiter) || v.contains(this.recordDelimiter)
					|| v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0)
				sb.append(QUOTE).append(v.replace("\"", "\"\"")).append(QUOTE);
			else
				sb.append(v);
		}
		return sb.append(this.recordDelimiter).toString();
	}

	private static boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	private static String toHex(byte[] b) {
		// Each byte becomes two lowercase hex digits after \x; masking with 0xf handles negative
		// bytes, so {0x0A, 0xFF} gives \x0aff.
		StringBuilder sb = new StringBuilder(2 + b.length * 2).append("\\x");
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		return sb.toString();
	}

	private static byte[] fromHex(String v) {
		// The \x prefix is optional.
		String h = v.startsWith("\\x") ? v.substring(2) : v;
		if (h.length() % 2 != 0)
			throw new IllegalArgumentException(v);
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(h.charAt(2 * i), 16);
			int lo = Character.digit(h.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException(v);
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}

	// ---- configuration file

	/** The configuration file set, or the data file's name with ".xml" added. */
	private File configFor(File data) {
		// A set configFile is used for every load and export; otherwise an export of data.csv
		// writes data.csv.xml, and a load of data.csv reads that same name.
		return this.configFile != null ? new File(this.configFile) : new File(data.getPath() + ".xml");
	}

	private void writeConfig(File file, ResultSetMetaData md) throws SQLException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The version passed to setXmlVersion comes from MetadataTags.
			doc.setXmlVersion(MetadataTags.versionTag);
			Element table = doc.createElement(MetadataTags.tableKey);
			table.setAttribute(MetadataTags.codepageKey, this.codePage);
			table.setAttribute(MetadataTags.externalCodepageKey, this.codePage);
			table.setAttribute(MetadataTags.sourceCodepageKey, "UTF-8");
			doc.appendChild(table);
			Element row = doc.createElement(MetadataTags.rowKey);
			table.appendChild(row);
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Element col = doc.createElement(MetadataTags.columnKey);
				col.setAttribute(MetadataTags.ordinalKey, Integer.toString(i));
				col.setAttribute(MetadataTags.datatypeKey, typeName(md.getColumnType(i)));
				col.setAttribute(MetadataTags.lengthKey, Integer.toString(md.getColumnDisplaySize(i)));
				col.setAttribute(MetadataTags.precisionKey, Integer.toString(md.getPrecision(i)));
				col.setAttribute(MetadataTags.scaleKey, Integer.toString(md.getScale(i)));
				// Nullable is true unless the driver reports no nulls, so an unknown nullability
				// counts as nullable.
				col.setAttribute(MetadataTags.nullableKey, Boolean.toString(md.isNullable(i) != ResultSetMetaData.columnNoNulls));
				// The column name is the element's text, which readConfigColumns trims and reads
				// back.
				col.setTextContent(md.getColumnName(i));
				row.appendChild(col);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw this.exceptions.createWithArgs(6001, new String[] { file + ": " + e.getMessage() });
		}
	}

	private static String typeName(int type) {
		try {
			// Unknown type codes are written as their number.
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return Integer.toString(type);
		}
	}

	/** The column elements of a configuration file, in ordinal order. */
	private List<Element> readConfig(File file) throws SQLException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			NodeList nodes = doc.getElementsByTagName(MetadataTags.columnKey);
			List<Element> cols = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++)
				cols.add((Element) nodes.item(i));
			// Columns are sorted by ordinal. Those without one go last, and because List.sort is
			// stable they keep document order. A non-numeric ordinal throws and is reported as
			// 6001.
			cols.sort((a, b) -> Integer.compare(ordinal(a), ordinal(b)));
			return cols;
		} catch (Exception e) {
			throw this.exceptions.createWithArgs(6001, new String[] { file + ": " + e.getMessage() });
		}
	}

	private static int ordinal(Element e) {
		String o = e.getAttribute(MetadataTags.ordinalKey);
		return o.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(o);
	}

	private List<String> readConfigColumns(File file) throws SQLException {
		List<String> names = new ArrayList<>();
		for (Element e : readConfig(file))
			names.add(e.getTextContent().trim());
		return names;
	}

	/**
	 * Compares the columns described by the configuration file with the table's. Each column
	 * that differs gives one entry: its name and what differs; an empty result means they match.
	 */
	@Override
	public Properties validateTableFromFile() throws SQLException {
		checkOpen();
		String table = requireTable();
		// Unlike load, this needs configFile to be set explicitly.
		if (this.configFile == null)
			throw this.exceptions.createWithArgs(6069, new String[] { "configFile" });
		List<Element> cols = readConfig(new File(this.configFile));
		CachedMetaData md = describeAll(table);
		Properties result = new Properties();
		for (Element col : cols) {
			String name = col.getTextContent().trim();
			int k = -1;
			// Names match ignoring case, and the last matching table column wins.
			for (int i = 0; i < md.names.length; i++)
				if (md.names[i].equalsIgnoreCase(name))
					k = i;
			if (k < 0) {
				result.setProperty(name, "missing in table " + table);
				continue;
			}
			StringBuilder diff = new StringBuilder();
			// An attribute that is absent or empty in the file is not compared; the others are
			// compared ignoring case.
			compare(diff, MetadataTags.datatypeKey, col.getAttribute(MetadataTags.datatypeKey), typeName(md.types[k]));
			compare(diff, MetadataTags.precisionKey, col.getAttribute(MetadataTags.precisionKey), Integer.toString(md.precision[k]));
			compare(diff, MetadataTags.scaleKey, col.getAttribute(MetadataTags.scaleKey), Integer.toString(md.scale[k]));
			compare(diff, MetadataTags.nullableKey, col.getAttribute(MetadataTags.nullableKey),
					Boolean.toString(md.nullable[k] != ResultSetMetaData.columnNoNulls));
			if (diff.length() > 0)
				result.setProperty(name, diff.toString());
		}
		return result;
	}

	private static void compare(StringBuilder diff, String key, String inFile, String inTable) {
		if (inFile == null || inFile.isEmpty() || inFile.equalsIgnoreCase(inTable))
			return;
		if (diff.length() > 0)
			diff.append("; ");
		diff.append(key).append(": file ").append(inFile).append(", table ").append(inTable);
	}

	private CachedMetaData describeAll(String table) throws SQLException {
		Statement st = this.connection.createStatement();
		try {
			// This fetches the metadata of all columns without reading any rows.
			return new CachedMetaData(st.executeQuery("SELECT * FROM " + table + " WHERE 1=0").getMetaData());
		} finally {
			st.close();
		}
	}

	// ---- log and discard files

	private void openLogs() throws SQLException {
		// Both files are opened in append mode; a null or empty name means no file.
		this.log = open(this.logFile);
		this.discard = open(this.discardFile);
	}

	private Writer open(String name) throws SQLException {
		if (name == null || name.isEmpty())
			return null;
		try {
			return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(name, true), this.codePage));
		} catch (IOException e) {
			throw this.exceptions.createWithArgs(6001, new String[] { name + ": " + e.getMessage() });
		}
	}

	private void logLine(String line) throws SQLException {
		// Without a log file, lines are dropped silently.
		if (this.log == null)
			return;
		try {
			this.log.write(line);
			this.log.write(System.lineSeparator());
		} catch (IOException e) {
			throw this.exceptions.createWithArgs(6001, new String[] { this.logFile + ": " + e.getMessage() });
		}
	}

	private void closeLogs() {
		for (Writer w : new Writer[] { this.log, this.discard }) {
			try {
				if (w != null)
					w.close();
			} catch (IOException e) {
				// the load result stands
			}
		}
		// Clearing the fields makes later logLine and reject calls skip the files.
		this.log = null;
		this.discard = null;
	}

}

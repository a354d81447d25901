/*
 * Builds one log record at a time in a per-instance StringBuilder. begin clears it and writes the
 * event name, textField and field append space-separated name=value pairs, and exception appends
 * the throwable's text. write passes the text to the java logger at CONFIG and clears the buffer.
 * Nothing is synchronized, so a handle builds one record at a time. With a null java logger the
 * text is still built but write drops it.
 */
package adobe.postgresql.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Base of the JIT logger: holds the java logger (null for a disabled logger)
 * and the record being built.
 */
public abstract class JitLoggerBase implements LoggerHandle
{
	private static String footprint = "$Revision$";

	private final Logger javaLogger;
	private final StringBuilder message = new StringBuilder();
	private Throwable thrown;

	protected JitLoggerBase(Logger javaLogger)
	{
		this.javaLogger = javaLogger;
	}

	@Override
	public Logger getJavaLogger()
	{
		return (javaLogger);
	}

	@Override
	public boolean isEnabled(Level level)
	{
		return (javaLogger != null && javaLogger.isLoggable(level));
	}

	@Override
	public JitLogWriter begin(String event)
	{
		message.setLength(0);
		message.append(event);
		thrown = null;
		return (this);
	}

	@Override
	public JitLogWriter textField(String name, String value)
	{
		// For example, begin("open"), field("pid", 42) and textField("db", "x") give open pid=42
		// db="x".
		message.append(' ').append(name).append("=\"").append(value).append('"');
		return (this);
	}

	@Override
	public JitLogWriter field(String name, Object value)
	{
		message.append(' ').append(name).append('=').append(value);
		return (this);
	}

	@Override
	public JitLogWriter exception(Throwable t, boolean withStack)
	{
		message.append(" exception=").append(t);
		// Passing withStack false clears an earlier thrown, so only the last exception call
		// decides whether a trace is attached.
		thrown = withStack ? t : null;
		return (this);
	}

	@Override
	public void write(String where)
	{
		if (javaLogger != null)
		{
			new LogEventTask(javaLogger, Level.CONFIG, where, message.toString(), thrown).log();
		}
		// Cleared even when there is no logger, so a later record starts empty if begin is
		// skipped.
		message.setLength(0);
		thrown = null;
	}

	/**
	 * One log record (no parameters unless a subclass sets them) for a logger.
	 */
	protected static class LogEventTask
	{
		private final Logger logger;
		protected LogRecord record;

		public LogEventTask(Logger logger, Level level, String where, String msg, Throwable thrown)
		{
			this.logger = logger;
			record = new LogRecord(level, msg);
			record.setLoggerName(logger.getName());
			record.setSourceMethodName(where);
			record.setThrown(thrown);
		}

		void log()
		{
			logger.log(record);
		}
	}
}

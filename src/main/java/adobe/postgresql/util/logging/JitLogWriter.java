package adobe.postgresql.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one text record (an event name followed by fields) and logs it at
 * CONFIG through a java logger.
 */
public interface JitLogWriter
{
	Logger getJavaLogger();

	/**
	 * False for a logger without a java logger.
	 */
	boolean isEnabled(Level level);

	/**
	 * Starts a new record; the fields follow in call order until write logs it.
	 */
	JitLogWriter begin(String event);

	JitLogWriter textField(String name, String value);

	JitLogWriter field(String name, Object value);

	/**
	 * Adds the exception; withStack attaches it so its stack trace is logged.
	 */
	JitLogWriter exception(Throwable thrown, boolean withStack);

	/**
	 * Logs the record built since begin, with where (Class.method) as source.
	 */
	void write(String where);
}

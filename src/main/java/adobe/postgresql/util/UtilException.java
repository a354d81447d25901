package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * An error of the utility layer, identified by a numeric key (10xx). The
 * message text of the key comes from UtilMessages.properties beside this class;
 * the argument fills {0}.
 */
public class UtilException extends Exception
{
	private static String footprint = "$Revision$";

	private static Properties texts;

	private int errorKey;
	private String argument;

	public UtilException(int errorKey)
	{
		this(errorKey, null);
	}

	public UtilException(int errorKey, String argument)
	{
		super(formatText(errorKey, argument));
		this.errorKey = errorKey;
		this.argument = argument;
	}

	public UtilException(Throwable cause, int errorKey, String argument)
	{
		this(errorKey, argument);
		initCause(cause);
	}

	public int getErrorKey()
	{
		return (errorKey);
	}

	/**
	 * True for the keys that report a broken or failed connection to the server.
	 */
	public boolean isConnectionError()
	{
		switch (errorKey)
		{
			case 1001:
			case 1018:
			case 1029:
			case 1046:
			case 1069:
				return (true);
			default:
				return (false);
		}
	}

	private static synchronized String formatText(int key, String arg)
	{
		if (texts == null)
		{
			Properties p = new Properties();
			try (InputStream in = UtilException.class.getResourceAsStream("UtilMessages.properties"))
			{
				if (in != null)
				{
					p.load(in);
				}
			}
			catch (IOException e)
			{
			}
			// Set even when loading failed or found no file, so loading is never retried.
			texts = p;
		}

		String text = texts.getProperty(Integer.toString(key));
		if (text == null)
		{
			// With no text for the key, the message is the argument itself, or the key number when
			// there is no argument.
			return (arg == null ? Integer.toString(key) : arg);
		}
		// MessageFormat treats single quotes in the text as quoting; a null argument fills {0}
		// with an empty string.
		return (MessageFormat.format(text, arg == null ? "" : arg));
	}
}

package adobe.postgresql.util;

/**
 * A keyed error of the data and stream utilities; the same role as
 * {@link UtilException}, under the name most of the driver uses.
 */
public class DataException extends UtilException
{
	private static String footprint = "$Revision$";

	public DataException(int errorKey)
	{
		super(errorKey);
	}

	public DataException(int errorKey, String argument)
	{
		super(errorKey, argument);
	}

	/**
	 * Wraps a lower-level exception, such as an IOException, keeping its message as the argument.
	 */
	public DataException(Throwable cause, int errorKey, String argument)
	{
		super(cause, errorKey, argument);
	}
}

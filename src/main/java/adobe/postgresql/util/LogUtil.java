package adobe.postgresql.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil
{
	private static String footprint = "$Revision$";

	/**
	 * Logs the text with the source taken from where ("Class.method").
	 */
	public static void log(Level level, Logger logger, String where, String text)
	{
		log(level, logger, where, text, null);
	}

	/**
	 * Logs the text and the throwable with the source taken from where ("Class.method"); a where
	 * without a '.' names the method only.
	 */
	public static void log(Level level, Logger logger, String where, String text, Throwable thrown)
	{
		String sourceClass = null;
		String sourceMethod = where;

		if (where != null)
		{
			// Splits at the last dot, so "a.b.C.m" gives class "a.b.C" and method "m". A null
			// where leaves both null.
			int dot = where.lastIndexOf('.');

			if (dot >= 0)
			{
				sourceClass = where.substring(0, dot);
				sourceMethod = where.substring(dot + 1);
			}
		}

		// logger must not be null.
		logger.logp(level, sourceClass, sourceMethod, text, thrown);
	}
}

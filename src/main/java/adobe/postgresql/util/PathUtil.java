package adobe.postgresql.util;

import java.io.File;
import java.io.InputStream;

public class PathUtil
{
	private static String footprint = "$Revision$";

	/**
	 * The file for a path as the settings give it.
	 */
	public static File toFile(String path)
	{
		// A relative path resolves against the working directory; a null path throws
		// NullPointerException.
		return (new File(path));
	}

	/**
	 * Opens a resource that lies beside the class (a name without a leading '/' is taken relative to
	 * the class's package); null when there is no such resource.
	 */
	public static InputStream openResource(Class someClass, String resourceName)
	{
		return (someClass.getResourceAsStream(resourceName));
	}
}

package adobe.postgresql.util;

/**
 * Loads a properties file that lies beside a class; the name the exception
 * layer uses for {@link ResourceLoader}.
 */
public class PropertyFileLoader extends ResourceLoader
{
	private static String footprint = "$Revision$";

	public PropertyFileLoader(Class someClass, String resourceName)
	{
		super(someClass, resourceName);
	}
}

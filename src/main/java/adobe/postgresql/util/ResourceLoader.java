/*
 * Loads a Properties resource located relative to a class. openStream runs PathUtil.openResource
 * inside AccessController.doPrivileged and passes the stream back through a field. loadProperties
 * parses that stream and closes it whether or not loading succeeds. A missing resource, a read
 * error or a privileged-action failure becomes DataException 1028, naming the package plus the
 * resource.
 */
package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

public class ResourceLoader
{
	private static String footprint = "$Revision$";
	private Class clazz;
	private String resourceName;
	private InputStream openedStream;

	public ResourceLoader(Class someClass, String resourceName)
	{
		this.clazz = someClass;
		this.resourceName = resourceName;
	}

	public Properties loadProperties() throws DataException
	{
		InputStream propStream = null;

		try
		{
			propStream = openStream();

			if (propStream == null)
			{
				throw new DataException(
					1028,
					clazz.getPackage().getName() + "." + resourceName);
			}

			Properties retVal = new Properties();
			retVal.load(propStream);

			return (retVal);
		}
		catch (IOException e)
		{
			throw new DataException(
				1028,
				clazz.getPackage().getName() + "." + resourceName);
		}
		catch (PrivilegedActionException e)
		{
			throw new DataException(
				1028,
				clazz.getPackage().getName() + "." + resourceName);
		}
		finally
		{
			if (propStream != null)
			{
				try
				{
					propStream.close();
				}
				catch (IOException ioError)
				{
				}
			}
		}
	}

	/**
	 * Synchronized because the stream travels from the privileged action to the return through the
	 * openedStream field.
	 */
	public synchronized InputStream openStream() throws PrivilegedActionException
	{
		AccessController.doPrivileged(new PrivilegedExceptionAction()
		{
			@Override
			public Object run()
			{
				openedStream = PathUtil.openResource(
					clazz,
					resourceName);
				return (null);
			}
		});

		return (openedStream);
	}
}

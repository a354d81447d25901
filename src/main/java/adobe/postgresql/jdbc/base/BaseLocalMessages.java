package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Message texts of one driver layer. Each class reads the properties file of its own simple name
 * next to it (e.g. PostgreSQLLocalMessages.properties), keyed by the decimal message code.
 */
public class BaseLocalMessages extends ResourceBundle
{
    /**
     * The $Revision$ keyword string is kept as written.
     */
    private static String footprint = "$Revision$";

    private final Properties texts = new Properties();

    public BaseLocalMessages()
    {
        // A name without a leading slash resolves in the class's own package, so each subclass
        // finds the file next to itself. A missing file gives null and leaves the layer empty.
        InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties");
        if (in != null)
        {
            try
            {
                try
                {
                    texts.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                // the layer then has no texts
            }
        }
    }

    protected Object handleGetObject(String key)
    {
        return texts.getProperty(key);
    }

    public Enumeration<String> getKeys()
    {
        return Collections.enumeration(texts.stringPropertyNames());
    }

    /**
     * The text of a message code, or null if this layer has none.
     */
    public String getText(int key)
    {
        // Keys are decimal strings, so code 42 is looked up as "42".
        return texts.getProperty(Integer.toString(key));
    }
}

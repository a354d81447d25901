package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ProxyCredentials;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The properties of one connection. Names are matched without regard to case: "DatabaseName",
 * "databaseName" and "DATABASENAME" are one property, kept under the spelling set last.
 */
public class BaseConnectionProperties extends Properties implements ProxyCredentials
{
    private static String footprint = "$Revision$";

    /**
     * Upper-case name -> the name the value is stored under.
     */
    private final Hashtable<String, Object> names = new Hashtable<String, Object>();

    /**
     * Returns the spelling a String key is stored under. Keys that are not Strings, and names
     * never stored, come back unchanged.
     */
    private Object storedKey(Object key)
    {
        if (key instanceof String)
        {
            Object stored = names.get(((String) key).toUpperCase());
            if (stored != null)
            {
                return stored;
            }
        }
        return key;
    }

    public synchronized Object put(Object key, Object value)
    {
        if (key instanceof String)
        {
            // The name map is updated before the entry is stored. When the new spelling differs,
            // the entry under the old spelling is dropped so one property never sits under two
            // keys. For example, put("databaseName", "a") then put("DATABASENAME", "b") leaves
            // only "DATABASENAME" = "b".
            Object old = names.put(((String) key).toUpperCase(), key);
            if (old != null && !old.equals(key))
            {
                super.remove(old);
            }
        }
        return super.put(key, value);
    }

    /**
     * Each entry goes through put so the name map stays in step with the entries.
     */
    public synchronized void putAll(Map<?, ?> map)
    {
        for (Map.Entry<?, ?> e : map.entrySet())
        {
            put(e.getKey(), e.getValue());
        }
    }

    public synchronized Object get(Object key)
    {
        return super.get(storedKey(key));
    }

    public synchronized boolean containsKey(Object key)
    {
        return super.containsKey(storedKey(key));
    }

    public synchronized Object remove(Object key)
    {
        // The stored spelling is looked up before the name entry is dropped. In the other order, a
        // key spelled differently from the stored one would remove nothing.
        Object stored = storedKey(key);
        if (key instanceof String)
        {
            names.remove(((String) key).toUpperCase());
        }
        return super.remove(stored);
    }

    /**
     * A value that is not a String reads as null.
     */
    public String getProperty(String key)
    {
        Object value = get(key);
        return (value instanceof String) ? (String) value : null;
    }

    public String getProperty(String key, String defaultValue)
    {
        String value = getProperty(key);
        return (value == null) ? defaultValue : value;
    }

    public String getPropertyValue(String key)
    {
        return getProperty(key);
    }

    /**
     * Copies the given properties over these; a name set in both takes the given value.
     */
    public void mergeProperties(Properties props)
    {
        if (props == null)
        {
            return;
        }
        // Only entries whose key and value are both Strings are copied.
        for (String name : props.stringPropertyNames())
        {
            setProperty(name, props.getProperty(name));
        }
    }

    /**
     * Gives every declared property that is not set its default value.
     */
    public void applyInfos(BaseDriverPropertyInfos infos)
    {
        for (DriverPropertyInfo info : infos.toArray())
        {
            // An empty string counts as set here, so it keeps its value instead of taking the
            // default.
            if (info != null && info.value != null && getProperty(info.name) == null)
            {
                setProperty(info.name, info.value);
            }
        }
    }

    /**
     * Checks that required properties have a value and that a property with a list of choices
     * holds one of them (in any case). Names that are not declared pass.
     */
    public void validate(BaseDriverPropertyInfos infos, BaseExceptions exceptions) throws SQLException
    {
        for (DriverPropertyInfo info : infos.toArray())
        {
            if (info == null)
            {
                continue;
            }
            String value = getProperty(info.name);
            // An empty string fails a required property, although applyInfos treats it as set.
            if (info.required && (value == null || value.length() == 0))
            {
                throw exceptions.createWithArgs(6001, new String[] { "The connection property " + info.name + " is required." });
            }
            // A property with choices but no value passes this check.
            if (info.choices != null && value != null)
            {
                boolean found = false;
                for (String choice : info.choices)
                {
                    found = found || choice.equalsIgnoreCase(value);
                }
                if (!found)
                {
                    throw exceptions.createWithArgs(6001, new String[] { "Invalid value for the connection property " + info.name + ": " + value });
                }
            }
        }
    }

    private char[] chars(String key)
    {
        String value = getProperty(key);
        // An unset property gives an empty array, never null.
        return (value == null) ? new char[0] : value.toCharArray();
    }

    public char[] getUserChars()
    {
        return chars("user");
    }

    public char[] getPasswordChars()
    {
        return chars("password");
    }

    /**
     * ProxyCredentials reads the proxy properties, not "user" and "password".
     */
    public char[] getUser()
    {
        return chars("proxyUser");
    }

    public char[] getPassword()
    {
        return chars("proxyPassword");
    }
}

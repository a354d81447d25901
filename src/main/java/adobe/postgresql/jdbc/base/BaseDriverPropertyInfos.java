/*
 * Keeps driver connection property descriptions in a Hashtable keyed by the upper-cased property
 * name, so lookups, removals and merges ignore the case of the name. Entries are added as
 * DriverPropertyInfo objects, updated in place by mergeProperties from caller-supplied Properties,
 * and read by name or by position. toArray builds its result through the positional lookup.
 */
package adobe.postgresql.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Map of all driver connection properties, keyed by upper-case name.
 */
public class BaseDriverPropertyInfos {
    private static String footprint = "$Revision$";
    private Hashtable<String, DriverPropertyInfo> infoMap = new Hashtable<String, DriverPropertyInfo>();

    public int size()
    {
        return infoMap.size();
    }

    public void addProperty(String name, String desc, String value, String[] choices, boolean required)
    {
        DriverPropertyInfo info = new DriverPropertyInfo (name, value);

        info.description = desc;

        info.choices = choices;
        info.required = required;

        // The key is upper-cased while the DriverPropertyInfo keeps the name as given, so adding
        // "user" and then "USER" leaves one entry, the second.
        String upperName = name.toUpperCase();
        try {
            this.infoMap.put (upperName, info);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    public void add(String name, String desc, String value, String[] choices, boolean required)
    {
        addProperty(name, desc, value, choices, required);
    }

    // Null if we don't have the specified property
    public DriverPropertyInfo getInfo(String name) {
        String upperName = name.toUpperCase();
        return this.infoMap.get(upperName);
    }

    /* 
     * nextElement throws NoSuchElementException if Enumeration has no more
     * elements.  We catch this Exception and return null.
    */
    public DriverPropertyInfo getInfoAt(int index) {
        DriverPropertyInfo info = null;
        String keyToParse = null;   //setting to null on purpose
        Enumeration elements = infoMap.keys();
        try {
            // Positions follow the Hashtable's key enumeration order, not insertion order: index 2
            // takes the third key, and an index past the end raises NoSuchElementException, which
            // yields null.
            for(int j=0; j < index + 1; j++) {
                keyToParse=(String) elements.nextElement();
            }
            info = getInfo(keyToParse);
        } catch (NoSuchElementException e)
        {
            info = null;
        }
        
        return info;
    }

    public DriverPropertyInfo removeInfo(String name) {
        return this.infoMap.remove(name.toUpperCase());
    }

    // Convert the hashtable contents into a DriverPropertyInfos array
    public DriverPropertyInfo[] toArray() {
        int num = this.infoMap.size();
        DriverPropertyInfo[] ret = new DriverPropertyInfo[num];
        // Each getInfoAt call walks the key enumeration again from the first key, so filling n
        // slots takes about n*n/2 steps.
        for(int inc=0; inc < num; inc++) {
            ret[inc] = this.getInfoAt(inc);
        }
        return ret;
    }

    public void mergeProperties(Properties props) {
        if (props == null)
            return;
        
        Enumeration elements = props.keys();
        String propName, propValue;
        DriverPropertyInfo info;
        for(int inc=0; inc < props.size(); inc++) {
            propName = (String) elements.nextElement();
            propValue = props.getProperty (propName);
            info = infoMap.get (propName.toUpperCase());
            // Null or empty values never overwrite or create entries. A known name keeps its
            // description and choices and only its value changes. An unknown name is added with an
            // empty description, no choices and required set to false.
            if (info != null) {
                if ((propValue != null) && (propValue.length() > 0)) {
                    info.value = propValue;
                }
            } else {
                if ((propValue != null) && (propValue.length() > 0)) {
                    addProperty(propName, "", propValue, null, false);
                }
            }
        }

    }

}

package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilException;

/**
 * Formats the driver's messages: the text of a message code, with {0}, {1}... replaced by the
 * arguments, behind the driver's bracket tag. The driver's own texts (class
 * adobe.jdbc.<id>.<Id>LocalMessages) come before the common ones.
 */
public class BaseMessages
{
    private static String footprint = "$Revision$";

    private static BaseMessages instance;

    private final BaseLocalMessages common = new BaseLocalMessages();

    private BaseLocalMessages local;

    private final String driverTag;

    private final String serverTag;

    public BaseMessages()
    {
        this.driverTag = "[JDBC Driver]";
        this.serverTag = "[Server]";
    }

    public BaseMessages(String driverId)
    {
        this.driverTag = "[" + driverId + " JDBC Driver]";
        this.serverTag = "[" + driverId + "]";
        try
        {
            // For driverId "PostgreSQL" this loads adobe.jdbc.postgresql.PostgreSQLLocalMessages.
            // Any failure, such as no such class or a class that is not a BaseLocalMessages,
            // leaves local null.
            Class c = Class.forName("adobe.jdbc." + driverId.toLowerCase() + "." + driverId + "LocalMessages");
            local = (BaseLocalMessages) c.newInstance();
        }
        catch (Exception e)
        {
            // only the common texts
        }
    }

    /**
     * The shared instance carries only the plain "[JDBC Driver]" and "[Server]" tags. The lock
     * makes sure only one instance is ever created.
     */
    public static synchronized BaseMessages getInstance()
    {
        if (instance == null)
        {
            instance = new BaseMessages();
        }
        return instance;
    }

    /**
     * The message of a code with its arguments; fromServer adds the server tag after the driver's.
     */
    public String format(int key, String[] args, boolean fromServer)
    {
        String text = (local == null) ? null : local.getText(key);
        if (text == null)
        {
            text = common.getText(key);
        }
        // Codes 1000 to 1099 without a text here take UtilException's message, given only the
        // first argument ("" when there is none). That message is treated as ready text, so no
        // further {n} places are filled.
        if (text == null && key >= 1000 && key < 1100)
        {
            // the utility keys have their texts in the util package
            return formatText(new UtilException(key, (args == null || args.length == 0) ? "" : args[0]).getMessage(), null, fromServer);
        }
        if (text == null)
        {
            // An unknown code still gives a message, e.g. "[JDBC Driver]Message 42".
            text = "Message " + key;
        }
        return formatText(text, args, fromServer);
    }

    public String formatMessage(int key, String[] args, boolean fromServer)
    {
        return format(key, args, fromServer);
    }

    public String formatMessage(int key, String[] args)
    {
        return format(key, args, false);
    }

    public String getMessage(int key, String[] args, boolean fromServer)
    {
        return format(key, args, fromServer);
    }

    /**
     * Puts the tags before a ready text and fills its arguments.
     */
    public String formatText(String text, String[] args, boolean fromServer)
    {
        StringBuilder sb = new StringBuilder(driverTag);
        if (fromServer)
        {
            sb.append(serverTag);
        }
        if (text == null)
        {
            return sb.toString();
        }
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            int close;
            // A place is taken only when a '}' follows with at least one character in between and
            // the number indexes args. "{}", "{x}" and out-of-range numbers are copied as they
            // are: "{0} of {2}" with args {"a","b"} gives "a of {2}".
            if (c == '{' && args != null && (close = text.indexOf('}', i)) > i + 1)
            {
                try
                {
                    int n = Integer.parseInt(text.substring(i + 1, close));
                    if (n >= 0 && n < args.length)
                    {
                        // A null argument is appended as the text "null".
                        sb.append(args[n]);
                        i = close + 1;
                        continue;
                    }
                }
                catch (NumberFormatException e)
                {
                    // not an argument place
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * A ready text with its single argument.
     */
    public String fillMessage(String message, String arg)
    {
        // A message filled here always carries the server tag.
        return formatText(message, new String[] { arg }, true);
    }
}

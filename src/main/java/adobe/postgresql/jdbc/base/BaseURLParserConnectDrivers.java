/*
 * Recognises URLs of the form jdbc:adobe:<driver id>://HOST[:PORT][;name=value]... and, when given
 * properties, fills serverName, portNumber and one property per name=value pair. A malformed host,
 * port or pair makes accepts return false; properties set before that point stay set.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The generic URL form jdbc:adobe:<driver id in lower case>://HOST[:PORT][;name=value]...
 * HOST goes to serverName, PORT to portNumber, each name=value pair to its property.
 */
public class BaseURLParserConnectDrivers extends BaseURLParser
{
    private static String footprint = "$Revision$";

    public boolean accepts(String driverId, String url, BaseConnectionProperties props) throws SQLException
    {
        if (url == null || driverId == null)
        {
            return false;
        }
        // The prefix comparison ignores case, so an upper-case URL matches too.
        String prefix = "jdbc:adobe:" + driverId.toLowerCase() + "://";
        if (!url.regionMatches(true, 0, prefix, 0, prefix.length()))
        {
            return false;
        }
        if (props == null)
        {
            // Without properties only the prefix is checked; the rest of the URL is not examined.
            return true;
        }
        String rest = url.substring(prefix.length());
        int semi = rest.indexOf(';');
        // The address ends at the first ';', e.g. "db1:5432;user=x" gives "db1:5432".
        String address = (semi == -1) ? rest : rest.substring(0, semi);
        String host = address;
        // For an unbracketed host the last colon splits host from port.
        int colon = address.lastIndexOf(':');
        if (address.startsWith("["))
        {
            // an IPv6 address in brackets
            int close = address.indexOf(']');
            if (close == -1)
            {
                return false;
            }
            host = address.substring(1, close);
            // After ']' only the end of the address or ':' may follow: "[::1]:5432" gives host
            // "::1" and port "5432", while "[::1]x" is rejected.
            colon = (close + 1 < address.length()) ? close + 1 : -1;
            if (colon != -1 && address.charAt(colon) != ':')
            {
                return false;
            }
        }
        else if (colon != -1)
        {
            host = address.substring(0, colon);
        }
        if (host.trim().length() == 0)
        {
            return false;
        }
        if (colon != -1)
        {
            String port = address.substring(colon + 1).trim();
            try
            {
                int number = Integer.parseInt(port);
                // The port must parse as an integer from 1 to 65535; it is stored as the trimmed
                // text.
                if (number <= 0 || number > 65535)
                {
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            props.setProperty("portNumber", port);
        }
        props.setProperty("serverName", host.trim());
        // name=value pairs end at a ';' outside parentheses (a value like SpyAttributes=(a=1;b=2) keeps its own)
        int depth = 0;
        int start = semi + 1;
        // The loop runs one past the end and treats it as a ';' that closes the pair even inside
        // open parentheses, so the last pair is never lost: ";a=1;S=(x=1;y=2)" yields a and
        // S="(x=1;y=2)".
        for (int i = start; semi != -1 && i <= rest.length(); i++)
        {
            char c = (i < rest.length()) ? rest.charAt(i) : ';';
            if (c == '(')
            {
                depth++;
            }
            else if (c == ')' && depth > 0)
            {
                depth--;
            }
            else if (c == ';' && (depth == 0 || i == rest.length()))
            {
                String pair = rest.substring(start, i);
                start = i + 1;
                // Empty segments, as in ";;", are skipped.
                if (pair.trim().length() == 0)
                {
                    continue;
                }
                int eq = pair.indexOf('=');
                // A segment with no '=' or a blank name rejects the whole URL.
                if (eq <= 0 || pair.substring(0, eq).trim().length() == 0)
                {
                    return false;
                }
                // Only the name is trimmed; the value is stored exactly as written.
                props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        return true;
    }
}

package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.net.SocketFactory;

/**
 * Class for managing a HTTP proxy tunnel.
 *
 * <p>This class uses the http.proxyHost, http.proxyPort and http.nonProxyHosts
 * system properties and additional connection parameters to build a HTTP
 * CONNECT request to a proxy server.</p>
 */
public class HttpProxyTunnel {
    /** Name of the property that contains the name of the proxy host */
    public static final String PROXY_HOST_KEY = "proxyHost";

    /** Name of the property that contains the port of the proxy server */
    public static final String PROXY_PORT_KEY = "proxyPort";

    /** Name of the property that contains the value of the password credential to
     *  use to connect to the proxy server */
    public static final String PROXY_PASSWORD_KEY = "proxyPassword";

    /** Name of the property that contains the name of the user credential to
     *  use to connect to the proxy server */
    public static final String PROXY_USER_KEY = "proxyUser";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] EMPTY_CHARS = new char[0];


    private final byte[] requestBytes;
    private final String proxyHost;
    private final int proxyPort;


    /**
     * Returns the host name of the proxy server.
     *
     * @return the host name of the proxy server.
     */
    public String getHost() {
        return proxyHost;
    }

    /**
     * Returns the port number of the proxy server.
     *
     * @return the port number of the proxy server.
     */
    public int getPort() {
        return proxyPort;
    }

    private HttpProxyTunnel(String aProxyHost, int aProxyPort, CharSequence aRequest) {
        proxyHost = aProxyHost;
        proxyPort = aProxyPort;
        requestBytes = aRequest.toString().getBytes(UTF_8);
    }

    /**
     * Returns null when no proxy applies to aHost; otherwise builds the CONNECT request once, with
     * the port omitted when aPort is 0 and the proxy port defaulting to 80.
     */
    static HttpProxyTunnel create(String aHost, int aPort, Properties aProperties) {
        Properties systemProperties = new Properties();
        final String[] keys = { "http.proxyHost", "http.nonProxyHosts", "http.proxyPort" };
        for (int i = 0; i < keys.length; ++i) {
            String value = System.getProperty(keys[i]);
            if (value != null) {
                systemProperties.setProperty(keys[i], value);
            }
        }

        final String proxyHost = getProxyHost(aHost, aProperties, systemProperties);
        if (proxyHost == null) {
            return null;
        }

        final char[] authorization = getAuthorization(aProperties);
        // Build the proxy tunnel request
        final StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("CONNECT ").append(aHost);
        if (aPort != 0) {
            requestBuilder.append(':').append(aPort);
        }
        requestBuilder.append(" HTTP/1.1\r\nHost: ").append(aHost);
        if (authorization != null) {
            requestBuilder.append("\r\nProxy-authorization: Basic ").append(authorization);
        }
        requestBuilder.append("\r\n\r\n");

        return new HttpProxyTunnel(proxyHost, getProxyPort(80, aProperties, systemProperties), requestBuilder);
    }

    /**
     * Establish a connection to a proxy tunnel endpoint.
     *
     * @param aSocket the socket to use to communicate with the proxy server, or null
     *                to open one to the proxy host and port.
     *
     * @return the connected socket.
     *
     * @throws DataException if the connection cannot be established, any other IO error
     *                       occurs or the proxy does not answer with status 200.
     */

    public Socket connect(Socket aSocket) throws DataException
    {

		StringBuilder replyBuilder = new StringBuilder();
		try {
	        if (aSocket == null) {
	            aSocket = SocketFactory.getDefault().createSocket(proxyHost, proxyPort);
	        }

	        // Send the request
	        aSocket.getOutputStream().write(requestBytes);

	        // Accept the reply
	        // Generally the reply looks something like:
	        //
	        // HTTP/1.0 200 Connection established
	        // Server: Apache-Coyote/1.1
	        //
	        final InputStream replyInputStream = aSocket.getInputStream();

	        int c;
	        boolean consecutiveTerminators = false;

	        int pushback = -1;
	        while (true) {
	            // This is for the CR case below
	            if (pushback != -1) {
	                c = pushback;
	                pushback = -1;
	            } else {
	                c = replyInputStream.read();

	                // Handle the special case of a CR by itself
	                // This is a \r\n situation
	                if (c == '\r') {
	                    // The byte after a CR is read ahead; if it is not LF it is kept in
	                    // pushback and handled on the next pass.
	                    c = replyInputStream.read();
	                    if (c != '\n') {
	                        // Have to push back the character
						    // This is there because of the special case of a \r...
	                        pushback = c;

	                        // We have an embedded \r - change it to a line
	                        // feed change
	                        c = '\n';
	                    }
	                }
	            }

	            // End of stream we're done with our reply
	            if (c == -1)
	                break;

	            // Two line feeds in a row is the indicator of end of headers
	            // Break here because we've reached the end and can discard the
	            // remaining headers.
	            if (c == '\n' && consecutiveTerminators)
	                break;

	            if (c == '\n') {
				    consecutiveTerminators = true;
	            } else {
	                consecutiveTerminators = false;
	            }

	            replyBuilder.append((char) c);
	        }
		} catch (IOException e) {
			throw new DataException(e, 1076, e.getMessage());
		}
        String reply = replyBuilder.toString();

        int ndx = 0;
        while (ndx < reply.length()
               && reply.charAt(ndx) != ' ') {
            ++ndx;
        }
        // Needs a space followed by three status digits and at least one more char.
        if ((ndx + 4) >= reply.length()) {
            throw new DataException(1076, "NO STATUS");
        }
        String status = reply.substring(ndx + 1, ndx + 4);

        // Any status code other than 200 indicates a failure, report the first line of the reply.
        if ( !status.equals("200")) {

            // Only the first line, cut at the first control char, goes into the error.
            ndx = 0;
            while (ndx < reply.length()
                   && reply.charAt(ndx) >= ' ') {
                ++ndx;
            }
            status = reply.substring(0, ndx);
            throw new DataException(1076, status);
        }
        return aSocket;
    }

    /**
     * Credentials are used only when the properties also implement ProxyCredentials and the user
     * is non-empty; a missing password becomes empty, giving user followed by a colon.
     */
    static char[] getAuthorization(Properties aProperties) {
        if (!(aProperties instanceof ProxyCredentials)) {
            return null;
        }

        ProxyCredentials input = (ProxyCredentials) aProperties;
        // Check if the user is set in the supplied properties
        char[] user = emptyToNull(input.getUser());
        // Without a user, we just bail.
        if (user == null) {
            return null;
        }

        final char[] pass = nullToEmpty(input.getPassword());
        // Encode the user and password and append as a HTTP Authorization header
        char[] userpassword = new char[user.length + pass.length + 1];
        System.arraycopy(user, 0, userpassword, 0, user.length);
        userpassword[user.length] = ':';
        System.arraycopy(pass, 0, userpassword, user.length + 1, pass.length);
        return java.util.Base64.getEncoder().encodeToString(new String(userpassword).getBytes(UTF_8)).toCharArray();
    }

    static int getProxyPort(int aDefaultPort, Properties aProperties, Properties aSystemProperties) {
        int proxyPort = parsePort(aProperties.getProperty(PROXY_PORT_KEY));
        if (proxyPort == 0) {
            proxyPort = parsePort(aSystemProperties.getProperty("http.proxyPort"));
        }
        if (proxyPort == 0) {
            proxyPort = aDefaultPort;
        }
        return proxyPort;
    }

    /**
     * An explicit proxyHost always wins. useSystemProxyOptions starting with 0, F or N disables
     * the system proxy; otherwise nonProxyHosts patterns, split on the bar char, may exclude aHost
     * using a leading, trailing or surrounding star.
     */
    static String getProxyHost(String aHost, Properties aProperties, Properties aSystemProperties) {
        String proxyHost = emptyStringToNull(aProperties.getProperty(PROXY_HOST_KEY));
        if (proxyHost != null) {
            return proxyHost; // If set, always uses proxyHost, not subject to nonProxyHosts
        }
        final String useSystemProxyOptions = emptyStringToNull(aProperties.getProperty("useSystemProxyOptions"));
        if (useSystemProxyOptions != null) {
            char c = Character.toUpperCase(useSystemProxyOptions.charAt(0));
            if (c == '0' || c == 'F' || c == 'N') {
                return null;
            }
        }

        proxyHost = emptyStringToNull(aSystemProperties.getProperty("http.proxyHost"));
        if (proxyHost == null)
            return null;

        final String nonProxyHosts = emptyStringToNull(aSystemProperties.getProperty("http.nonProxyHosts"));
        if (nonProxyHosts == null)
            return proxyHost;

        final String[] hosts = split(nonProxyHosts, '|');
        for (int i = 0; i < hosts.length; ++i) {
            final String nonProxyHostPattern = hosts[i];
            final boolean startsStar   = nonProxyHostPattern.startsWith("*");
            final boolean endsStar     = nonProxyHostPattern.endsWith("*");
            // 1 is a leading star, 2 a trailing one, 3 both, 0 an exact match.
            switch ((startsStar ? 1 : 0) | (endsStar ? 2 : 0)) {
              case 1:
                if (aHost.endsWith(nonProxyHostPattern.substring(1))) return null;
                break;
              case 2:
                if (aHost.startsWith(nonProxyHostPattern.substring(0, nonProxyHostPattern.length() - 1))) return null;
                break;
              default:
                if (startsStar && endsStar) {
                    if (aHost.contains(nonProxyHostPattern.substring(1, Math.max(1, nonProxyHostPattern.length() - 1))))
                        return null;
                } else if (aHost.equals(nonProxyHostPattern)) {
                    return null;
                }
                break;
            }
        }

        return proxyHost;
    }

    static String[] split(String aString, char aSeparator) {
        // n chars hold at most (n+1)/2 non-empty tokens, e.g. 5 chars "a|b|c" gives 3.
        String[] buffer = new String[aString.length() + 1 >> 1];
        int tokenCount = 0;
        int start = 0;
        while (start < aString.length()) {
            int end = aString.indexOf(aSeparator, start);
            if (end < 0) {
                end = aString.length();
            }
            if (start < end) {
                buffer[tokenCount++] = aString.substring(start, end);
            }
            start = end + 1;
        }
        if (buffer.length == tokenCount) {
            return buffer;
        }

        String[] result = new String[tokenCount];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

    static char[] emptyToNull(char[] aValue) {
        return aValue == null || aValue.length == 0 ? null : aValue;
    }

    static char[] nullToEmpty(char[] aValue) {
        return aValue == null ? EMPTY_CHARS : aValue;
    }

    static String emptyStringToNull(String aValue) {
        return aValue == null || aValue.length() == 0 ? null : aValue;
    }

    /**
     * Trims spaces and returns 0 for anything empty, non-numeric or above 65535, so callers treat
     * 0 as unset.
     */
    static int parsePort(String aValue) {
        if (aValue == null) {
            return 0;
        }

        int base = 0;
        int limit = aValue.length();
        while (base < limit && aValue.charAt(base) == ' ') {
            ++base;
        }
        while (base < limit && aValue.charAt(limit - 1) == ' ') {
            --limit;
        }
        if (base == limit) {
            return 0;
        }

        int result = 0;
        do {
            char c = aValue.charAt(base++);
            if (c < '0' || c > '9') {
                return 0;
            }
            result = result * 10 + c - '0';
            if (result > 0xFFFF) {
                return 0;
            }
        } while (base < limit);

        return result;
    }
}

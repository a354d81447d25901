/*
 * Builds the connection socket from connection properties. createSocket sets buffer sizes, bounds
 * connect and reads by the login timeout, goes through an HTTP proxy tunnel when one is returned,
 * and turns off Nagle's delay. wrapSocket then layers TLS over that socket, with key and trust
 * stores loaded from files or the JVM defaults, runs the handshake under the same timeout and,
 * when validation is on, checks the certificate's host names itself. Each failure closes the
 * socket and becomes a DataException: 1029 for a timeout, 1069 for a security manager refusal,
 * 1070 for other I/O or TLS errors.
 */
package adobe.postgresql.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Opens the socket to the server (directly or through an HTTP CONNECT proxy, within the login
 * timeout) and turns it into an SSL socket, as the connection properties say.
 */
public class SocketUtil
{
    private static String footprint = "$Revision$";

    /**
     * A connected socket to host:port. Properties read: loginTimeout (seconds, 0 = none), the
     * proxy properties of HttpProxyTunnel, SOCKETDEFAULTSENDBUFFERSIZE and
     * SOCKETDEFAULTRECEIVEBUFFERSIZE (bytes, 0 = the system's).
     */
    public static Socket createSocket(String host, int port, Properties props) throws DataException
    {
        // Seconds to milliseconds; a missing or unparsable value gives 0, which both connect and
        // setSoTimeout treat as no limit.
        int timeout = getInt(props, "loginTimeout") * 1000;
        Socket socket = new Socket();
        try
        {
            // Buffer sizes are set before connecting; a receive buffer above 64K must be set then
            // to affect the TCP window.
            int size = getInt(props, "SOCKETDEFAULTSENDBUFFERSIZE");
            if (size > 0)
            {
                socket.setSendBufferSize(size);
            }
            size = getInt(props, "SOCKETDEFAULTRECEIVEBUFFERSIZE");
            if (size > 0)
            {
                socket.setReceiveBufferSize(size);
            }
            // the login exchange waits no longer than the login timeout either (BaseConnection.open lifts it)
            socket.setSoTimeout(timeout);
            // With a tunnel, the TCP connect goes to the proxy and tunnel.connect gives the socket
            // to use from then on; without one, the connect goes straight to host:port.
            HttpProxyTunnel tunnel = HttpProxyTunnel.create(host, port, props);
            if (tunnel != null)
            {
                socket.connect(new InetSocketAddress(tunnel.getHost(), tunnel.getPort()), timeout);
                // The returned socket replaces the local one, so the catch blocks close whichever
                // socket is current.
                socket = tunnel.connect(socket);
            }
            else
            {
                socket.connect(new InetSocketAddress(host, port), timeout);
            }
            socket.setTcpNoDelay(true);
            return socket;
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is an IOException, so this catch must stay before the
            // IOException one to keep code 1029.
            close(socket);
            throw new DataException(e, 1029, host + ":" + port);
        }
        catch (SecurityException e)
        {
            close(socket);
            throw new DataException(e, 1069, host + ":" + port);
        }
        catch (IOException e)
        {
            close(socket);
            throw new DataException(e, 1070, "Unable to connect to " + host + ":" + port + ": " + e.getMessage());
        }
        catch (DataException e)
        {
            // A DataException from the tunnel is passed on unchanged once the socket is closed.
            close(socket);
            throw e;
        }
    }

    /**
     * The socket wrapped in SSL, handshake done. Properties read: keyStore, keyStorePassword,
     * keyPassword (client key), trustStore, trustStorePassword, validateServerCertificate (false =
     * any server certificate), hostNameInCertificate (the name the certificate must carry; the
     * host by default), loginTimeout (bounds the handshake).
     */
    public static Socket wrapSocket(String host, int port, Socket socket, boolean autoClose, Object unused, Properties props) throws DataException
    {
        SSLSocket sslSocket = null;
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // Validation is on unless the property says 'false' in any case; a missing or other
            // value keeps it on.
            boolean validate = !"false".equalsIgnoreCase(trim(props.getProperty("validateServerCertificate")));
            // A null key or trust manager array makes SSLContext.init use the JVM's defaults.
            context.init(keyManagers(props), validate ? trustManagers(props) : new TrustManager[] { new AnyServer() }, null);
            // TLS is layered over the already connected socket; autoClose decides whether closing
            // the SSL socket closes it too.
            sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, autoClose);
            // The handshake gets the login timeout, then the read timeout set earlier is put back;
            // a login timeout of 0 leaves the handshake unbounded.
            int oldTimeout = sslSocket.getSoTimeout();
            sslSocket.setSoTimeout(getInt(props, "loginTimeout") * 1000);
            sslSocket.startHandshake();
            sslSocket.setSoTimeout(oldTimeout);
            if (validate)
            {
                String expected = trim(props.getProperty("hostNameInCertificate"));
                // The host check runs after the handshake, against hostNameInCertificate when set,
                // otherwise against host.
                checkHostName(sslSocket.getSession().getPeerCertificates(), expected == null ? host : expected);
            }
            return sslSocket;
        }
        catch (SocketTimeoutException e)
        {
            close(sslSocket);
            throw new DataException(e, 1029, host + ":" + port);
        }
        catch (IOException e)
        {
            close(sslSocket);
            throw new DataException(e, 1070, "SSL connection to " + host + ":" + port + " failed: " + e.getMessage());
        }
        catch (GeneralSecurityException e)
        {
            close(sslSocket);
            throw new DataException(e, 1070, "SSL connection to " + host + ":" + port + " failed: " + e.getMessage());
        }
    }

    private static KeyManager[] keyManagers(Properties props) throws GeneralSecurityException, IOException
    {
        String path = trim(props.getProperty("keyStore"));
        if (path == null)
        {
            return null;
        }
        char[] storePassword = chars(props.getProperty("keyStorePassword"));
        char[] keyPassword = chars(props.getProperty("keyPassword"));
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key password falls back to the store password when keyPassword is missing or empty.
        factory.init(load(path, storePassword), keyPassword != null ? keyPassword : storePassword);
        return factory.getKeyManagers();
    }

    private static TrustManager[] trustManagers(Properties props) throws GeneralSecurityException, IOException
    {
        String path = trim(props.getProperty("trustStore"));
        if (path == null)
        {
            // the JVM's trust store
            return null;
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(load(path, chars(props.getProperty("trustStorePassword"))));
        return factory.getTrustManagers();
    }

    private static KeyStore load(String path, char[] password) throws GeneralSecurityException, IOException
    {
        String lower = path.toLowerCase(Locale.ROOT);
        // The type follows the extension: .p12 or .pfx load as PKCS12, any other path as the JVM's
        // default keystore type.
        KeyStore store = KeyStore.getInstance(lower.endsWith(".p12") || lower.endsWith(".pfx") ? "PKCS12" : KeyStore.getDefaultType());
        // The file is closed in finally whether the load succeeds or fails.
        InputStream in = new FileInputStream(path);
        try
        {
            store.load(in, password);
        }
        finally
        {
            in.close();
        }
        return store;
    }

    /**
     * The server certificate must name the expected host among its DNS or IP subject alternative
     * names or, when it has none, in its common name; "*." matches one leading label.
     */
    static void checkHostName(Certificate[] chain, String expected) throws IOException
    {
        // Only the first certificate of the chain, the server's own, is checked.
        if (chain == null || chain.length == 0 || !(chain[0] instanceof X509Certificate))
        {
            throw new IOException("the server sent no X.509 certificate");
        }
        X509Certificate certificate = (X509Certificate) chain[0];
        boolean haveAltNames = false;
        try
        {
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null)
            {
                for (List<?> entry : altNames)
                {
                    int type = ((Integer) entry.get(0)).intValue();
                    // Type 2 is a dNSName and 7 an iPAddress; other alt-name types are skipped and
                    // do not count as alt names.
                    if (type == 2 || type == 7)
                    {
                        haveAltNames = true;
                        if (type == 2 ? nameMatches((String) entry.get(1), expected) : ipMatches((String) entry.get(1), expected))
                        {
                            return;
                        }
                    }
                }
            }
        }
        catch (CertificateParsingException e)
        {
            throw new IOException(e.getMessage());
        }
        // The common name is read only when there were no DNS or IP alt names; e.g. alt names for
        // other hosts plus a matching CN still fail.
        if (!haveAltNames)
        {
            String dn = certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
            for (String part : dn.split(","))
            {
                if (part.startsWith("CN=") && nameMatches(part.substring(3), expected))
                {
                    return;
                }
            }
        }
        throw new IOException("the server certificate does not name " + expected);
    }

    private static boolean nameMatches(String pattern, String host)
    {
        pattern = pattern.toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        if (pattern.startsWith("*."))
        {
            int dot = host.indexOf('.');
            // e.g. '*.pg.test' matches 'db.pg.test' (dot at 2, '.pg.test' equals the pattern minus
            // '*') but not 'a.db.pg.test' or 'pg.test'.
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return pattern.equals(host);
    }

    private static boolean ipMatches(String address, String host)
    {
        try
        {
            // only an address literal is compared, so no name is looked up
            boolean literal = host.indexOf(':') != -1 || host.matches("[0-9.]+");
            // Compares InetAddress values, so different spellings of one address, such as '::1'
            // and '0:0:0:0:0:0:0:1', match.
            return literal && InetAddress.getByName(address).equals(InetAddress.getByName(host));
        }
        catch (IOException e)
        {
            // An unparsable address counts as no match rather than an error.
            return false;
        }
    }

    private static int getInt(Properties props, String key)
    {
        try
        {
            // A missing property throws NullPointerException and bad text NumberFormatException;
            // both are RuntimeExceptions and give 0.
            return Integer.parseInt(props.getProperty(key).trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    private static String trim(String value)
    {
        // Blank counts as absent: null or whitespace-only gives null, otherwise the trimmed text.
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    private static char[] chars(String value)
    {
        // An empty password is passed on as null, not as an empty array.
        return (value == null || value.length() == 0) ? null : value.toCharArray();
    }

    /**
     * Accepts null, since sslSocket is still null when the context setup fails.
     */
    private static void close(Socket socket)
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
            // the error being reported matters more
        }
    }

    /**
     * Accepts any server certificate (validateServerCertificate=false).
     */
    private static class AnyServer implements X509TrustManager
    {
        /**
         * Empty bodies: every chain passes without any check.
         */
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
        {
        }

        /**
         * Names no issuers to the peer.
         */
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }
}

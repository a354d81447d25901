/*
 * Supplies the proxy user name and password, as char arrays, for Basic proxy authorization.
 */
package adobe.postgresql.util;

public interface ProxyCredentials {
    char[] getUser();
    char[] getPassword();
}

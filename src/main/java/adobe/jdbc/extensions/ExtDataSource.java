/*
 * Exposes a data source's user and password, and resolves an authenticated user from a password,
 * which may throw SQLException.
 */
package adobe.jdbc.extensions;

import java.sql.SQLException;

public interface ExtDataSource {
    
    static final String footprint = "$Revision$";
    
    String getUser();
    
    String getPassword();
    
    String getAuthenticatedUser(String password) throws SQLException;
}

/*
 * Declares extra pooled-connection operations: getting and setting the current user name, and
 * creating NClob and SQLXML objects, each able to throw SQLException.
 */
package adobe.jdbc.extensions;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

public interface ExtPooledConnection {
    
	static final String footprint = "$Revision$";
    
    public String getCurrentUser() throws SQLException;
    
    public void setCurrentUser(String user) throws SQLException;

    public NClob createNClob() throws SQLException;

    public SQLXML createSQLXML() throws SQLException;
}

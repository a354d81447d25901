/*
 * Declares a getter and setter for a statement's long-data cache size, held as an int.
 */
package adobe.jdbc.extensions;

import java.sql.SQLException;

public interface ExtStatement {
    
	static final String footprint = "$Revision$";
    
    public void setLongDataCacheSize(int size) throws SQLException;
    
    public int getLongDataCacheSize() throws SQLException;
    


}

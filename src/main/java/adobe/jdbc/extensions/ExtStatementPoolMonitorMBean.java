package adobe.jdbc.extensions;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Under the JMX standard MBean naming rule, the interface name must be the class name plus
 * "MBean", which pairs this with ExtStatementPoolMonitor.
 */
public interface ExtStatementPoolMonitorMBean {
	
    public static String footprint = "$Revision$";

    // Get name of pool
    // Get current pool size
    // Get hit count
    // Get miss count
    // Get max pool size
    // Set max pool size
    // Empty pool
    // reset counts    
    // Export statements
    // import statements
    // Freeze pool (do not allow new statements to be added)
    // Get pool entries
    
    public String getName();
    public int getCurrentSize();
    public long getHitCount();
    public long getMissCount();
    public int getMaxSize();   
    public void setMaxSize(int size);
    public void emptyPool();
    public void resetCounts();
    /**
     * Returns a raw ArrayList, so element types are unchecked and callers must cast each entry.
     */
    public ArrayList poolEntries(int start, int count, int type) throws SQLException;
    
    public void exportStatements(String filename) throws SQLException;
    public void importStatements(String filename) throws SQLException;
    
    public boolean isFrozen();
    public void setFrozen(boolean frozen);
    
}

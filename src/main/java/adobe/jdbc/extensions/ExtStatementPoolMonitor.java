/*
 * Abstract monitor that adds exporting and importing of pooled statements through a File or a
 * stream to the MBean operations. The type codes 1 and 2 separate prepared from callable
 * statements.
 */
package adobe.jdbc.extensions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class ExtStatementPoolMonitor implements ExtStatementPoolMonitorMBean {
	
    public static String footprint = "$Revision$";

    public static final int TYPE_PREPARED_STATEMENT = 1;
	public static final int TYPE_CALLABLE_STATEMENT = 2;
	
    public abstract void exportStatements(File file) throws SQLException;
    public abstract void exportStatements(OutputStream out) throws SQLException;
    public abstract void importStatements(File file) throws SQLException;
    public abstract void importStatements(InputStream in) throws SQLException;
    
}

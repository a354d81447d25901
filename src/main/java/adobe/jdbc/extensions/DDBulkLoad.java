package adobe.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Bulk load and export operations tied to a connection, obtained through
 * DDBulkLoadFactory.getInstance. Every accessor except close may throw SQLException, so an
 * implementation can reject a setting.
 */
public interface DDBulkLoad {

	static final String footprint = "$Revision$";

    /**
     * close declares no checked exception, unlike every other method here.
     */
    public void close ();

    public long getTimeout () throws SQLException;
    public void setTimeout (long timeOut) throws SQLException;

    public String getTableName() throws SQLException;
    public void setTableName (String tableName) throws SQLException;

    public long getCharacterThreshold() throws SQLException;
    public void setCharacterThreshold (long threshold) throws SQLException;

    public long getBinaryThreshold() throws SQLException;
    public void setBinaryThreshold (long threshold) throws SQLException;

    public long getErrorTolerance() throws SQLException;
    public void setErrorTolerance (long errorTol) throws SQLException;

    public long getWarningTolerance() throws SQLException;
    public void setWarningTolerance (long warningTol) throws SQLException;

    /**
     * The code page is passed by name as a String.
     */
    public String getCodePage() throws SQLException;
    public void setCodePage (String codePage) throws SQLException;

    public long getReadBufferSize() throws SQLException;
    public void setReadBufferSize (long size) throws SQLException;

    public long getBatchSize() throws SQLException;
    public void setBatchSize (long size) throws SQLException;

    public long getStartPosition() throws SQLException;
    public void setStartPosition (long startPos) throws SQLException;

    public long getNumRows() throws SQLException;
    public void setNumRows (long numRows) throws SQLException;

    public String getLogFile() throws SQLException;
    public void setLogFile (String logFile) throws SQLException;

    public String getDiscardFile() throws SQLException;
    public void setDiscardFile (String discardFile) throws SQLException;

    public String getConfigFile() throws SQLException;
    public void setConfigFile (String configFile) throws SQLException;

    /**
     * Get Properties object containing bulk loader attributes
     *
     * @return Properties objects containing bulk loader attributes
     * @throws SQLException
     */

    public Properties getProperties() throws SQLException;

    /**
     * Set bulk loader attributes
     *
     * @param props Properties objects containing bulk loader attributes
     * @throws SQLException
     */

    public void setProperties(Properties props) throws SQLException;

    // Load data to the database table
    public long load(String fileName) throws SQLException;
    /**
     * Data can come from a path, a File, or the rows of an open ResultSet.
     */
    public long load(File loadData) throws SQLException;
    public long load(ResultSet rs) throws SQLException;

    // Export data
    public long export(String SQLQuery) throws SQLException;
    /**
     * Writes the rows of an existing ResultSet to the given file.
     */
    public long export(ResultSet rs, File exportData) throws SQLException;
    public long export(File loadData) throws SQLException;

    // Validate specified table
    public Properties validateTableFromFile() throws SQLException;

    /**
     * Returns the first warning reported by calls on this object.
     *
     * @return the first SQLWarning or null
     * @exception SQLException if a database access error occurs
     */

    public SQLWarning 	getWarnings()
    		throws SQLException;

    	/**
    	 * Clears all warnings reported on this object.
    	 *
    	 * @exception SQLException if a database access error occurs
    	 */

    public void 	clearWarnings()
    		throws SQLException;


    /**
	 * Sets bulk load delimiter for Delimited file format
	 * @param delim bulk load delimiter
	 */
	public void setBulkLoadFieldDelimiter(String delim) throws SQLException;
	
	/**
	 * Returns BulkLoad field delimiter
	 * @return String BulkLoad field delimiter
	 */
	public String getBulkLoadFieldDelimiter() throws SQLException;
	
	/**
	 * Sets bulk load record delimiter for Delimited file format
	 * @param delim bulk load record delimiter
	 */
	public void setBulkLoadRecordDelimiter(String delim) throws SQLException;
	
	/**
	 * Returns BulkLoad record delimiter
	 * @return String BulkLoad record delimiter
	 */
	public String getBulkLoadRecordDelimiter() throws SQLException;
}

/*
 * Declares int length getters for eight client information fields: application name, host name,
 * user, accounting info, program ID, action, ID and module. Each may throw SQLException.
 */
package adobe.jdbc.extensions;

import java.sql.SQLException;

public interface ExtDatabaseMetaData {

	static final String footprint = "$Revision$";

    int getClientApplicationNameLength() throws SQLException;
    
    int getClientHostNameLength() throws SQLException;

    int getClientUserLength() throws SQLException;

    int getClientAccountingInfoLength() throws SQLException;

    int getClientProgramIDLength() throws SQLException;

    int getClientActionLength() throws SQLException;
    
    int getClientIDLength() throws SQLException;
    
    int getClientModuleLength() throws SQLException;
}

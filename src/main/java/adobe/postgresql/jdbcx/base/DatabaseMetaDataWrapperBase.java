package adobe.postgresql.jdbcx.base;

import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.DriverHelper;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a pooled connection's handle: every call goes to the driver's
 * metadata, result sets come back wrapped and getConnection gives the handle.
 */
public class DatabaseMetaDataWrapperBase implements DatabaseMetaData {
    private static String footprint = "$Revision$";

    protected DatabaseMetaData metaData;

    protected BaseConnectionWrapper connectionWrapper;

    /**
     * The handle that records the errors of the wrapped calls.
     */
    protected BaseConnectionWrapper log;

    protected BaseExceptions exceptions;

    public DatabaseMetaDataWrapperBase() {
    }

    public DatabaseMetaDataWrapperBase(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        this.initialize(metaData, connectionWrapper);
    }

    public void initialize(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        this.metaData = metaData;
        this.connectionWrapper = connectionWrapper;
        this.log = connectionWrapper;
        this.exceptions = connectionWrapper.exceptions;
    }

    protected SQLException metaDataClosedException() {
        return this.exceptions.createByCode(6009);
    }

    protected ResultSet wrapResultSet(ResultSet resultSet) throws SQLException {
        if (resultSet == null) {
            return null;
        }
        return DriverHelper.classCreator.createResultSetWrapper(resultSet, this.connectionWrapper);
    }

    public boolean allProceduresAreCallable() throws SQLException {
        try {
            return this.metaData.allProceduresAreCallable();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean allTablesAreSelectable() throws SQLException {
        try {
            return this.metaData.allTablesAreSelectable();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            return this.metaData.autoCommitFailureClosesAllResultSets();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            return this.metaData.dataDefinitionCausesTransactionCommit();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            return this.metaData.dataDefinitionIgnoredInTransactions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean deletesAreDetected(int arg0) throws SQLException {
        try {
            return this.metaData.deletesAreDetected(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            return this.metaData.doesMaxRowSizeIncludeBlobs();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            return this.metaData.generatedKeyAlwaysReturned();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getAttributes(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getAttributes(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getBestRowIdentifier(String arg0, String arg1, String arg2, int arg3, boolean arg4) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getBestRowIdentifier(arg0, arg1, arg2, arg3, arg4));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getCatalogSeparator() throws SQLException {
        try {
            return this.metaData.getCatalogSeparator();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getCatalogTerm() throws SQLException {
        try {
            return this.metaData.getCatalogTerm();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getCatalogs() throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getCatalogs());
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getClientInfoProperties());
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getColumnPrivileges(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getColumnPrivileges(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getColumns(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Connection getConnection() throws SQLException {
        if (this.metaData == null) {
            throw this.metaDataClosedException();
        }
        return this.connectionWrapper;
    }

    public ResultSet getCrossReference(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getCrossReference(arg0, arg1, arg2, arg3, arg4, arg5));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getDatabaseMajorVersion() throws SQLException {
        try {
            return this.metaData.getDatabaseMajorVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getDatabaseMinorVersion() throws SQLException {
        try {
            return this.metaData.getDatabaseMinorVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getDatabaseProductName() throws SQLException {
        try {
            return this.metaData.getDatabaseProductName();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getDatabaseProductVersion() throws SQLException {
        try {
            return this.metaData.getDatabaseProductVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            return this.metaData.getDefaultTransactionIsolation();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getDriverMajorVersion() {
        return this.metaData.getDriverMajorVersion();
    }

    public int getDriverMinorVersion() {
        return this.metaData.getDriverMinorVersion();
    }

    public String getDriverName() throws SQLException {
        try {
            return this.metaData.getDriverName();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getDriverVersion() throws SQLException {
        try {
            return this.metaData.getDriverVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getExportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getExportedKeys(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getExtraNameCharacters() throws SQLException {
        try {
            return this.metaData.getExtraNameCharacters();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getFunctionColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getFunctionColumns(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getFunctions(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getFunctions(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getIdentifierQuoteString() throws SQLException {
        try {
            return this.metaData.getIdentifierQuoteString();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getImportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getImportedKeys(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getIndexInfo(String arg0, String arg1, String arg2, boolean arg3, boolean arg4) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getIndexInfo(arg0, arg1, arg2, arg3, arg4));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getJDBCMajorVersion() throws SQLException {
        try {
            return this.metaData.getJDBCMajorVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getJDBCMinorVersion() throws SQLException {
        try {
            return this.metaData.getJDBCMinorVersion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            return this.metaData.getMaxBinaryLiteralLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxCatalogNameLength() throws SQLException {
        try {
            return this.metaData.getMaxCatalogNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxCharLiteralLength() throws SQLException {
        try {
            return this.metaData.getMaxCharLiteralLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnNameLength() throws SQLException {
        try {
            return this.metaData.getMaxColumnNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            return this.metaData.getMaxColumnsInGroupBy();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnsInIndex() throws SQLException {
        try {
            return this.metaData.getMaxColumnsInIndex();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            return this.metaData.getMaxColumnsInOrderBy();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnsInSelect() throws SQLException {
        try {
            return this.metaData.getMaxColumnsInSelect();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxColumnsInTable() throws SQLException {
        try {
            return this.metaData.getMaxColumnsInTable();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxConnections() throws SQLException {
        try {
            return this.metaData.getMaxConnections();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxCursorNameLength() throws SQLException {
        try {
            return this.metaData.getMaxCursorNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxIndexLength() throws SQLException {
        try {
            return this.metaData.getMaxIndexLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxProcedureNameLength() throws SQLException {
        try {
            return this.metaData.getMaxProcedureNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxRowSize() throws SQLException {
        try {
            return this.metaData.getMaxRowSize();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxSchemaNameLength() throws SQLException {
        try {
            return this.metaData.getMaxSchemaNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxStatementLength() throws SQLException {
        try {
            return this.metaData.getMaxStatementLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxStatements() throws SQLException {
        try {
            return this.metaData.getMaxStatements();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxTableNameLength() throws SQLException {
        try {
            return this.metaData.getMaxTableNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxTablesInSelect() throws SQLException {
        try {
            return this.metaData.getMaxTablesInSelect();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getMaxUserNameLength() throws SQLException {
        try {
            return this.metaData.getMaxUserNameLength();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getNumericFunctions() throws SQLException {
        try {
            return this.metaData.getNumericFunctions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getPrimaryKeys(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getPrimaryKeys(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getProcedureColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getProcedureColumns(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getProcedureTerm() throws SQLException {
        try {
            return this.metaData.getProcedureTerm();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getProcedures(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getProcedures(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getPseudoColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getPseudoColumns(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return this.metaData.getResultSetHoldability();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            return this.metaData.getRowIdLifetime();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getSQLKeywords() throws SQLException {
        try {
            return this.metaData.getSQLKeywords();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getSQLStateType() throws SQLException {
        try {
            return this.metaData.getSQLStateType();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getSchemaTerm() throws SQLException {
        try {
            return this.metaData.getSchemaTerm();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getSchemas() throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getSchemas());
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getSchemas(String arg0, String arg1) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getSchemas(arg0, arg1));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getSearchStringEscape() throws SQLException {
        try {
            return this.metaData.getSearchStringEscape();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getStringFunctions() throws SQLException {
        try {
            return this.metaData.getStringFunctions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getSuperTables(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getSuperTables(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getSuperTypes(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getSuperTypes(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getSystemFunctions() throws SQLException {
        try {
            return this.metaData.getSystemFunctions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getTablePrivileges(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getTablePrivileges(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getTableTypes() throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getTableTypes());
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getTables(String arg0, String arg1, String arg2, String[] arg3) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getTables(arg0, arg1, arg2, arg3));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getTimeDateFunctions() throws SQLException {
        try {
            return this.metaData.getTimeDateFunctions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getTypeInfo() throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getTypeInfo());
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getUDTs(String arg0, String arg1, String arg2, int[] columnIndexes) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getUDTs(arg0, arg1, arg2, columnIndexes));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getURL() throws SQLException {
        try {
            return this.metaData.getURL();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getUserName() throws SQLException {
        try {
            return this.metaData.getUserName();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet getVersionColumns(String arg0, String arg1, String arg2) throws SQLException {
        try {
            return this.wrapResultSet(this.metaData.getVersionColumns(arg0, arg1, arg2));
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean insertsAreDetected(int arg0) throws SQLException {
        try {
            return this.metaData.insertsAreDetected(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isCatalogAtStart() throws SQLException {
        try {
            return this.metaData.isCatalogAtStart();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return this.metaData.isReadOnly();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        try {
            return this.metaData.isWrapperFor(iface);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        }
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            return this.metaData.locatorsUpdateCopy();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            return this.metaData.nullPlusNonNullIsNull();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            return this.metaData.nullsAreSortedAtEnd();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            return this.metaData.nullsAreSortedAtStart();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            return this.metaData.nullsAreSortedHigh();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean nullsAreSortedLow() throws SQLException {
        try {
            return this.metaData.nullsAreSortedLow();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean othersDeletesAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.othersDeletesAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean othersInsertsAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.othersInsertsAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean othersUpdatesAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.othersUpdatesAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean ownDeletesAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.ownDeletesAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean ownInsertsAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.ownInsertsAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean ownUpdatesAreVisible(int arg0) throws SQLException {
        try {
            return this.metaData.ownUpdatesAreVisible(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            return this.metaData.storesLowerCaseIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            return this.metaData.storesLowerCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            return this.metaData.storesMixedCaseIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return this.metaData.storesMixedCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            return this.metaData.storesUpperCaseIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            return this.metaData.storesUpperCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            return this.metaData.supportsANSI92EntryLevelSQL();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            return this.metaData.supportsANSI92FullSQL();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            return this.metaData.supportsANSI92IntermediateSQL();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            return this.metaData.supportsAlterTableWithAddColumn();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            return this.metaData.supportsAlterTableWithDropColumn();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsBatchUpdates() throws SQLException {
        try {
            return this.metaData.supportsBatchUpdates();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            return this.metaData.supportsCatalogsInDataManipulation();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            return this.metaData.supportsCatalogsInIndexDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            return this.metaData.supportsCatalogsInPrivilegeDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            return this.metaData.supportsCatalogsInProcedureCalls();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            return this.metaData.supportsCatalogsInTableDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsColumnAliasing() throws SQLException {
        try {
            return this.metaData.supportsColumnAliasing();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsConvert() throws SQLException {
        try {
            return this.metaData.supportsConvert();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsConvert(int arg0, int arg1) throws SQLException {
        try {
            return this.metaData.supportsConvert(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            return this.metaData.supportsCoreSQLGrammar();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            return this.metaData.supportsCorrelatedSubqueries();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            return this.metaData.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            return this.metaData.supportsDataManipulationTransactionsOnly();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            return this.metaData.supportsDifferentTableCorrelationNames();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            return this.metaData.supportsExpressionsInOrderBy();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            return this.metaData.supportsExtendedSQLGrammar();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            return this.metaData.supportsFullOuterJoins();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            return this.metaData.supportsGetGeneratedKeys();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsGroupBy() throws SQLException {
        try {
            return this.metaData.supportsGroupBy();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            return this.metaData.supportsGroupByBeyondSelect();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            return this.metaData.supportsGroupByUnrelated();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            return this.metaData.supportsIntegrityEnhancementFacility();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            return this.metaData.supportsLikeEscapeClause();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            return this.metaData.supportsLimitedOuterJoins();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            return this.metaData.supportsMinimumSQLGrammar();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            return this.metaData.supportsMixedCaseIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return this.metaData.supportsMixedCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            return this.metaData.supportsMultipleOpenResults();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            return this.metaData.supportsMultipleResultSets();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            return this.metaData.supportsMultipleTransactions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsNamedParameters() throws SQLException {
        try {
            return this.metaData.supportsNamedParameters();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            return this.metaData.supportsNonNullableColumns();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            return this.metaData.supportsOpenCursorsAcrossCommit();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            return this.metaData.supportsOpenCursorsAcrossRollback();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            return this.metaData.supportsOpenStatementsAcrossCommit();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            return this.metaData.supportsOpenStatementsAcrossRollback();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            return this.metaData.supportsOrderByUnrelated();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsOuterJoins() throws SQLException {
        try {
            return this.metaData.supportsOuterJoins();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsPositionedDelete() throws SQLException {
        try {
            return this.metaData.supportsPositionedDelete();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            return this.metaData.supportsPositionedUpdate();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsResultSetConcurrency(int arg0, int arg1) throws SQLException {
        try {
            return this.metaData.supportsResultSetConcurrency(arg0, arg1);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsResultSetHoldability(int arg0) throws SQLException {
        try {
            return this.metaData.supportsResultSetHoldability(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsResultSetType(int arg0) throws SQLException {
        try {
            return this.metaData.supportsResultSetType(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSavepoints() throws SQLException {
        try {
            return this.metaData.supportsSavepoints();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            return this.metaData.supportsSchemasInDataManipulation();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            return this.metaData.supportsSchemasInIndexDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            return this.metaData.supportsSchemasInPrivilegeDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            return this.metaData.supportsSchemasInProcedureCalls();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            return this.metaData.supportsSchemasInTableDefinitions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            return this.metaData.supportsSelectForUpdate();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsStatementPooling() throws SQLException {
        try {
            return this.metaData.supportsStatementPooling();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            return this.metaData.supportsStoredFunctionsUsingCallSyntax();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsStoredProcedures() throws SQLException {
        try {
            return this.metaData.supportsStoredProcedures();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            return this.metaData.supportsSubqueriesInComparisons();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            return this.metaData.supportsSubqueriesInExists();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            return this.metaData.supportsSubqueriesInIns();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            return this.metaData.supportsSubqueriesInQuantifieds();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            return this.metaData.supportsTableCorrelationNames();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsTransactionIsolationLevel(int arg0) throws SQLException {
        try {
            return this.metaData.supportsTransactionIsolationLevel(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsTransactions() throws SQLException {
        try {
            return this.metaData.supportsTransactions();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsUnion() throws SQLException {
        try {
            return this.metaData.supportsUnion();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean supportsUnionAll() throws SQLException {
        try {
            return this.metaData.supportsUnionAll();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        try {
            return this.metaData.unwrap(iface);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        }
    }

    public boolean updatesAreDetected(int arg0) throws SQLException {
        try {
            return this.metaData.updatesAreDetected(arg0);
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            return this.metaData.usesLocalFilePerTable();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean usesLocalFiles() throws SQLException {
        try {
            return this.metaData.usesLocalFiles();
        } catch (NullPointerException e) {
            throw this.metaDataClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }
}

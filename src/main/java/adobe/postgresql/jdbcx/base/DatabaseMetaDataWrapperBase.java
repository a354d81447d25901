/*
 * Presents a pooled connection's database metadata by forwarding JDBC DatabaseMetaData methods to
 * a driver metadata object held in a field. Most forwards are a lambda handed, with the code 6009,
 * to the connection handle's call method, and what call returns becomes the method's result;
 * getConnection and the two driver version getters use no lambda. Methods that yield a ResultSet
 * pass the driver's result through wrapResultSet, which asks DriverHelper's class creator for a
 * wrapper bound to the same handle. Both fields must be set, by the two-argument constructor or by
 * initialize, before the forwarding methods are used.
 */
package adobe.postgresql.jdbcx.base;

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

    /**
     * The driver's own metadata object that receives the forwarded calls. getConnection treats a
     * null value here as a closed state and throws; the other methods do not check it and
     * dereference it inside their lambdas or, for the driver version getters, directly.
     */
    protected DatabaseMetaData metaData;

    /**
     * The connection handle; it also records the errors of the wrapped calls.
     */
    protected BaseConnectionWrapper connectionWrapper;

    /**
     * Leaves both fields null, so initialize must be called before use. Until then the methods
     * that go through call fail with a NullPointerException on the null connectionWrapper, and the
     * driver version getters fail on the null metaData. getConnection throws one from
     * metaDataClosedException. Only the first branches of isWrapperFor and unwrap answer without
     * touching either field.
     */
    public DatabaseMetaDataWrapperBase() {
    }

    /**
     * Routes through initialize so that both construction paths set the fields in the same way.
     */
    public DatabaseMetaDataWrapperBase(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        this.initialize(metaData, connectionWrapper);
    }

    /**
     * Assigns both references as given, with no null checks. Because it is public and can be
     * called again, one wrapper object can be re-pointed at another driver metadata and handle,
     * and later calls then go to the new pair. With a null metaData, getConnection throws the
     * exception built by metaDataClosedException.
     */
    public void initialize(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        this.metaData = metaData;
        this.connectionWrapper = connectionWrapper;
    }

    /**
     * Builds the exception but does not throw it; getConnection throws it. It uses the handle's
     * exceptions factory with code 6009, the same code the forwarding methods hand to call. It
     * therefore needs connectionWrapper set even when metaData is missing.
     */
    protected SQLException metaDataClosedException() {
        return this.connectionWrapper.exceptions.createByCode(6009);
    }

    /**
     * A null driver result is returned as null, so the class creator is never asked to wrap
     * nothing. A non-null one is wrapped together with this handle, so the result-set methods hand
     * out the wrapper rather than the driver's result set. The wrapping runs after call has
     * returned, outside the lambda, so anything createResultSetWrapper throws reaches the caller
     * without passing through call.
     */
    protected ResultSet wrapResultSet(ResultSet resultSet) throws SQLException {
        if (resultSet == null) {
            return null;
        }
        return DriverHelper.classCreator.createResultSetWrapper(resultSet, this.connectionWrapper);
    }

    /**
     * Pattern for the plain-value getters. The lambda reads this.metaData at the moment call runs
     * it, not when the lambda is built, so a wrapper re-pointed by initialize answers from its
     * current driver metadata. The value is not cached, so each call reaches call again.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.allProceduresAreCallable(), 6009);
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.allTablesAreSelectable(), 6009);
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.autoCommitFailureClosesAllResultSets(), 6009);
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.dataDefinitionCausesTransactionCommit(), 6009);
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.dataDefinitionIgnoredInTransactions(), 6009);
    }

    /**
     * The int argument is captured by the lambda and reaches the driver unchanged. The wrapper
     * does not check it, so an out-of-range value is left for the driver to reject.
     */
    public boolean deletesAreDetected(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.deletesAreDetected(arg0), 6009);
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.doesMaxRowSizeIncludeBlobs(), 6009);
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.generatedKeyAlwaysReturned(), 6009);
    }

    /**
     * Pattern for the result-set methods: the driver query runs inside call, and only what call
     * returns is wrapped. Example: when call returns a driver result set R, wrapResultSet hands R
     * and connectionWrapper to the class creator and returns its wrapper. When call returns null,
     * the caller gets null.
     */
    public ResultSet getAttributes(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getAttributes(arg0, arg1, arg2, arg3), 6009));
    }

    /**
     * The int and boolean arguments are forwarded as given, after the three strings and in the
     * same positions; none is checked here.
     */
    public ResultSet getBestRowIdentifier(String arg0, String arg1, String arg2, int arg3, boolean arg4) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getBestRowIdentifier(arg0, arg1, arg2, arg3, arg4), 6009));
    }

    /**
     * String results are returned as call yields them. A null string stays null, since only
     * ResultSet values go through wrapResultSet.
     */
    public String getCatalogSeparator() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getCatalogSeparator(), 6009);
    }

    public String getCatalogTerm() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getCatalogTerm(), 6009);
    }

    /**
     * Takes no arguments, so the lambda captures only this. The catalogs result is wrapped with
     * this handle in the same way as the other result sets.
     */
    public ResultSet getCatalogs() throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getCatalogs(), 6009));
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getClientInfoProperties(), 6009));
    }

    public ResultSet getColumnPrivileges(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getColumnPrivileges(arg0, arg1, arg2, arg3), 6009));
    }

    /**
     * Pattern strings reach the driver untouched. Any escaping with the value from
     * getSearchStringEscape is left to the caller.
     */
    public ResultSet getColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getColumns(arg0, arg1, arg2, arg3), 6009));
    }

    /**
     * Makes no driver call and checks only metaData. When metaData is null it throws the exception
     * from metaDataClosedException. Otherwise it returns the handle, not the driver's connection,
     * so callers keep working through the pooled handle. connectionWrapper is not checked, so with
     * metaData set and a null handle it returns null.
     */
    public Connection getConnection() throws SQLException {
        if (this.metaData == null) {
            throw this.metaDataClosedException();
        }
        return this.connectionWrapper;
    }

    /**
     * The six strings pass through by position, the parent table's catalog, schema and name first
     * and then the foreign table's. Reordering them here would reverse the relationship the driver
     * is asked about.
     */
    public ResultSet getCrossReference(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getCrossReference(arg0, arg1, arg2, arg3, arg4, arg5), 6009));
    }

    /**
     * The int getters follow the plain-value pattern. Nothing is cached, so each call asks the
     * driver again through call.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDatabaseMajorVersion(), 6009);
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDatabaseMinorVersion(), 6009);
    }

    public String getDatabaseProductName() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDatabaseProductName(), 6009);
    }

    public String getDatabaseProductVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDatabaseProductVersion(), 6009);
    }

    /**
     * The isolation constant is returned as call yields it, with no mapping to another value here.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDefaultTransactionIsolation(), 6009);
    }

    /**
     * The interface declares no SQLException for this method, and it bypasses call. It reads the
     * driver directly, so a runtime exception from the driver reaches the caller without going
     * through the handle. A null metaData raises a NullPointerException here instead of the
     * exception from metaDataClosedException.
     */
    public int getDriverMajorVersion() {
        return this.metaData.getDriverMajorVersion();
    }

    /**
     * Same direct read as getDriverMajorVersion, with the same behaviour on a null field or a
     * driver exception.
     */
    public int getDriverMinorVersion() {
        return this.metaData.getDriverMinorVersion();
    }

    /**
     * Although the driver version numbers bypass call, the driver name and version string go
     * through it with code 6009, like the other getters.
     */
    public String getDriverName() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDriverName(), 6009);
    }

    public String getDriverVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getDriverVersion(), 6009);
    }

    /**
     * Exported and imported keys take the same three strings and differ only in which driver
     * method the lambda invokes.
     */
    public ResultSet getExportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getExportedKeys(arg0, arg1, arg2), 6009));
    }

    public String getExtraNameCharacters() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getExtraNameCharacters(), 6009);
    }

    public ResultSet getFunctionColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getFunctionColumns(arg0, arg1, arg2, arg3), 6009));
    }

    public ResultSet getFunctions(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getFunctions(arg0, arg1, arg2), 6009));
    }

    public String getIdentifierQuoteString() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getIdentifierQuoteString(), 6009);
    }

    public ResultSet getImportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getImportedKeys(arg0, arg1, arg2), 6009));
    }

    /**
     * The two booleans go to the driver in the order received. Exchanging them would change which
     * index rows the driver lists.
     */
    public ResultSet getIndexInfo(String arg0, String arg1, String arg2, boolean arg3, boolean arg4) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getIndexInfo(arg0, arg1, arg2, arg3, arg4), 6009));
    }

    public int getJDBCMajorVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getJDBCMajorVersion(), 6009);
    }

    public int getJDBCMinorVersion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getJDBCMinorVersion(), 6009);
    }

    /**
     * The limit getters return whatever number call yields. A zero stays zero, and no default is
     * substituted here.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxBinaryLiteralLength(), 6009);
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxCatalogNameLength(), 6009);
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxCharLiteralLength(), 6009);
    }

    public int getMaxColumnNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnNameLength(), 6009);
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnsInGroupBy(), 6009);
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnsInIndex(), 6009);
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnsInOrderBy(), 6009);
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnsInSelect(), 6009);
    }

    public int getMaxColumnsInTable() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxColumnsInTable(), 6009);
    }

    /**
     * Reflects the driver's answer only; this wrapper adds no count of its own handles.
     */
    public int getMaxConnections() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxConnections(), 6009);
    }

    public int getMaxCursorNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxCursorNameLength(), 6009);
    }

    public int getMaxIndexLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxIndexLength(), 6009);
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxProcedureNameLength(), 6009);
    }

    public int getMaxRowSize() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxRowSize(), 6009);
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxSchemaNameLength(), 6009);
    }

    public int getMaxStatementLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxStatementLength(), 6009);
    }

    public int getMaxStatements() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxStatements(), 6009);
    }

    public int getMaxTableNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxTableNameLength(), 6009);
    }

    public int getMaxTablesInSelect() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxTablesInSelect(), 6009);
    }

    public int getMaxUserNameLength() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getMaxUserNameLength(), 6009);
    }

    public String getNumericFunctions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getNumericFunctions(), 6009);
    }

    /**
     * The primary-key rows come back wrapped, like the other key queries.
     */
    public ResultSet getPrimaryKeys(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getPrimaryKeys(arg0, arg1, arg2), 6009));
    }

    public ResultSet getProcedureColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getProcedureColumns(arg0, arg1, arg2, arg3), 6009));
    }

    public String getProcedureTerm() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getProcedureTerm(), 6009);
    }

    public ResultSet getProcedures(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getProcedures(arg0, arg1, arg2), 6009));
    }

    /**
     * The four strings are forwarded in order, and the result is wrapped like those of the other
     * column queries.
     */
    public ResultSet getPseudoColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getPseudoColumns(arg0, arg1, arg2, arg3), 6009));
    }

    public int getResultSetHoldability() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getResultSetHoldability(), 6009);
    }

    /**
     * The RowIdLifetime enum constant is returned itself; only ResultSet values get wrapped.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getRowIdLifetime(), 6009);
    }

    public String getSQLKeywords() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getSQLKeywords(), 6009);
    }

    public int getSQLStateType() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getSQLStateType(), 6009);
    }

    public String getSchemaTerm() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getSchemaTerm(), 6009);
    }

    /**
     * This no-argument overload and the two-argument one below each forward to the matching driver
     * overload. Both results are wrapped in the same way.
     */
    public ResultSet getSchemas() throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getSchemas(), 6009));
    }

    public ResultSet getSchemas(String arg0, String arg1) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getSchemas(arg0, arg1), 6009));
    }

    public String getSearchStringEscape() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getSearchStringEscape(), 6009);
    }

    public String getStringFunctions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getStringFunctions(), 6009);
    }

    public ResultSet getSuperTables(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getSuperTables(arg0, arg1, arg2), 6009));
    }

    public ResultSet getSuperTypes(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getSuperTypes(arg0, arg1, arg2), 6009));
    }

    public String getSystemFunctions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getSystemFunctions(), 6009);
    }

    public ResultSet getTablePrivileges(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getTablePrivileges(arg0, arg1, arg2), 6009));
    }

    public ResultSet getTableTypes() throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getTableTypes(), 6009));
    }

    /**
     * The String array is passed by reference, not copied, so the driver sees the caller's array.
     * A null array is forwarded as null.
     */
    public ResultSet getTables(String arg0, String arg1, String arg2, String[] arg3) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getTables(arg0, arg1, arg2, arg3), 6009));
    }

    public String getTimeDateFunctions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getTimeDateFunctions(), 6009);
    }

    public ResultSet getTypeInfo() throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getTypeInfo(), 6009));
    }

    /**
     * The int array parameter columnIndexes is handed to the driver's getUDTs as is, in the same
     * position, without copying or checking.
     */
    public ResultSet getUDTs(String arg0, String arg1, String arg2, int[] columnIndexes) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getUDTs(arg0, arg1, arg2, columnIndexes), 6009));
    }

    public String getURL() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getURL(), 6009);
    }

    public String getUserName() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.getUserName(), 6009);
    }

    public ResultSet getVersionColumns(String arg0, String arg1, String arg2) throws SQLException {
        return this.wrapResultSet(this.connectionWrapper.call(() -> this.metaData.getVersionColumns(arg0, arg1, arg2), 6009));
    }

    /**
     * Like deletesAreDetected and updatesAreDetected, this forwards its int argument captured by
     * the lambda.
     */
    public boolean insertsAreDetected(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.insertsAreDetected(arg0), 6009);
    }

    public boolean isCatalogAtStart() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.isCatalogAtStart(), 6009);
    }

    public boolean isReadOnly() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.isReadOnly(), 6009);
    }

    /**
     * Answers from the wrapper first. If iface is implemented by this object, such as
     * DatabaseMetaData or this class, it returns true without touching the driver, call or either
     * field, so this branch works even before initialize. Otherwise the question goes to the
     * driver through call, so an interface the driver object implements can also match. A null
     * iface throws a NullPointerException from isInstance before any delegation.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        return this.connectionWrapper.call(() -> this.metaData.isWrapperFor(iface), 6009);
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.locatorsUpdateCopy(), 6009);
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.nullPlusNonNullIsNull(), 6009);
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.nullsAreSortedAtEnd(), 6009);
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.nullsAreSortedAtStart(), 6009);
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.nullsAreSortedHigh(), 6009);
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.nullsAreSortedLow(), 6009);
    }

    /**
     * The visibility queries here and below each forward one int unchanged. Each asks the driver
     * on every call, with no answer kept by the wrapper.
     */
    public boolean othersDeletesAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.othersDeletesAreVisible(arg0), 6009);
    }

    public boolean othersInsertsAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.othersInsertsAreVisible(arg0), 6009);
    }

    public boolean othersUpdatesAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.othersUpdatesAreVisible(arg0), 6009);
    }

    public boolean ownDeletesAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.ownDeletesAreVisible(arg0), 6009);
    }

    public boolean ownInsertsAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.ownInsertsAreVisible(arg0), 6009);
    }

    public boolean ownUpdatesAreVisible(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.ownUpdatesAreVisible(arg0), 6009);
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesLowerCaseIdentifiers(), 6009);
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesLowerCaseQuotedIdentifiers(), 6009);
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesMixedCaseIdentifiers(), 6009);
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesMixedCaseQuotedIdentifiers(), 6009);
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesUpperCaseIdentifiers(), 6009);
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.storesUpperCaseQuotedIdentifiers(), 6009);
    }

    /**
     * The supports methods below follow the boolean pattern. Each answer comes from the driver
     * through call at the time of asking.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsANSI92EntryLevelSQL(), 6009);
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsANSI92FullSQL(), 6009);
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsANSI92IntermediateSQL(), 6009);
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsAlterTableWithAddColumn(), 6009);
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsAlterTableWithDropColumn(), 6009);
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsBatchUpdates(), 6009);
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCatalogsInDataManipulation(), 6009);
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCatalogsInIndexDefinitions(), 6009);
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCatalogsInPrivilegeDefinitions(), 6009);
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCatalogsInProcedureCalls(), 6009);
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCatalogsInTableDefinitions(), 6009);
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsColumnAliasing(), 6009);
    }

    public boolean supportsConvert() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsConvert(), 6009);
    }

    /**
     * This overload passes both ints in the order received. The no-argument supportsConvert above
     * forwards to the driver's no-argument form.
     */
    public boolean supportsConvert(int arg0, int arg1) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsConvert(arg0, arg1), 6009);
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCoreSQLGrammar(), 6009);
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsCorrelatedSubqueries(), 6009);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsDataDefinitionAndDataManipulationTransactions(), 6009);
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsDataManipulationTransactionsOnly(), 6009);
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsDifferentTableCorrelationNames(), 6009);
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsExpressionsInOrderBy(), 6009);
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsExtendedSQLGrammar(), 6009);
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsFullOuterJoins(), 6009);
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsGetGeneratedKeys(), 6009);
    }

    public boolean supportsGroupBy() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsGroupBy(), 6009);
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsGroupByBeyondSelect(), 6009);
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsGroupByUnrelated(), 6009);
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsIntegrityEnhancementFacility(), 6009);
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsLikeEscapeClause(), 6009);
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsLimitedOuterJoins(), 6009);
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMinimumSQLGrammar(), 6009);
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMixedCaseIdentifiers(), 6009);
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMixedCaseQuotedIdentifiers(), 6009);
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMultipleOpenResults(), 6009);
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMultipleResultSets(), 6009);
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsMultipleTransactions(), 6009);
    }

    public boolean supportsNamedParameters() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsNamedParameters(), 6009);
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsNonNullableColumns(), 6009);
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOpenCursorsAcrossCommit(), 6009);
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOpenCursorsAcrossRollback(), 6009);
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOpenStatementsAcrossCommit(), 6009);
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOpenStatementsAcrossRollback(), 6009);
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOrderByUnrelated(), 6009);
    }

    public boolean supportsOuterJoins() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsOuterJoins(), 6009);
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsPositionedDelete(), 6009);
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsPositionedUpdate(), 6009);
    }

    /**
     * Both ints are forwarded in the order received, the result set type first and then the
     * concurrency.
     */
    public boolean supportsResultSetConcurrency(int arg0, int arg1) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsResultSetConcurrency(arg0, arg1), 6009);
    }

    /**
     * The holdability int reaches the driver unchanged. This wrapper keeps no holdability setting
     * that could override the driver's answer.
     */
    public boolean supportsResultSetHoldability(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsResultSetHoldability(arg0), 6009);
    }

    public boolean supportsResultSetType(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsResultSetType(arg0), 6009);
    }

    public boolean supportsSavepoints() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSavepoints(), 6009);
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSchemasInDataManipulation(), 6009);
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSchemasInIndexDefinitions(), 6009);
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSchemasInPrivilegeDefinitions(), 6009);
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSchemasInProcedureCalls(), 6009);
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSchemasInTableDefinitions(), 6009);
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSelectForUpdate(), 6009);
    }

    public boolean supportsStatementPooling() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsStatementPooling(), 6009);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsStoredFunctionsUsingCallSyntax(), 6009);
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsStoredProcedures(), 6009);
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSubqueriesInComparisons(), 6009);
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSubqueriesInExists(), 6009);
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSubqueriesInIns(), 6009);
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsSubqueriesInQuantifieds(), 6009);
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsTableCorrelationNames(), 6009);
    }

    /**
     * The isolation level int is forwarded without a range check, so an unknown level is judged by
     * the driver.
     */
    public boolean supportsTransactionIsolationLevel(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsTransactionIsolationLevel(arg0), 6009);
    }

    public boolean supportsTransactions() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsTransactions(), 6009);
    }

    public boolean supportsUnion() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsUnion(), 6009);
    }

    public boolean supportsUnionAll() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.supportsUnionAll(), 6009);
    }

    /**
     * Mirrors isWrapperFor. When iface is implemented by this object, it returns this cast to
     * iface, so unwrap(DatabaseMetaData.class) yields the wrapper, not the driver's metadata.
     * Other interfaces go to the driver's unwrap through call. What comes back is returned without
     * wrapResultSet or any other wrapping, so the caller then holds the object the driver
     * returned.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.connectionWrapper.call(() -> this.metaData.unwrap(iface), 6009);
    }

    /**
     * Like the other detection queries, the int is forwarded unchanged.
     */
    public boolean updatesAreDetected(int arg0) throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.updatesAreDetected(arg0), 6009);
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.usesLocalFilePerTable(), 6009);
    }

    /**
     * Last of the boolean pass-throughs; like usesLocalFilePerTable, it keeps no cached answer and
     * queries the driver on each call.
     */
    public boolean usesLocalFiles() throws SQLException {
        return this.connectionWrapper.call(() -> this.metaData.usesLocalFiles(), 6009);
    }
}

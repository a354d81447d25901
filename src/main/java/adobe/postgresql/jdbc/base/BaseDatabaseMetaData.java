/*
 * Answers JDBC DatabaseMetaData and the extension interface for one connection of a PostgreSQL
 * driver. Catalog calls pack their pattern arguments into QueryParams under integer keys. runQuery
 * then asks DatabaseInfo for the SQL of a metadata kind and runs it on a fresh internal statement
 * that closes with its result. keepRows narrows such a result on the client for arguments the SQL
 * does not take, while rowsResult serves calls answered from rows built in the driver (table
 * types, type info, client info, and the always-empty results). Capability and limit questions are
 * either fixed answers or delegated to the connection's ColumnFilter and DatabaseInfo, and
 * initialize must run before most calls because they read the fields it sets.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.extensions.ExtDatabaseMetaData;
import adobe.postgresql.util.PropertyFileLoader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * DatabaseMetaData of a connection. The catalog calls take their SQL from the connection's
 * DatabaseInfo (kind = metadata mode, params keyed by result column) and run it on an internal
 * statement in metadata mode, so the rows come back reshaped to the JDBC columns.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData, ExtDatabaseMetaData {
    private static String footprint = "$Revision$";

    // metadata modes (MetadataResultStream reshapes the rows by them)
    static final int MD_TABLES = 1;
    /**
     * Each mode does two jobs in runQuery: it picks the catalog SQL in DatabaseInfo and tells
     * executeMetadataQuery how to shape the rows. The values are not contiguous (4 and 17 to 22
     * are absent here), so a new mode needs a number not already listed.
     */
    static final int MD_COLUMNS = 2;
    static final int MD_CATALOGS = 3;
    static final int MD_PROCEDURES = 5;
    static final int MD_PROCEDURE_COLUMNS = 6;
    static final int MD_BEST_ROW = 7;
    static final int MD_VERSION_COLUMNS = 8;
    static final int MD_PRIMARY_KEYS = 9;
    static final int MD_IMPORTED_KEYS = 10;
    static final int MD_EXPORTED_KEYS = 11;
    static final int MD_CROSS_REFERENCE = 12;
    static final int MD_INDEX_INFO = 13;
    static final int MD_TABLE_PRIVILEGES = 14;
    static final int MD_SCHEMAS = 15;
    static final int MD_COLUMN_PRIVILEGES = 16;
    static final int MD_FUNCTIONS = 23;
    static final int MD_FUNCTION_COLUMNS = 24;

    /**
     * One-letter aliases keep the type arrays short. Each types array lists one java.sql.Types
     * code per entry of the names array beside it, in the same order, because buildFields reads
     * types[i] for every name i.
     */
    private static final int S = Types.VARCHAR;
    private static final int I = Types.INTEGER;
    private static final int H = Types.SMALLINT;

    /**
     * Ten VARCHAR columns; getTables is the only caller, and TABLE_TYPES must keep the same length
     * or buildFields fails with an index error.
     */
    private static final String[] TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
        "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
    private static final int[] TABLE_TYPES = { S, S, S, S, S, S, S, S, S, S };
    private static final String[] COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
        "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
        "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
        "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT" };
    /**
     * The 23 codes line up with COLUMN_COLUMNS: index 4 (DATA_TYPE) is INTEGER, index 21
     * (SOURCE_DATA_TYPE) is SMALLINT, and the other numeric columns are INTEGER.
     */
    private static final int[] COLUMN_TYPES = { S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H, S };
    private static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
        "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" };
    /**
     * Nine codes for the nine procedure columns; only PROCEDURE_TYPE, at index 7, is SMALLINT.
     */
    private static final int[] PROCEDURE_TYPES = { S, S, S, S, S, S, S, H, S };
    private static final String[] PROCEDURE_COLUMN_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
        "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
        "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
        "IS_NULLABLE", "SPECIFIC_NAME" };
    /**
     * Twenty codes for twenty names: COLUMN_TYPE, SCALE, RADIX and NULLABLE are SMALLINT, while
     * DATA_TYPE, PRECISION, LENGTH and the four numbers after COLUMN_DEF are INTEGER.
     */
    private static final int[] PROCEDURE_COLUMN_TYPES = { S, S, S, S, H, I, S, I, I, H, H, H, S, S, I, I, I, I, S, S };
    private static final String[] FUNCTION_COLUMNS = { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS",
        "FUNCTION_TYPE", "SPECIFIC_NAME" };
    /**
     * Six codes; FUNCTION_TYPE at index 4 is SMALLINT.
     */
    private static final int[] FUNCTION_TYPES = { S, S, S, S, H, S };
    private static final String[] FUNCTION_COLUMN_COLUMNS = { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME",
        "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
        "REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" };
    /**
     * Seventeen entries, three fewer than the procedure-column shape because COLUMN_DEF,
     * SQL_DATA_TYPE and SQL_DATETIME_SUB are absent, so the codes shift accordingly:
     * CHAR_OCTET_LENGTH sits at index 13 here, not 16.
     */
    private static final int[] FUNCTION_COLUMN_TYPES = { S, S, S, S, H, I, S, I, I, H, H, H, S, I, I, S, S };
    private static final String[] ROW_ID_COLUMNS = { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
        "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" };
    /**
     * getBestRowIdentifier and getVersionColumns share this eight-column shape; SCOPE,
     * DECIMAL_DIGITS and PSEUDO_COLUMN are SMALLINT.
     */
    private static final int[] ROW_ID_TYPES = { H, S, I, S, I, I, H, H };
    private static final String[] PRIMARY_KEY_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
        "KEY_SEQ", "PK_NAME" };
    /**
     * KEY_SEQ is the one SMALLINT among the six primary-key columns.
     */
    private static final int[] PRIMARY_KEY_TYPES = { S, S, S, S, H, S };
    private static final String[] KEY_COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
        "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE",
        "FK_NAME", "PK_NAME", "DEFERRABILITY" };
    /**
     * getImportedKeys, getExportedKeys and getCrossReference all share these 14 columns. Their
     * integer keys count 1-based through this list: 2 and 3 are PKTABLE_SCHEM and PKTABLE_NAME,
     * and 6 and 7 are FKTABLE_SCHEM and FKTABLE_NAME.
     */
    private static final int[] KEY_TYPES = { S, S, S, S, S, S, S, S, H, H, H, S, S, H };
    private static final String[] INDEX_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE",
        "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY",
        "PAGES", "FILTER_CONDITION" };
    /**
     * NON_UNIQUE, the fourth column, is BOOLEAN, and getIndexInfo's unique filter compares it
     * against Boolean.FALSE.
     */
    private static final int[] INDEX_TYPES = { S, S, S, Types.BOOLEAN, S, S, H, H, S, S, I, I, S };
    /**
     * The two privilege shapes have no types array; their callers pass null, so buildFields makes
     * every column VARCHAR.
     */
    private static final String[] TABLE_PRIVILEGE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR",
        "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" };
    private static final String[] COLUMN_PRIVILEGE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
        "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" };
    private static final String[] TYPE_INFO_COLUMNS = { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX",
        "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE",
        "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE",
        "SQL_DATETIME_SUB", "NUM_PREC_RADIX" };
    /**
     * Eighteen codes; CASE_SENSITIVE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE and AUTO_INCREMENT are
     * BOOLEAN. The rows from DatabaseInfo.getTypeInfoRows must follow this column order.
     */
    private static final int[] TYPE_INFO_TYPES = { S, H, I, S, S, S, H, Types.BOOLEAN, H, Types.BOOLEAN,
        Types.BOOLEAN, Types.BOOLEAN, S, H, H, I, I, I };
    private static final String[] UDT_COLUMNS = { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE",
        "REMARKS", "BASE_TYPE" };
    /**
     * The UDT, super-type, super-table, attribute and pseudo-column shapes below only describe
     * empty results built by emptyResult.
     */
    private static final int[] UDT_TYPES = { S, S, S, S, I, S, H };
    private static final String[] SUPER_TYPE_COLUMNS = { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT",
        "SUPERTYPE_SCHEM", "SUPERTYPE_NAME" };
    private static final String[] SUPER_TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "SUPERTABLE_NAME" };
    private static final String[] ATTRIBUTE_COLUMNS = { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE",
        "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF",
        "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
        "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE" };
    /**
     * Twenty-one codes for twenty-one attribute names; SOURCE_DATA_TYPE, the last, is SMALLINT.
     */
    private static final int[] ATTRIBUTE_TYPES = { S, S, S, S, I, S, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H };
    private static final String[] CLIENT_INFO_COLUMNS = { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" };
    /**
     * MAX_LEN is the only INTEGER column, filled by getClientInfoProperties from MAX_NAME_LENGTH
     * or 0.
     */
    private static final int[] CLIENT_INFO_TYPES = { S, I, S, S };
    private static final String[] PSEUDO_COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
        "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS",
        "CHAR_OCTET_LENGTH", "IS_NULLABLE" };
    /**
     * Twelve codes matching the twelve pseudo-column names.
     */
    private static final int[] PSEUDO_COLUMN_TYPES = { S, S, S, S, I, I, I, I, S, S, I, S };

    /** The table types getTables knows (see its type filter). */
    private static final String[] TABLE_TYPE_NAMES = { "SYSTEM TABLE", "TABLE", "VIEW" };

    /** Client info names the connection keeps, with the server's limit (NAMEDATALEN - 1) for the one it sends. */
    private static final String[] CLIENT_INFO_NAMES = { "ApplicationName", "ClientHostname", "ClientUser" };

    /** Longest identifier PostgreSQL keeps (NAMEDATALEN - 1). */
    private static final int MAX_NAME_LENGTH = 63;

    /**
     * The four fields below are set only by initialize. An instance made with the no-argument
     * constructor holds nulls until initialize runs, and catalog or delegating calls made before
     * then fail on them.
     */
    protected BaseConnection connection;
    protected DatabaseInfo info;
    /**
     * The connection's column filter, used both for capability answers and to create string values
     * for driver-built rows.
     */
    protected ColumnFilter impl;
    protected BaseExceptions exceptions;

    /**
     * Leaves every field null; the caller must follow with initialize(conn, info).
     */
    public BaseDatabaseMetaData() {
    }

    public BaseDatabaseMetaData(BaseConnection conn, DatabaseInfo info) {
        initialize(conn, info);
    }

    /**
     * Reads columnFilter and exceptions from conn at this moment, so conn must be non-null. If the
     * connection later replaces those fields, this object keeps the references taken here until
     * initialize runs again.
     */
    public void initialize(BaseConnection conn, DatabaseInfo info) {
        this.connection = conn;
        this.info = info;
        this.impl = conn.columnFilter;
        this.exceptions = conn.exceptions;
    }

    // ------------------------------------------------------------------ driver version

    /**
     * Reads an integer entry of the driver's properties resource (driverMajorVersion,
     * driverMinorVersion); 0 when it cannot be read.
     */
    public static int getVersionNumber(String key, BaseDriver driver) {
        // Any failure returns 0: a missing class or resource, a missing key (getProperty gives
        // null, so trim throws), or text that is not an integer. A value of " 4 " trims to "4" and
        // parses to 4.
        try {
            return Integer.parseInt(readDriverProperty(DriverHelper.extractDriverName(driver), key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The driver's properties resource lies beside its driver class:
     * adobe/jdbc/<id lower case>/<id lower case>.properties.
     */
    static String readDriverProperty(String driverId, String key) throws Exception {
        // The id is lower-cased for the package segment and the file name but kept as given for
        // the class name. For id "Pg" the class is jdbc.pg.PgDriver under the fixed package
        // prefix, and the file is pg.properties. Class.forName throws when that class is absent,
        // and a missing key yields null.
        String lowerCaseDriverId = driverId.toLowerCase();
        PropertyFileLoader loader = new PropertyFileLoader(
                Class.forName("adobe.jdbc." + lowerCaseDriverId + "." + driverId + "Driver"),
                lowerCaseDriverId + ".properties");
        Properties properties = loader.loadProperties();
        return properties.getProperty(key);
    }

    @Override
    public String getDriverVersion() throws SQLException {
        try {
            // Unlike the two numeric getters, a failure surfaces as an SQLException, while a
            // missing key returns null.
            return readDriverProperty(connection.driverName, "driverVersion");
        } catch (Exception e) {
            // the connection need not be open here (driver version banner)
            throw (exceptions != null) ? exceptions.toSQLException(e) : new SQLException(e.toString());
        }
    }

    @Override
    public int getDriverMajorVersion() {
        try {
            // The same lookup as getVersionNumber, but the id comes straight from
            // connection.driverName rather than being extracted from a driver object; any failure
            // returns 0.
            return Integer.parseInt(readDriverProperty(connection.driverName, "driverMajorVersion").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getDriverMinorVersion() {
        try {
            return Integer.parseInt(readDriverProperty(connection.driverName, "driverMinorVersion").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getDriverName() throws SQLException {
        return connection.driverName;
    }

    // ------------------------------------------------------------------ result building

    private static FieldList buildFields(String[] names, int[] types) {
        // A null types array makes every column VARCHAR; otherwise types must be at least as long
        // as names. Each field gets the JDBC name as both its label and its column name.
        FieldList fields = new FieldList();
        for (int i = 0; i < names.length; i++) {
            FieldInfo f = new FieldInfo(types == null ? S : types[i]);
            f.label = names[i];
            f.columnName = names[i];
            fields.addField(f);
        }
        return fields;
    }

    private static QueryParams params(int[] keys, Object[] values) {
        // Every flag of the boolean array starts false; getSchemas builds its own QueryParams when
        // it needs a true flag.
        return new QueryParams(keys, values, new boolean[keys.length], false);
    }

    /**
     * Runs the catalog query of the given kind on an internal statement in metadata mode; the
     * statement closes with its result set.
     */
    private ResultSet runQuery(int kind, String[] names, int[] types, QueryParams params) throws SQLException {
        // No sort columns are passed, so any row order comes from the SQL that DatabaseInfo
        // produces.
        SortKeys sortKeys = new SortKeys(new int[0]);
        // getSchemas() and getCatalogs() pass null, which becomes zero keys and zero values rather
        // than reaching DatabaseInfo as null.
        if (params == null) {
            params = params(new int[0], new Object[0]);
        }
        String sql = info.getMetadataQuery(kind, params, sortKeys);
        // The connection's statements must be ExecutionContext instances, or this cast throws
        // ClassCastException.
        ExecutionContext ctx = (ExecutionContext) connection.createStatement();
        ResultSet rs = ctx.executeMetadataQuery(sql, kind, buildFields(names, types));
        // closeOnCompletion is called only after the result exists, so per JDBC the internal
        // statement closes when the caller closes this result set; callers never see or close the
        // statement themselves.
        ctx.closeOnCompletion();
        return rs;
    }

    /**
     * Keeps the rows of a catalog result whose columns match the filter (keys = columns), for
     * arguments the catalog SQL does not take.
     */
    private ResultSet keepRows(ResultSet rs, QueryParams filter) throws SQLException {
        // rs must be a ResultSetImpl, as runQuery returns, so that its rows and fields can be read
        // here. Filter keys are 1-based column positions: getIndexInfo uses 4 for NON_UNIQUE and
        // getSchemas uses 1 for TABLE_SCHEM.
        ResultSetImpl all = (ResultSetImpl) rs;
        ClientSideFilter rows = new ClientSideFilter();
        rows.setSource(filter);
        rows.rowSource = all.rows;
        rows.metadata = all.fields;
        rows.owner = connection;
        rows.exceptions = exceptions;
        rows.columnFilter = impl;
        rows.sqlType = all.rows.sqlType;
        // initialize runs last, after the source, metadata, owner, exceptions, column filter and
        // SQL type have all been assigned.
        rows.initialize();
        // The kept set reuses the original execution context and its field list, then replaces the
        // unfiltered set as the context's current result set. The unfiltered set is not closed
        // here.
        ExecutionContext ctx = all.executionContext;
        ResultSet kept = DriverHelper.classCreator.createResultSet(ctx, all.fields, rows);
        ctx.currentResultSet = kept;
        return kept;
    }

    /** A result built in the driver from the given rows. */
    private ResultSet rowsResult(String[] names, int[] types, AbstractRowBinder rows) throws SQLException {
        // Each call opens its own statement, although no SQL runs on it; closeOnCompletion ties
        // its life to the returned result set, as in runQuery.
        ExecutionContext ctx = (ExecutionContext) connection.createStatement();
        ResultSet rs = DriverHelper.classCreator.createResultSet(ctx, buildFields(names, types), rows);
        ctx.closeOnCompletion();
        return rs;
    }

    private ResultSet emptyResult(String[] names, int[] types) throws SQLException {
        // Zero rows but a full column description, so callers can still read the JDBC result shape
        // through getMetaData and findColumn.
        return rowsResult(names, types, new ArrayRowBinder(new BaseData[0][]));
    }

    // ------------------------------------------------------------------ catalog calls

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        // Keys 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE. The whole types array goes
        // in as one value, and catalog is not among the params, so it does not narrow the query.
        return runQuery(MD_TABLES, TABLE_COLUMNS, TABLE_TYPES,
                params(new int[] { 2, 3, 4 }, new Object[] { schemaPattern, tableNamePattern, types }));
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        // Keys 2 to 4 carry the schema, table and column patterns, matching the TABLE_SCHEM,
        // TABLE_NAME and COLUMN_NAME positions of the column shape.
        return runQuery(MD_COLUMNS, COLUMN_COLUMNS, COLUMN_TYPES,
                params(new int[] { 2, 3, 4 }, new Object[] { schemaPattern, tableNamePattern, columnNamePattern }));
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        // Keys 2 and 3 carry the schema and procedure-name patterns.
        return runQuery(MD_PROCEDURES, PROCEDURE_COLUMNS, PROCEDURE_TYPES,
                params(new int[] { 2, 3 }, new Object[] { schemaPattern, procedureNamePattern }));
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        // Key 4 carries the column pattern, the COLUMN_NAME position in the procedure-column
        // shape.
        return runQuery(MD_PROCEDURE_COLUMNS, PROCEDURE_COLUMN_COLUMNS, PROCEDURE_COLUMN_TYPES,
                params(new int[] { 2, 3, 4 }, new Object[] { schemaPattern, procedureNamePattern, columnNamePattern }));
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException {
        // Keys 2 and 3 carry the schema and function-name patterns.
        return runQuery(MD_FUNCTIONS, FUNCTION_COLUMNS, FUNCTION_TYPES,
                params(new int[] { 2, 3 }, new Object[] { schemaPattern, functionNamePattern }));
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        // Same key layout as getProcedureColumns, with the function shape.
        return runQuery(MD_FUNCTION_COLUMNS, FUNCTION_COLUMN_COLUMNS, FUNCTION_COLUMN_TYPES,
                params(new int[] { 2, 3, 4 }, new Object[] { schemaPattern, functionNamePattern, columnNamePattern }));
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        // Schema and table go under keys 10 and 11, the same pair getVersionColumns uses, so
        // DatabaseInfo reads both kinds from the same keys.
        return runQuery(MD_BEST_ROW, ROW_ID_COLUMNS, ROW_ID_TYPES,
                params(new int[] { 10, 11 }, new Object[] { schema, table }));
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        // Shares ROW_ID_COLUMNS and the 10/11 keys with getBestRowIdentifier; only the mode
        // differs.
        return runQuery(MD_VERSION_COLUMNS, ROW_ID_COLUMNS, ROW_ID_TYPES,
                params(new int[] { 10, 11 }, new Object[] { schema, table }));
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // Keys 2 and 3 are TABLE_SCHEM and TABLE_NAME of the primary-key shape.
        return runQuery(MD_PRIMARY_KEYS, PRIMARY_KEY_COLUMNS, PRIMARY_KEY_TYPES,
                params(new int[] { 2, 3 }, new Object[] { schema, table }));
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        // the given table is the foreign-key side
        return runQuery(MD_IMPORTED_KEYS, KEY_COLUMNS, KEY_TYPES,
                params(new int[] { 6, 7 }, new Object[] { schema, table }));
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        // the given table is the referenced (primary-key) side
        return runQuery(MD_EXPORTED_KEYS, KEY_COLUMNS, KEY_TYPES,
                params(new int[] { 2, 3 }, new Object[] { schema, table }));
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        // Parent schema and table go to keys 2 and 3 (PKTABLE_*), and foreign catalog, schema and
        // table go to keys 5 to 7 (FKTABLE_*).
        return runQuery(MD_CROSS_REFERENCE, KEY_COLUMNS, KEY_TYPES,
                params(new int[] { 2, 3, 5, 6, 7 },
                        new Object[] { parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable }));
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        // Keys 2 and 3 carry schema and table into the index SQL.
        ResultSet rs = runQuery(MD_INDEX_INFO, INDEX_COLUMNS, INDEX_TYPES,
                params(new int[] { 2, 3 }, new Object[] { schema, table }));
        // With unique true, only rows whose NON_UNIQUE column equals FALSE survive, so a row for a
        // non-unique index is dropped client side. With unique false the server result is returned
        // untouched.
        return unique ? keepRows(rs, params(new int[] { 4 }, new Object[] { Boolean.FALSE })) : rs;
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        // A null types array makes all seven privilege columns VARCHAR.
        return runQuery(MD_TABLE_PRIVILEGES, TABLE_PRIVILEGE_COLUMNS, null,
                params(new int[] { 2, 3 }, new Object[] { schemaPattern, tableNamePattern }));
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        return runQuery(MD_COLUMN_PRIVILEGES, COLUMN_PRIVILEGE_COLUMNS, null,
                params(new int[] { 2, 3, 4 }, new Object[] { schema, table, columnNamePattern }));
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        // No params are passed; runQuery turns the null into an empty set, so all schemas come
        // back.
        return runQuery(MD_SCHEMAS, new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // The catalog argument is not consulted. A null pattern returns every schema, and any
        // other pattern filters column 1 (TABLE_SCHEM) on the client with its one flag set true,
        // unlike the false flags that params builds.
        ResultSet rs = getSchemas();
        if (schemaPattern == null) {
            return rs;
        }
        return keepRows(rs, new QueryParams(new int[] { 1 }, new Object[] { schemaPattern }, new boolean[] { true }, false));
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        // No arguments reach the query.
        return runQuery(MD_CATALOGS, new String[] { "TABLE_CAT" }, null, null);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        // One single-column row per entry of TABLE_TYPE_NAMES, so three rows in the array's order.
        BaseData[][] rows = new BaseData[TABLE_TYPE_NAMES.length][];
        for (int i = 0; i < rows.length; i++) {
            // A fresh value per row, created by the connection's column filter so it matches the
            // driver's string type.
            BaseData value = impl.newStringValue();
            value.setString(TABLE_TYPE_NAMES[i]);
            rows[i] = new BaseData[] { value };
        }
        return rowsResult(new String[] { "TABLE_TYPE" }, null, new ArrayRowBinder(rows));
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        // The rows come from DatabaseInfo and are wrapped in a cursor binder; they must match
        // TYPE_INFO_COLUMNS column for column.
        return rowsResult(TYPE_INFO_COLUMNS, TYPE_INFO_TYPES, new RowCursorBinder(info.getTypeInfoRows()));
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        // Each ColumnMetadata serves as a row holder, with the name in columnName and a length in
        // columnType. Index 0 (ApplicationName) gets 63 and the other two get 0, matching
        // getClientApplicationNameLength, getClientHostNameLength and getClientUserLength.
        RowSet2 rows = new RowSet2();
        for (int i = 0; i < CLIENT_INFO_NAMES.length; i++) {
            ColumnMetadata row = new ColumnMetadata();
            row.columnName = CLIENT_INFO_NAMES[i];
            row.columnType = Integer.valueOf(i == 0 ? MAX_NAME_LENGTH : 0);
            rows.addRow(row);
        }
        return rowsResult(CLIENT_INFO_COLUMNS, CLIENT_INFO_TYPES, new RowValueAccessor(rows));
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        // Every argument is ignored and the result has zero rows in the UDT shape.
        return emptyResult(UDT_COLUMNS, UDT_TYPES);
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException {
        // Empty, with all six columns VARCHAR because the types are null.
        return emptyResult(SUPER_TYPE_COLUMNS, null);
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return emptyResult(SUPER_TABLE_COLUMNS, null);
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return emptyResult(ATTRIBUTE_COLUMNS, ATTRIBUTE_TYPES);
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        // Empty result in the twelve-column pseudo-column shape.
        return emptyResult(PSEUDO_COLUMN_COLUMNS, PSEUDO_COLUMN_TYPES);
    }

    // ------------------------------------------------------------------ product

    @Override
    public String getDatabaseProductName() throws SQLException {
        // The product getters pass through to DatabaseInfo, which holds the values for the
        // connected server.
        return info.getProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return info.getProductVersion();
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return info.getMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return info.getMinorVersion();
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return info.getKeywords();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        // Together with getJDBCMinorVersion, reports JDBC 4.0 as fixed values.
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public String getURL() throws SQLException {
        BaseConnectionProperties props = connection.getProperties();
        StringBuilder url = new StringBuilder("jdbc:adobe:");
        url.append(connection.driverName.toLowerCase()).append("://");
        url.append(props.getPropertyValue("serverName"));
        String port = props.getPropertyValue("portNumber");
        if (port != null) {
            url.append(':').append(port);
        }
        String database = props.getPropertyValue("databaseName");
        if (database != null) {
            url.append(";databaseName=").append(database);
        }
        return url.toString();
    }

    @Override
    public String getUserName() throws SQLException {
        // Builds a new String from the user characters held by the connection properties.
        return new String(connection.getProperties().getUserChars());
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    // ------------------------------------------------------------------ escape functions

    /** The {fn} names the escape translator maps, by JDBC group. */
    private static String functionList(int[] codes) {
        // Joins names with commas and no spaces, in the order of codes. Each code indexes
        // FunctionCall.FUNCTION_NAMES, so two codes give "first,second" and an empty array gives
        // "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(FunctionCall.FUNCTION_NAMES[codes[i]]);
        }
        return sb.toString();
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        // The 24 numeric names the escape translator maps.
        return functionList(new int[] { FunctionCall.FUNC_ABS, FunctionCall.FUNC_ACOS, FunctionCall.FUNC_ASIN,
            FunctionCall.FUNC_ATAN, FunctionCall.FUNC_ATAN2, FunctionCall.FUNC_CEILING, FunctionCall.FUNC_COS,
            FunctionCall.FUNC_COT, FunctionCall.FUNC_DEGREES, FunctionCall.FUNC_EXP, FunctionCall.FUNC_FLOOR,
            FunctionCall.FUNC_LOG, FunctionCall.FUNC_LOG10, FunctionCall.FUNC_MOD, FunctionCall.FUNC_PI,
            FunctionCall.FUNC_POWER, FunctionCall.FUNC_RADIANS, FunctionCall.FUNC_RAND, FunctionCall.FUNC_ROUND,
            FunctionCall.FUNC_SIGN, FunctionCall.FUNC_SIN, FunctionCall.FUNC_SQRT, FunctionCall.FUNC_TAN,
            FunctionCall.FUNC_TRUNCATE });
    }

    @Override
    public String getStringFunctions() throws SQLException {
        // The 21 string names the escape translator maps.
        return functionList(new int[] { FunctionCall.FUNC_ASCII, FunctionCall.FUNC_BIT_LENGTH,
            FunctionCall.FUNC_CHAR, FunctionCall.FUNC_CHAR_LENGTH, FunctionCall.FUNC_CHARACTER_LENGTH,
            FunctionCall.FUNC_CONCAT, FunctionCall.FUNC_INSERT, FunctionCall.FUNC_LCASE, FunctionCall.FUNC_LEFT,
            FunctionCall.FUNC_LENGTH, FunctionCall.FUNC_LOCATE, FunctionCall.FUNC_LTRIM,
            FunctionCall.FUNC_OCTET_LENGTH, FunctionCall.FUNC_POSITION, FunctionCall.FUNC_REPEAT,
            FunctionCall.FUNC_REPLACE, FunctionCall.FUNC_RIGHT, FunctionCall.FUNC_RTRIM, FunctionCall.FUNC_SPACE,
            FunctionCall.FUNC_SUBSTRING, FunctionCall.FUNC_UCASE });
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        // Three system names: DATABASE, IFNULL and USER.
        return functionList(new int[] { FunctionCall.FUNC_DATABASE, FunctionCall.FUNC_IFNULL,
            FunctionCall.FUNC_USER });
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        // The 21 date and time names the escape translator maps.
        return functionList(new int[] { FunctionCall.FUNC_CURDATE, FunctionCall.FUNC_CURRENT_DATE,
            FunctionCall.FUNC_CURRENT_TIME, FunctionCall.FUNC_CURRENT_TIMESTAMP, FunctionCall.FUNC_CURTIME,
            FunctionCall.FUNC_DAYNAME, FunctionCall.FUNC_DAYOFMONTH, FunctionCall.FUNC_DAYOFWEEK,
            FunctionCall.FUNC_DAYOFYEAR, FunctionCall.FUNC_EXTRACT, FunctionCall.FUNC_HOUR, FunctionCall.FUNC_MINUTE,
            FunctionCall.FUNC_MONTH, FunctionCall.FUNC_MONTHNAME, FunctionCall.FUNC_NOW, FunctionCall.FUNC_QUARTER,
            FunctionCall.FUNC_SECOND, FunctionCall.FUNC_TIMESTAMPADD, FunctionCall.FUNC_TIMESTAMPDIFF,
            FunctionCall.FUNC_WEEK, FunctionCall.FUNC_YEAR });
    }

    // ------------------------------------------------------------------ what the connection supports

    @Override
    public boolean supportsSavepoints() throws SQLException {
        // The capability getters in this group ask the connection's ColumnFilter, so their answers
        // can differ from one connection to another.
        return impl.supportsSavepoints();
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return impl.supportsBatchUpdates();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return impl.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        // The JDBC name differs from the ColumnFilter method it delegates to,
        // supportsAutoGeneratedKeys.
        return impl.supportsAutoGeneratedKeys();
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return impl.supportsNamedParameters();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return impl.supportsStoredProcedures();
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return impl.supportsStatementPooling();
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return impl.supportsTransactions();
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // The JDBC level constant is passed through unchanged.
        return impl.supportsTransactionIsolation(level);
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        // All five catalog-placement answers are false, so callers qualify names with schema and
        // table only.
        return false;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    // ------------------------------------------------------------------ PostgreSQL's SQL

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return true;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        // Nulls sort as the highest value, so they come last in ascending order and first in
        // descending order. The other three sorting answers are false.
        return true;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        // PostgreSQL folds unquoted identifiers to lower case, so an unquoted MyTable is stored as
        // mytable.
        return true;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        // True, while all three storesXxxQuotedIdentifiers answers are false, tells callers that
        // quoted names are case-sensitive and kept exactly as written.
        return true;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        // The backslash escapes wildcards in catalog patterns, so "my\_tab" matches the literal
        // underscore rather than any single character.
        return "\\";
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        // The dollar sign is the one extra character allowed in unquoted identifiers.
        return "$";
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        // Calls with no arguments report true; the two-argument form decides from toType alone.
        return true;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        // the target types of the CONVERT escape (FunctionEscapeTranslator); the server casts
        switch (toType) {
        case Types.BIGINT: case Types.BIT: case Types.CHAR: case Types.DECIMAL:
        case Types.DOUBLE: case Types.INTEGER: case Types.LONGVARCHAR:
        case Types.NUMERIC: case Types.REAL: case Types.SMALLINT: case Types.DATE:
        case Types.TIME: case Types.TIMESTAMP: case Types.VARBINARY: case Types.VARCHAR:
            return true;
        // Any other target, such as BLOB, CLOB, BOOLEAN or ARRAY, gives false whatever fromType
        // is, so (INTEGER, VARCHAR) is true and (VARCHAR, BLOB) is false.
        default:
            return false;
        }
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        // Only minimum grammar and ANSI-92 entry level are reported; core, extended, intermediate
        // and full are all false.
        return true;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        // A catalog is called a database. With isCatalogAtStart true and the "." separator, a
        // fully qualified name reads database.schema.table.
        return "database";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        // Open cursors do not survive commit or rollback, while open statements do.
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        // Zero means no known limit; the same holds for the other getMax methods below that return
        // 0.
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        // Every identifier length answer uses MAX_NAME_LENGTH (63), so column, cursor, schema,
        // procedure, catalog, table and user names share one limit.
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        // At most 32 columns in one index, and 1600 columns in a table.
        return 32;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 1600;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 1073741824;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        // False, so callers read getMaxRowSize's fixed 2^30 as excluding large-object data.
        return false;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        // READ_COMMITTED is the PostgreSQL default isolation level.
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        // All three scroll types are accepted, and any other int is rejected.
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE
            || type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // An accepted type with either read-only or updatable concurrency gives true, so six
        // combinations answer true.
        return supportsResultSetType(type)
            && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // Own updates and deletes, and those of others, are visible only for scroll-sensitive
        // sets; inserts are never reported visible.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        // Only deletes are detected, and only for scroll-sensitive sets; updatesAreDetected and
        // insertsAreDetected are both false.
        return type == ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Both holdabilities are accepted, while getResultSetHoldability reports
        // CLOSE_CURSORS_AT_COMMIT as the default.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT || holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getSQLStateType() throws SQLException {
        // sqlStateSQL is the DatabaseMetaData constant for SQLSTATE values in the SQL standard
        // style.
        return sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return true;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        // ROWID_UNSUPPORTED, consistent with the empty pseudo-column result.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return true;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return true;
    }

    // ------------------------------------------------------------------ ExtDatabaseMetaData

    @Override
    public int getClientApplicationNameLength() throws SQLException {
        // Matches the 63 given as MAX_LEN for ApplicationName in getClientInfoProperties; every
        // other client field length below is 0.
        return MAX_NAME_LENGTH;
    }

    @Override
    public int getClientHostNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientUserLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientAccountingInfoLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientProgramIDLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientActionLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientIDLength() throws SQLException {
        return 0;
    }

    @Override
    public int getClientModuleLength() throws SQLException {
        return 0;
    }

    // ------------------------------------------------------------------ Wrapper

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // A null interface gives false instead of throwing.
        return iface != null && iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface != null && iface.isInstance(this)) {
            // Returns this object cast to the requested interface.
            return iface.cast(this);
        }
        // A null interface, or one this object does not implement, ends in the SQLException that
        // exceptions builds for code 6189.
        throw exceptions.createByCode(6189);
    }
}

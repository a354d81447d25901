/*
 * Base of the server-specific half of a connection. apply stores the properties, the public
 * connection and the exceptions, creates the logger, and only then calls the initialize hook, so
 * subclasses can rely on those fields there. Most work is left to abstract hooks that the public
 * connection calls: opening, transactions, savepoints, escapes, metadata and capabilities.
 * createData maps internal type codes to value objects, and the createValue and create… helpers
 * all go through it, so an override of createData changes every one of them.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.extensions.DDBulkLoad;
import adobe.postgresql.util.logging.JitLogFactory;
import adobe.postgresql.util.logging.JitLogger;

import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Properties;

/**
 * The implementation connection: the server-specific half of a BaseConnection. The public
 * connection keeps the JDBC state (autocommit, savepoints, statements) and calls the hooks below
 * for the work that needs the server.
 */
public abstract class ColumnFilter
{
    private static String footprint = "$Revision$";

    /**
     * Set by apply; null until then.
     */
    public BaseExceptions exceptions;

    public BaseConnectionProperties connectionProperties;

    /**
     * The public connection this implementation belongs to.
     */
    public BaseConnection baseConnection;

    public WarningCollector warnings;

    /**
     * 1 once the connection is dead (closed or broken).
     */
    public int state;

    /**
     * Stored as given, with no meaning assigned to its values.
     */
    public int driverMode;

    public boolean postgresDialect;

    public boolean fullSqlSupport = true;

    /**
     * A Collator for the default locale, created with each instance.
     */
    public Collator collator = Collator.getInstance();

    private JitLogger logger;

    private DatabaseInfo databaseInfo;

    /**
     * Stores the connection's properties, public connection and exceptions, then lets the
     * subclass see them through initialize.
     */
    public void apply(BaseConnectionProperties properties, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        this.connectionProperties = properties;
        this.baseConnection = connection;
        this.exceptions = exceptions;
        // The logger is created from the properties before initialize, so subclass setup can
        // already log.
        this.logger = JitLogFactory.createJitLogger(properties);
        initialize(properties, connection, exceptions);
    }

    public void initialize(BaseConnectionProperties properties, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public JitLogger getLogger()
    {
        return logger;
    }

    /**
     * Drops this connection's flight-recorder logger from the factory's registry.
     */
    void removeLogger()
    {
        // Without properties there is no logger key to look up, so nothing is removed.
        if (connectionProperties != null)
        {
            JitLogFactory.removeJitLogger(connectionProperties.getProperty(JitLogFactory.LOGGER_KEY));
        }
    }

    public DatabaseInfo getDatabaseInfo() throws SQLException
    {
        // Built once on first use through createDatabaseInfo and then reused for the life of this
        // object.
        if (databaseInfo == null)
        {
            databaseInfo = createDatabaseInfo();
        }
        return databaseInfo;
    }

    // Hooks of the server-specific connection

    protected abstract DatabaseInfo createDatabaseInfo() throws SQLException;

    protected abstract BaseQueryResult createQueryResult(int type, int concurrency) throws SQLException;

    protected abstract void addDriverPropertyInfos(BaseDriverPropertyInfos infos);

    protected abstract void openConnection() throws SQLException;

    protected abstract void initializeConnection() throws SQLException;

    public abstract void close() throws SQLException;

    protected abstract void beginTransaction() throws SQLException;

    protected abstract void endTransaction() throws SQLException;

    protected abstract void rollbackTransaction() throws SQLException;

    protected abstract void commitTransaction() throws SQLException;

    public abstract EscapeProcessor createEscapeTranslator() throws SQLException;

    public abstract DDBulkLoad createBulkLoadObject() throws SQLException;

    protected abstract int getTransactionIsolation() throws SQLException;

    protected abstract void setTransactionIsolation(int level) throws SQLException;

    protected abstract boolean supportsTransactionIsolation(int level);

    public abstract void applyConnectionProperties(Properties properties) throws SQLException;

    public abstract String getAttribute(String name) throws SQLException;

    public abstract void setAttribute(String name, Object value) throws SQLException;

    protected abstract String normalizeCatalogName(String catalog) throws SQLException;

    protected abstract String normalizeSchemaName(String schema) throws SQLException;

    protected abstract String[] getExtraKeywords();

    protected abstract boolean requiresCatalogSwitch();

    public abstract boolean usesEscapeTranslator();

    protected abstract String getCatalog() throws SQLException;

    public abstract Socket getSocket();

    public abstract String getDatabaseName();

    public abstract int getProtocolVersion();

    protected abstract void releaseSavepoint(String name) throws SQLException;

    protected abstract void setSavepoint(String name) throws SQLException;

    protected abstract void rollbackSavepoint(String name) throws SQLException;

    protected abstract void removeSavepoint(String name) throws SQLException;

    public abstract boolean supportsSavepoints();

    public abstract boolean supportsBatchUpdates();

    public abstract boolean supportsMultipleResultSets();

    public abstract boolean supportsAutoGeneratedKeys();

    public abstract boolean supportsNamedParameters();

    public abstract boolean supportsStoredProcedures();

    public abstract boolean supportsDistributedTransactions();

    public abstract boolean supportsStatementPooling();

    protected abstract boolean supportsTransactions();

    public abstract void reset() throws SQLException;

    protected abstract String getCurrentUser() throws SQLException;

    protected abstract boolean compareIdentifiers(String first, String second) throws SQLException;

    public abstract int[] getCapabilities() throws SQLException;

    /**
     * Copies every property of the source into the target.
     */
    public void copyProperties(BaseConnectionProperties source, BaseConnectionProperties target) throws SQLException
    {
        // mergeProperties on the target does the copying; subclasses may override this to filter.
        target.mergeProperties(source);
    }

    /**
     * Rolls the current transaction back to the driver's internal savepoint; the server-specific
     * connection that sets one overrides this.
     */
    public void rollbackToSavepoint() throws SQLException
    {
    }

    /**
     * Creates the value object for an internal type code; a server-specific connection handles its
     * own codes and passes the generic ones here.
     */
    public BaseData createData(int type, ColumnTypeInfo info)
    {
        // Some codes return at once through constructors that take the connection. The others are
        // built with no-argument constructors and get the connection through setConnection below.
        // An unknown code returns null.
        BaseConnection conn = baseConnection;
        BaseData data;
        switch (type)
        {
            case 1: return new CharacterData(conn);
            case 2: return new ByteData(conn, 2, 0);
            case 3: return new IntegerData(conn);
            case 4: return new StatusData(conn, 4);
            case 5: return new LongData(conn, 5);
            case 6: return new BaseScalarData(conn, 6);
            case 7: return new DoubleData(conn, 7);
            case 8: data = new NumericData(); break;
            case 9: return new RowIdData(conn);
            case 10: data = new StringData(); break;
            // Each of these codes becomes an ObjectData that keeps the code itself as its type.
            case 11: case 12: case 13: case 15: case 16: case 17: case 18: case 20:
                return new ObjectData(conn, type);
            case 14: data = new BinaryStreamData(); break;
            case 19: data = new BlobData(); break;
            case 21: data = new NumericData2(); break;
            case 101: data = new UuidData(); break;
            case 114: data = new BinaryData(); break;
            case 116: return new VarcharData(conn);
            case 117: return new BpcharData(conn);
            case 209: data = new TextData(); break;
            default: return null;
        }
        data.setConnection(conn);
        return data;
    }

    public BaseData createValue(int type, ColumnTypeInfo info)
    {
        return createData(type, info);
    }

    public BaseData createValue(int type, ColumnTypeInfo info, Object value) throws SQLException
    {
        BaseData data = createData(type, info);
        // The value is set with the same code the object was created for.
        data.setObject(type, value);
        return data;
    }

    /**
     * A value object of the type that suits the Java object, holding it; an array is held as its
     * text.
     */
    public BaseData createValue(Object value, ColumnTypeInfo info) throws SQLException
    {
        // Anything not matched below stays VARCHAR, including Strings, Characters and arrays.
        // Byte, Short and Integer all collapse to INTEGER.
        int sqlType = Types.VARCHAR;
        if (value instanceof Boolean)
            sqlType = Types.BOOLEAN;
        else if (value instanceof Byte || value instanceof Short || value instanceof Integer)
            sqlType = Types.INTEGER;
        else if (value instanceof Long)
            sqlType = Types.BIGINT;
        else if (value instanceof Float)
            sqlType = Types.REAL;
        else if (value instanceof Double)
            sqlType = Types.DOUBLE;
        else if (value instanceof BigDecimal)
            sqlType = Types.NUMERIC;
        else if (value instanceof byte[])
            sqlType = Types.VARBINARY;
        else if (value instanceof java.sql.Date)
            sqlType = Types.DATE;
        else if (value instanceof java.sql.Time)
            sqlType = Types.TIME;
        else if (value instanceof java.sql.Timestamp)
            sqlType = Types.TIMESTAMP;
        else if (value instanceof Blob)
            sqlType = Types.BLOB;
        else if (value instanceof Clob)
            sqlType = Types.CLOB;
        else if (value instanceof SQLXML)
            sqlType = Types.SQLXML;
        // mapType turns the JDBC type into the internal code that createData switches on.
        BaseData data = createData(BaseData.mapType(sqlType), info);
        // An Array is stored as its toString() text; every other value is passed unchanged.
        data.setObject((value instanceof Array) ? value.toString() : value);
        return data;
    }

    public BaseData newStringValue()
    {
        return createData(10, null);
    }

    public BaseData newIntValue()
    {
        // Code 4, which createData builds as a StatusData.
        return createData(4, null);
    }

    public BaseData createVarcharBinding()
    {
        return createData(10, null);
    }

    public BaseData createSmallBinding()
    {
        // Code 3, an IntegerData in createData.
        return createData(3, null);
    }

    public BaseData createIntegerBinding()
    {
        return createData(4, null);
    }

    public BaseData createBooleanBinding()
    {
        // Code 9, which createData builds as a RowIdData.
        return createData(9, null);
    }

    public BaseData createString()
    {
        return newStringValue();
    }

    public BaseData createInt()
    {
        return newIntValue();
    }

    /**
     * Whether a result column of the given index is shown; all are by default.
     */
    public boolean includesColumn(int columnIndex)
    {
        return true;
    }

    /**
     * Whether a column takes its value from a sequence default (serial or identity).
     */
    public boolean isAutoIncrement(String table, String column) throws SQLException
    {
        return false;
    }

    /**
     * How an INSERT of no column values is written: 1 "default values", 2 "values ()",
     * 3 one DEFAULT per column.
     */
    public int getEmptyInsertStyle()
    {
        // Style 1, "default values", unless a subclass chooses another.
        return 1;
    }

    public boolean isBufferingEnabled()
    {
        return true;
    }
}

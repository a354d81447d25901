package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * The protocol side of one statement: it sends the statement, reads its results and hands rows to
 * a row binder. The statement front end (ExecutionContext) drives it; QueryTarget is the same
 * class under its other name.
 */
public abstract class BaseQueryResult
{
    private static String footprint = "$Revision$";

    /**
     * The statement's fields are public, so the front end sets them directly before prepare and
     * execute.
     */
    public SqlStatement statement;
    /** One ParameterInfo per batch row; entry 0 is the row of a single execution. */
    public KeyList paramBatches;
    /** The prepared statement whose rows are batched. */
    public ExtendedStatement batchContext;
    public int fetchSize;
    /** Rows a result stream hands out at most; 0 for all. */
    public int maxRows;
    /** 0 for plain statements, otherwise the kind of catalog result. */
    public int metadataMode;
    public boolean returnGeneratedKeys;
    public String[] returningColumns;
    public WarningCollector warnings;
    /**
     * Despite its name, this holds the ColumnFilter given to initialize.
     */
    public ColumnFilter connection;

    public void initialize(ColumnFilter columnInfo, WarningCollector warning)
    {
        connection = columnInfo;
        warnings = warning;
    }

    public abstract void prepare(ParameterInfo params) throws SQLException;

    public abstract void execute() throws SQLException;

    /** 1 when nothing is left, 2 when rows are pending, 3 when an update count is ready. */
    public abstract int nextResult() throws SQLException;

    public abstract FieldList describeColumns(FieldList fields) throws SQLException;

    public abstract void describeParameters(ParameterInfo params) throws SQLException;

    public abstract int getUpdateCount() throws SQLException;

    public abstract int[] getUpdateCounts() throws SQLException;

    public abstract void executeBatch() throws SQLException;

    public abstract boolean supportsBatch();

    public abstract boolean useBatchBinding();

    public abstract boolean useMultiRowInsert();

    public abstract int getMaxBatchParameters();

    public abstract void close() throws SQLException;

    public abstract void cancel() throws SQLException;

    /** True when the server has ended the last execution, so a cancel has nothing to stop. */
    public boolean isReady()
    {
        // The base never reports the server as done; subclasses that know better override this.
        return false;
    }

    public abstract void discardResults() throws SQLException;

    public abstract FieldList getGeneratedKeyFields() throws SQLException;

    public abstract AbstractRowBinder getGeneratedKeyRows() throws SQLException;

    public abstract AbstractRowBinder createResultStream(int type) throws SQLException;

    public abstract AbstractRowBinder createDefaultResultStream() throws SQLException;

    public abstract void reattachResultStream(AbstractRowBinder rs) throws SQLException;

    public abstract int getResultScope();

    public abstract String getCursorName();

    public abstract void setColumnFilter(ColumnFilter desc);

    public abstract String getStatementName();

    public abstract void setStatementName(String name);

    public void setStatement(SqlStatement stmt) throws SQLException
    {
        statement = stmt;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }

    public BatchUpdateException createBatchException(SQLException exception, int[] counts) throws SQLException
    {
        // The batch exception repeats the cause's message, SQLState and vendor code and keeps the
        // cause as its next exception. The counts are passed through as given.
        DriverBatchUpdateException err = new DriverBatchUpdateException(exception.getMessage(),
                exception.getSQLState(), exception.getErrorCode(), counts);
        err.setNextException(exception);
        return err;
    }
}

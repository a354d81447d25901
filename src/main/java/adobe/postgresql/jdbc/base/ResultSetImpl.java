/*
 * Puts a JDBC ResultSet over a row binder by stacking cursor objects and sending every call to the
 * cursor on top. build picks the stack: a forward cursor for forward-only read-only results,
 * otherwise a copying cursor that keeps every row. Over that it may add a keyed row set for
 * scroll-sensitive results and an updatable cursor. Both need one source table whose primary key
 * columns are all selected, which is found through catalog queries on the same connection. Getters
 * fetch a BaseData for the current row and convert it; updaters build new BaseData values and hand
 * them to the top cursor. Navigation, reads and updates must wait until an initialize method has
 * run.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.jdbc.postcore.ResultField;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.ResultSet of the driver. It stacks the client-side cursors over the row binder
 * according to the statement's result set type and concurrency and maps the getters and updaters
 * to the column values (BaseData) of the top cursor.
 */
public class ResultSetImpl implements ResultSet {
    private static String footprint = "$Revision$";

    /**
     * Column descriptions shared with every cursor in the stack; build reads counts from it and
     * may flag key columns as hidden.
     */
    public FieldList fields;
    public BaseConnection connection;
    public ExecutionContext executionContext;
    /**
     * Top of the cursor stack. Every navigation, read and update goes to it, and each lower cursor
     * is reached through its rows field.
     */
    public AbstractResultSet rowSource;
    /**
     * The row binder at the bottom of the stack. It also marks the result set as open: close sets
     * it to null, and checkOpen and isClosed test it. In AbstractResultSet the names are swapped:
     * rowSource there is the binder and rows is the cursor below.
     */
    public AbstractRowBinder rows;
    protected BaseExceptions exceptions;
    private int resultSetType;
    private int concurrency;
    /**
     * Row limit from the execution context; 0 means next() never stops early. It stays 0 for
     * result sets built from a bare connection.
     */
    private int maxRows;
    private int fetchSize;
    private int fetchDirection = ResultSet.FETCH_FORWARD;
    private int columnCount;
    /**
     * Null flag of the last value read by column(). wasNull returns it, and the typed getters test
     * it right after column() to choose their null result.
     */
    private boolean lastNull;
    /**
     * True between moveToInsertRow and the next navigation or moveToCurrentRow. While set,
     * column() skips the current-row check and reads the values being inserted.
     */
    private boolean onInsertRow;
    /**
     * Warnings owned by this object. getWarnings also moves the cursors' own warnings into this
     * chain.
     */
    private SQLWarning warnings;
    private ResultSetMetaData metaData;

    /**
     * Leaves every field unset, so one of the initialize methods must run before any other call.
     */
    public ResultSetImpl() {
    }

    public ResultSetImpl(ExecutionContext context, FieldList fieldList, AbstractRowBinder binder) throws SQLException {
        initialize(context, fieldList, binder);
    }

    /**
     * Takes the connection, limits and requested type and concurrency from the statement's
     * context. The context's exception factory wins over the connection's when it has one.
     */
    public void initialize(ExecutionContext context, FieldList fieldList, AbstractRowBinder binder) throws SQLException {
        executionContext = context;
        connection = context.connection;
        exceptions = context.exceptions != null ? context.exceptions : connection.exceptions;
        maxRows = context.maxRows;
        fetchSize = context.fetchSize;
        build(fieldList, binder, context.resultSetType, context.resultSetConcurrency);
    }

    /**
     * For result sets built without a statement. They are always requested as scroll-insensitive
     * and read-only, maxRows and fetchSize stay 0, and getStatement later returns null.
     */
    public void initialize(BaseConnection conn, FieldList fieldList, AbstractRowBinder binder) throws SQLException {
        executionContext = null;
        connection = conn;
        exceptions = conn.exceptions;
        build(fieldList, binder, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Builds the cursor stack: a forward cursor, or a copying cursor for scrolling and updating;
     * a keyed row set for scroll-sensitive results; the updatable cursor on top.
     */
    private void build(FieldList fieldList, AbstractRowBinder binder, int type, int conc) throws SQLException {
        fields = fieldList;
        rows = binder;
        // columnCount limits column indexes everywhere and is read here, before the key columns
        // may be hidden below; hasLongColumns instead loops over getStat(0) fields.
        columnCount = fields.getStat(1);
        // Fill only missing settings on the binder, so a binder that already has an exception
        // factory or column filter keeps it.
        if (binder.exceptions == null) {
            binder.exceptions = exceptions;
        }
        if (binder.columnFilter == null) {
            binder.columnFilter = connection.columnFilter;
        }
        if (binder.sqlType != 0) {
            // metadata rows cannot be changed
            conc = ResultSet.CONCUR_READ_ONLY;
        }
        AbstractResultSet top;
        // An updatable forward-only request does not take this branch. It gets a copying cursor,
        // because the updatable layer needs rows it can return to.
        if (type == ResultSet.TYPE_FORWARD_ONLY && conc != ResultSet.CONCUR_UPDATABLE) {
            top = stack(new ForwardCursor(), binder, null);
        }
        else if (hasLongColumns()) {
            top = stack(new SpillFileCursor(connection), binder, null);
        }
        else {
            top = stack(new InMemoryCursor(), binder, null);
        }
        String[] table = null;
        int[] keys = null;
        // Either an updatable or a sensitive request needs the table and its key. If they cannot
        // be found, the request drops to read-only and scroll-insensitive and a warning records
        // why.
        if (type == ResultSet.TYPE_SCROLL_SENSITIVE || conc == ResultSet.CONCUR_UPDATABLE) {
            // all rows are read first so that the catalog can be asked on the same connection
            top.getTotal();
            table = findTable();
            keys = table == null ? null : findKeys(table);
            if (keys == null) {
                addWarning("ResultSet is not updatable or sensitive: its rows do not come from one table with a primary key in the select list");
                conc = ResultSet.CONCUR_READ_ONLY;
                if (type == ResultSet.TYPE_SCROLL_SENSITIVE) {
                    type = ResultSet.TYPE_SCROLL_INSENSITIVE;
                }
            }
        }
        // From here keys is non-null: a sensitive type survives only when the table and keys were
        // found. The keyed row set asks again for all columns by the value of the single key
        // column, at result index keys[0].
        if (type == ResultSet.TYPE_SCROLL_SENSITIVE) {
            if (keys.length == 1) {
                StringBuilder cols = new StringBuilder();
                for (int i = 1; i <= columnCount; i++) {
                    if (i > 1) {
                        cols.append(", ");
                    }
                    cols.append(quote(fields.getField(i).columnName));
                }
                KeyedRowSet keyed = new KeyedRowSet(connection, table[2], cols.toString(), null,
                        quote(fields.getField(keys[0]).columnName), keys[0]);
                top = stack(keyed, null, top);
            }
            else {
                // A key of several columns only costs sensitivity. The concurrency is left alone,
                // so the result can stay updatable and scroll-insensitive.
                addWarning("ResultSet is not sensitive: the primary key has more than one column");
                type = ResultSet.TYPE_SCROLL_INSENSITIVE;
            }
        }
        // keys is non-null here as well, since a failed lookup already set conc to read-only. The
        // key columns are flagged hidden, the field list's stats are invalidated after the change,
        // and the updatable cursor is stacked last so it sits on top.
        if (conc == ResultSet.CONCUR_UPDATABLE) {
            for (int i = 0; i < keys.length; i++) {
                fields.getField(keys[i]).hidden = true;
            }
            fields.invalidateStats();
            top = stack(new UpdatableResultSet(connection, table[2], fields, "\"", -1), null, top);
        }
        resultSetType = type;
        concurrency = conc;
        rowSource = top;
        // A fetch size of 0 leaves each cursor's own default.
        if (fetchSize > 0) {
            rowSource.setFetchSize(fetchSize);
        }
    }

    /**
     * Wires a cursor into the stack before its initialize runs. The binder is passed only for the
     * bottom cursor and null otherwise; lower is the cursor beneath, or null for the bottom one.
     * That chain of rows links is what getWarnings and clearWarnings walk.
     */
    private AbstractResultSet stack(AbstractResultSet cursor, AbstractRowBinder source, AbstractResultSet lower) throws SQLException {
        cursor.rowSource = source;
        cursor.rows = lower;
        cursor.metadata = fields;
        cursor.owner = connection;
        cursor.exceptions = exceptions;
        if (cursor.columnFilter == null) {
            cursor.columnFilter = connection.columnFilter;
        }
        cursor.initialize();
        return cursor;
    }

    /**
     * Returns true as soon as one field has a long, LOB, binary or XML type. Such values are the
     * reason build keeps rows in a spill-file cursor rather than in memory.
     */
    private boolean hasLongColumns() {
        int n = fields.getStat(0);
        for (int i = 1; i <= n; i++) {
            switch (fields.getField(i).getType()) {
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.BLOB:
            case Types.CLOB:
            case Types.NCLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.SQLXML:
                return true;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * The schema, name and quoted name of the one table all columns come from, or null.
     */
    private String[] findTable() throws SQLException {
        // Every column must carry the same nonzero table oid. Any computed column or any join of
        // two tables returns null, and so does a result with no columns, since oid then stays 0.
        long oid = 0;
        for (int i = 1; i <= columnCount; i++) {
            FieldInfo f = fields.getField(i);
            if (!(f instanceof ResultField) || ((ResultField) f).tableOid == 0) {
                return null;
            }
            // The oid is treated as unsigned 32-bit before it is compared and bound. For example,
            // a tableOid held as int -1 becomes 4294967295, which matches the int8 cast in the
            // catalog query.
            long t = ((ResultField) f).tableOid & 0xffffffffL;
            if (oid != 0 && t != oid) {
                return null;
            }
            oid = t;
        }
        if (oid == 0) {
            return null;
        }
        PreparedStatement ps = connection.prepareStatement(
                "SELECT n.nspname, c.relname FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n"
                + " ON n.oid = c.relnamespace WHERE c.oid::int8 = ?");
        try {
            ps.setLong(1, oid);
            ResultSet rs = ps.executeQuery();
            String[] result = null;
            // The array holds the schema, the table name, the quoted qualified name used in SQL,
            // and the oid as a decimal string; findKeys parses that string back. When no catalog
            // row matches, the result is null.
            if (rs.next()) {
                result = new String[] {rs.getString(1), rs.getString(2), null, Long.toString(oid)};
                result[2] = quote(result[0]) + "." + quote(result[1]);
            }
            rs.close();
            return result;
        }
        finally {
            // The statement is closed even when the query throws, so a failed lookup does not
            // leave a prepared statement open on the connection.
            ps.close();
        }
    }

    /**
     * The column indexes of the table's primary key, or null when the key is not wholly among the
     * columns.
     */
    private int[] findKeys(String[] table) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(
                "SELECT a.attnum FROM pg_catalog.pg_index i JOIN pg_catalog.pg_attribute a"
                + " ON a.attrelid = i.indrelid AND a.attnum = ANY (i.indkey)"
                + " WHERE i.indisprimary AND i.indrelid::int8 = ?");
        ArrayList<Integer> found = new ArrayList<Integer>();
        try {
            ps.setLong(1, Long.parseLong(table[3]));
            ResultSet rs = ps.executeQuery();
            // Each primary-key attribute number is looked up among the result columns by
            // columnNumber, and the first match gives the 1-based result index. For example, key
            // attnums 1 and 3 with columns (code=3, id=1) produce indexes 2 and 1, in the order
            // the catalog returns them. The cast to ResultField holds because findTable already
            // required it of every column.
            while (rs.next()) {
                int attnum = rs.getInt(1);
                int index = 0;
                for (int i = 1; i <= columnCount && index == 0; i++) {
                    if (((ResultField) fields.getField(i)).columnNumber == attnum) {
                        index = i;
                    }
                }
                // A single key column absent from the select list makes the whole key unusable.
                // The loop stops with found set to null.
                if (index == 0) {
                    found = null;
                    break;
                }
                found.add(Integer.valueOf(index));
            }
            rs.close();
        }
        finally {
            ps.close();
        }
        // An empty list means the table has no primary key; both cases give null, which build
        // turns into a warning.
        if (found == null || found.isEmpty()) {
            return null;
        }
        int[] keys = new int[found.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = found.get(i).intValue();
        }
        return keys;
    }

    /**
     * Wraps an identifier in double quotes and doubles any inner quote. For example, my"tab
     * becomes "my""tab".
     */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The message is built as an exception with code 6001 and copied into a SQLWarning with the
     * same message, SQLState and vendor code. Later warnings go to the end of the chain through
     * setNextWarning.
     */
    private void addWarning(String text) {
        SQLException e = exceptions.createWithArgs(6001, new String[] {text});
        SQLWarning w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
        if (warnings == null) {
            warnings = w;
        }
        else {
            warnings.setNextWarning(w);
        }
    }

    private void checkOpen() throws SQLException {
        // Fails with code 6009 after close, and also when the connection's column filter is gone
        // or its state is 1.
        if (rows == null || connection.columnFilter == null || connection.columnFilter.state == 1) {
            throw exceptions.createByCode(6009);
        }
    }

    private void checkScrollable() throws SQLException {
        checkOpen();
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw exceptions.createWithArgs(6001, new String[] {"Operation requires a scrollable ResultSet, but this ResultSet is TYPE_FORWARD_ONLY"});
        }
    }

    private void checkUpdatable() throws SQLException {
        checkOpen();
        if (concurrency != ResultSet.CONCUR_UPDATABLE) {
            throw exceptions.createWithArgs(6001, new String[] {"ResultSet is not updatable"});
        }
    }

    /**
     * Valid indexes run from 1 to columnCount. For example, column 0 or columnCount + 1 fails with
     * code 6006, whose message carries the number.
     */
    private void checkColumn(int column) throws SQLException {
        if (column < 1 || column > columnCount) {
            throw exceptions.createWithArgs(6006, new String[] {Integer.toString(column)});
        }
    }

    /**
     * The value of a column of the current row; sets wasNull.
     */
    private BaseData column(int column) throws SQLException {
        // Every typed getter, updateRow and deleteRow go through here. The order is open check,
        // range check, then current-row check, so a closed result set reports being closed before
        // any column error.
        checkOpen();
        checkColumn(column);
        if (!onInsertRow) {
            // Row 0 means before the first row, and isAtEnd covers after the last row and keyed
            // rows that no longer exist. Neither check applies on the insert row.
            if (rowSource.getRow() == 0 || rowSource.isAtEnd()) {
                throw exceptions.createWithArgs(6001, new String[] {"No current row"});
            }
        }
        // The cursor gets both the 1-based result index and the field's own columnIndex.
        BaseData value = rowSource.getValue(column, fields.getField(column).columnIndex);
        // A missing value object counts as SQL NULL, like one that reports isNull. The getters
        // then return null, 0 or false without calling it.
        lastNull = value == null || value.isNull();
        return value;
    }

    private void leaveInsertRow() throws SQLException {
        if (onInsertRow) {
            rowSource.leaveInsertMode();
            onInsertRow = false;
        }
    }

    // ---- navigation

    @Override
    public boolean next() throws SQLException {
        // Any move leaves the insert row first, so the cursor drops its insert mode before it
        // changes position.
        checkOpen();
        leaveInsertRow();
        // With maxRows 10, the call made while on row 10 returns false. A forward-only cursor
        // cannot jump to its end, so its counters are set to 10 rows with the position at 11, past
        // the end. A scrollable cursor is sent to afterLast instead.
        if (maxRows > 0 && rowSource.getRow() >= maxRows) {
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
                rowSource.totalRows = maxRows;
                rowSource.currentRow = maxRows + 1;
                return false;
            }
            rowSource.afterLast();
            return false;
        }
        return rowSource.next();
    }

    @Override
    public boolean previous() throws SQLException {
        checkScrollable();
        leaveInsertRow();
        return rowSource.previous();
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        checkScrollable();
        leaveInsertRow();
        return rowSource.absolute(row);
    }

    @Override
    public boolean relative(int offset) throws SQLException {
        checkScrollable();
        leaveInsertRow();
        return rowSource.relative(offset);
    }

    @Override
    public boolean first() throws SQLException {
        checkScrollable();
        leaveInsertRow();
        return rowSource.first();
    }

    @Override
    public boolean last() throws SQLException {
        checkScrollable();
        leaveInsertRow();
        return rowSource.last();
    }

    @Override
    public void beforeFirst() throws SQLException {
        checkScrollable();
        leaveInsertRow();
        rowSource.beforeFirst();
    }

    @Override
    public void afterLast() throws SQLException {
        checkScrollable();
        leaveInsertRow();
        rowSource.afterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkScrollable();
        return rowSource.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkScrollable();
        return rowSource.isAfterLast();
    }

    @Override
    public boolean isFirst() throws SQLException {
        // Unlike the other position tests, isFirst and getRow need only an open result set, so
        // they also work on forward-only results.
        checkOpen();
        return rowSource.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        checkScrollable();
        return rowSource.isLast();
    }

    @Override
    public int getRow() throws SQLException {
        checkOpen();
        return rowSource.getRow();
    }

    @Override
    public void refreshRow() throws SQLException {
        // Refreshing needs a scrollable result set and a real current row.
        checkScrollable();
        if (onInsertRow) {
            throw exceptions.createWithArgs(6001, new String[] {"Cannot refresh the insert row"});
        }
        rowSource.refreshRow();
    }

    @Override
    public void close() throws SQLException {
        if (rows != null) {
            // rows is cleared before the cursors close, so the object counts as closed even if
            // close throws. A second call then does nothing, and the context is told only once.
            AbstractResultSet top = rowSource;
            rows = null;
            top.close();
            if (executionContext != null) {
                executionContext.resultSetClosed(this);
            }
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return rows == null;
    }

    @Override
    public boolean wasNull() throws SQLException {
        return lastNull;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        // the cursors' warnings move into this result set's chain
        for (AbstractResultSet c = rowSource; c != null; c = c.rows) {
            if (c.warnings != null) {
                if (warnings == null) {
                    warnings = c.warnings;
                }
                else {
                    warnings.setNextWarning(c.warnings);
                }
                c.warnings = null;
            }
        }
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        // Unlike most methods this skips checkOpen, so it also works after close.
        warnings = null;
        for (AbstractResultSet c = rowSource; c != null; c = c.rows) {
            c.warnings = null;
        }
    }

    @Override
    public String getCursorName() throws SQLException {
        throw exceptions.createByCode(6003);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Created on first use and cached for the life of this object.
        if (metaData == null) {
            metaData = DriverHelper.classCreator.createResultSetMetaData(this, exceptions);
        }
        return metaData;
    }

    @Override
    public int findColumn(String label) throws SQLException {
        checkOpen();
        // The label must resolve to an index from 1 to columnCount; otherwise code 6006 is raised
        // with the label in the message.
        int index = fields.findColumn(label);
        if (index < 1 || index > columnCount) {
            throw exceptions.createWithArgs(6006, new String[] {label});
        }
        return index;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        // Only FETCH_FORWARD is accepted on forward-only results. The direction is only stored and
        // returned; it is not passed to any cursor.
        if (direction != ResultSet.FETCH_FORWARD && resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw exceptions.createWithArgs(6001, new String[] {"Operation requires a scrollable ResultSet, but this ResultSet is TYPE_FORWARD_ONLY"});
        }
        fetchDirection = direction;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkOpen();
        return fetchDirection;
    }

    @Override
    public void setFetchSize(int rowsToFetch) throws SQLException {
        checkOpen();
        if (rowsToFetch < 0) {
            throw exceptions.createWithArgs(6001, new String[] {"Fetch size must be >= 0"});
        }
        // The new size is stored and also passed to the top cursor. A size of 0 is passed on as
        // well, unlike in build, which skips it.
        fetchSize = rowsToFetch;
        rowSource.setFetchSize(rowsToFetch);
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        checkOpen();
        return resultSetType;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkOpen();
        return concurrency;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        // Result sets made without a statement report HOLD_CURSORS_OVER_COMMIT.
        return executionContext != null ? executionContext.resultSetHoldability : ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkOpen();
        // Null when the result set was initialized from a bare connection.
        return executionContext;
    }

    // ---- getters

    @Override
    public String getString(int column) throws SQLException {
        BaseData v = column(column);
        // Each typed getter calls column() first, which refreshes lastNull. A null value then
        // yields the type's null result (null, 0 or false) without converting the BaseData.
        return lastNull ? null : v.getString(-1, exceptions);
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? false : v.getBoolean(exceptions);
    }

    @Override
    public byte getByte(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getByte(exceptions);
    }

    @Override
    public short getShort(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getShort(exceptions);
    }

    @Override
    public int getInt(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getInt(exceptions);
    }

    @Override
    public long getLong(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getLong(exceptions);
    }

    @Override
    public float getFloat(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getFloat(exceptions);
    }

    @Override
    public double getDouble(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? 0 : v.getDouble(exceptions);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getBigDecimal(scale, exceptions);
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getBigDecimal(exceptions);
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getBytes(-1, exceptions);
    }

    @Override
    public Date getDate(int column) throws SQLException {
        BaseData v = column(column);
        // Date and time getters pass the column's SQL type so the value can convert from its
        // declared type.
        return lastNull ? null : v.getDate(fields.getField(column).getType(), exceptions);
    }

    @Override
    public Date getDate(int column, Calendar cal) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getDate(fields.getField(column).getType(), cal, exceptions);
    }

    @Override
    public Time getTime(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getTime(fields.getField(column).getType(), exceptions);
    }

    @Override
    public Time getTime(int column, Calendar cal) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getTime(fields.getField(column).getType(), cal, exceptions);
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getTimestamp(exceptions);
    }

    @Override
    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getTimestamp(cal, exceptions);
    }

    @Override
    public InputStream getAsciiStream(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getAsciiStream(-1, connection, exceptions);
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getUnicodeStream(-1, connection, exceptions);
    }

    @Override
    public InputStream getBinaryStream(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getBinaryStream(-1, connection, exceptions);
    }

    @Override
    public Reader getCharacterStream(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getCharacterStream(-1, connection, exceptions);
    }

    @Override
    public Reader getNCharacterStream(int column) throws SQLException {
        return getCharacterStream(column);
    }

    @Override
    public Object getObject(int column) throws SQLException {
        // An out-of-range index looks up field 1 only to pick a type. The matching range error is
        // still raised by column() or by the getter called next.
        FieldInfo f = fields.getField(column >= 1 && column <= columnCount ? column : 1);
        int type = f.getType();
        // A column counts as an array when its SQL type is ARRAY or its type oid is an array type,
        // and is returned as a java.sql.Array. XML columns become SQLXML objects; everything else
        // converts by the conversion type derived from its SQL type.
        if (type == Types.ARRAY || (f instanceof ResultField && PgArray.isArrayType(((ResultField) f).typeOid))) {
            return getArray(column);
        }
        if (type == Types.SQLXML) {
            return getSQLXML(column);
        }
        BaseData v = column(column);
        if (lastNull) {
            return null;
        }
        return v.getObject(BaseData.getConversionType(type), -1, type, connection, exceptions);
    }

    @Override
    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        // The type map is ignored; the result matches getObject(column).
        return getObject(column);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getObject(int column, Class<T> type) throws SQLException {
        // A null class fails with code 6008.
        if (type == null) {
            throw exceptions.createByCode(6008);
        }
        Object o;
        if (type == String.class) {
            o = getString(column);
        }
        else if (type == Integer.class) {
            int i = getInt(column);
            o = lastNull ? null : Integer.valueOf(i);
        }
        else if (type == Long.class) {
            long l = getLong(column);
            o = lastNull ? null : Long.valueOf(l);
        }
        else if (type == Short.class) {
            short s = getShort(column);
            o = lastNull ? null : Short.valueOf(s);
        }
        else if (type == Boolean.class) {
            boolean b = getBoolean(column);
            o = lastNull ? null : Boolean.valueOf(b);
        }
        else if (type == Double.class) {
            double d = getDouble(column);
            o = lastNull ? null : Double.valueOf(d);
        }
        else if (type == Float.class) {
            float f = getFloat(column);
            o = lastNull ? null : Float.valueOf(f);
        }
        else if (type == BigDecimal.class) {
            o = getBigDecimal(column);
        }
        else if (type == byte[].class) {
            o = getBytes(column);
        }
        else if (type == Date.class) {
            o = getDate(column);
        }
        else if (type == Time.class) {
            o = getTime(column);
        }
        else if (type == Timestamp.class) {
            o = getTimestamp(column);
        }
        else if (type == Blob.class) {
            o = getBlob(column);
        }
        else if (type == Clob.class) {
            o = getClob(column);
        }
        else if (type == Array.class) {
            o = getArray(column);
        }
        else if (type == SQLXML.class) {
            o = getSQLXML(column);
        }
        else {
            o = getObject(column);
        }
        // The final check applies to the fallback branch. For example, asking for
        // StringBuilder.class goes to getObject and fails with code 6008 unless that value is a
        // StringBuilder; a null value always passes.
        if (o != null && !type.isInstance(o)) {
            throw exceptions.createByCode(6008);
        }
        return (T) o;
    }

    @Override
    public Ref getRef(int column) throws SQLException {
        throw exceptions.createByCode(6003);
    }

    @Override
    public Blob getBlob(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getBlob(connection, exceptions);
    }

    @Override
    public Clob getClob(int column) throws SQLException {
        BaseData v = column(column);
        return lastNull ? null : v.getClob(connection, exceptions);
    }

    @Override
    public NClob getNClob(int column) throws SQLException {
        Clob c = getClob(column);
        // A Clob that is not also an NClob fails with code 6003; a null value returns null.
        if (c == null || c instanceof NClob) {
            return (NClob) c;
        }
        throw exceptions.createByCode(6003);
    }

    @Override
    public Array getArray(int column) throws SQLException {
        BaseData v = column(column);
        if (lastNull) {
            return null;
        }
        // For the internal value type codes 22 and 23 the value converts itself to an Array. Any
        // other value is parsed from its string using the column's type oid, which is 0 when the
        // field is not a ResultField.
        if (v.getType() == 22 || v.getType() == 23) {
            return (Array) v.getValueAs(Types.ARRAY, executionContext);
        }
        // the server sends arrays in their text form
        FieldInfo f = fields.getField(column);
        int oid = f instanceof ResultField ? ((ResultField) f).typeOid : 0;
        return PgArray.fromText(v.getString(-1, exceptions), oid, executionContext, connection);
    }

    @Override
    public URL getURL(int column) throws SQLException {
        String s = getString(column);
        if (s == null) {
            return null;
        }
        try {
            return new URL(s);
        }
        catch (MalformedURLException e) {
            // A string that does not parse as a URL is reported through the exception factory
            // instead of leaking MalformedURLException.
            throw exceptions.translateException(e);
        }
    }

    @Override
    public RowId getRowId(int column) throws SQLException {
        throw exceptions.createByCode(6003);
    }

    @Override
    public String getNString(int column) throws SQLException {
        return getString(column);
    }

    @Override
    public SQLXML getSQLXML(int column) throws SQLException {
        String s = getString(column);
        if (s == null) {
            return null;
        }
        // The XML object is filled from the column's string value; SQL NULL gives null.
        SqlXml xml = new SqlXml(exceptions);
        xml.setValue(s);
        return xml;
    }

    // ---- getters by label

    @Override
    public String getString(String label) throws SQLException {
        // Each label form resolves the label with findColumn and calls the index form, so an
        // unknown label fails before any value is read.
        return getString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    @Override
    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    @Override
    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String label) throws SQLException {
        return getUnicodeStream(findColumn(label));
    }

    @Override
    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    @Override
    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    @Override
    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(label), map);
    }

    @Override
    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    @Override
    public Ref getRef(String label) throws SQLException {
        return getRef(findColumn(label));
    }

    @Override
    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    @Override
    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    @Override
    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    @Override
    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    @Override
    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    @Override
    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    @Override
    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    @Override
    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    // ---- updates

    @Override
    public boolean rowUpdated() throws SQLException {
        checkOpen();
        // Always false, whatever changes were made through this object.
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        checkOpen();
        // a keyed (sensitive) row whose key no longer finds a row is a hole
        return rowSource.isRowDeleted() || rowSource.isAtEnd();
    }

    @Override
    public void insertRow() throws SQLException {
        checkUpdatable();
        if (!onInsertRow) {
            throw exceptions.createWithArgs(6001, new String[] {"Not on the insert row"});
        }
        // After inserting, the pending values are cleared and the object stays on the insert row,
        // so the next insert starts with no values set.
        rowSource.insertRow();
        rowSource.clearNewValues();
    }

    @Override
    public void updateRow() throws SQLException {
        checkUpdatable();
        if (onInsertRow) {
            throw exceptions.createWithArgs(6001, new String[] {"Cannot update the insert row"});
        }
        // column(1) is called only for its checks. It fails with "No current row" before or after
        // the rows, so the cursor is never asked to update a missing row. It also refreshes
        // lastNull.
        column(1);
        rowSource.updateRow();
    }

    @Override
    public void deleteRow() throws SQLException {
        checkUpdatable();
        if (onInsertRow) {
            throw exceptions.createWithArgs(6001, new String[] {"Cannot delete the insert row"});
        }
        column(1);
        rowSource.deleteRow();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        checkUpdatable();
        if (onInsertRow) {
            throw exceptions.createWithArgs(6001, new String[] {"Cannot cancel updates on the insert row"});
        }
        // Discards values set with the update methods before updateRow; rows already written are
        // not touched.
        rowSource.clearNewValues();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        checkUpdatable();
        // The cursor enters insert mode before the flag is set, so if enterInsertMode throws, the
        // object stays on the current row.
        rowSource.enterInsertMode();
        onInsertRow = true;
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        checkUpdatable();
        leaveInsertRow();
    }

    /**
     * Sets a new value for a column of the current or insert row: a value object of the given
     * internal type code is made by the connection's factory.
     */
    private void update(int column, int code, Object x) throws SQLException {
        checkUpdatable();
        checkColumn(column);
        FieldInfo field = fields.getField(column);
        BaseData value;
        // A null value is typed from the column's SQL type through BaseData.mapType, so updateNull
        // and null arguments ignore the code passed in. A non-null value uses the given code and
        // takes the object through setObject.
        if (x == null) {
            value = connection.columnFilter.createValue(BaseData.mapType(field.getType()), field);
            value.setNull();
        }
        else {
            value = connection.columnFilter.createValue(code, field);
            value.setObject(code, x);
        }
        rowSource.setValue(column, value);
    }

    /**
     * Maps a Java class to the same internal codes the typed updaters pass. Streams and readers
     * get the binary and character stream codes without being wrapped, and any other class falls
     * back to the String code 10.
     */
    private static int codeOf(Object x) {
        if (x instanceof String) return 10;
        if (x instanceof Integer) return 4;
        if (x instanceof Long) return 5;
        if (x instanceof Short) return 3;
        if (x instanceof Byte) return 1;
        if (x instanceof Boolean) return 9;
        if (x instanceof Float) return 6;
        if (x instanceof Double) return 7;
        if (x instanceof BigDecimal) return 8;
        if (x instanceof byte[]) return 2;
        if (x instanceof Date) return 11;
        if (x instanceof Time) return 12;
        if (x instanceof Timestamp) return 13;
        if (x instanceof InputStream) return 14;
        if (x instanceof Reader) return 18;
        if (x instanceof Blob) return 19;
        if (x instanceof Clob) return 20;
        return 10;
    }

    @Override
    public void updateNull(int column) throws SQLException {
        update(column, 0, null);
    }

    @Override
    public void updateBoolean(int column, boolean x) throws SQLException {
        update(column, 9, Boolean.valueOf(x));
    }

    @Override
    public void updateByte(int column, byte x) throws SQLException {
        update(column, 1, Byte.valueOf(x));
    }

    @Override
    public void updateShort(int column, short x) throws SQLException {
        update(column, 3, Short.valueOf(x));
    }

    @Override
    public void updateInt(int column, int x) throws SQLException {
        update(column, 4, Integer.valueOf(x));
    }

    @Override
    public void updateLong(int column, long x) throws SQLException {
        update(column, 5, Long.valueOf(x));
    }

    @Override
    public void updateFloat(int column, float x) throws SQLException {
        update(column, 6, Float.valueOf(x));
    }

    @Override
    public void updateDouble(int column, double x) throws SQLException {
        update(column, 7, Double.valueOf(x));
    }

    @Override
    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        update(column, 8, x);
    }

    @Override
    public void updateString(int column, String x) throws SQLException {
        update(column, 10, x);
    }

    @Override
    public void updateNString(int column, String x) throws SQLException {
        update(column, 10, x);
    }

    @Override
    public void updateBytes(int column, byte[] x) throws SQLException {
        update(column, 2, x);
    }

    @Override
    public void updateDate(int column, Date x) throws SQLException {
        update(column, 11, x);
    }

    @Override
    public void updateTime(int column, Time x) throws SQLException {
        update(column, 12, x);
    }

    @Override
    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        update(column, 13, x);
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        updateAsciiStream(column, x, (long) length);
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        // The ASCII form uses code 15 while the binary form uses 14; both wrap the stream with its
        // length. Any negative length becomes -1, and the no-length forms pass -1L.
        update(column, 15, x == null ? x : new BinaryStream(x, length < 0 ? -1 : length, connection, exceptions));
    }

    @Override
    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        updateAsciiStream(column, x, -1L);
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        updateBinaryStream(column, x, (long) length);
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        update(column, 14, x == null ? x : new BinaryStream(x, length < 0 ? -1 : length, connection, exceptions));
    }

    @Override
    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        updateBinaryStream(column, x, -1L);
    }

    @Override
    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        updateCharacterStream(column, x, (long) length);
    }

    @Override
    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        // Readers are wrapped with their length, where a negative length becomes -1, and stored
        // under code 18.
        update(column, 18, x == null ? x : new LimitedLengthReader(x, length < 0 ? -1 : length, connection, exceptions));
    }

    @Override
    public void updateCharacterStream(int column, Reader x) throws SQLException {
        updateCharacterStream(column, x, -1L);
    }

    @Override
    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        updateCharacterStream(column, x, length);
    }

    @Override
    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        updateCharacterStream(column, x);
    }

    @Override
    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
        if (x instanceof BigDecimal) {
            // Only a BigDecimal is rescaled, rounding half up; for example, 2.345 at scale 2
            // becomes 2.35. For any other type the scale or length is ignored.
            x = ((BigDecimal) x).setScale(scaleOrLength, BigDecimal.ROUND_HALF_UP);
        }
        updateObject(column, x);
    }

    @Override
    public void updateObject(int column, Object x) throws SQLException {
        update(column, codeOf(x), x);
    }

    @Override
    public void updateRef(int column, Ref x) throws SQLException {
        throw exceptions.createByCode(6003);
    }

    @Override
    public void updateBlob(int column, Blob x) throws SQLException {
        // A Blob is stored through its binary stream, and a Clob through its character stream,
        // both with unknown length (-1). NClob values take the Clob path.
        updateBinaryStream(column, x == null ? null : x.getBinaryStream());
    }

    @Override
    public void updateBlob(int column, InputStream x, long length) throws SQLException {
        updateBinaryStream(column, x, length);
    }

    @Override
    public void updateBlob(int column, InputStream x) throws SQLException {
        updateBinaryStream(column, x);
    }

    @Override
    public void updateClob(int column, Clob x) throws SQLException {
        updateCharacterStream(column, x == null ? null : x.getCharacterStream());
    }

    @Override
    public void updateClob(int column, Reader x, long length) throws SQLException {
        updateCharacterStream(column, x, length);
    }

    @Override
    public void updateClob(int column, Reader x) throws SQLException {
        updateCharacterStream(column, x);
    }

    @Override
    public void updateNClob(int column, NClob x) throws SQLException {
        updateClob(column, x);
    }

    @Override
    public void updateNClob(int column, Reader x, long length) throws SQLException {
        updateClob(column, x, length);
    }

    @Override
    public void updateNClob(int column, Reader x) throws SQLException {
        updateClob(column, x);
    }

    @Override
    public void updateArray(int column, Array x) throws SQLException {
        // Arrays are stored as the text of their toString, and SQLXML values as their string form,
        // both under the String code 10.
        update(column, 10, x == null ? null : x.toString());
    }

    @Override
    public void updateRowId(int column, RowId x) throws SQLException {
        throw exceptions.createByCode(6003);
    }

    @Override
    public void updateSQLXML(int column, SQLXML x) throws SQLException {
        update(column, 10, x == null ? null : x.getString());
    }

    // ---- updates by label

    @Override
    public void updateNull(String label) throws SQLException {
        updateNull(findColumn(label));
    }

    @Override
    public void updateBoolean(String label, boolean x) throws SQLException {
        updateBoolean(findColumn(label), x);
    }

    @Override
    public void updateByte(String label, byte x) throws SQLException {
        updateByte(findColumn(label), x);
    }

    @Override
    public void updateShort(String label, short x) throws SQLException {
        updateShort(findColumn(label), x);
    }

    @Override
    public void updateInt(String label, int x) throws SQLException {
        updateInt(findColumn(label), x);
    }

    @Override
    public void updateLong(String label, long x) throws SQLException {
        updateLong(findColumn(label), x);
    }

    @Override
    public void updateFloat(String label, float x) throws SQLException {
        updateFloat(findColumn(label), x);
    }

    @Override
    public void updateDouble(String label, double x) throws SQLException {
        updateDouble(findColumn(label), x);
    }

    @Override
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(label), x);
    }

    @Override
    public void updateString(String label, String x) throws SQLException {
        updateString(findColumn(label), x);
    }

    @Override
    public void updateNString(String label, String x) throws SQLException {
        updateNString(findColumn(label), x);
    }

    @Override
    public void updateBytes(String label, byte[] x) throws SQLException {
        updateBytes(findColumn(label), x);
    }

    @Override
    public void updateDate(String label, Date x) throws SQLException {
        updateDate(findColumn(label), x);
    }

    @Override
    public void updateTime(String label, Time x) throws SQLException {
        updateTime(findColumn(label), x);
    }

    @Override
    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(label), x);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(label), x);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(label), x);
    }

    @Override
    public void updateCharacterStream(String label, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader x) throws SQLException {
        updateCharacterStream(findColumn(label), x);
    }

    @Override
    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateNCharacterStream(String label, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(label), x);
    }

    @Override
    public void updateObject(String label, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(label), x, scaleOrLength);
    }

    @Override
    public void updateObject(String label, Object x) throws SQLException {
        updateObject(findColumn(label), x);
    }

    @Override
    public void updateRef(String label, Ref x) throws SQLException {
        updateRef(findColumn(label), x);
    }

    @Override
    public void updateBlob(String label, Blob x) throws SQLException {
        updateBlob(findColumn(label), x);
    }

    @Override
    public void updateBlob(String label, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(label), x, length);
    }

    @Override
    public void updateBlob(String label, InputStream x) throws SQLException {
        updateBlob(findColumn(label), x);
    }

    @Override
    public void updateClob(String label, Clob x) throws SQLException {
        updateClob(findColumn(label), x);
    }

    @Override
    public void updateClob(String label, Reader x, long length) throws SQLException {
        updateClob(findColumn(label), x, length);
    }

    @Override
    public void updateClob(String label, Reader x) throws SQLException {
        updateClob(findColumn(label), x);
    }

    @Override
    public void updateNClob(String label, NClob x) throws SQLException {
        updateNClob(findColumn(label), x);
    }

    @Override
    public void updateNClob(String label, Reader x, long length) throws SQLException {
        updateNClob(findColumn(label), x, length);
    }

    @Override
    public void updateNClob(String label, Reader x) throws SQLException {
        updateNClob(findColumn(label), x);
    }

    @Override
    public void updateArray(String label, Array x) throws SQLException {
        updateArray(findColumn(label), x);
    }

    @Override
    public void updateRowId(String label, RowId x) throws SQLException {
        updateRowId(findColumn(label), x);
    }

    @Override
    public void updateSQLXML(String label, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(label), x);
    }

    // ---- wrapper

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwraps only to types this object already implements; anything else fails with code
        // 6003.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.createByCode(6003);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * The forward-only cursor: reads the binder row by row.
     */
    static final class ForwardCursor extends AbstractResultSet {
        /**
         * Moves one row forward in the binder, whatever row number it is asked for. That is
         * correct only because forward-only results never skip or move back.
         */
        @Override
        public int getResultSetType() {
            return ResultSet.TYPE_FORWARD_ONLY;
        }

        @Override
        protected boolean moveToRow(int row) throws SQLException {
            return rowSource.next();
        }
    }
}

/*
 * Wraps a driver result set so that each ResultSet call goes through the owning connection handle.
 * Value-returning calls are passed as lambdas to connectionWrapper.call and void ones to
 * connectionWrapper.run, each with code 6009, which is also the code resultSetClosedException asks
 * the connection's exception factory for. The three fields are set together by initialize, either
 * from a constructor or later on a handle built with the no-argument constructor. Each lambda
 * reads wrappedResultSet only when it runs, so close, which nulls that field, changes what every
 * later call sees. Among the ResultSet methods, only close, getStatement, isClosed, isWrapperFor
 * and unwrap do work of their own before or instead of delegating.
 */
package adobe.postgresql.jdbcx.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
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
import java.util.Calendar;
import java.util.Map;

/**
 * The result set handle of a pooled connection's handle. Every call goes to the driver's result
 * set; getStatement gives the statement handle it came from (null for the metadata ones), and a
 * call after close raises the closed exception.
 */
public class ResultSetWrapperBase implements ResultSet {
    private static String footprint = "$Revision$";

    /**
     * The driver's result set; null until initialized and after close.
     */
    public ResultSet wrappedResultSet;

    /**
     * The statement handle that getStatement hands back. It stays null when the handle was set up
     * through the two-argument constructor or initialize, which pass null here. Close neither
     * clears nor closes it.
     */
    protected StatementWrapperBase statementWrapper;

    /**
     * The connection handle; it also records the errors of the wrapped calls.
     */
    protected BaseConnectionWrapper connectionWrapper;

    /**
     * Leaves every field null, so initialize must run before any other method. Until then any
     * delegating call throws NullPointerException on connectionWrapper, while isClosed reports
     * true because wrappedResultSet is null.
     */
    public ResultSetWrapperBase() {
    }

    /**
     * Sets the fields through the same initialize that a handle made with the no-argument
     * constructor calls later, so both paths end in the same state.
     */
    public ResultSetWrapperBase(StatementWrapperBase statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(statementWrapper, resultSet, connectionWrapper);
    }

    /**
     * Builds a handle with no statement handle, so getStatement on it returns null while it is
     * open.
     */
    public ResultSetWrapperBase(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(resultSet, connectionWrapper);
    }

    /**
     * Overwrites all three fields without closing whatever result set the handle held before, so a
     * caller reusing a handle must close it first. No argument is checked. A null resultSet makes
     * the handle look closed to close, getStatement and isClosed. A null connectionWrapper makes
     * every delegating method throw NullPointerException.
     */
    public void initialize(StatementWrapperBase statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.statementWrapper = statementWrapper;
        this.connectionWrapper = connectionWrapper;
        this.wrappedResultSet = resultSet;
    }

    /**
     * Passes a null statement handle to the three-argument form, so getStatement on this handle
     * returns null.
     */
    public void initialize(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(null, resultSet, connectionWrapper);
    }

    /**
     * Builds the exception but does not throw it; the caller throws it. Code 6009 is the same code
     * every delegating method passes to connectionWrapper.call or run. It reads connectionWrapper,
     * so it still needs an initialized handle even though wrappedResultSet is already null
     * whenever it is used.
     */
    protected SQLException resultSetClosedException() {
        return this.connectionWrapper.exceptions.createByCode(6009);
    }

    /**
     * Value-returning methods pass a lambda to connectionWrapper.call. The lambda reads
     * wrappedResultSet only when call invokes it, so on a handle already closed it sees a null
     * field. The row number is forwarded unchanged. With rows 1 to 5, absolute(2) and absolute(-4)
     * reach the same row, as JDBC counts negative positions from the end.
     */
    public boolean absolute(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.absolute(columnIndex), 6009);
    }

    /**
     * Methods that return nothing use connectionWrapper.run instead of call, with the same code
     * 6009; otherwise the path is the same.
     */
    public void afterLast() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.afterLast(), 6009);
    }

    public void beforeFirst() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.beforeFirst(), 6009);
    }

    /**
     * Drops values staged by the update methods on the current row. Once updateRow has sent them,
     * there is nothing left for it to discard.
     */
    public void cancelRowUpdates() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.cancelRowUpdates(), 6009);
    }

    /**
     * Clears warnings on the driver's result set, which is the same object getWarnings reads from.
     */
    public void clearWarnings() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.clearWarnings(), 6009);
    }

    /**
     * Reads the field into a local first, so the driver's close still has its target after the
     * field is nulled.
     */
    public void close() throws SQLException {
        ResultSet r = this.wrappedResultSet;
        // Null means never initialized or already closed, so closing again is a no-op rather than
        // an error.
        if (r == null) {
            return;
        }
        // Nulling before r.close means the handle counts as closed even if the driver's close
        // throws. A second close, such as the one ResultSetWrapper's finalize makes, stops at the
        // null check instead of closing the driver's result set twice.
        this.wrappedResultSet = null;
        try {
            r.close();
        } catch (SQLException e) {
            // The failure is passed to connectionWrapper.e and then rethrown unchanged, because
            // close does not go through call or run like the other methods.
            this.connectionWrapper.e(e);
            throw e;
        }
    }

    /**
     * Deletes the current row in the driver's result set and in the database. Under JDBC it cannot
     * be used while the cursor is on the insert row.
     */
    public void deleteRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.deleteRow(), 6009);
    }

    /**
     * The driver resolves the label to the index that the int overloads take. If findColumn("id")
     * returns 1, then getInt(1) and getInt("id") read the same column.
     */
    public int findColumn(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.findColumn(columnLabel), 6009);
    }

    public boolean first() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.first(), 6009);
    }

    /**
     * Each getter has a label overload and an index overload, and both forward their argument
     * unchanged. The handle keeps no column map of its own.
     */
    public Array getArray(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getArray(columnLabel), 6009);
    }

    public Array getArray(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getArray(columnIndex), 6009);
    }

    /**
     * The stream returned here, and by the other stream getters, comes straight from the driver's
     * result set. The handle's close has no step of its own for streams already handed out.
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getAsciiStream(columnLabel), 6009);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getAsciiStream(columnIndex), 6009);
    }

    /**
     * arg1 is the scale, passed to the driver's scaled overload. The handle does no rounding, so
     * getBigDecimal(col, 2) gives whatever value the driver returns at scale 2.
     */
    public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBigDecimal(columnLabel, arg1), 6009);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBigDecimal(columnLabel), 6009);
    }

    public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBigDecimal(columnIndex, arg1), 6009);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBigDecimal(columnIndex), 6009);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBinaryStream(columnLabel), 6009);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBinaryStream(columnIndex), 6009);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBlob(columnLabel), 6009);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBlob(columnIndex), 6009);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBoolean(columnLabel), 6009);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBoolean(columnIndex), 6009);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getByte(columnLabel), 6009);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getByte(columnIndex), 6009);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBytes(columnLabel), 6009);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getBytes(columnIndex), 6009);
    }

    /**
     * Character and ncharacter readers come from the driver, just like the byte streams.
     */
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getCharacterStream(columnLabel), 6009);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getCharacterStream(columnIndex), 6009);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getClob(columnLabel), 6009);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getClob(columnIndex), 6009);
    }

    /**
     * Concurrency, type, holdability and cursor name are all read from the driver's result set
     * each time; the handle stores none of them.
     */
    public int getConcurrency() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getConcurrency(), 6009);
    }

    public String getCursorName() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getCursorName(), 6009);
    }

    /**
     * The Calendar goes unchanged to the driver, which uses its time zone to build the value. The
     * same holds for the getTime and getTimestamp forms that take a Calendar.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDate(columnLabel, cal), 6009);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDate(columnLabel), 6009);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDate(columnIndex, cal), 6009);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDate(columnIndex), 6009);
    }

    public double getDouble(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDouble(columnLabel), 6009);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getDouble(columnIndex), 6009);
    }

    public int getFetchDirection() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getFetchDirection(), 6009);
    }

    /**
     * Fetch direction and size are hints held by the driver's result set. The handle caches
     * neither, so a get right after a set returns whatever the driver reports.
     */
    public int getFetchSize() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getFetchSize(), 6009);
    }

    public float getFloat(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getFloat(columnLabel), 6009);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getFloat(columnIndex), 6009);
    }

    public int getHoldability() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getHoldability(), 6009);
    }

    public int getInt(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getInt(columnLabel), 6009);
    }

    /**
     * Primitive getters return the driver's value for SQL NULL, which is 0 for getInt under JDBC.
     * Calling wasNull after the getter tells a stored 0 from a NULL.
     */
    public int getInt(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getInt(columnIndex), 6009);
    }

    public long getLong(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getLong(columnLabel), 6009);
    }

    public long getLong(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getLong(columnIndex), 6009);
    }

    /**
     * The metadata object is not wrapped here; whatever call yields for the driver's getMetaData
     * goes to the caller.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getMetaData(), 6009);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNCharacterStream(columnLabel), 6009);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNCharacterStream(columnIndex), 6009);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNClob(columnLabel), 6009);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNClob(columnIndex), 6009);
    }

    public String getNString(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNString(columnLabel), 6009);
    }

    public String getNString(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getNString(columnIndex), 6009);
    }

    /**
     * The type-mapped forms pass the Class or Map through to the driver, so the conversion rules
     * are the driver's.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnLabel, type), 6009);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnLabel, map), 6009);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnLabel), 6009);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnIndex, type), 6009);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnIndex, map), 6009);
    }

    public Object getObject(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getObject(columnIndex), 6009);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getRef(columnLabel), 6009);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getRef(columnIndex), 6009);
    }

    /**
     * Rows are counted from 1, and the driver's value comes back unchanged, including 0 when there
     * is no current row.
     */
    public int getRow() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getRow(), 6009);
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getRowId(columnLabel), 6009);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getRowId(columnIndex), 6009);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getSQLXML(columnLabel), 6009);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getSQLXML(columnIndex), 6009);
    }

    public short getShort(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getShort(columnLabel), 6009);
    }

    public short getShort(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getShort(columnIndex), 6009);
    }

    /**
     * Checks the field directly because this method never calls into the driver's result set, so
     * it raises the closed error itself instead of leaving it to call.
     */
    public Statement getStatement() throws SQLException {
        if (this.wrappedResultSet == null) {
            throw this.resultSetClosedException();
        }
        // Returns the statement handle rather than the driver's statement, so a caller moving from
        // a result set back to its statement stays among the handles. For a handle built without a
        // statement handle this is null even while the handle is open.
        return this.statementWrapper;
    }

    public String getString(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getString(columnLabel), 6009);
    }

    public String getString(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getString(columnIndex), 6009);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTime(columnLabel, cal), 6009);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTime(columnLabel), 6009);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTime(columnIndex, cal), 6009);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTime(columnIndex), 6009);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTimestamp(columnLabel, cal), 6009);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTimestamp(columnLabel), 6009);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTimestamp(columnIndex, cal), 6009);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getTimestamp(columnIndex), 6009);
    }

    public int getType() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getType(), 6009);
    }

    public URL getURL(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getURL(columnLabel), 6009);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getURL(columnIndex), 6009);
    }

    /**
     * Forwarded like the other stream getters; whether this form is supported is up to the driver.
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getUnicodeStream(columnLabel), 6009);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getUnicodeStream(columnIndex), 6009);
    }

    /**
     * Warnings come from the driver's result set only; warnings on the statement or the connection
     * are not merged in.
     */
    public SQLWarning getWarnings() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.getWarnings(), 6009);
    }

    /**
     * Sends the values staged on the insert row. The JDBC order is moveToInsertRow, the update
     * methods, insertRow, then moveToCurrentRow, and each step is forwarded, so the driver's
     * cursor state governs all of them.
     */
    public void insertRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.insertRow(), 6009);
    }

    public boolean isAfterLast() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.isAfterLast(), 6009);
    }

    public boolean isBeforeFirst() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.isBeforeFirst(), 6009);
    }

    public boolean isClosed() throws SQLException {
        // The null check comes first, so a closed or never-initialized handle answers true without
        // touching connectionWrapper. Otherwise a closed connection handle makes the result set
        // report closed even when the driver's result set is still open, and only then is the
        // driver asked. This path does not go through call, so code 6009 plays no part here.
        return this.wrappedResultSet == null || this.connectionWrapper.isClosed() || this.wrappedResultSet.isClosed();
    }

    public boolean isFirst() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.isFirst(), 6009);
    }

    public boolean isLast() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.isLast(), 6009);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The handle itself is checked first. Any type the handle is an instance of, ResultSet
        // included, answers true without reaching the driver, and only other types are asked of
        // the driver's result set.
        if (iface.isInstance(this)) {
            return true;
        }
        return this.connectionWrapper.call(() -> this.wrappedResultSet.isWrapperFor(iface), 6009);
    }

    public boolean last() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.last(), 6009);
    }

    /**
     * Returns the cursor from the insert row to the row it was on before moveToInsertRow; the
     * handle itself does not remember that row.
     */
    public void moveToCurrentRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.moveToCurrentRow(), 6009);
    }

    public void moveToInsertRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.moveToInsertRow(), 6009);
    }

    /**
     * Moves the driver's cursor. The handle keeps no row position, so next, previous, first, last,
     * absolute and relative all act on that one cursor, and getRow reflects them at once.
     */
    public boolean next() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.next(), 6009);
    }

    public boolean previous() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.previous(), 6009);
    }

    /**
     * Reloads the current row from the database. Values staged by update methods and not yet sent
     * by updateRow are lost.
     */
    public void refreshRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.refreshRow(), 6009);
    }

    /**
     * The offset is forwarded as is. relative(0) leaves the cursor in place, and from row 3,
     * relative(-2) moves to row 1.
     */
    public boolean relative(int columnIndex) throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.relative(columnIndex), 6009);
    }

    /**
     * rowDeleted, rowInserted and rowUpdated report the driver's own detection of changes to the
     * current row.
     */
    public boolean rowDeleted() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.rowDeleted(), 6009);
    }

    public boolean rowInserted() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.rowInserted(), 6009);
    }

    public boolean rowUpdated() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.rowUpdated(), 6009);
    }

    public void setFetchDirection(int columnIndex) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.setFetchDirection(columnIndex), 6009);
    }

    /**
     * Setters forward the int unchanged, so checking the value is left to the driver.
     */
    public void setFetchSize(int columnIndex) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.setFetchSize(columnIndex), 6009);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Uses the same order as isWrapperFor, so unwrap(ResultSet.class) returns this handle, not
        // the driver's result set, because the handle is itself a ResultSet. Only a type that the
        // handle is not an instance of is forwarded to the driver.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.connectionWrapper.call(() -> this.wrappedResultSet.unwrap(iface), 6009);
    }

    /**
     * Update methods only stage a value on the current row or the insert row in the driver.
     * Nothing reaches the database until updateRow or insertRow.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateArray(columnLabel, x), 6009);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateArray(columnIndex, x), 6009);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnLabel, x, length), 6009);
    }

    /**
     * The int and long length overloads stay separate, so each reaches the driver overload of the
     * same width. A length above Integer.MAX_VALUE, such as 3000000000L, needs the long form.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnLabel, x, length), 6009);
    }

    /**
     * The forms without a length leave it to the driver to read the stream to its end.
     */
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnLabel, x), 6009);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnIndex, x, length), 6009);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnIndex, x, length), 6009);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateAsciiStream(columnIndex, x), 6009);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBigDecimal(columnLabel, x), 6009);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBigDecimal(columnIndex, x), 6009);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnLabel, x, length), 6009);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnLabel, x, length), 6009);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnLabel, x), 6009);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnIndex, x, length), 6009);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnIndex, x, length), 6009);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBinaryStream(columnIndex, x), 6009);
    }

    /**
     * The Blob form and the stream forms all reach the same driver method name; which one applies
     * depends only on the argument types given.
     */
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnLabel, x, length), 6009);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnLabel, x), 6009);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnLabel, x), 6009);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnIndex, x, length), 6009);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnIndex, x), 6009);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBlob(columnIndex, x), 6009);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBoolean(columnLabel, x), 6009);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBoolean(columnIndex, x), 6009);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateByte(columnLabel, x), 6009);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateByte(columnIndex, x), 6009);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBytes(columnLabel, x), 6009);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateBytes(columnIndex, x), 6009);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnLabel, x, length), 6009);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnLabel, x, length), 6009);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnLabel, x), 6009);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnIndex, x, length), 6009);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnIndex, x, length), 6009);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateCharacterStream(columnIndex, x), 6009);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnLabel, x, length), 6009);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnLabel, x), 6009);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnLabel, x), 6009);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnIndex, x, length), 6009);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnIndex, x), 6009);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateClob(columnIndex, x), 6009);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateDate(columnLabel, x), 6009);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateDate(columnIndex, x), 6009);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateDouble(columnLabel, x), 6009);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateDouble(columnIndex, x), 6009);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateFloat(columnLabel, x), 6009);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateFloat(columnIndex, x), 6009);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateInt(columnLabel, x), 6009);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateInt(columnIndex, x), 6009);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateLong(columnLabel, x), 6009);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateLong(columnIndex, x), 6009);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNCharacterStream(columnLabel, x, length), 6009);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNCharacterStream(columnLabel, x), 6009);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNCharacterStream(columnIndex, x, length), 6009);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNCharacterStream(columnIndex, x), 6009);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnLabel, x, length), 6009);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnLabel, x), 6009);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnLabel, x), 6009);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnIndex, x, length), 6009);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnIndex, x), 6009);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNClob(columnIndex, x), 6009);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNString(columnLabel, x), 6009);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNString(columnIndex, x), 6009);
    }

    /**
     * Stages SQL NULL. After the row is sent, reading that column with a getter and then calling
     * wasNull reports true.
     */
    public void updateNull(String columnLabel) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNull(columnLabel), 6009);
    }

    public void updateNull(int columnIndex) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateNull(columnIndex), 6009);
    }

    /**
     * targetSqlType is a java.sql.Types constant passed through unchanged; the two-argument form
     * lets the driver choose the SQL type from x.
     */
    public void updateObject(String columnLabel, Object x, int targetSqlType) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateObject(columnLabel, x, targetSqlType), 6009);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateObject(columnLabel, x), 6009);
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateObject(columnIndex, x, targetSqlType), 6009);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateObject(columnIndex, x), 6009);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateRef(columnLabel, x), 6009);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateRef(columnIndex, x), 6009);
    }

    /**
     * Writes the staged values of the current row to the database. Under JDBC, calling it on the
     * insert row is an error the driver raises.
     */
    public void updateRow() throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateRow(), 6009);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateRowId(columnLabel, x), 6009);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateRowId(columnIndex, x), 6009);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateSQLXML(columnLabel, x), 6009);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateSQLXML(columnIndex, x), 6009);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateShort(columnLabel, x), 6009);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateShort(columnIndex, x), 6009);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateString(columnLabel, x), 6009);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateString(columnIndex, x), 6009);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateTime(columnLabel, x), 6009);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateTime(columnIndex, x), 6009);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateTimestamp(columnLabel, x), 6009);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        this.connectionWrapper.run(() -> this.wrappedResultSet.updateTimestamp(columnIndex, x), 6009);
    }

    /**
     * Answers for the last getter called on the driver's result set. Every getter of this handle
     * forwards to that same object, so getX followed by wasNull behaves as it would on the driver
     * directly. A getter called between them on the object returned by unwrap changes the answer.
     */
    public boolean wasNull() throws SQLException {
        return this.connectionWrapper.call(() -> this.wrappedResultSet.wasNull(), 6009);
    }
}

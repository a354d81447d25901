/*
 * Wraps a driver result set so that every JDBC call on it is traced through the logger. Nearly
 * every method hands the logger its log name, the method name, a lambda making the same call on
 * `realResultSet`, and the arguments to print. Methods with a result go through `logger.call`,
 * which logs the returned value; void methods go through `logger.run`, which logs a bare OK. A
 * SQLException from the real set is logged with its chain and rethrown unchanged. Apart from
 * `toString`, only `getStatement` answers without the real set, and objects the real set hands out
 * come back unwrapped.
 */
package adobe.postgresql.jdbcspy;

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
 * The spy of a result set: every call on it and its result (or exception) go to the spy log,
 * then to the real result set.
 */
public class SpyResultSet implements ResultSet {
    private static String footprint = "$Revision$";

    /**
     * The driver's result set behind this spy.
     */
    public ResultSet realResultSet;

    /**
     * The spy of the statement that made this result set, or null.
     */
    protected Statement statement;

    /**
     * Supplies this spy's name in the constructor and receives every trace line; a null logger
     * makes the constructor fail with NullPointerException.
     */
    protected SpyLoggerForDriver logger;

    /**
     * The name this result set has in the log.
     */
    protected String name;

    /**
     * The name comes from the logger's single counter, so it numbers objects in creation order: if
     * two objects of any kind were named before, this one is "ResultSet[3]". `statement` may be
     * null; only `getStatement` reads it back.
     */
    public SpyResultSet(ResultSet realResultSet, Statement statement, SpyLoggerForDriver logger) {
        this.realResultSet = realResultSet;
        this.statement = statement;
        this.logger = logger;
        this.name = logger.nextName("ResultSet");
    }

    @Override
    public String toString() {
        // When this spy is passed as an argument or returned, the logger's describe falls back to
        // `toString`, so the log shows the short name "ResultSet[3]".
        return name;
    }

    public boolean absolute(int columnIndex) throws SQLException {
        // The int goes to the real `absolute` unchanged and is boxed as the one logged argument:
        // `absolute(5)` writes "ResultSet[3].absolute(5)" and then "OK (true)" or "OK (false)".
        return this.logger.call(this.name, "absolute", () -> this.realResultSet.absolute(columnIndex), columnIndex);
    }

    public void afterLast() throws SQLException {
        // A void call with no arguments, so the entry line ends in "()" and success logs a bare
        // "OK".
        this.logger.run(this.name, "afterLast", () -> this.realResultSet.afterLast());
    }

    public void beforeFirst() throws SQLException {
        // A driver may refuse this on a forward-only result set; that SQLException is logged with
        // its chain before being rethrown.
        this.logger.run(this.name, "beforeFirst", () -> this.realResultSet.beforeFirst());
    }

    public void cancelRowUpdates() throws SQLException {
        // Logged even when there is nothing to cancel; the trace only records that the call was
        // made and returned.
        this.logger.run(this.name, "cancelRowUpdates", () -> this.realResultSet.cancelRowUpdates());
    }

    public void clearWarnings() throws SQLException {
        // Clears only the real set's warnings; the spy keeps no warning state of its own.
        this.logger.run(this.name, "clearWarnings", () -> this.realResultSet.clearWarnings());
    }

    public void close() throws SQLException {
        // Only the real result set is closed; the logger stays open, so calls made on this spy
        // after close are still traced.
        this.logger.run(this.name, "close", () -> this.realResultSet.close());
    }

    public void deleteRow() throws SQLException {
        // The entry line precedes the real delete, so a failing delete shows its entry followed by
        // the exception block.
        this.logger.run(this.name, "deleteRow", () -> this.realResultSet.deleteRow());
    }

    public int findColumn(String columnLabel) throws SQLException {
        // A String argument is logged in double quotes: `findColumn("id")` writes
        // `findColumn("id")`, then "OK (1)" if it is the first column.
        return this.logger.call(this.name, "findColumn", () -> this.realResultSet.findColumn(columnLabel), columnLabel);
    }

    public boolean first() throws SQLException {
        // The boolean result is boxed for the logger and unboxed on return; since it comes from a
        // primitive, the unboxing cannot meet null.
        return this.logger.call(this.name, "first", () -> this.realResultSet.first());
    }

    public Array getArray(String columnLabel) throws SQLException {
        // The Array the driver returns is logged with its own toString and handed back unwrapped,
        // so calls on it are not traced.
        return this.logger.call(this.name, "getArray", () -> this.realResultSet.getArray(columnLabel), columnLabel);
    }

    public Array getArray(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getArray", () -> this.realResultSet.getArray(columnIndex), columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        // The stream is returned as the driver gave it; the log holds only its toString, and reads
        // on it later are not traced.
        return this.logger.call(this.name, "getAsciiStream", () -> this.realResultSet.getAsciiStream(columnLabel), columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getAsciiStream", () -> this.realResultSet.getAsciiStream(columnIndex), columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException {
        // Both arguments are logged, so `getBigDecimal("amt", 2)` writes `("amt", 2)`; `arg1`
        // reaches the real call unchanged.
        return this.logger.call(this.name, "getBigDecimal", () -> this.realResultSet.getBigDecimal(columnLabel, arg1), columnLabel, arg1);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getBigDecimal", () -> this.realResultSet.getBigDecimal(columnLabel), columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException {
        return this.logger.call(this.name, "getBigDecimal", () -> this.realResultSet.getBigDecimal(columnIndex, arg1), columnIndex, arg1);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getBigDecimal", () -> this.realResultSet.getBigDecimal(columnIndex), columnIndex);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        // Like the other stream getters, the InputStream comes back unwrapped and its reads are
        // not traced.
        return this.logger.call(this.name, "getBinaryStream", () -> this.realResultSet.getBinaryStream(columnLabel), columnLabel);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getBinaryStream", () -> this.realResultSet.getBinaryStream(columnIndex), columnIndex);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        // The Blob is logged by toString only; its bytes are not read for the log.
        return this.logger.call(this.name, "getBlob", () -> this.realResultSet.getBlob(columnLabel), columnLabel);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getBlob", () -> this.realResultSet.getBlob(columnIndex), columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getBoolean", () -> this.realResultSet.getBoolean(columnLabel), columnLabel);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getBoolean", () -> this.realResultSet.getBoolean(columnIndex), columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getByte", () -> this.realResultSet.getByte(columnLabel), columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getByte", () -> this.realResultSet.getByte(columnIndex), columnIndex);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        // A byte[] result is logged only by its length, e.g. "OK (byte[16])", so column contents
        // stay out of the log.
        return this.logger.call(this.name, "getBytes", () -> this.realResultSet.getBytes(columnLabel), columnLabel);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getBytes", () -> this.realResultSet.getBytes(columnIndex), columnIndex);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getCharacterStream", () -> this.realResultSet.getCharacterStream(columnLabel), columnLabel);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getCharacterStream", () -> this.realResultSet.getCharacterStream(columnIndex), columnIndex);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getClob", () -> this.realResultSet.getClob(columnLabel), columnLabel);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getClob", () -> this.realResultSet.getClob(columnIndex), columnIndex);
    }

    public int getConcurrency() throws SQLException {
        // The int from the driver is logged as a bare number, not as the name of a constant.
        return this.logger.call(this.name, "getConcurrency", () -> this.realResultSet.getConcurrency());
    }

    public String getCursorName() throws SQLException {
        // A String result is quoted in the log, while a null one is written as "OK (null)" without
        // quotes, so the two can be told apart.
        return this.logger.call(this.name, "getCursorName", () -> this.realResultSet.getCursorName());
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        // The Calendar is logged with its own toString, which can make this entry line long; the
        // real call receives the same object.
        return this.logger.call(this.name, "getDate", () -> this.realResultSet.getDate(columnLabel, cal), columnLabel, cal);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getDate", () -> this.realResultSet.getDate(columnLabel), columnLabel);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return this.logger.call(this.name, "getDate", () -> this.realResultSet.getDate(columnIndex, cal), columnIndex, cal);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getDate", () -> this.realResultSet.getDate(columnIndex), columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException {
        // Primitive results are logged through their boxed toString, so 1.5 appears as "OK (1.5)".
        return this.logger.call(this.name, "getDouble", () -> this.realResultSet.getDouble(columnLabel), columnLabel);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getDouble", () -> this.realResultSet.getDouble(columnIndex), columnIndex);
    }

    public int getFetchDirection() throws SQLException {
        return this.logger.call(this.name, "getFetchDirection", () -> this.realResultSet.getFetchDirection());
    }

    public int getFetchSize() throws SQLException {
        return this.logger.call(this.name, "getFetchSize", () -> this.realResultSet.getFetchSize());
    }

    public float getFloat(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getFloat", () -> this.realResultSet.getFloat(columnLabel), columnLabel);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getFloat", () -> this.realResultSet.getFloat(columnIndex), columnIndex);
    }

    public int getHoldability() throws SQLException {
        return this.logger.call(this.name, "getHoldability", () -> this.realResultSet.getHoldability());
    }

    public int getInt(String columnLabel) throws SQLException {
        // For SQL NULL, JDBC's getInt returns 0, so this logs "OK (0)" for both NULL and zero;
        // only a later `wasNull` call tells them apart.
        return this.logger.call(this.name, "getInt", () -> this.realResultSet.getInt(columnLabel), columnLabel);
    }

    public int getInt(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getInt", () -> this.realResultSet.getInt(columnIndex), columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getLong", () -> this.realResultSet.getLong(columnLabel), columnLabel);
    }

    public long getLong(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getLong", () -> this.realResultSet.getLong(columnIndex), columnIndex);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // The metadata object is returned unwrapped, so calls on it are neither named nor logged
        // by this spy.
        return this.logger.call(this.name, "getMetaData", () -> this.realResultSet.getMetaData());
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getNCharacterStream", () -> this.realResultSet.getNCharacterStream(columnLabel), columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getNCharacterStream", () -> this.realResultSet.getNCharacterStream(columnIndex), columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getNClob", () -> this.realResultSet.getNClob(columnLabel), columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getNClob", () -> this.realResultSet.getNClob(columnIndex), columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getNString", () -> this.realResultSet.getNString(columnLabel), columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getNString", () -> this.realResultSet.getNString(columnIndex), columnIndex);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // The Class argument is logged with Class.toString, e.g. "class java.lang.String"; `call`
        // keeps the type T, so no cast is needed on return.
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnLabel, type), columnLabel, type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        // The type map is logged through its own toString, which lists every entry.
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnLabel, map), columnLabel, map);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnLabel), columnLabel);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnIndex, type), columnIndex, type);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnIndex, map), columnIndex, map);
    }

    public Object getObject(int columnIndex) throws SQLException {
        // The result is logged with its runtime toString; an Object[] result would be expanded
        // element by element.
        return this.logger.call(this.name, "getObject", () -> this.realResultSet.getObject(columnIndex), columnIndex);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getRef", () -> this.realResultSet.getRef(columnLabel), columnLabel);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getRef", () -> this.realResultSet.getRef(columnIndex), columnIndex);
    }

    public int getRow() throws SQLException {
        return this.logger.call(this.name, "getRow", () -> this.realResultSet.getRow());
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        // The RowId is logged with its toString, whose form depends on the driver.
        return this.logger.call(this.name, "getRowId", () -> this.realResultSet.getRowId(columnLabel), columnLabel);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getRowId", () -> this.realResultSet.getRowId(columnIndex), columnIndex);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        // The SQLXML object is returned unwrapped; the log holds its toString, not the XML text.
        return this.logger.call(this.name, "getSQLXML", () -> this.realResultSet.getSQLXML(columnLabel), columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getSQLXML", () -> this.realResultSet.getSQLXML(columnIndex), columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getShort", () -> this.realResultSet.getShort(columnLabel), columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getShort", () -> this.realResultSet.getShort(columnIndex), columnIndex);
    }

    public Statement getStatement() throws SQLException {
        // Unlike the other getters, this never reaches the real result set. It writes the entry
        // line itself, then logs and returns the statement given to the constructor, so a null
        // there shows as "OK (null)".
        this.logger.enter(this.name, "getStatement");
        // `result` returns Object, hence the cast; it cannot fail, because the value came from a
        // Statement field.
        return (Statement) this.logger.result(this.statement);
    }

    public String getString(String columnLabel) throws SQLException {
        // The value is quoted in the log, e.g. "OK ("abc")", so leading or trailing spaces stay
        // visible.
        return this.logger.call(this.name, "getString", () -> this.realResultSet.getString(columnLabel), columnLabel);
    }

    public String getString(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getString", () -> this.realResultSet.getString(columnIndex), columnIndex);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return this.logger.call(this.name, "getTime", () -> this.realResultSet.getTime(columnLabel, cal), columnLabel, cal);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getTime", () -> this.realResultSet.getTime(columnLabel), columnLabel);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return this.logger.call(this.name, "getTime", () -> this.realResultSet.getTime(columnIndex, cal), columnIndex, cal);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getTime", () -> this.realResultSet.getTime(columnIndex), columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return this.logger.call(this.name, "getTimestamp", () -> this.realResultSet.getTimestamp(columnLabel, cal), columnLabel, cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getTimestamp", () -> this.realResultSet.getTimestamp(columnLabel), columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return this.logger.call(this.name, "getTimestamp", () -> this.realResultSet.getTimestamp(columnIndex, cal), columnIndex, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getTimestamp", () -> this.realResultSet.getTimestamp(columnIndex), columnIndex);
    }

    public int getType() throws SQLException {
        return this.logger.call(this.name, "getType", () -> this.realResultSet.getType());
    }

    public URL getURL(String columnLabel) throws SQLException {
        // A URL result prints as its URL text.
        return this.logger.call(this.name, "getURL", () -> this.realResultSet.getURL(columnLabel), columnLabel);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getURL", () -> this.realResultSet.getURL(columnIndex), columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return this.logger.call(this.name, "getUnicodeStream", () -> this.realResultSet.getUnicodeStream(columnLabel), columnLabel);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return this.logger.call(this.name, "getUnicodeStream", () -> this.realResultSet.getUnicodeStream(columnIndex), columnIndex);
    }

    public SQLWarning getWarnings() throws SQLException {
        // The warning chain is returned as the driver gave it; only the first warning's toString
        // is logged, or null when there are none, and the chain is not walked.
        return this.logger.call(this.name, "getWarnings", () -> this.realResultSet.getWarnings());
    }

    public void insertRow() throws SQLException {
        this.logger.run(this.name, "insertRow", () -> this.realResultSet.insertRow());
    }

    public boolean isAfterLast() throws SQLException {
        // A pure query on cursor position; tracing it adds two lines but does not move the cursor.
        return this.logger.call(this.name, "isAfterLast", () -> this.realResultSet.isAfterLast());
    }

    public boolean isBeforeFirst() throws SQLException {
        return this.logger.call(this.name, "isBeforeFirst", () -> this.realResultSet.isBeforeFirst());
    }

    public boolean isClosed() throws SQLException {
        // Traced like any other call, so each poll of `isClosed` adds an entry line and a result
        // line.
        return this.logger.call(this.name, "isClosed", () -> this.realResultSet.isClosed());
    }

    public boolean isFirst() throws SQLException {
        return this.logger.call(this.name, "isFirst", () -> this.realResultSet.isFirst());
    }

    public boolean isLast() throws SQLException {
        return this.logger.call(this.name, "isLast", () -> this.realResultSet.isLast());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answered by the real result set alone, so the reply concerns the driver's object and
        // what it wraps, not this spy class.
        return this.logger.call(this.name, "isWrapperFor", () -> this.realResultSet.isWrapperFor(iface), iface);
    }

    public boolean last() throws SQLException {
        return this.logger.call(this.name, "last", () -> this.realResultSet.last());
    }

    public void moveToCurrentRow() throws SQLException {
        // Ends the insert-row phase started by `moveToInsertRow`; in the trace, update entries
        // between the two belong to the row being inserted.
        this.logger.run(this.name, "moveToCurrentRow", () -> this.realResultSet.moveToCurrentRow());
    }

    public void moveToInsertRow() throws SQLException {
        this.logger.run(this.name, "moveToInsertRow", () -> this.realResultSet.moveToInsertRow());
    }

    public boolean next() throws SQLException {
        // Each cursor step costs two log lines; the step past the last row logs "OK (false)",
        // which marks the end of the rows in the trace.
        return this.logger.call(this.name, "next", () -> this.realResultSet.next());
    }

    public boolean previous() throws SQLException {
        return this.logger.call(this.name, "previous", () -> this.realResultSet.previous());
    }

    public void refreshRow() throws SQLException {
        this.logger.run(this.name, "refreshRow", () -> this.realResultSet.refreshRow());
    }

    public boolean relative(int columnIndex) throws SQLException {
        // The int is passed and logged unchanged, so a negative count shows with its sign, e.g.
        // `relative(-2)`.
        return this.logger.call(this.name, "relative", () -> this.realResultSet.relative(columnIndex), columnIndex);
    }

    public boolean rowDeleted() throws SQLException {
        return this.logger.call(this.name, "rowDeleted", () -> this.realResultSet.rowDeleted());
    }

    public boolean rowInserted() throws SQLException {
        return this.logger.call(this.name, "rowInserted", () -> this.realResultSet.rowInserted());
    }

    public boolean rowUpdated() throws SQLException {
        return this.logger.call(this.name, "rowUpdated", () -> this.realResultSet.rowUpdated());
    }

    public void setFetchDirection(int columnIndex) throws SQLException {
        this.logger.run(this.name, "setFetchDirection", () -> this.realResultSet.setFetchDirection(columnIndex), columnIndex);
    }

    public void setFetchSize(int columnIndex) throws SQLException {
        // Passed through and logged unchanged; a value the driver rejects surfaces as the logged
        // SQLException.
        this.logger.run(this.name, "setFetchSize", () -> this.realResultSet.setFetchSize(columnIndex), columnIndex);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Delegated to the real result set; the object it yields is logged via its toString and is
        // not traced afterwards.
        return this.logger.call(this.name, "unwrap", () -> this.realResultSet.unwrap(iface), iface);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        this.logger.run(this.name, "updateArray", () -> this.realResultSet.updateArray(columnLabel, x), columnLabel, x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        this.logger.run(this.name, "updateArray", () -> this.realResultSet.updateArray(columnIndex, x), columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        // The stream is logged by its toString only; the logger does not read it, so its bytes
        // stay intact for the real call.
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        // The long-length form logs the same way: the boxed Long prints the same digits as the int
        // form, so the log alone does not show which form ran.
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnLabel, x), columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateAsciiStream", () -> this.realResultSet.updateAsciiStream(columnIndex, x), columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        this.logger.run(this.name, "updateBigDecimal", () -> this.realResultSet.updateBigDecimal(columnLabel, x), columnLabel, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        this.logger.run(this.name, "updateBigDecimal", () -> this.realResultSet.updateBigDecimal(columnIndex, x), columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnLabel, x), columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateBinaryStream", () -> this.realResultSet.updateBinaryStream(columnIndex, x), columnIndex, x);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnLabel, x), columnLabel, x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnLabel, x), columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnIndex, x), columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        this.logger.run(this.name, "updateBlob", () -> this.realResultSet.updateBlob(columnIndex, x), columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        // The primitive boolean is boxed by the varargs call and printed as true or false.
        this.logger.run(this.name, "updateBoolean", () -> this.realResultSet.updateBoolean(columnLabel, x), columnLabel, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        this.logger.run(this.name, "updateBoolean", () -> this.realResultSet.updateBoolean(columnIndex, x), columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        // A byte argument is boxed to Byte and printed as a signed decimal such as -1, unlike a
        // byte[], which prints only its length.
        this.logger.run(this.name, "updateByte", () -> this.realResultSet.updateByte(columnLabel, x), columnLabel, x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        this.logger.run(this.name, "updateByte", () -> this.realResultSet.updateByte(columnIndex, x), columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        // Only the length reaches the log: 16 bytes show as "byte[16]".
        this.logger.run(this.name, "updateBytes", () -> this.realResultSet.updateBytes(columnLabel, x), columnLabel, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        this.logger.run(this.name, "updateBytes", () -> this.realResultSet.updateBytes(columnIndex, x), columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        // The Reader is passed through unread; only its toString is logged.
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnLabel, x), columnLabel, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.logger.run(this.name, "updateCharacterStream", () -> this.realResultSet.updateCharacterStream(columnIndex, x), columnIndex, x);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnLabel, x), columnLabel, x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnLabel, x), columnLabel, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnIndex, x), columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        this.logger.run(this.name, "updateClob", () -> this.realResultSet.updateClob(columnIndex, x), columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        // A null Date is logged as null and still handed to the real call, which decides how to
        // treat it.
        this.logger.run(this.name, "updateDate", () -> this.realResultSet.updateDate(columnLabel, x), columnLabel, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        this.logger.run(this.name, "updateDate", () -> this.realResultSet.updateDate(columnIndex, x), columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        // Printed via Double.toString, so NaN and Infinity appear as those words.
        this.logger.run(this.name, "updateDouble", () -> this.realResultSet.updateDouble(columnLabel, x), columnLabel, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        this.logger.run(this.name, "updateDouble", () -> this.realResultSet.updateDouble(columnIndex, x), columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        this.logger.run(this.name, "updateFloat", () -> this.realResultSet.updateFloat(columnLabel, x), columnLabel, x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        this.logger.run(this.name, "updateFloat", () -> this.realResultSet.updateFloat(columnIndex, x), columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        this.logger.run(this.name, "updateInt", () -> this.realResultSet.updateInt(columnLabel, x), columnLabel, x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        this.logger.run(this.name, "updateInt", () -> this.realResultSet.updateInt(columnIndex, x), columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        this.logger.run(this.name, "updateLong", () -> this.realResultSet.updateLong(columnLabel, x), columnLabel, x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        this.logger.run(this.name, "updateLong", () -> this.realResultSet.updateLong(columnIndex, x), columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateNCharacterStream", () -> this.realResultSet.updateNCharacterStream(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.logger.run(this.name, "updateNCharacterStream", () -> this.realResultSet.updateNCharacterStream(columnLabel, x), columnLabel, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateNCharacterStream", () -> this.realResultSet.updateNCharacterStream(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.logger.run(this.name, "updateNCharacterStream", () -> this.realResultSet.updateNCharacterStream(columnIndex, x), columnIndex, x);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnLabel, x, length), columnLabel, x, length);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnLabel, x), columnLabel, x);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnLabel, x), columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnIndex, x, length), columnIndex, x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnIndex, x), columnIndex, x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        this.logger.run(this.name, "updateNClob", () -> this.realResultSet.updateNClob(columnIndex, x), columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        this.logger.run(this.name, "updateNString", () -> this.realResultSet.updateNString(columnLabel, x), columnLabel, x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        this.logger.run(this.name, "updateNString", () -> this.realResultSet.updateNString(columnIndex, x), columnIndex, x);
    }

    public void updateNull(String columnLabel) throws SQLException {
        // Only the column label is logged, since no value is passed.
        this.logger.run(this.name, "updateNull", () -> this.realResultSet.updateNull(columnLabel), columnLabel);
    }

    public void updateNull(int columnIndex) throws SQLException {
        this.logger.run(this.name, "updateNull", () -> this.realResultSet.updateNull(columnIndex), columnIndex);
    }

    public void updateObject(String columnLabel, Object x, int targetSqlType) throws SQLException {
        // `x` is logged by its runtime toString and the SQL type as a bare int; an Object[] `x` is
        // expanded, and a byte[] `x` shows only its length.
        this.logger.run(this.name, "updateObject", () -> this.realResultSet.updateObject(columnLabel, x, targetSqlType), columnLabel, x, targetSqlType);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        this.logger.run(this.name, "updateObject", () -> this.realResultSet.updateObject(columnLabel, x), columnLabel, x);
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType) throws SQLException {
        this.logger.run(this.name, "updateObject", () -> this.realResultSet.updateObject(columnIndex, x, targetSqlType), columnIndex, x, targetSqlType);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        this.logger.run(this.name, "updateObject", () -> this.realResultSet.updateObject(columnIndex, x), columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        this.logger.run(this.name, "updateRef", () -> this.realResultSet.updateRef(columnLabel, x), columnLabel, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        this.logger.run(this.name, "updateRef", () -> this.realResultSet.updateRef(columnIndex, x), columnIndex, x);
    }

    public void updateRow() throws SQLException {
        // The pending column values are not repeated here; the trace shows them as the earlier
        // update entries, in call order.
        this.logger.run(this.name, "updateRow", () -> this.realResultSet.updateRow());
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        this.logger.run(this.name, "updateRowId", () -> this.realResultSet.updateRowId(columnLabel, x), columnLabel, x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        this.logger.run(this.name, "updateRowId", () -> this.realResultSet.updateRowId(columnIndex, x), columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        this.logger.run(this.name, "updateSQLXML", () -> this.realResultSet.updateSQLXML(columnLabel, x), columnLabel, x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        this.logger.run(this.name, "updateSQLXML", () -> this.realResultSet.updateSQLXML(columnIndex, x), columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        this.logger.run(this.name, "updateShort", () -> this.realResultSet.updateShort(columnLabel, x), columnLabel, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        this.logger.run(this.name, "updateShort", () -> this.realResultSet.updateShort(columnIndex, x), columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        // The new value is quoted in the log, so a null shows as bare null, while the text "null"
        // shows in quotes.
        this.logger.run(this.name, "updateString", () -> this.realResultSet.updateString(columnLabel, x), columnLabel, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        this.logger.run(this.name, "updateString", () -> this.realResultSet.updateString(columnIndex, x), columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        this.logger.run(this.name, "updateTime", () -> this.realResultSet.updateTime(columnLabel, x), columnLabel, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        this.logger.run(this.name, "updateTime", () -> this.realResultSet.updateTime(columnIndex, x), columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        // Logged with Timestamp.toString, which includes fractional seconds, and passed on
        // unchanged.
        this.logger.run(this.name, "updateTimestamp", () -> this.realResultSet.updateTimestamp(columnLabel, x), columnLabel, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        this.logger.run(this.name, "updateTimestamp", () -> this.realResultSet.updateTimestamp(columnIndex, x), columnIndex, x);
    }

    public boolean wasNull() throws SQLException {
        // Refers to the last column read through the real set; every column getter here reaches
        // it, so this traced answer belongs to the column getter traced just before it on this
        // spy.
        return this.logger.call(this.name, "wasNull", () -> this.realResultSet.wasNull());
    }
}

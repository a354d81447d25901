/*
 * Hands callers a PreparedStatement whose every JDBC call first passes checkOpen and then goes
 * unchanged to the underlying ExtendedStatement, returning its result or exception. The handle
 * keeps three pieces of state: the statement, the QueryState pool it came from, and its own closed
 * flag. Closing the handle does not close the statement but passes it to QueryState.release, which
 * clears its results, parameters and batch and pools it, or closes it when it is already closed,
 * not poolable, the pool size limit is zero or less, or its key is already pooled. initialize must
 * bind a statement and pool before the other methods run, and binding again reopens the handle.
 */
package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A pooled PreparedStatement handle: every call goes to the real statement, and close gives the
 * statement back to the connection's pool instead of closing it.
 */
public class PoolablePreparedStatement implements PreparedStatement
{
    private static String footprint = "$Revision$";

    /**
     * The statement all calls are forwarded to. After close it may sit in the pool and be handed
     * to another caller, which is why every forwarding method checks this handle's flag first.
     */
    ExtendedStatement statement;
    /**
     * The pool that close returns the statement to; it decides whether the statement is kept or
     * closed.
     */
    QueryState queryState;
    /**
     * Closed state of this handle alone; the statement itself normally stays open after close so
     * the pool can reuse it.
     */
    boolean closed;

    /**
     * Leaves statement and pool unset; initialize must run before close or any forwarding method,
     * since each of them dereferences statement or queryState.
     */
    public PoolablePreparedStatement()
    {
    }

    /**
     * Same as calling initialize right after the empty constructor.
     */
    public PoolablePreparedStatement(ExtendedStatement ds, QueryState qs)
    {
        initialize(ds, qs);
    }

    /**
     * Binds the handle to a statement and its pool. Setting closed back to false means an object
     * built by the empty constructor, or one already closed, becomes usable again for the new
     * statement.
     */
    public void initialize(ExtendedStatement ds, QueryState qs)
    {
        statement = ds;
        queryState = qs;
        closed = false;
    }

    /**
     * Throws the exception the statement's factory builds for code 6200 when this handle has been
     * closed. Only the handle flag is tested, not statement.isClosed(), so a statement closed
     * underneath passes this check and the forwarded call runs on it.
     */
    void checkOpen() throws SQLException
    {
        if (closed)
            throw statement.exceptions.createByCode(6200);
    }

    /**
     * Idempotent: a second call returns at once, so the same statement is never released twice,
     * which would either close the copy already pooled or pool a statement another handle is now
     * using. The flag is set before release so the handle stays closed even if release throws, for
     * example when closing the statement fails.
     */
    @Override
    public void close() throws SQLException
    {
        if (closed)
            return;
        closed = true;
        queryState.release(statement);
    }

    /**
     * No checkOpen here, so it can be asked after close. It reports closed when either this handle
     * was closed or the statement says it is closed.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        return closed || statement.isClosed();
    }

    /**
     * Throws once the handle is closed, so a closed handle does not lead back to the connection.
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        checkOpen();
        return statement.getConnection();
    }

    /**
     * Checks castability against this handle, not the statement, and works on a closed handle too.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return JdbcWrapperSupport.isCastable(iface, this);
    }

    /**
     * The cast to T is unchecked and erased at runtime; a null from castOrNull becomes an
     * SQLException with SQLState HY000 naming the requested class.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        T result = (T) JdbcWrapperSupport.castOrNull(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        return result;
    }

    /**
     * Forwarded as is; the result set comes from the statement, and QueryState.release calls
     * clearResults on it when this handle is closed and the statement is pooled.
     */
    @Override
    public ResultSet executeQuery(String p0) throws SQLException
    {
        checkOpen();
        return statement.executeQuery(p0);
    }

    @Override
    public int executeUpdate(String p0) throws SQLException
    {
        checkOpen();
        return statement.executeUpdate(p0);
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        checkOpen();
        return statement.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int p0) throws SQLException
    {
        checkOpen();
        statement.setMaxFieldSize(p0);
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        checkOpen();
        return statement.getMaxRows();
    }

    @Override
    public void setMaxRows(int p0) throws SQLException
    {
        // Changes the underlying statement, not the handle; the handle keeps no settings of its
        // own.
        checkOpen();
        statement.setMaxRows(p0);
    }

    @Override
    public void setEscapeProcessing(boolean p0) throws SQLException
    {
        checkOpen();
        statement.setEscapeProcessing(p0);
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        checkOpen();
        return statement.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int p0) throws SQLException
    {
        checkOpen();
        statement.setQueryTimeout(p0);
    }

    @Override
    public void cancel() throws SQLException
    {
        // Like the other forwards, refuses to run once this handle is closed, even if the
        // statement is still open in the pool.
        checkOpen();
        statement.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        // Warnings come from the statement; after close they can no longer be read through this
        // handle.
        checkOpen();
        return statement.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        checkOpen();
        statement.clearWarnings();
    }

    @Override
    public void setCursorName(String p0) throws SQLException
    {
        checkOpen();
        statement.setCursorName(p0);
    }

    @Override
    public boolean execute(String p0) throws SQLException
    {
        checkOpen();
        return statement.execute(p0);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        checkOpen();
        return statement.getResultSet();
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        checkOpen();
        return statement.getUpdateCount();
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        checkOpen();
        return statement.getMoreResults();
    }

    @Override
    public void setFetchDirection(int p0) throws SQLException
    {
        checkOpen();
        statement.setFetchDirection(p0);
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        checkOpen();
        return statement.getFetchDirection();
    }

    @Override
    public void setFetchSize(int p0) throws SQLException
    {
        checkOpen();
        statement.setFetchSize(p0);
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        checkOpen();
        return statement.getFetchSize();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        checkOpen();
        return statement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException
    {
        checkOpen();
        return statement.getResultSetType();
    }

    @Override
    public void addBatch(String p0) throws SQLException
    {
        checkOpen();
        statement.addBatch(p0);
    }

    @Override
    public void clearBatch() throws SQLException
    {
        checkOpen();
        statement.clearBatch();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        checkOpen();
        return statement.executeBatch();
    }

    @Override
    public boolean getMoreResults(int p0) throws SQLException
    {
        checkOpen();
        return statement.getMoreResults(p0);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkOpen();
        return statement.getGeneratedKeys();
    }

    @Override
    public int executeUpdate(String p0, int p1) throws SQLException
    {
        checkOpen();
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public int executeUpdate(String p0, int[] p1) throws SQLException
    {
        checkOpen();
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public int executeUpdate(String p0, String[] p1) throws SQLException
    {
        checkOpen();
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public boolean execute(String p0, int p1) throws SQLException
    {
        checkOpen();
        return statement.execute(p0, p1);
    }

    @Override
    public boolean execute(String p0, int[] p1) throws SQLException
    {
        checkOpen();
        return statement.execute(p0, p1);
    }

    @Override
    public boolean execute(String p0, String[] p1) throws SQLException
    {
        checkOpen();
        return statement.execute(p0, p1);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        checkOpen();
        return statement.getResultSetHoldability();
    }

    /**
     * release reads the statement's poolable field when this handle is closed; a false value there
     * makes close shut the statement instead of pooling it.
     */
    @Override
    public void setPoolable(boolean p0) throws SQLException
    {
        checkOpen();
        statement.setPoolable(p0);
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        checkOpen();
        return statement.isPoolable();
    }

    /**
     * Forwarded like the rest; the handle's own close still goes through the pool.
     */
    @Override
    public void closeOnCompletion() throws SQLException
    {
        checkOpen();
        statement.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        checkOpen();
        return statement.isCloseOnCompletion();
    }

    /**
     * Runs the prepared SQL with the parameters set through the setters below, each of which
     * forwards to the same statement.
     */
    @Override
    public ResultSet executeQuery() throws SQLException
    {
        checkOpen();
        return statement.executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException
    {
        checkOpen();
        return statement.executeUpdate();
    }

    /**
     * Parameter positions are JDBC's 1-based ones and go to the statement unchanged; this handle
     * neither checks nor stores them.
     */
    @Override
    public void setNull(int p0, int p1) throws SQLException
    {
        checkOpen();
        statement.setNull(p0, p1);
    }

    @Override
    public void setBoolean(int p0, boolean p1) throws SQLException
    {
        checkOpen();
        statement.setBoolean(p0, p1);
    }

    @Override
    public void setByte(int p0, byte p1) throws SQLException
    {
        checkOpen();
        statement.setByte(p0, p1);
    }

    @Override
    public void setShort(int p0, short p1) throws SQLException
    {
        checkOpen();
        statement.setShort(p0, p1);
    }

    @Override
    public void setInt(int p0, int p1) throws SQLException
    {
        checkOpen();
        statement.setInt(p0, p1);
    }

    @Override
    public void setLong(int p0, long p1) throws SQLException
    {
        checkOpen();
        statement.setLong(p0, p1);
    }

    @Override
    public void setFloat(int p0, float p1) throws SQLException
    {
        checkOpen();
        statement.setFloat(p0, p1);
    }

    @Override
    public void setDouble(int p0, double p1) throws SQLException
    {
        checkOpen();
        statement.setDouble(p0, p1);
    }

    @Override
    public void setBigDecimal(int p0, BigDecimal p1) throws SQLException
    {
        checkOpen();
        statement.setBigDecimal(p0, p1);
    }

    @Override
    public void setString(int p0, String p1) throws SQLException
    {
        checkOpen();
        statement.setString(p0, p1);
    }

    @Override
    public void setBytes(int p0, byte[] p1) throws SQLException
    {
        checkOpen();
        statement.setBytes(p0, p1);
    }

    @Override
    public void setDate(int p0, Date p1) throws SQLException
    {
        checkOpen();
        statement.setDate(p0, p1);
    }

    @Override
    public void setTime(int p0, Time p1) throws SQLException
    {
        checkOpen();
        statement.setTime(p0, p1);
    }

    @Override
    public void setTimestamp(int p0, Timestamp p1) throws SQLException
    {
        checkOpen();
        statement.setTimestamp(p0, p1);
    }

    @Override
    public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setUnicodeStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1, p2);
    }

    /**
     * release also clears the parameters when the handle closes, so values set here never reach
     * the next handle that takes the statement from the pool.
     */
    @Override
    public void clearParameters() throws SQLException
    {
        checkOpen();
        statement.clearParameters();
    }

    @Override
    public void setObject(int p0, Object p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1, p2);
    }

    @Override
    public void setObject(int p0, Object p1) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1);
    }

    @Override
    public boolean execute() throws SQLException
    {
        checkOpen();
        return statement.execute();
    }

    /**
     * Adds the current parameter set to the statement's batch; a batch not executed before close
     * is cleared by release.
     */
    @Override
    public void addBatch() throws SQLException
    {
        checkOpen();
        statement.addBatch();
    }

    @Override
    public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1, p2);
    }

    @Override
    public void setRef(int p0, Ref p1) throws SQLException
    {
        checkOpen();
        statement.setRef(p0, p1);
    }

    @Override
    public void setBlob(int p0, Blob p1) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1);
    }

    @Override
    public void setClob(int p0, Clob p1) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1);
    }

    @Override
    public void setArray(int p0, Array p1) throws SQLException
    {
        checkOpen();
        statement.setArray(p0, p1);
    }

    /**
     * Result metadata is read from the statement; the handle needs to be open.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        return statement.getMetaData();
    }

    @Override
    public void setDate(int p0, Date p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setDate(p0, p1, p2);
    }

    @Override
    public void setTime(int p0, Time p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setTime(p0, p1, p2);
    }

    @Override
    public void setTimestamp(int p0, Timestamp p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setTimestamp(p0, p1, p2);
    }

    @Override
    public void setNull(int p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        statement.setNull(p0, p1, p2);
    }

    @Override
    public void setURL(int p0, URL p1) throws SQLException
    {
        checkOpen();
        statement.setURL(p0, p1);
    }

    /**
     * Returns java.sql.ParameterMetaData, since the single-type import of that name shadows the
     * package's own class of the same name.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        checkOpen();
        return statement.getParameterMetaData();
    }

    @Override
    public void setRowId(int p0, RowId p1) throws SQLException
    {
        checkOpen();
        statement.setRowId(p0, p1);
    }

    @Override
    public void setNString(int p0, String p1) throws SQLException
    {
        checkOpen();
        statement.setNString(p0, p1);
    }

    @Override
    public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setNCharacterStream(p0, p1, p2);
    }

    @Override
    public void setNClob(int p0, NClob p1) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1);
    }

    @Override
    public void setClob(int p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1, p2);
    }

    @Override
    public void setBlob(int p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1, p2);
    }

    @Override
    public void setNClob(int p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1, p2);
    }

    @Override
    public void setSQLXML(int p0, SQLXML p1) throws SQLException
    {
        checkOpen();
        statement.setSQLXML(p0, p1);
    }

    /**
     * The fourth argument, the scale or length per JDBC, is passed through unchanged.
     */
    @Override
    public void setObject(int p0, Object p1, int p2, int p3) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1, p2, p3);
    }

    /**
     * Long-length stream setters forward the length as a long, without narrowing it to int.
     */
    @Override
    public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1, p2);
    }

    @Override
    public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1, p2);
    }

    /**
     * Stream setters without a length forward the stream as given; the handle does not read or
     * close it.
     */
    @Override
    public void setAsciiStream(int p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1);
    }

    @Override
    public void setBinaryStream(int p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1);
    }

    @Override
    public void setCharacterStream(int p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1);
    }

    @Override
    public void setNCharacterStream(int p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setNCharacterStream(p0, p1);
    }

    @Override
    public void setClob(int p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1);
    }

    @Override
    public void setBlob(int p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1);
    }

    /**
     * Last forward; like every setter here it fails once the handle is closed.
     */
    @Override
    public void setNClob(int p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1);
    }
}

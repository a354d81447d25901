package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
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
 * A pooled CallableStatement handle: every call goes to the real statement, and close gives the
 * statement back to the connection's pool instead of closing it.
 */
public class Jdbc4CallableStatement implements CallableStatement
{
    private static String footprint = "$Revision$";

    BaseCallableStatement statement;
    QueryState queryState;
    boolean closed;

    public Jdbc4CallableStatement()
    {
    }

    public Jdbc4CallableStatement(BaseCallableStatement ds, QueryState qs)
    {
        initialize(ds, qs);
    }

    public void initialize(BaseCallableStatement ds, QueryState qs)
    {
        statement = ds;
        queryState = qs;
        closed = false;
    }

    void checkOpen() throws SQLException
    {
        if (closed)
            throw statement.exceptions.createByCode(6200);
    }

    @Override
    public void close() throws SQLException
    {
        if (closed)
            return;
        closed = true;
        queryState.release(statement);
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed || statement.isClosed();
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        checkOpen();
        return statement.getConnection();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return JdbcWrapperSupport.isCastable(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        T result = (T) JdbcWrapperSupport.castOrNull(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        return result;
    }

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
        checkOpen();
        statement.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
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

    @Override
    public void setObject(int p0, Object p1, int p2, int p3) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1, p2, p3);
    }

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

    @Override
    public void setNClob(int p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1);
    }

    @Override
    public void registerOutParameter(int p0, int p1) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1);
    }

    @Override
    public void registerOutParameter(int p0, int p1, int p2) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1, p2);
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        checkOpen();
        return statement.wasNull();
    }

    @Override
    public String getString(int p0) throws SQLException
    {
        checkOpen();
        return statement.getString(p0);
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException
    {
        checkOpen();
        return statement.getBoolean(p0);
    }

    @Override
    public byte getByte(int p0) throws SQLException
    {
        checkOpen();
        return statement.getByte(p0);
    }

    @Override
    public short getShort(int p0) throws SQLException
    {
        checkOpen();
        return statement.getShort(p0);
    }

    @Override
    public int getInt(int p0) throws SQLException
    {
        checkOpen();
        return statement.getInt(p0);
    }

    @Override
    public long getLong(int p0) throws SQLException
    {
        checkOpen();
        return statement.getLong(p0);
    }

    @Override
    public float getFloat(int p0) throws SQLException
    {
        checkOpen();
        return statement.getFloat(p0);
    }

    @Override
    public double getDouble(int p0) throws SQLException
    {
        checkOpen();
        return statement.getDouble(p0);
    }

    @Override
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException
    {
        checkOpen();
        return statement.getBigDecimal(p0, p1);
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException
    {
        checkOpen();
        return statement.getBytes(p0);
    }

    @Override
    public Date getDate(int p0) throws SQLException
    {
        checkOpen();
        return statement.getDate(p0);
    }

    @Override
    public Time getTime(int p0) throws SQLException
    {
        checkOpen();
        return statement.getTime(p0);
    }

    @Override
    public Timestamp getTimestamp(int p0) throws SQLException
    {
        checkOpen();
        return statement.getTimestamp(p0);
    }

    @Override
    public Object getObject(int p0) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0);
    }

    @Override
    public BigDecimal getBigDecimal(int p0) throws SQLException
    {
        checkOpen();
        return statement.getBigDecimal(p0);
    }

    @Override
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0, p1);
    }

    @Override
    public Ref getRef(int p0) throws SQLException
    {
        checkOpen();
        return statement.getRef(p0);
    }

    @Override
    public Blob getBlob(int p0) throws SQLException
    {
        checkOpen();
        return statement.getBlob(p0);
    }

    @Override
    public Clob getClob(int p0) throws SQLException
    {
        checkOpen();
        return statement.getClob(p0);
    }

    @Override
    public Array getArray(int p0) throws SQLException
    {
        checkOpen();
        return statement.getArray(p0);
    }

    @Override
    public Date getDate(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getDate(p0, p1);
    }

    @Override
    public Time getTime(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getTime(p0, p1);
    }

    @Override
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getTimestamp(p0, p1);
    }

    @Override
    public void registerOutParameter(int p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1, p2);
    }

    @Override
    public void registerOutParameter(String p0, int p1) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1);
    }

    @Override
    public void registerOutParameter(String p0, int p1, int p2) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1, p2);
    }

    @Override
    public void registerOutParameter(String p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        statement.registerOutParameter(p0, p1, p2);
    }

    @Override
    public URL getURL(int p0) throws SQLException
    {
        checkOpen();
        return statement.getURL(p0);
    }

    @Override
    public void setURL(String p0, URL p1) throws SQLException
    {
        checkOpen();
        statement.setURL(p0, p1);
    }

    @Override
    public void setNull(String p0, int p1) throws SQLException
    {
        checkOpen();
        statement.setNull(p0, p1);
    }

    @Override
    public void setBoolean(String p0, boolean p1) throws SQLException
    {
        checkOpen();
        statement.setBoolean(p0, p1);
    }

    @Override
    public void setByte(String p0, byte p1) throws SQLException
    {
        checkOpen();
        statement.setByte(p0, p1);
    }

    @Override
    public void setShort(String p0, short p1) throws SQLException
    {
        checkOpen();
        statement.setShort(p0, p1);
    }

    @Override
    public void setInt(String p0, int p1) throws SQLException
    {
        checkOpen();
        statement.setInt(p0, p1);
    }

    @Override
    public void setLong(String p0, long p1) throws SQLException
    {
        checkOpen();
        statement.setLong(p0, p1);
    }

    @Override
    public void setFloat(String p0, float p1) throws SQLException
    {
        checkOpen();
        statement.setFloat(p0, p1);
    }

    @Override
    public void setDouble(String p0, double p1) throws SQLException
    {
        checkOpen();
        statement.setDouble(p0, p1);
    }

    @Override
    public void setBigDecimal(String p0, BigDecimal p1) throws SQLException
    {
        checkOpen();
        statement.setBigDecimal(p0, p1);
    }

    @Override
    public void setString(String p0, String p1) throws SQLException
    {
        checkOpen();
        statement.setString(p0, p1);
    }

    @Override
    public void setBytes(String p0, byte[] p1) throws SQLException
    {
        checkOpen();
        statement.setBytes(p0, p1);
    }

    @Override
    public void setDate(String p0, Date p1) throws SQLException
    {
        checkOpen();
        statement.setDate(p0, p1);
    }

    @Override
    public void setTime(String p0, Time p1) throws SQLException
    {
        checkOpen();
        statement.setTime(p0, p1);
    }

    @Override
    public void setTimestamp(String p0, Timestamp p1) throws SQLException
    {
        checkOpen();
        statement.setTimestamp(p0, p1);
    }

    @Override
    public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1, p2);
    }

    @Override
    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1, p2, p3);
    }

    @Override
    public void setObject(String p0, Object p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1, p2);
    }

    @Override
    public void setObject(String p0, Object p1) throws SQLException
    {
        checkOpen();
        statement.setObject(p0, p1);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1, p2);
    }

    @Override
    public void setDate(String p0, Date p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setDate(p0, p1, p2);
    }

    @Override
    public void setTime(String p0, Time p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setTime(p0, p1, p2);
    }

    @Override
    public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException
    {
        checkOpen();
        statement.setTimestamp(p0, p1, p2);
    }

    @Override
    public void setNull(String p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        statement.setNull(p0, p1, p2);
    }

    @Override
    public String getString(String p0) throws SQLException
    {
        checkOpen();
        return statement.getString(p0);
    }

    @Override
    public boolean getBoolean(String p0) throws SQLException
    {
        checkOpen();
        return statement.getBoolean(p0);
    }

    @Override
    public byte getByte(String p0) throws SQLException
    {
        checkOpen();
        return statement.getByte(p0);
    }

    @Override
    public short getShort(String p0) throws SQLException
    {
        checkOpen();
        return statement.getShort(p0);
    }

    @Override
    public int getInt(String p0) throws SQLException
    {
        checkOpen();
        return statement.getInt(p0);
    }

    @Override
    public long getLong(String p0) throws SQLException
    {
        checkOpen();
        return statement.getLong(p0);
    }

    @Override
    public float getFloat(String p0) throws SQLException
    {
        checkOpen();
        return statement.getFloat(p0);
    }

    @Override
    public double getDouble(String p0) throws SQLException
    {
        checkOpen();
        return statement.getDouble(p0);
    }

    @Override
    public byte[] getBytes(String p0) throws SQLException
    {
        checkOpen();
        return statement.getBytes(p0);
    }

    @Override
    public Date getDate(String p0) throws SQLException
    {
        checkOpen();
        return statement.getDate(p0);
    }

    @Override
    public Time getTime(String p0) throws SQLException
    {
        checkOpen();
        return statement.getTime(p0);
    }

    @Override
    public Timestamp getTimestamp(String p0) throws SQLException
    {
        checkOpen();
        return statement.getTimestamp(p0);
    }

    @Override
    public Object getObject(String p0) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0);
    }

    @Override
    public BigDecimal getBigDecimal(String p0) throws SQLException
    {
        checkOpen();
        return statement.getBigDecimal(p0);
    }

    @Override
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0, p1);
    }

    @Override
    public Ref getRef(String p0) throws SQLException
    {
        checkOpen();
        return statement.getRef(p0);
    }

    @Override
    public Blob getBlob(String p0) throws SQLException
    {
        checkOpen();
        return statement.getBlob(p0);
    }

    @Override
    public Clob getClob(String p0) throws SQLException
    {
        checkOpen();
        return statement.getClob(p0);
    }

    @Override
    public Array getArray(String p0) throws SQLException
    {
        checkOpen();
        return statement.getArray(p0);
    }

    @Override
    public Date getDate(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getDate(p0, p1);
    }

    @Override
    public Time getTime(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getTime(p0, p1);
    }

    @Override
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return statement.getTimestamp(p0, p1);
    }

    @Override
    public URL getURL(String p0) throws SQLException
    {
        checkOpen();
        return statement.getURL(p0);
    }

    @Override
    public RowId getRowId(int p0) throws SQLException
    {
        checkOpen();
        return statement.getRowId(p0);
    }

    @Override
    public RowId getRowId(String p0) throws SQLException
    {
        checkOpen();
        return statement.getRowId(p0);
    }

    @Override
    public void setRowId(String p0, RowId p1) throws SQLException
    {
        checkOpen();
        statement.setRowId(p0, p1);
    }

    @Override
    public void setNString(String p0, String p1) throws SQLException
    {
        checkOpen();
        statement.setNString(p0, p1);
    }

    @Override
    public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setNCharacterStream(p0, p1, p2);
    }

    @Override
    public void setNClob(String p0, NClob p1) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1);
    }

    @Override
    public void setClob(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1, p2);
    }

    @Override
    public void setBlob(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1, p2);
    }

    @Override
    public void setNClob(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1, p2);
    }

    @Override
    public NClob getNClob(int p0) throws SQLException
    {
        checkOpen();
        return statement.getNClob(p0);
    }

    @Override
    public NClob getNClob(String p0) throws SQLException
    {
        checkOpen();
        return statement.getNClob(p0);
    }

    @Override
    public void setSQLXML(String p0, SQLXML p1) throws SQLException
    {
        checkOpen();
        statement.setSQLXML(p0, p1);
    }

    @Override
    public SQLXML getSQLXML(int p0) throws SQLException
    {
        checkOpen();
        return statement.getSQLXML(p0);
    }

    @Override
    public SQLXML getSQLXML(String p0) throws SQLException
    {
        checkOpen();
        return statement.getSQLXML(p0);
    }

    @Override
    public String getNString(int p0) throws SQLException
    {
        checkOpen();
        return statement.getNString(p0);
    }

    @Override
    public String getNString(String p0) throws SQLException
    {
        checkOpen();
        return statement.getNString(p0);
    }

    @Override
    public Reader getNCharacterStream(int p0) throws SQLException
    {
        checkOpen();
        return statement.getNCharacterStream(p0);
    }

    @Override
    public Reader getNCharacterStream(String p0) throws SQLException
    {
        checkOpen();
        return statement.getNCharacterStream(p0);
    }

    @Override
    public Reader getCharacterStream(int p0) throws SQLException
    {
        checkOpen();
        return statement.getCharacterStream(p0);
    }

    @Override
    public Reader getCharacterStream(String p0) throws SQLException
    {
        checkOpen();
        return statement.getCharacterStream(p0);
    }

    @Override
    public void setBlob(String p0, Blob p1) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1);
    }

    @Override
    public void setClob(String p0, Clob p1) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1);
    }

    @Override
    public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1, p2);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1, p2);
    }

    @Override
    public void setAsciiStream(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setAsciiStream(p0, p1);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setBinaryStream(p0, p1);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setCharacterStream(p0, p1);
    }

    @Override
    public void setNCharacterStream(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setNCharacterStream(p0, p1);
    }

    @Override
    public void setClob(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setClob(p0, p1);
    }

    @Override
    public void setBlob(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        statement.setBlob(p0, p1);
    }

    @Override
    public void setNClob(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        statement.setNClob(p0, p1);
    }

    @Override
    public <T> T getObject(int p0, Class<T> p1) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0, p1);
    }

    @Override
    public <T> T getObject(String p0, Class<T> p1) throws SQLException
    {
        checkOpen();
        return statement.getObject(p0, p1);
    }
}

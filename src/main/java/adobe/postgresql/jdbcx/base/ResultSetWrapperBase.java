package adobe.postgresql.jdbcx.base;

import adobe.postgresql.jdbc.base.BaseExceptions;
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

    protected StatementWrapperBase statementWrapper;

    protected BaseConnectionWrapper connectionWrapper;

    /**
     * The handle that records the errors of the wrapped calls.
     */
    protected BaseConnectionWrapper log;

    protected BaseExceptions exceptions;

    public ResultSetWrapperBase() {
    }

    public ResultSetWrapperBase(StatementWrapperBase statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(statementWrapper, resultSet, connectionWrapper);
    }

    public ResultSetWrapperBase(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(resultSet, connectionWrapper);
    }

    public void initialize(StatementWrapperBase statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.statementWrapper = statementWrapper;
        this.connectionWrapper = connectionWrapper;
        this.log = connectionWrapper;
        this.exceptions = connectionWrapper.exceptions;
        this.wrappedResultSet = resultSet;
    }

    public void initialize(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException {
        this.initialize(null, resultSet, connectionWrapper);
    }

    protected SQLException resultSetClosedException() {
        return this.exceptions.createByCode(6009);
    }

    public boolean absolute(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.absolute(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void afterLast() throws SQLException {
        try {
            this.wrappedResultSet.afterLast();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void beforeFirst() throws SQLException {
        try {
            this.wrappedResultSet.beforeFirst();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        try {
            this.wrappedResultSet.cancelRowUpdates();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            this.wrappedResultSet.clearWarnings();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        ResultSet r = this.wrappedResultSet;
        if (r == null) {
            return;
        }
        this.wrappedResultSet = null;
        try {
            r.close();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void deleteRow() throws SQLException {
        try {
            this.wrappedResultSet.deleteRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int findColumn(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.findColumn(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean first() throws SQLException {
        try {
            return this.wrappedResultSet.first();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getArray(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getArray(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getAsciiStream(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getAsciiStream(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException {
        try {
            return this.wrappedResultSet.getBigDecimal(columnLabel, arg1);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getBigDecimal(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException {
        try {
            return this.wrappedResultSet.getBigDecimal(columnIndex, arg1);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getBigDecimal(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getBinaryStream(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getBinaryStream(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getBlob(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getBlob(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getBoolean(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getBoolean(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getByte(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getByte(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getBytes(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getBytes(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getCharacterStream(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getCharacterStream(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Clob getClob(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getClob(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Clob getClob(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getClob(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getConcurrency() throws SQLException {
        try {
            return this.wrappedResultSet.getConcurrency();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return this.wrappedResultSet.getCursorName();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getDate(columnLabel, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Date getDate(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getDate(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getDate(columnIndex, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Date getDate(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getDate(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getDouble(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public double getDouble(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getDouble(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return this.wrappedResultSet.getFetchDirection();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return this.wrappedResultSet.getFetchSize();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getFloat(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getFloat(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return this.wrappedResultSet.getHoldability();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getInt(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getInt(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getInt(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getLong(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public long getLong(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getLong(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return this.wrappedResultSet.getMetaData();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getNCharacterStream(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getNCharacterStream(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getNClob(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getNClob(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getNString(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getNString(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnLabel, type);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnLabel, map);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnIndex, type);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnIndex, map);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Object getObject(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getObject(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getRef(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getRef(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getRow() throws SQLException {
        try {
            return this.wrappedResultSet.getRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getRowId(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getRowId(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getSQLXML(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getSQLXML(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getShort(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getShort(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Statement getStatement() throws SQLException {
        if (this.wrappedResultSet == null) {
            throw this.resultSetClosedException();
        }
        return this.statementWrapper;
    }

    public String getString(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getString(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getString(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getString(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getTime(columnLabel, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Time getTime(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getTime(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getTime(columnIndex, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getTime(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getTimestamp(columnLabel, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getTimestamp(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        try {
            return this.wrappedResultSet.getTimestamp(columnIndex, cal);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getTimestamp(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int getType() throws SQLException {
        try {
            return this.wrappedResultSet.getType();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getURL(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public URL getURL(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getURL(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        try {
            return this.wrappedResultSet.getUnicodeStream(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.getUnicodeStream(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return this.wrappedResultSet.getWarnings();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void insertRow() throws SQLException {
        try {
            this.wrappedResultSet.insertRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return this.wrappedResultSet.isAfterLast();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return this.wrappedResultSet.isBeforeFirst();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        return this.wrappedResultSet == null || this.wrappedResultSet.isClosed();
    }

    public boolean isFirst() throws SQLException {
        try {
            return this.wrappedResultSet.isFirst();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return this.wrappedResultSet.isLast();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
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
            return this.wrappedResultSet.isWrapperFor(iface);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        }
    }

    public boolean last() throws SQLException {
        try {
            return this.wrappedResultSet.last();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            this.wrappedResultSet.moveToCurrentRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void moveToInsertRow() throws SQLException {
        try {
            this.wrappedResultSet.moveToInsertRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean next() throws SQLException {
        try {
            return this.wrappedResultSet.next();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean previous() throws SQLException {
        try {
            return this.wrappedResultSet.previous();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void refreshRow() throws SQLException {
        try {
            this.wrappedResultSet.refreshRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean relative(int columnIndex) throws SQLException {
        try {
            return this.wrappedResultSet.relative(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            return this.wrappedResultSet.rowDeleted();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return this.wrappedResultSet.rowInserted();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean rowUpdated() throws SQLException {
        try {
            return this.wrappedResultSet.rowUpdated();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setFetchDirection(int columnIndex) throws SQLException {
        try {
            this.wrappedResultSet.setFetchDirection(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setFetchSize(int columnIndex) throws SQLException {
        try {
            this.wrappedResultSet.setFetchSize(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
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
            return this.wrappedResultSet.unwrap(iface);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        }
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        try {
            this.wrappedResultSet.updateArray(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        try {
            this.wrappedResultSet.updateArray(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateAsciiStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        try {
            this.wrappedResultSet.updateBigDecimal(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        try {
            this.wrappedResultSet.updateBigDecimal(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateBinaryStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        try {
            this.wrappedResultSet.updateBlob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        try {
            this.wrappedResultSet.updateBoolean(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        try {
            this.wrappedResultSet.updateBoolean(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        try {
            this.wrappedResultSet.updateByte(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        try {
            this.wrappedResultSet.updateByte(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        try {
            this.wrappedResultSet.updateBytes(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        try {
            this.wrappedResultSet.updateBytes(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateCharacterStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        try {
            this.wrappedResultSet.updateClob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        try {
            this.wrappedResultSet.updateDate(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        try {
            this.wrappedResultSet.updateDate(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        try {
            this.wrappedResultSet.updateDouble(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        try {
            this.wrappedResultSet.updateDouble(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        try {
            this.wrappedResultSet.updateFloat(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        try {
            this.wrappedResultSet.updateFloat(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        try {
            this.wrappedResultSet.updateInt(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        try {
            this.wrappedResultSet.updateInt(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        try {
            this.wrappedResultSet.updateLong(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        try {
            this.wrappedResultSet.updateLong(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateNCharacterStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateNCharacterStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateNCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateNCharacterStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        try {
            this.wrappedResultSet.updateNClob(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        try {
            this.wrappedResultSet.updateNString(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        try {
            this.wrappedResultSet.updateNString(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNull(String columnLabel) throws SQLException {
        try {
            this.wrappedResultSet.updateNull(columnLabel);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateNull(int columnIndex) throws SQLException {
        try {
            this.wrappedResultSet.updateNull(columnIndex);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x, int targetSqlType) throws SQLException {
        try {
            this.wrappedResultSet.updateObject(columnLabel, x, targetSqlType);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        try {
            this.wrappedResultSet.updateObject(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType) throws SQLException {
        try {
            this.wrappedResultSet.updateObject(columnIndex, x, targetSqlType);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            this.wrappedResultSet.updateObject(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        try {
            this.wrappedResultSet.updateRef(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        try {
            this.wrappedResultSet.updateRef(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateRow() throws SQLException {
        try {
            this.wrappedResultSet.updateRow();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        try {
            this.wrappedResultSet.updateRowId(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        try {
            this.wrappedResultSet.updateRowId(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        try {
            this.wrappedResultSet.updateSQLXML(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        try {
            this.wrappedResultSet.updateSQLXML(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        try {
            this.wrappedResultSet.updateShort(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        try {
            this.wrappedResultSet.updateShort(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        try {
            this.wrappedResultSet.updateString(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        try {
            this.wrappedResultSet.updateString(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        try {
            this.wrappedResultSet.updateTime(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        try {
            this.wrappedResultSet.updateTime(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        try {
            this.wrappedResultSet.updateTimestamp(columnLabel, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        try {
            this.wrappedResultSet.updateTimestamp(columnIndex, x);
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return this.wrappedResultSet.wasNull();
        } catch (NullPointerException e) {
            throw this.resultSetClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }
}

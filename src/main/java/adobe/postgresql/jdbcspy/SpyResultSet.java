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

    protected SpyLoggerForDriver logger;

    /**
     * The name this result set has in the log.
     */
    protected String name;

    public SpyResultSet(ResultSet realResultSet, Statement statement, SpyLoggerForDriver logger) {
        this.realResultSet = realResultSet;
        this.statement = statement;
        this.logger = logger;
        this.name = logger.nextName("ResultSet");
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean absolute(int columnIndex) throws SQLException {
        this.logger.call(this.name, "absolute", columnIndex);
        try {
            boolean result = this.realResultSet.absolute(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void afterLast() throws SQLException {
        this.logger.call(this.name, "afterLast");
        try {
            this.realResultSet.afterLast();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void beforeFirst() throws SQLException {
        this.logger.call(this.name, "beforeFirst");
        try {
            this.realResultSet.beforeFirst();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void cancelRowUpdates() throws SQLException {
        this.logger.call(this.name, "cancelRowUpdates");
        try {
            this.realResultSet.cancelRowUpdates();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void clearWarnings() throws SQLException {
        this.logger.call(this.name, "clearWarnings");
        try {
            this.realResultSet.clearWarnings();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void close() throws SQLException {
        this.logger.call(this.name, "close");
        try {
            this.realResultSet.close();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void deleteRow() throws SQLException {
        this.logger.call(this.name, "deleteRow");
        try {
            this.realResultSet.deleteRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int findColumn(String columnLabel) throws SQLException {
        this.logger.call(this.name, "findColumn", columnLabel);
        try {
            int result = this.realResultSet.findColumn(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean first() throws SQLException {
        this.logger.call(this.name, "first");
        try {
            boolean result = this.realResultSet.first();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getArray", columnLabel);
        try {
            Array result = this.realResultSet.getArray(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getArray", columnIndex);
        try {
            Array result = this.realResultSet.getArray(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getAsciiStream", columnLabel);
        try {
            InputStream result = this.realResultSet.getAsciiStream(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getAsciiStream", columnIndex);
        try {
            InputStream result = this.realResultSet.getAsciiStream(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException {
        this.logger.call(this.name, "getBigDecimal", columnLabel, arg1);
        try {
            BigDecimal result = this.realResultSet.getBigDecimal(columnLabel, arg1);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getBigDecimal", columnLabel);
        try {
            BigDecimal result = this.realResultSet.getBigDecimal(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException {
        this.logger.call(this.name, "getBigDecimal", columnIndex, arg1);
        try {
            BigDecimal result = this.realResultSet.getBigDecimal(columnIndex, arg1);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getBigDecimal", columnIndex);
        try {
            BigDecimal result = this.realResultSet.getBigDecimal(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getBinaryStream", columnLabel);
        try {
            InputStream result = this.realResultSet.getBinaryStream(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getBinaryStream", columnIndex);
        try {
            InputStream result = this.realResultSet.getBinaryStream(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getBlob", columnLabel);
        try {
            Blob result = this.realResultSet.getBlob(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getBlob", columnIndex);
        try {
            Blob result = this.realResultSet.getBlob(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getBoolean", columnLabel);
        try {
            boolean result = this.realResultSet.getBoolean(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getBoolean", columnIndex);
        try {
            boolean result = this.realResultSet.getBoolean(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getByte", columnLabel);
        try {
            byte result = this.realResultSet.getByte(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getByte", columnIndex);
        try {
            byte result = this.realResultSet.getByte(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getBytes", columnLabel);
        try {
            byte[] result = this.realResultSet.getBytes(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getBytes", columnIndex);
        try {
            byte[] result = this.realResultSet.getBytes(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getCharacterStream", columnLabel);
        try {
            Reader result = this.realResultSet.getCharacterStream(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getCharacterStream", columnIndex);
        try {
            Reader result = this.realResultSet.getCharacterStream(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Clob getClob(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getClob", columnLabel);
        try {
            Clob result = this.realResultSet.getClob(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Clob getClob(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getClob", columnIndex);
        try {
            Clob result = this.realResultSet.getClob(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getConcurrency() throws SQLException {
        this.logger.call(this.name, "getConcurrency");
        try {
            int result = this.realResultSet.getConcurrency();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public String getCursorName() throws SQLException {
        this.logger.call(this.name, "getCursorName");
        try {
            String result = this.realResultSet.getCursorName();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getDate", columnLabel, cal);
        try {
            Date result = this.realResultSet.getDate(columnLabel, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Date getDate(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getDate", columnLabel);
        try {
            Date result = this.realResultSet.getDate(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getDate", columnIndex, cal);
        try {
            Date result = this.realResultSet.getDate(columnIndex, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Date getDate(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getDate", columnIndex);
        try {
            Date result = this.realResultSet.getDate(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getDouble", columnLabel);
        try {
            double result = this.realResultSet.getDouble(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public double getDouble(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getDouble", columnIndex);
        try {
            double result = this.realResultSet.getDouble(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getFetchDirection() throws SQLException {
        this.logger.call(this.name, "getFetchDirection");
        try {
            int result = this.realResultSet.getFetchDirection();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getFetchSize() throws SQLException {
        this.logger.call(this.name, "getFetchSize");
        try {
            int result = this.realResultSet.getFetchSize();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getFloat", columnLabel);
        try {
            float result = this.realResultSet.getFloat(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getFloat", columnIndex);
        try {
            float result = this.realResultSet.getFloat(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getHoldability() throws SQLException {
        this.logger.call(this.name, "getHoldability");
        try {
            int result = this.realResultSet.getHoldability();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getInt", columnLabel);
        try {
            int result = this.realResultSet.getInt(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getInt(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getInt", columnIndex);
        try {
            int result = this.realResultSet.getInt(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getLong", columnLabel);
        try {
            long result = this.realResultSet.getLong(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public long getLong(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getLong", columnIndex);
        try {
            long result = this.realResultSet.getLong(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        this.logger.call(this.name, "getMetaData");
        try {
            ResultSetMetaData result = this.realResultSet.getMetaData();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getNCharacterStream", columnLabel);
        try {
            Reader result = this.realResultSet.getNCharacterStream(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getNCharacterStream", columnIndex);
        try {
            Reader result = this.realResultSet.getNCharacterStream(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getNClob", columnLabel);
        try {
            NClob result = this.realResultSet.getNClob(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getNClob", columnIndex);
        try {
            NClob result = this.realResultSet.getNClob(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getNString", columnLabel);
        try {
            String result = this.realResultSet.getNString(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getNString", columnIndex);
        try {
            String result = this.realResultSet.getNString(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        this.logger.call(this.name, "getObject", columnLabel, type);
        try {
            T result = this.realResultSet.getObject(columnLabel, type);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        this.logger.call(this.name, "getObject", columnLabel, map);
        try {
            Object result = this.realResultSet.getObject(columnLabel, map);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getObject", columnLabel);
        try {
            Object result = this.realResultSet.getObject(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        this.logger.call(this.name, "getObject", columnIndex, type);
        try {
            T result = this.realResultSet.getObject(columnIndex, type);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        this.logger.call(this.name, "getObject", columnIndex, map);
        try {
            Object result = this.realResultSet.getObject(columnIndex, map);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Object getObject(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getObject", columnIndex);
        try {
            Object result = this.realResultSet.getObject(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getRef", columnLabel);
        try {
            Ref result = this.realResultSet.getRef(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getRef", columnIndex);
        try {
            Ref result = this.realResultSet.getRef(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getRow() throws SQLException {
        this.logger.call(this.name, "getRow");
        try {
            int result = this.realResultSet.getRow();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getRowId", columnLabel);
        try {
            RowId result = this.realResultSet.getRowId(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getRowId", columnIndex);
        try {
            RowId result = this.realResultSet.getRowId(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getSQLXML", columnLabel);
        try {
            SQLXML result = this.realResultSet.getSQLXML(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getSQLXML", columnIndex);
        try {
            SQLXML result = this.realResultSet.getSQLXML(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getShort", columnLabel);
        try {
            short result = this.realResultSet.getShort(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getShort", columnIndex);
        try {
            short result = this.realResultSet.getShort(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Statement getStatement() throws SQLException {
        this.logger.call(this.name, "getStatement");
        return (Statement) this.logger.result(this.statement);
    }

    public String getString(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getString", columnLabel);
        try {
            String result = this.realResultSet.getString(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public String getString(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getString", columnIndex);
        try {
            String result = this.realResultSet.getString(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getTime", columnLabel, cal);
        try {
            Time result = this.realResultSet.getTime(columnLabel, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Time getTime(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getTime", columnLabel);
        try {
            Time result = this.realResultSet.getTime(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getTime", columnIndex, cal);
        try {
            Time result = this.realResultSet.getTime(columnIndex, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getTime", columnIndex);
        try {
            Time result = this.realResultSet.getTime(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getTimestamp", columnLabel, cal);
        try {
            Timestamp result = this.realResultSet.getTimestamp(columnLabel, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getTimestamp", columnLabel);
        try {
            Timestamp result = this.realResultSet.getTimestamp(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        this.logger.call(this.name, "getTimestamp", columnIndex, cal);
        try {
            Timestamp result = this.realResultSet.getTimestamp(columnIndex, cal);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getTimestamp", columnIndex);
        try {
            Timestamp result = this.realResultSet.getTimestamp(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public int getType() throws SQLException {
        this.logger.call(this.name, "getType");
        try {
            int result = this.realResultSet.getType();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getURL", columnLabel);
        try {
            URL result = this.realResultSet.getURL(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public URL getURL(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getURL", columnIndex);
        try {
            URL result = this.realResultSet.getURL(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        this.logger.call(this.name, "getUnicodeStream", columnLabel);
        try {
            InputStream result = this.realResultSet.getUnicodeStream(columnLabel);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        this.logger.call(this.name, "getUnicodeStream", columnIndex);
        try {
            InputStream result = this.realResultSet.getUnicodeStream(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        this.logger.call(this.name, "getWarnings");
        try {
            SQLWarning result = this.realResultSet.getWarnings();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void insertRow() throws SQLException {
        this.logger.call(this.name, "insertRow");
        try {
            this.realResultSet.insertRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isAfterLast() throws SQLException {
        this.logger.call(this.name, "isAfterLast");
        try {
            boolean result = this.realResultSet.isAfterLast();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        this.logger.call(this.name, "isBeforeFirst");
        try {
            boolean result = this.realResultSet.isBeforeFirst();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isClosed() throws SQLException {
        this.logger.call(this.name, "isClosed");
        try {
            boolean result = this.realResultSet.isClosed();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isFirst() throws SQLException {
        this.logger.call(this.name, "isFirst");
        try {
            boolean result = this.realResultSet.isFirst();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isLast() throws SQLException {
        this.logger.call(this.name, "isLast");
        try {
            boolean result = this.realResultSet.isLast();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        this.logger.call(this.name, "isWrapperFor", iface);
        try {
            boolean result = this.realResultSet.isWrapperFor(iface);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean last() throws SQLException {
        this.logger.call(this.name, "last");
        try {
            boolean result = this.realResultSet.last();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void moveToCurrentRow() throws SQLException {
        this.logger.call(this.name, "moveToCurrentRow");
        try {
            this.realResultSet.moveToCurrentRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void moveToInsertRow() throws SQLException {
        this.logger.call(this.name, "moveToInsertRow");
        try {
            this.realResultSet.moveToInsertRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean next() throws SQLException {
        this.logger.call(this.name, "next");
        try {
            boolean result = this.realResultSet.next();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean previous() throws SQLException {
        this.logger.call(this.name, "previous");
        try {
            boolean result = this.realResultSet.previous();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void refreshRow() throws SQLException {
        this.logger.call(this.name, "refreshRow");
        try {
            this.realResultSet.refreshRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean relative(int columnIndex) throws SQLException {
        this.logger.call(this.name, "relative", columnIndex);
        try {
            boolean result = this.realResultSet.relative(columnIndex);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean rowDeleted() throws SQLException {
        this.logger.call(this.name, "rowDeleted");
        try {
            boolean result = this.realResultSet.rowDeleted();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean rowInserted() throws SQLException {
        this.logger.call(this.name, "rowInserted");
        try {
            boolean result = this.realResultSet.rowInserted();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean rowUpdated() throws SQLException {
        this.logger.call(this.name, "rowUpdated");
        try {
            boolean result = this.realResultSet.rowUpdated();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void setFetchDirection(int columnIndex) throws SQLException {
        this.logger.call(this.name, "setFetchDirection", columnIndex);
        try {
            this.realResultSet.setFetchDirection(columnIndex);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void setFetchSize(int columnIndex) throws SQLException {
        this.logger.call(this.name, "setFetchSize", columnIndex);
        try {
            this.realResultSet.setFetchSize(columnIndex);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        this.logger.call(this.name, "unwrap", iface);
        try {
            T result = this.realResultSet.unwrap(iface);
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        this.logger.call(this.name, "updateArray", columnLabel, x);
        try {
            this.realResultSet.updateArray(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        this.logger.call(this.name, "updateArray", columnIndex, x);
        try {
            this.realResultSet.updateArray(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnLabel, x, length);
        try {
            this.realResultSet.updateAsciiStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnLabel, x, length);
        try {
            this.realResultSet.updateAsciiStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnLabel, x);
        try {
            this.realResultSet.updateAsciiStream(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnIndex, x, length);
        try {
            this.realResultSet.updateAsciiStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnIndex, x, length);
        try {
            this.realResultSet.updateAsciiStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateAsciiStream", columnIndex, x);
        try {
            this.realResultSet.updateAsciiStream(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        this.logger.call(this.name, "updateBigDecimal", columnLabel, x);
        try {
            this.realResultSet.updateBigDecimal(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        this.logger.call(this.name, "updateBigDecimal", columnIndex, x);
        try {
            this.realResultSet.updateBigDecimal(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnLabel, x, length);
        try {
            this.realResultSet.updateBinaryStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnLabel, x, length);
        try {
            this.realResultSet.updateBinaryStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnLabel, x);
        try {
            this.realResultSet.updateBinaryStream(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnIndex, x, length);
        try {
            this.realResultSet.updateBinaryStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnIndex, x, length);
        try {
            this.realResultSet.updateBinaryStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateBinaryStream", columnIndex, x);
        try {
            this.realResultSet.updateBinaryStream(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnLabel, x, length);
        try {
            this.realResultSet.updateBlob(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnLabel, x);
        try {
            this.realResultSet.updateBlob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnLabel, x);
        try {
            this.realResultSet.updateBlob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnIndex, x, length);
        try {
            this.realResultSet.updateBlob(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnIndex, x);
        try {
            this.realResultSet.updateBlob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        this.logger.call(this.name, "updateBlob", columnIndex, x);
        try {
            this.realResultSet.updateBlob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        this.logger.call(this.name, "updateBoolean", columnLabel, x);
        try {
            this.realResultSet.updateBoolean(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        this.logger.call(this.name, "updateBoolean", columnIndex, x);
        try {
            this.realResultSet.updateBoolean(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        this.logger.call(this.name, "updateByte", columnLabel, x);
        try {
            this.realResultSet.updateByte(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        this.logger.call(this.name, "updateByte", columnIndex, x);
        try {
            this.realResultSet.updateByte(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        this.logger.call(this.name, "updateBytes", columnLabel, x);
        try {
            this.realResultSet.updateBytes(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        this.logger.call(this.name, "updateBytes", columnIndex, x);
        try {
            this.realResultSet.updateBytes(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnLabel, x, length);
        try {
            this.realResultSet.updateCharacterStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnLabel, x, length);
        try {
            this.realResultSet.updateCharacterStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnLabel, x);
        try {
            this.realResultSet.updateCharacterStream(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnIndex, x, length);
        try {
            this.realResultSet.updateCharacterStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnIndex, x, length);
        try {
            this.realResultSet.updateCharacterStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.logger.call(this.name, "updateCharacterStream", columnIndex, x);
        try {
            this.realResultSet.updateCharacterStream(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateClob", columnLabel, x, length);
        try {
            this.realResultSet.updateClob(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        this.logger.call(this.name, "updateClob", columnLabel, x);
        try {
            this.realResultSet.updateClob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        this.logger.call(this.name, "updateClob", columnLabel, x);
        try {
            this.realResultSet.updateClob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateClob", columnIndex, x, length);
        try {
            this.realResultSet.updateClob(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        this.logger.call(this.name, "updateClob", columnIndex, x);
        try {
            this.realResultSet.updateClob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        this.logger.call(this.name, "updateClob", columnIndex, x);
        try {
            this.realResultSet.updateClob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        this.logger.call(this.name, "updateDate", columnLabel, x);
        try {
            this.realResultSet.updateDate(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        this.logger.call(this.name, "updateDate", columnIndex, x);
        try {
            this.realResultSet.updateDate(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        this.logger.call(this.name, "updateDouble", columnLabel, x);
        try {
            this.realResultSet.updateDouble(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        this.logger.call(this.name, "updateDouble", columnIndex, x);
        try {
            this.realResultSet.updateDouble(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        this.logger.call(this.name, "updateFloat", columnLabel, x);
        try {
            this.realResultSet.updateFloat(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        this.logger.call(this.name, "updateFloat", columnIndex, x);
        try {
            this.realResultSet.updateFloat(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        this.logger.call(this.name, "updateInt", columnLabel, x);
        try {
            this.realResultSet.updateInt(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        this.logger.call(this.name, "updateInt", columnIndex, x);
        try {
            this.realResultSet.updateInt(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        this.logger.call(this.name, "updateLong", columnLabel, x);
        try {
            this.realResultSet.updateLong(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        this.logger.call(this.name, "updateLong", columnIndex, x);
        try {
            this.realResultSet.updateLong(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateNCharacterStream", columnLabel, x, length);
        try {
            this.realResultSet.updateNCharacterStream(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        this.logger.call(this.name, "updateNCharacterStream", columnLabel, x);
        try {
            this.realResultSet.updateNCharacterStream(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateNCharacterStream", columnIndex, x, length);
        try {
            this.realResultSet.updateNCharacterStream(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        this.logger.call(this.name, "updateNCharacterStream", columnIndex, x);
        try {
            this.realResultSet.updateNCharacterStream(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnLabel, x, length);
        try {
            this.realResultSet.updateNClob(columnLabel, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnLabel, x);
        try {
            this.realResultSet.updateNClob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnLabel, x);
        try {
            this.realResultSet.updateNClob(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnIndex, x, length);
        try {
            this.realResultSet.updateNClob(columnIndex, x, length);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnIndex, x);
        try {
            this.realResultSet.updateNClob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        this.logger.call(this.name, "updateNClob", columnIndex, x);
        try {
            this.realResultSet.updateNClob(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        this.logger.call(this.name, "updateNString", columnLabel, x);
        try {
            this.realResultSet.updateNString(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        this.logger.call(this.name, "updateNString", columnIndex, x);
        try {
            this.realResultSet.updateNString(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNull(String columnLabel) throws SQLException {
        this.logger.call(this.name, "updateNull", columnLabel);
        try {
            this.realResultSet.updateNull(columnLabel);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateNull(int columnIndex) throws SQLException {
        this.logger.call(this.name, "updateNull", columnIndex);
        try {
            this.realResultSet.updateNull(columnIndex);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateObject(String columnLabel, Object x, int targetSqlType) throws SQLException {
        this.logger.call(this.name, "updateObject", columnLabel, x, targetSqlType);
        try {
            this.realResultSet.updateObject(columnLabel, x, targetSqlType);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        this.logger.call(this.name, "updateObject", columnLabel, x);
        try {
            this.realResultSet.updateObject(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType) throws SQLException {
        this.logger.call(this.name, "updateObject", columnIndex, x, targetSqlType);
        try {
            this.realResultSet.updateObject(columnIndex, x, targetSqlType);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        this.logger.call(this.name, "updateObject", columnIndex, x);
        try {
            this.realResultSet.updateObject(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        this.logger.call(this.name, "updateRef", columnLabel, x);
        try {
            this.realResultSet.updateRef(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        this.logger.call(this.name, "updateRef", columnIndex, x);
        try {
            this.realResultSet.updateRef(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateRow() throws SQLException {
        this.logger.call(this.name, "updateRow");
        try {
            this.realResultSet.updateRow();
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        this.logger.call(this.name, "updateRowId", columnLabel, x);
        try {
            this.realResultSet.updateRowId(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        this.logger.call(this.name, "updateRowId", columnIndex, x);
        try {
            this.realResultSet.updateRowId(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        this.logger.call(this.name, "updateSQLXML", columnLabel, x);
        try {
            this.realResultSet.updateSQLXML(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        this.logger.call(this.name, "updateSQLXML", columnIndex, x);
        try {
            this.realResultSet.updateSQLXML(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        this.logger.call(this.name, "updateShort", columnLabel, x);
        try {
            this.realResultSet.updateShort(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        this.logger.call(this.name, "updateShort", columnIndex, x);
        try {
            this.realResultSet.updateShort(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        this.logger.call(this.name, "updateString", columnLabel, x);
        try {
            this.realResultSet.updateString(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        this.logger.call(this.name, "updateString", columnIndex, x);
        try {
            this.realResultSet.updateString(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        this.logger.call(this.name, "updateTime", columnLabel, x);
        try {
            this.realResultSet.updateTime(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        this.logger.call(this.name, "updateTime", columnIndex, x);
        try {
            this.realResultSet.updateTime(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        this.logger.call(this.name, "updateTimestamp", columnLabel, x);
        try {
            this.realResultSet.updateTimestamp(columnLabel, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        this.logger.call(this.name, "updateTimestamp", columnIndex, x);
        try {
            this.realResultSet.updateTimestamp(columnIndex, x);
            this.logger.result();
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }

    public boolean wasNull() throws SQLException {
        this.logger.call(this.name, "wasNull");
        try {
            boolean result = this.realResultSet.wasNull();
            this.logger.result(result);
            return result;
        } catch (SQLException e) {
            throw this.logger.exception(e);
        }
    }
}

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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The prepared statement handle that a pooled connection's handle gives out. The Statement calls
 * are those of StatementWrapperBase on the same statement; closing it tells the pooled
 * connection's statement listeners.
 */
public class BaseStatementWrapper extends StatementWrapperBase implements PreparedStatement {
    private static String footprint = "$Revision$";

    /**
     * The same statement as the base class holds, typed for the PreparedStatement calls.
     */
    protected PreparedStatement preparedStatement;

    public BaseStatementWrapper() {
        super();
    }

    public BaseStatementWrapper(BaseConnectionWrapper connectionWrapper, PreparedStatement statement) {
        super();
        this.attach(connectionWrapper, statement);
    }

    public void initialize(BaseConnectionWrapper connectionWrapper, PreparedStatement statement) {
        this.attach(connectionWrapper, statement);
    }

    public void attach(BaseConnectionWrapper connectionWrapper, PreparedStatement statement) {
        super.attach(connectionWrapper, statement);
        this.preparedStatement = statement;
    }

    @Override
    public void reset() {
        this.preparedStatement = null;
        super.reset();
    }

    @Override
    public void close() throws SQLException {
        boolean open = (this.preparedStatement != null);
        BaseConnectionWrapper connection = this.connectionWrapper;
        super.close();
        if (open && connection != null) {
            connection.statementClosed(this);
        }
    }

    public void addBatch() throws SQLException {
        try {
            this.preparedStatement.addBatch();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void clearParameters() throws SQLException {
        try {
            this.preparedStatement.clearParameters();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public boolean execute() throws SQLException {
        try {
            return this.preparedStatement.execute();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSet executeQuery() throws SQLException {
        try {
            return this.wrapResultSet(this.preparedStatement.executeQuery());
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return this.preparedStatement.executeUpdate();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return this.preparedStatement.getMetaData();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            return this.preparedStatement.getParameterMetaData();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        try {
            this.preparedStatement.setArray(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        try {
            this.preparedStatement.setAsciiStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setAsciiStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            this.preparedStatement.setAsciiStream(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        try {
            this.preparedStatement.setBigDecimal(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        try {
            this.preparedStatement.setBinaryStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setBinaryStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            this.preparedStatement.setBinaryStream(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, InputStream x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setBlob(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        try {
            this.preparedStatement.setBlob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        try {
            this.preparedStatement.setBlob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            this.preparedStatement.setBoolean(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            this.preparedStatement.setByte(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            this.preparedStatement.setBytes(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, int arg2) throws SQLException {
        try {
            this.preparedStatement.setCharacterStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setCharacterStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        try {
            this.preparedStatement.setCharacterStream(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Reader x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setClob(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        try {
            this.preparedStatement.setClob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        try {
            this.preparedStatement.setClob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        try {
            this.preparedStatement.setDate(parameterIndex, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        try {
            this.preparedStatement.setDate(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            this.preparedStatement.setDouble(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            this.preparedStatement.setFloat(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            this.preparedStatement.setInt(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            this.preparedStatement.setLong(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setNCharacterStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        try {
            this.preparedStatement.setNCharacterStream(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, Reader x, long arg2) throws SQLException {
        try {
            this.preparedStatement.setNClob(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        try {
            this.preparedStatement.setNClob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        try {
            this.preparedStatement.setNClob(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        try {
            this.preparedStatement.setNString(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int x, String arg2) throws SQLException {
        try {
            this.preparedStatement.setNull(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNull(int parameterIndex, int x) throws SQLException {
        try {
            this.preparedStatement.setNull(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int arg2, int arg3) throws SQLException {
        try {
            this.preparedStatement.setObject(parameterIndex, x, arg2, arg3);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x, int arg2) throws SQLException {
        try {
            this.preparedStatement.setObject(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            this.preparedStatement.setObject(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        try {
            this.preparedStatement.setRef(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        try {
            this.preparedStatement.setRowId(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        try {
            this.preparedStatement.setSQLXML(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            this.preparedStatement.setShort(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            this.preparedStatement.setString(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        try {
            this.preparedStatement.setTime(parameterIndex, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        try {
            this.preparedStatement.setTime(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        try {
            this.preparedStatement.setTimestamp(parameterIndex, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        try {
            this.preparedStatement.setTimestamp(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        try {
            this.preparedStatement.setURL(parameterIndex, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        try {
            this.preparedStatement.setUnicodeStream(parameterIndex, x, arg2);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }
}

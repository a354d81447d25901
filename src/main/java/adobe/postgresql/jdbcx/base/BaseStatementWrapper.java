/*
 * Passes each PreparedStatement call of a pooled handle to the real statement. attach stores the
 * statement both in StatementWrapperBase and in preparedStatement, and reset clears it so the
 * wrapper can be attached again. close reports the statement to the owning BaseConnectionWrapper
 * after the base close. Each call runs through the base class's log helper with code 6009: run for
 * calls without a result and call for those with one, and executeQuery also passes its result
 * through wrapResultSet.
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

    /**
     * For creating a wrapper before a statement is known; initialize or attach has to follow
     * before any statement call.
     */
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
        // Base class first, then the typed field, so both refer to the same statement.
        super.attach(connectionWrapper, statement);
        this.preparedStatement = statement;
    }

    @Override
    public void reset() {
        // The typed field is cleared before the base reset, so close on a reset wrapper sees no
        // statement and sends no notice.
        this.preparedStatement = null;
        super.reset();
    }

    @Override
    public void close() throws SQLException {
        // Both values are read before super.close, which may change the wrapper's state, so the
        // notice depends on what was attached when close began.
        boolean open = (this.preparedStatement != null);
        BaseConnectionWrapper connection = this.connectionWrapper;
        super.close();
        if (open && connection != null) {
            // A wrapper with no statement or no handle closes silently.
            connection.statementClosed(this);
        }
    }

    public void addBatch() throws SQLException {
        // Adds the current parameter values to the statement's batch; the lambda reads
        // preparedStatement when it runs, so it uses the statement attached at that moment.
        this.log.run(() -> this.preparedStatement.addBatch(), 6009);
    }

    public void clearParameters() throws SQLException {
        // Clears each bound parameter on the underlying statement; later execute calls need them
        // set again.
        this.log.run(() -> this.preparedStatement.clearParameters(), 6009);
    }

    public boolean execute() throws SQLException {
        // Returns true when the first result is a result set, per JDBC; that result is not wrapped
        // by this method, unlike executeQuery.
        return this.log.call(() -> this.preparedStatement.execute(), 6009);
    }

    public ResultSet executeQuery() throws SQLException {
        // The wrapping happens after the logged call returns, so a failed query never reaches
        // wrapResultSet.
        return this.wrapResultSet(this.log.call(() -> this.preparedStatement.executeQuery(), 6009));
    }

    public int executeUpdate() throws SQLException {
        // Gives the update count the driver returns, unchanged.
        return this.log.call(() -> this.preparedStatement.executeUpdate(), 6009);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Describes result columns; not wrapped, so the caller gets the object the driver
        // returned.
        return this.log.call(() -> this.preparedStatement.getMetaData(), 6009);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Parameter metadata comes back unwrapped, like getMetaData.
        return this.log.call(() -> this.preparedStatement.getParameterMetaData(), 6009);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        // Parameter indexes are 1-based as JDBC defines; each setter passes index and value
        // through unchanged.
        this.log.run(() -> this.preparedStatement.setArray(parameterIndex, x), 6009);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // The int-length overload stays int: setAsciiStream(1, in, 10) reaches the driver's int
        // version, and 10L its long version.
        this.log.run(() -> this.preparedStatement.setAsciiStream(parameterIndex, x, length), 6009);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        this.log.run(() -> this.preparedStatement.setAsciiStream(parameterIndex, x, length), 6009);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Without a length, the driver reads the stream to its end when needed.
        this.log.run(() -> this.preparedStatement.setAsciiStream(parameterIndex, x), 6009);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBigDecimal(parameterIndex, x), 6009);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Binary streams go as raw bytes with the length in bytes, and the int and long overloads
        // are picked as for setAsciiStream.
        this.log.run(() -> this.preparedStatement.setBinaryStream(parameterIndex, x, length), 6009);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBinaryStream(parameterIndex, x, length), 6009);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBinaryStream(parameterIndex, x), 6009);
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBlob(parameterIndex, x, length), 6009);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBlob(parameterIndex, x), 6009);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBlob(parameterIndex, x), 6009);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBoolean(parameterIndex, x), 6009);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setByte(parameterIndex, x), 6009);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setBytes(parameterIndex, x), 6009);
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        // Character stream lengths count characters, not bytes.
        this.log.run(() -> this.preparedStatement.setCharacterStream(parameterIndex, x, length), 6009);
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        this.log.run(() -> this.preparedStatement.setCharacterStream(parameterIndex, x, length), 6009);
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setCharacterStream(parameterIndex, x), 6009);
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        // Clob from a Reader with a character count; the Clob-object form below passes an existing
        // Clob.
        this.log.run(() -> this.preparedStatement.setClob(parameterIndex, x, length), 6009);
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setClob(parameterIndex, x), 6009);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setClob(parameterIndex, x), 6009);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // The calendar's time zone is what the driver uses to build the value, per JDBC; the
        // two-argument form uses the JVM default zone.
        this.log.run(() -> this.preparedStatement.setDate(parameterIndex, x, cal), 6009);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setDate(parameterIndex, x), 6009);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        // The lambda captures the primitive value and calls the matching primitive setter.
        this.log.run(() -> this.preparedStatement.setDouble(parameterIndex, x), 6009);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setFloat(parameterIndex, x), 6009);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setInt(parameterIndex, x), 6009);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setLong(parameterIndex, x), 6009);
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        // The N-forms are for national character parameters; they go through with the same index
        // and value.
        this.log.run(() -> this.preparedStatement.setNCharacterStream(parameterIndex, x, length), 6009);
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setNCharacterStream(parameterIndex, x), 6009);
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        this.log.run(() -> this.preparedStatement.setNClob(parameterIndex, x, length), 6009);
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setNClob(parameterIndex, x), 6009);
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setNClob(parameterIndex, x), 6009);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        // setNString passes the value as a national character string for the parameter.
        this.log.run(() -> this.preparedStatement.setNString(parameterIndex, x), 6009);
    }

    public void setNull(int parameterIndex, int x, String arg2) throws SQLException {
        // The type-name form is the one JDBC defines for user-defined and REF parameters.
        this.log.run(() -> this.preparedStatement.setNull(parameterIndex, x, arg2), 6009);
    }

    public void setNull(int parameterIndex, int x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setNull(parameterIndex, x), 6009);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int arg3) throws SQLException {
        // The fourth argument is passed as the scale or length that JDBC takes for this overload.
        this.log.run(() -> this.preparedStatement.setObject(parameterIndex, x, targetSqlType, arg3), 6009);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // targetSqlType is a java.sql.Types constant the driver converts the value to.
        this.log.run(() -> this.preparedStatement.setObject(parameterIndex, x, targetSqlType), 6009);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        // The driver maps the value's Java type to an SQL type itself.
        this.log.run(() -> this.preparedStatement.setObject(parameterIndex, x), 6009);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setRef(parameterIndex, x), 6009);
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setRowId(parameterIndex, x), 6009);
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        // SQLXML values pass as given; the wrapper does not read or copy them.
        this.log.run(() -> this.preparedStatement.setSQLXML(parameterIndex, x), 6009);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setShort(parameterIndex, x), 6009);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setString(parameterIndex, x), 6009);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        this.log.run(() -> this.preparedStatement.setTime(parameterIndex, x, cal), 6009);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        // Time and timestamp follow the same calendar rule as setDate.
        this.log.run(() -> this.preparedStatement.setTime(parameterIndex, x), 6009);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        this.log.run(() -> this.preparedStatement.setTimestamp(parameterIndex, x, cal), 6009);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setTimestamp(parameterIndex, x), 6009);
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        this.log.run(() -> this.preparedStatement.setURL(parameterIndex, x), 6009);
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Kept for the PreparedStatement interface; JDBC marks setUnicodeStream deprecated.
        this.log.run(() -> this.preparedStatement.setUnicodeStream(parameterIndex, x, length), 6009);
    }
}

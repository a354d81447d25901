/*
 * Wraps a driver CallableStatement kept in the field statement, which attach sets after handing
 * the same object to the superclass, and which reset clears. Most methods forward one call to that
 * field inside a try block. A NullPointerException, such as the one thrown when the field is null,
 * is replaced by the exception from statementClosedException. An SQLException is logged through
 * the inherited log and rethrown unchanged. The JDBC 4 members, such as the national-character,
 * NClob, RowId and SQLXML methods and the stream setters without an int length, cast the field to
 * Jdbc4CallableStatement when it is one and otherwise to BaseCallableStatement. isWrapperFor and
 * unwrap test the wrapper itself through JdbcWrapperSupport.
 */
package adobe.postgresql.jdbcx.base;

import adobe.postgresql.jdbc.base.BaseCallableStatement;
import adobe.postgresql.jdbc.base.Jdbc4CallableStatement;
import adobe.postgresql.jdbc.base.JdbcWrapperSupport;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The <code>CallableStatementWrapper</code> extends the BaseStatementWrapper and
 * delegates every <code>CallableStatement</code> call to the wrapped statement.
 * A call made after the wrapper has been reset raises the wrapper's own
 * exception; errors from the wrapped statement are logged and rethrown.
 */
public class CallableStatementWrapper extends BaseStatementWrapper implements CallableStatement {

    private static String footprint = "$Revision$";

    /**
     * Holds the same object that attach passes to the superclass, typed as a CallableStatement so
     * that the callable-only methods can reach it. It is null before the first attach and after
     * reset, and that null is what turns each forwarding call into the closed-statement exception.
     */
    protected CallableStatement statement;

    /*
     * (non-Javadoc)
     * 
     * @see adobe.postgresql.jdbcx.base.BaseStatementWrapper#reset()
     */
	@Override
	public void reset()
	{
        // Once this reference is cleared, any later forwarding call dereferences null, and the
        // catch blocks report that as the closed-statement exception. The superclass reset then
        // runs on its own state.
        statement = null;
        super.reset();
	}

    /**
     * Constructor for the <code>CallableStatementWrapper</code>
     */
    CallableStatementWrapper() {
        // Leaves statement null, so until attach runs each forwarding method fails with the
        // closed-statement exception instead of reaching a driver.
        super();
    }

    /**
     * Constructor for the <code>CallableStatementWrapper</code> class.
     */
    public CallableStatementWrapper(BaseConnectionWrapper connectionWrapper,
            CallableStatement statement) {
        super();
        // Routes through attach, so that construction and later re-attachment set the two
        // references in the same way and in the same order.
        this.attach(connectionWrapper, statement);
    }

    /**
     * Method for (re)attaching the <code>CallableStatementWrapper</code> to a new CallableStatement instance.
     */
    public void attach(BaseConnectionWrapper connectionWrapper,
            CallableStatement statement) {
        // The superclass receives the statement first. This class then keeps its own
        // CallableStatement-typed reference to the same object, so the callable-only methods need
        // no cast.
        super.attach(connectionWrapper, statement);
        // Assigned only after super.attach returns. If the superclass attach throws, this field
        // keeps whatever value it had before.
        this.statement = statement;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // Under JDBC, an OUT parameter must be registered before the statement executes, or the
        // matching getter cannot return its value. The wrapper does not check this and leaves it
        // to the wrapped statement. sqlType is a java.sql.Types code, passed on unchanged.
        try {
            this.statement.registerOutParameter(parameterIndex, sqlType);
        } catch (NullPointerException e) {
            // When statement is null, as after reset or before attach, the call above throws
            // NullPointerException, which is replaced here. statementClosedException takes no
            // argument, so the original exception is neither chained nor logged.
            throw this.statementClosedException();
        } catch (SQLException e) {
            // SQL errors are logged before being rethrown. The caller still receives the driver's
            // own SQLException, with its SQLState and vendor code intact.
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws SQLException {
        try {
            // The scale applies to NUMERIC and DECIMAL registrations. For example, registering
            // parameter 2 as Types.NUMERIC with scale 2 asks for two digits after the decimal
            // point.
            this.statement.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int, java.lang.String)
     */
    public void registerOutParameter(int parameterIndex, int sqlType,
            String typeName) throws SQLException {
        try {
            // The typeName form is meant for user-defined and REF types. The name is passed
            // through unchanged, for the wrapped statement to resolve.
            this.statement.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws SQLException {
        try {
            // Reports on the last value read by a getter of the wrapped statement, so it must
            // follow that getter. Every getter here forwards to the same object, so the order of
            // calls on the wrapper is the order the driver sees.
            return this.statement.wasNull();
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getString(int)
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            // A SQL NULL comes back as a Java null, so callers can test the result directly
            // without calling wasNull.
            return this.statement.getString(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBoolean(int)
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            // For SQL NULL, a getter with a primitive result returns false here, or zero for the
            // numeric getters. Callers must call wasNull afterwards to tell NULL apart from a
            // stored false.
            return this.statement.getBoolean(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getByte(int)
     */
    public byte getByte(int parameterIndex) throws SQLException {
        try {
            // Any narrowing of the stored value to a byte happens in the wrapped statement. The
            // wrapper performs no conversion and no range check.
            return this.statement.getByte(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getShort(int)
     */
    public short getShort(int parameterIndex) throws SQLException {
        try {
            // Same path as getByte. A short result of 0 is ambiguous until wasNull is consulted.
            return this.statement.getShort(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getInt(int)
     */
    public int getInt(int parameterIndex) throws SQLException {
        try {
            // For example, an OUT parameter holding SQL NULL gives 0 here and true from the next
            // wasNull call, while a stored 0 gives 0 and false.
            return this.statement.getInt(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getLong(int)
     */
    public long getLong(int parameterIndex) throws SQLException {
        try {
            // The long value is returned exactly as the wrapped statement produces it.
            return this.statement.getLong(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getFloat(int)
     */
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            // No rounding happens in the wrapper. Any precision loss from the database value to
            // float belongs to the driver's conversion.
            return this.statement.getFloat(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDouble(int)
     */
    public double getDouble(int parameterIndex) throws SQLException {
        try {
            // Same pattern as getFloat, with a double result.
            return this.statement.getDouble(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBigDecimal(int, int)
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
    throws SQLException {
        try {
            // Unlike the one-argument overload below, this form asks the driver to fix the scale
            // of the result. For example, scale 2 yields a BigDecimal with two fractional digits.
            return this.statement.getBigDecimal(parameterIndex, scale);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBytes(int)
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            // The array is returned as the wrapped statement hands it over. The wrapper neither
            // copies it nor keeps a reference to it.
            return this.statement.getBytes(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDate(int)
     */
    public Date getDate(int parameterIndex) throws SQLException {
        try {
            // With no Calendar, the driver builds the Date in its default time zone. The Calendar
            // overload further down lets the caller pick the zone instead.
            return this.statement.getDate(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTime(int)
     */
    public Time getTime(int parameterIndex) throws SQLException {
        try {
            // Time counterpart of getDate(int). The default time zone applies as well.
            return this.statement.getTime(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(int)
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            // Returns the driver's Timestamp unchanged, including its nanosecond field.
            return this.statement.getTimestamp(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getObject(int)
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            // The wrapped statement picks the Java type from the registered SQL type. The result
            // is returned unwrapped, so an object such as a Blob is the driver's own.
            return this.statement.getObject(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBigDecimal(int)
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            // Keeps whatever scale the driver produces, in contrast to the two-argument form
            // above.
            return this.statement.getBigDecimal(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getObject(int, java.util.Map)
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        try {
            // The raw type map is handed through untouched. It tells the driver which Java classes
            // to use for SQL user-defined types.
            return this.statement.getObject(parameterIndex, map);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getRef(int)
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        try {
            // The Ref is returned unwrapped. Later calls on it go straight to the driver and
            // bypass this wrapper's logging and closed-statement mapping.
            return this.statement.getRef(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBlob(int)
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        try {
            // As with getRef, the Blob bypasses this wrapper once returned, so reading it raises
            // the driver's exceptions directly.
            return this.statement.getBlob(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getClob(int)
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        try {
            // Clob counterpart of getBlob. It is returned unwrapped as well.
            return this.statement.getClob(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getArray(int)
     */
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            // The Array comes straight from the wrapped statement. Calls such as getArray on it
            // are not routed through this class.
            return this.statement.getArray(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDate(int, java.util.Calendar)
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        try {
            // The Calendar supplies the time zone used to build the Date. A UTC calendar and one
            // for another zone can give results that differ by that zone's offset. The calendar is
            // passed on, and the wrapper keeps no reference to it.
            return this.statement.getDate(parameterIndex, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTime(int, java.util.Calendar)
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        try {
            // Time variant of the Calendar-based getter above. The zone comes from cal.
            return this.statement.getTime(parameterIndex, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(int, java.util.Calendar)
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
    throws SQLException {
        try {
            // Timestamp variant. The Calendar only sets the zone, and nanoseconds still come from
            // the driver.
            return this.statement.getTimestamp(parameterIndex, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int)
     */
    public void registerOutParameter(String parameterName, int sqlType)
    throws SQLException {
        try {
            // Named form. The name must match a parameter of the called routine as the wrapped
            // driver resolves names. An unknown name surfaces as the driver's SQLException and is
            // logged below.
            this.statement.registerOutParameter(parameterName, sqlType);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int, int)
     */
    public void registerOutParameter(String parameterName, int sqlType,
            int scale) throws SQLException {
        try {
            // Named counterpart of the scale overload. For example, Types.DECIMAL with scale 4
            // requests four fractional digits.
            this.statement.registerOutParameter(parameterName, sqlType, scale);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int, java.lang.String)
     */
    public void registerOutParameter(String parameterName, int sqlType,
            String typeName) throws SQLException {
        try {
            // Named counterpart of the typeName overload. Both strings go to the driver unchanged.
            this.statement.registerOutParameter(parameterName, sqlType, typeName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setURL(java.lang.String, java.net.URL)
     */
    public void setURL(String parameterName, URL url) throws SQLException {
        try {
            // The URL object is passed through as is. The wrapper does not check its form.
            this.statement.setURL(parameterName, url);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setNull(java.lang.String, int)
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        try {
            // sqlType lets the driver send a typed NULL. For example, Types.INTEGER marks a NULL
            // integer argument.
            this.statement.setNull(parameterName, sqlType);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setBoolean(java.lang.String, boolean)
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        try {
            // Setters forward at once. The wrapper keeps no copy of the values, so the wrapped
            // statement alone holds the parameter state.
            this.statement.setBoolean(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setByte(java.lang.String, byte)
     */
    public void setByte(String parameterName, byte x) throws SQLException {
        try {
            // Byte counterpart of setBoolean. The value goes through without conversion.
            this.statement.setByte(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setShort(java.lang.String, short)
     */
    public void setShort(String parameterName, short x) throws SQLException {
        try {
            // Short counterpart. Any widening to the database type happens in the driver.
            this.statement.setShort(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setInt(java.lang.String, int)
     */
    public void setInt(String parameterName, int x) throws SQLException {
        try {
            // For example, setInt("id", 42) records 42 on the wrapped statement under the name id.
            this.statement.setInt(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setLong(java.lang.String, long)
     */
    public void setLong(String parameterName, long x) throws SQLException {
        try {
            // Long counterpart of setInt. It has the same failure handling.
            this.statement.setLong(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setFloat(java.lang.String, float)
     */
    public void setFloat(String parameterName, float x) throws SQLException {
        try {
            // Float value handed over unchanged. Precision is decided by the driver's conversion.
            this.statement.setFloat(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setDouble(java.lang.String, double)
     */
    public void setDouble(String parameterName, double x) throws SQLException {
        try {
            // Double counterpart of setFloat.
            this.statement.setDouble(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setBigDecimal(java.lang.String, java.math.BigDecimal)
     */
    public void setBigDecimal(String parameterName, BigDecimal x)
    throws SQLException {
        try {
            // The BigDecimal is handed over with its own scale. The wrapper does not round it.
            this.statement.setBigDecimal(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setString(java.lang.String, java.lang.String)
     */
    public void setString(String parameterName, String x) throws SQLException {
        try {
            // A null x is passed on as is. How it is sent is decided by the wrapped statement.
            this.statement.setString(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setBytes(java.lang.String, byte[])
     */
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        try {
            // The array reference is handed to the driver. The wrapper neither copies nor reads
            // it.
            this.statement.setBytes(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date)
     */
    public void setDate(String parameterName, Date x) throws SQLException {
        try {
            // Without a Calendar, the driver converts the Date using its default time zone.
            this.statement.setDate(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time)
     */
    public void setTime(String parameterName, Time x) throws SQLException {
        try {
            // Time counterpart of setDate. It uses the default zone.
            this.statement.setTime(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time, java.util.Calendar)
     */
    public void setTime(String parameterName, Time x, Calendar cal)
    throws SQLException {
        try {
            // The Calendar supplies the zone for converting x. For example, the same Time can be
            // sent with different wall-clock values under UTC and under a zone eight hours behind.
            this.statement.setTime(parameterName, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp)
     */
    public void setTimestamp(String parameterName, Timestamp x)
    throws SQLException {
        try {
            // Timestamp counterpart of setTime. The nanoseconds in x go to the driver unchanged.
            this.statement.setTimestamp(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp, java.util.Calendar)
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
    throws SQLException {
        try {
            // Calendar-aware form. Only the zone interpretation differs from the overload above.
            this.statement.setTimestamp(parameterName, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    public void setAsciiStream(String parameterName, InputStream x, int length)
    throws SQLException {
        try {
            // This int-length form belongs to the CallableStatement interface, so it is called
            // directly. The length-less and long-length forms further down reach the driver
            // through a cast instead.
            this.statement.setAsciiStream(parameterName, x, length);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    public void setBinaryStream(String parameterName, InputStream x, int length)
    throws SQLException {
        try {
            // length counts bytes read from x. It is passed as an int, so it is bounded by
            // Integer.MAX_VALUE.
            this.statement.setBinaryStream(parameterName, x, length);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int, int)
     */
    public void setObject(String parameterName, Object x, int targetSqlType,
            int scale) throws SQLException {
        try {
            // scale matters only for NUMERIC and DECIMAL targets. For example, a BigDecimal with
            // Types.NUMERIC and scale 2 is sent with two fractional digits.
            this.statement.setObject(parameterName, x, targetSqlType, scale);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int)
     */
    public void setObject(String parameterName, Object x, int targetSqlType)
    throws SQLException {
        try {
            // targetSqlType asks the driver to convert x to that SQL type before sending it.
            this.statement.setObject(parameterName, x, targetSqlType);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object)
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        try {
            // With no target type, the driver infers the SQL type from the runtime class of x.
            this.statement.setObject(parameterName, x);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, int)
     */
    public void setCharacterStream(String parameterName, Reader reader, int length)
    throws SQLException {
        try {
            // Under JDBC, length here counts characters, not bytes, which sets it apart from the
            // stream setters above.
            this.statement.setCharacterStream(parameterName, reader, length);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date, java.util.Calendar)
     */
    public void setDate(String parameterName, Date x, Calendar cal)
    throws SQLException {
        try {
            // Date setter with an explicit Calendar for the zone. It mirrors setTime with a
            // Calendar.
            this.statement.setDate(parameterName, x, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setNull(java.lang.String, int, java.lang.String)
     */
    public void setNull(String parameterName, int sqlType, String typeName)
    throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getString(java.lang.String)
     */
    public String getString(String parameterName) throws SQLException {
        try {
            // The named getters from here on mirror the index-based ones above and follow the same
            // path. Only the lookup key differs.
            return this.statement.getString(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        try {
            // As with the index form, SQL NULL reads as false, and wasNull tells the two cases
            // apart.
            return this.statement.getBoolean(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getByte(java.lang.String)
     */
    public byte getByte(String parameterName) throws SQLException {
        try {
            // Named byte getter. It has the same NULL-as-zero rule as the index form.
            return this.statement.getByte(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getShort(java.lang.String)
     */
    public short getShort(String parameterName) throws SQLException {
        try {
            // Named short getter, forwarded unchanged.
            return this.statement.getShort(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getInt(java.lang.String)
     */
    public int getInt(String parameterName) throws SQLException {
        try {
            // For example, getInt("count") on an OUT parameter holding 7 returns 7, and a
            // following wasNull returns false.
            return this.statement.getInt(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getLong(java.lang.String)
     */
    public long getLong(String parameterName) throws SQLException {
        try {
            // Named long getter, forwarded unchanged.
            return this.statement.getLong(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getFloat(java.lang.String)
     */
    public float getFloat(String parameterName) throws SQLException {
        try {
            // Named float getter. Any conversion happens in the driver.
            return this.statement.getFloat(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDouble(java.lang.String)
     */
    public double getDouble(String parameterName) throws SQLException {
        try {
            // Named double getter, forwarded unchanged.
            return this.statement.getDouble(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBytes(java.lang.String)
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        try {
            // Named byte-array getter. The array is returned as the driver provides it.
            return this.statement.getBytes(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDate(java.lang.String)
     */
    public Date getDate(String parameterName) throws SQLException {
        try {
            // Uses the driver's default time zone, like getDate(int).
            return this.statement.getDate(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTime(java.lang.String)
     */
    public Time getTime(String parameterName) throws SQLException {
        try {
            // Named Time getter with the default zone.
            return this.statement.getTime(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(java.lang.String)
     */
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        try {
            // Named Timestamp getter with the default zone.
            return this.statement.getTimestamp(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getObject(java.lang.String)
     */
    public Object getObject(String parameterName) throws SQLException {
        try {
            // The result type follows the registered SQL type, as in getObject(int).
            return this.statement.getObject(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBigDecimal(java.lang.String)
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        try {
            // Named form of the one-argument getBigDecimal. The scale is whatever the driver
            // returns.
            return this.statement.getBigDecimal(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getObject(java.lang.String, java.util.Map)
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        try {
            // The type map is passed to the driver unchanged, as in the index form.
            return this.statement.getObject(parameterName, map);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getRef(java.lang.String)
     */
    public Ref getRef(String parameterName) throws SQLException {
        try {
            // Returned Ref is unwrapped, so its methods bypass this wrapper.
            return this.statement.getRef(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBlob(java.lang.String)
     */
    public Blob getBlob(String parameterName) throws SQLException {
        try {
            // Returned Blob is unwrapped. Exceptions from it come from the driver directly.
            return this.statement.getBlob(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getClob(java.lang.String)
     */
    public Clob getClob(String parameterName) throws SQLException {
        try {
            // Named Clob getter, returned unwrapped.
            return this.statement.getClob(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getArray(java.lang.String)
     */
    public Array getArray(String parameterName) throws SQLException {
        try {
            // Named Array getter, returned unwrapped.
            return this.statement.getArray(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDate(java.lang.String, java.util.Calendar)
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        try {
            // The Calendar sets the time zone for building the Date, as in the index form.
            return this.statement.getDate(parameterName, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTime(java.lang.String, java.util.Calendar)
     */
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        try {
            // Named Time getter with a caller-chosen zone.
            return this.statement.getTime(parameterName, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(java.lang.String, java.util.Calendar)
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal)
    throws SQLException {
        try {
            // Named Timestamp getter with a caller-chosen zone.
            return this.statement.getTimestamp(parameterName, cal);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getURL(int)
     */
    public URL getURL(int parameterIndex) throws SQLException {
        try {
            // The driver builds the URL from the parameter value. A value that does not form a URL
            // surfaces as the driver's SQLException and is logged below.
            return this.statement.getURL(parameterIndex);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getURL(java.lang.String)
     */
    public URL getURL(String parameterName) throws SQLException {
        try {
            // Named URL getter, with the same handling as the index form.
            return this.statement.getURL(parameterName);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        try {
            // Picks the cast by runtime type: a Jdbc4CallableStatement is called as that class,
            // and anything else is cast to BaseCallableStatement. If statement is null, instanceof
            // is false, the cast of null succeeds, and the call throws NullPointerException, which
            // becomes the closed-statement exception.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getCharacterStream(parameterIndex);
            } else {
                // A statement that is neither type makes this cast throw ClassCastException.
                // Neither catch block handles it, so it reaches the caller without being logged.
                return ((BaseCallableStatement) this.statement).getCharacterStream(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        try {
            // Named form, with the same two-way dispatch and the same null handling as the index
            // form above.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getCharacterStream(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getCharacterStream(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        try {
            // National-character reader. It has the same dispatch as getCharacterStream, and a
            // null statement again ends as the closed-statement exception.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getNCharacterStream(parameterIndex);
            } else {
                return ((BaseCallableStatement) this.statement).getNCharacterStream(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        try {
            // Named national-character reader. The name is resolved by the driver.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getNCharacterStream(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getNCharacterStream(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getNString(int parameterIndex) throws SQLException {
        try {
            // Returns the national-character string. SQL NULL comes back as a Java null.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getNString(parameterIndex);
            } else {
                return ((BaseCallableStatement) this.statement).getNString(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public String getNString(String parameterName) throws SQLException {
        try {
            // Named form of getNString, with the same two-way cast.
            if (this.statement instanceof Jdbc4CallableStatement) {
                return ((Jdbc4CallableStatement) this.statement).getNString(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getNString(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setAsciiStream(String parameterName, InputStream x)
    throws SQLException {
        try {
            // With no length given, the driver reads the stream until it ends, and it decides when
            // that reading happens.
            if (this.statement instanceof Jdbc4CallableStatement) {
                 ((Jdbc4CallableStatement) this.statement).setAsciiStream(parameterName, x);
            } else {
                 ((BaseCallableStatement) this.statement).setAsciiStream(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setAsciiStream(String parameterName, InputStream x, long length)
    throws SQLException {
        try {
            // The long length allows values above Integer.MAX_VALUE, which the int overload cannot
            // express. For example, a length of 3,000,000,000 bytes fits here but not there.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setAsciiStream(parameterName, x, length);
            } else {
                ((BaseCallableStatement) this.statement).setAsciiStream(parameterName, x, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBinaryStream(String parameterName, InputStream x)
    throws SQLException {
        try {
            // Binary counterpart of the length-less ASCII setter. The stream is read to its end by
            // the driver.
            if (this.statement instanceof Jdbc4CallableStatement) {
                 ((Jdbc4CallableStatement) this.statement).setBinaryStream(parameterName, x);
            } else {
                 ((BaseCallableStatement) this.statement).setBinaryStream(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, long length)
    throws SQLException {
        try {
            // Long-length binary stream. It has the same range advantage over the int form above.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setBinaryStream(parameterName, x, length);
            } else {
                ((BaseCallableStatement) this.statement).setBinaryStream(parameterName, x, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        try {
            // Passes an existing Blob object. The driver reads its content when it sends the
            // value.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setBlob(parameterName, x);
            } else {
                ((BaseCallableStatement) this.statement).setBlob(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        try {
            // Stream form of setBlob. The driver reads x until it ends.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setBlob(parameterName, x);
            } else {
                ((BaseCallableStatement) this.statement).setBlob(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setBlob(String parameterName, InputStream x, long length)
    throws SQLException {
        try {
            // Here length tells the driver how many bytes of x make up the value.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setBlob(parameterName, x, length);
            } else {
                ((BaseCallableStatement) this.statement).setBlob(parameterName, x, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setCharacterStream(String parameterName, Reader reader)
    throws SQLException {
        try {
            // Reader form with no length. The driver reads characters until the reader ends.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setCharacterStream(parameterName, reader);
            } else {
                ((BaseCallableStatement) this.statement).setCharacterStream(parameterName, reader);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setCharacterStream(String parameterName, Reader reader, long length)
    throws SQLException {
        try {
            // length counts characters, and its long type allows values above Integer.MAX_VALUE.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setCharacterStream(parameterName, reader, length);
            } else {
                ((BaseCallableStatement) this.statement).setCharacterStream(parameterName, reader, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

   public void setClob(String parameterName, Clob x) throws SQLException {
        try {
            // Passes an existing Clob object through the same dispatch as the other JDBC 4
            // setters.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setClob(parameterName, x);
            } else {
                ((BaseCallableStatement) this.statement).setClob(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        try {
            // Reader-based CLOB value, read to its end by the driver.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setClob(parameterName, reader);
            } else {
                ((BaseCallableStatement) this.statement).setClob(parameterName, reader);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setClob(String parameterName, Reader reader, long length)
    throws SQLException {
        try {
            // Reader-based CLOB value with an explicit character count.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setClob(parameterName, reader, length);
            } else {
                ((BaseCallableStatement) this.statement).setClob(parameterName, reader, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNCharacterStream(String parameterName, Reader value)
    throws SQLException {
        try {
            // National-character reader with no length. The dispatch and error handling match
            // setCharacterStream.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNCharacterStream(parameterName, value);
            } else {
                ((BaseCallableStatement) this.statement).setNCharacterStream(parameterName, value);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNCharacterStream(String parameterName, Reader value, long length)
    throws SQLException {
        try {
            // National-character reader with a long character count.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNCharacterStream(parameterName, value, length);
            } else {
                ((BaseCallableStatement) this.statement).setNCharacterStream(parameterName, value, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        try {
            // Reader-based NCLOB value, read to its end by the driver.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNClob(parameterName, reader);
            } else {
                ((BaseCallableStatement) this.statement).setNClob(parameterName, reader);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, Reader reader, long length)
    throws SQLException {
        try {
            // Reader-based NCLOB value with an explicit character count.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNClob(parameterName, reader, length);
            } else {
                ((BaseCallableStatement) this.statement).setNClob(parameterName, reader, length);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNString(String parameterName, String value) throws SQLException {
        try {
            // National-character string. A null value is handed to the driver as is.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNString(parameterName, value);
            } else {
                ((BaseCallableStatement) this.statement).setNString(parameterName, value);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // The NClob is returned unwrapped from whichever cast applies.
                return ((Jdbc4CallableStatement) this.statement).getNClob(parameterIndex);
            } else {
                return ((BaseCallableStatement) this.statement).getNClob(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public NClob getNClob(String parameterName) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // Named NClob getter, with the same two-way dispatch.
                return ((Jdbc4CallableStatement) this.statement).getNClob(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getNClob(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // The RowId is returned as the driver builds it. The wrapper does not inspect its
                // bytes.
                return ((Jdbc4CallableStatement) this.statement).getRowId(parameterIndex);
            } else {
                return ((BaseCallableStatement) this.statement).getRowId(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public RowId getRowId(String parameterName) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // Named RowId getter, with the same dispatch and null handling.
                return ((Jdbc4CallableStatement) this.statement).getRowId(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getRowId(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // The SQLXML object is returned unwrapped, so reading it goes straight to the
                // driver.
                return ((Jdbc4CallableStatement) this.statement).getSQLXML(parameterIndex);
            } else {
                return ((BaseCallableStatement) this.statement).getSQLXML(parameterIndex);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        try {
            if (this.statement instanceof Jdbc4CallableStatement) {
                // Named SQLXML getter, with the same dispatch.
                return ((Jdbc4CallableStatement) this.statement).getSQLXML(parameterName);
            } else {
                return ((BaseCallableStatement) this.statement).getSQLXML(parameterName);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        try {
            // Passes an existing NClob object through the two-way dispatch.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNClob(parameterName, x);
            } else {
                ((BaseCallableStatement) this.statement).setNClob(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }



    public void setRowId(String parameterName, RowId x) throws SQLException {
        try {
            // Named RowId setter. The value is handed over unchanged.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setRowId(parameterName, x);
            } else {
                ((BaseCallableStatement) this.statement).setRowId(parameterName, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        try {
            // Named SQLXML setter. The driver reads xmlObject when it sends the value.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setSQLXML(parameterName, xmlObject);
            } else {
                ((BaseCallableStatement) this.statement).setSQLXML(parameterName, xmlObject);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        try {
            // The index-based JDBC 4 setters from here take the same dispatch path as the named
            // ones above. Under JDBC, parameterIndex counts from 1.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setNClob(parameterIndex, x);
            } else {
                ((BaseCallableStatement) this.statement).setNClob(parameterIndex, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        try {
            // Index-based RowId setter. A null statement ends as the closed-statement exception,
            // through the null cast and call.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setRowId(parameterIndex, x);
            } else {
                ((BaseCallableStatement) this.statement).setRowId(parameterIndex, x);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        try {
            // Index-based SQLXML setter with the same two-way dispatch.
            if (this.statement instanceof Jdbc4CallableStatement) {
                ((Jdbc4CallableStatement) this.statement).setSQLXML(parameterIndex, xmlObject);
            } else {
                ((BaseCallableStatement) this.statement).setSQLXML(parameterIndex, xmlObject);
            }
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        try {
            // Goes through the CallableStatement interface, so it needs no cast and does not
            // depend on the two driver classes. type selects the Java class the driver converts
            // to, for example String.class.
            return this.statement.getObject(parameterIndex, type);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        try {
            // Named form of the typed getter, also called through the interface.
            return this.statement.getObject(parameterName, type);
        } catch (NullPointerException e) {
            throw this.statementClosedException();
        } catch (SQLException e) {
            this.log.e(e);
            throw e;
        }
    }

	public boolean isWrapperFor(Class<?> iface)
	{
		// Passes this wrapper, not the wrapped statement, so the check concerns the wrapper
		// object. With no throws clause, this method cannot raise a checked SQLException.
		return JdbcWrapperSupport.isCastable(iface, this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
        // castOrNull is asked about the wrapper itself. A null result means no match for iface and
        // leads to the exception below.
        Object object = JdbcWrapperSupport.castOrNull(iface, this);
        if (object == null)
        {
            // HY000 is the general-error SQLState. getCanonicalName puts the requested type's full
            // name in the message, for example java.sql.Connection.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }
        // The cast to T is unchecked and erased at run time, so this line itself never throws.
        return (T) object;
	}
}

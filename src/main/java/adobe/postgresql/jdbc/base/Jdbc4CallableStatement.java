/*
 * Wraps a BaseCallableStatement in the pooled prepared-statement handle and answers the
 * CallableStatement calls by forwarding them to it. The wrapped statement sits in the inherited
 * statement field, which is supplied together with a QueryState through the constructor or
 * initialize; call() views that field with its callable type. Each override first runs checkOpen,
 * then passes its arguments unchanged to the same-named method of the wrapped statement and
 * returns that result as is. The handle keeps no parameter values, registrations or results of its
 * own, so all such state lives in the wrapped statement.
 */
package adobe.postgresql.jdbc.base;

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
 * A pooled CallableStatement handle: the pooled PreparedStatement handle plus the calls only a
 * CallableStatement has, all going to the real statement.
 */
public class Jdbc4CallableStatement extends PoolablePreparedStatement implements CallableStatement
{
    private static String footprint = "$Revision$";

    /**
     * Takes no statement, so initialize must supply one before any forwarding method is used,
     * since each of them reaches the wrapped statement through call().
     */
    public Jdbc4CallableStatement()
    {
    }

    /**
     * Typing the argument as BaseCallableStatement lets call() cast the stored field without
     * failing for handles built through this constructor.
     */
    public Jdbc4CallableStatement(BaseCallableStatement ds, QueryState qs)
    {
        super(ds, qs);
    }

    /**
     * Rebinds the handle to another callable statement and query state. The narrowed parameter
     * type keeps the cast in call() valid after reinitialising, and the storing itself is left to
     * the parent's initialize.
     */
    public void initialize(BaseCallableStatement ds, QueryState qs)
    {
        super.initialize(ds, qs);
    }

    /**
     * Package-private view of the inherited statement field with its callable type. The cast runs
     * on every call and throws ClassCastException if the field holds any other statement type.
     */
    BaseCallableStatement call()
    {
        return (BaseCallableStatement) statement;
    }

    /**
     * Registers an out parameter by index and java.sql.Types code. Nothing is recorded in this
     * handle, so later getters and wasNull depend on the wrapped statement having kept this
     * registration.
     */
    @Override
    public void registerOutParameter(int p0, int p1) throws SQLException
    {
        // Every CallableStatement override in this class calls checkOpen before touching call(),
        // so anything checkOpen rejects never reaches the wrapped statement.
        checkOpen();
        call().registerOutParameter(p0, p1);
    }

    /**
     * The third int is the scale, as in the JDBC overload for NUMERIC and DECIMAL out parameters,
     * and it is passed on without any check here.
     */
    @Override
    public void registerOutParameter(int p0, int p1, int p2) throws SQLException
    {
        checkOpen();
        call().registerOutParameter(p0, p1, p2);
    }

    /**
     * Reports on the last out parameter read. The getters in this handle forward without
     * inspecting values, so the answer comes entirely from the wrapped statement's own record of
     * its last read.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        checkOpen();
        return call().wasNull();
    }

    /**
     * Index-based out-parameter getters from here through getTimestamp(int, Calendar) pass the
     * 1-based index straight through; range checks and type conversion happen only in the wrapped
     * statement.
     */
    @Override
    public String getString(int p0) throws SQLException
    {
        checkOpen();
        return call().getString(p0);
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException
    {
        checkOpen();
        return call().getBoolean(p0);
    }

    @Override
    public byte getByte(int p0) throws SQLException
    {
        checkOpen();
        return call().getByte(p0);
    }

    @Override
    public short getShort(int p0) throws SQLException
    {
        checkOpen();
        return call().getShort(p0);
    }

    @Override
    public int getInt(int p0) throws SQLException
    {
        checkOpen();
        return call().getInt(p0);
    }

    @Override
    public long getLong(int p0) throws SQLException
    {
        checkOpen();
        return call().getLong(p0);
    }

    @Override
    public float getFloat(int p0) throws SQLException
    {
        checkOpen();
        return call().getFloat(p0);
    }

    @Override
    public double getDouble(int p0) throws SQLException
    {
        checkOpen();
        return call().getDouble(p0);
    }

    /**
     * JDBC's deprecated overload with an explicit scale as the second argument. It is forwarded to
     * its own counterpart rather than mapped onto getBigDecimal(int).
     */
    @Override
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException
    {
        checkOpen();
        return call().getBigDecimal(p0, p1);
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException
    {
        checkOpen();
        return call().getBytes(p0);
    }

    @Override
    public Date getDate(int p0) throws SQLException
    {
        checkOpen();
        return call().getDate(p0);
    }

    @Override
    public Time getTime(int p0) throws SQLException
    {
        checkOpen();
        return call().getTime(p0);
    }

    @Override
    public Timestamp getTimestamp(int p0) throws SQLException
    {
        checkOpen();
        return call().getTimestamp(p0);
    }

    /**
     * Returns the wrapped statement's object for the parameter unchanged; the handle does no
     * conversion.
     */
    @Override
    public Object getObject(int p0) throws SQLException
    {
        checkOpen();
        return call().getObject(p0);
    }

    @Override
    public BigDecimal getBigDecimal(int p0) throws SQLException
    {
        checkOpen();
        return call().getBigDecimal(p0);
    }

    /**
     * The type map is handed over unchanged, so a null or empty map gets whatever treatment the
     * wrapped statement gives it.
     */
    @Override
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException
    {
        checkOpen();
        return call().getObject(p0, p1);
    }

    @Override
    public Ref getRef(int p0) throws SQLException
    {
        checkOpen();
        return call().getRef(p0);
    }

    @Override
    public Blob getBlob(int p0) throws SQLException
    {
        checkOpen();
        return call().getBlob(p0);
    }

    @Override
    public Clob getClob(int p0) throws SQLException
    {
        checkOpen();
        return call().getClob(p0);
    }

    @Override
    public Array getArray(int p0) throws SQLException
    {
        checkOpen();
        return call().getArray(p0);
    }

    /**
     * Calendar variants forward the calendar as well, so time-zone interpretation is left wholly
     * to the wrapped statement.
     */
    @Override
    public Date getDate(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getDate(p0, p1);
    }

    @Override
    public Time getTime(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getTime(p0, p1);
    }

    @Override
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getTimestamp(p0, p1);
    }

    /**
     * This form carries a type name alongside the Types code, which JDBC defines for user-defined
     * and REF out parameters.
     */
    @Override
    public void registerOutParameter(int p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        call().registerOutParameter(p0, p1, p2);
    }

    /**
     * By-name registration overloads mirror the index ones. The name is not resolved here, so any
     * failure for an unknown name comes from the wrapped statement.
     */
    @Override
    public void registerOutParameter(String p0, int p1) throws SQLException
    {
        checkOpen();
        call().registerOutParameter(p0, p1);
    }

    @Override
    public void registerOutParameter(String p0, int p1, int p2) throws SQLException
    {
        checkOpen();
        call().registerOutParameter(p0, p1, p2);
    }

    @Override
    public void registerOutParameter(String p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        call().registerOutParameter(p0, p1, p2);
    }

    @Override
    public URL getURL(int p0) throws SQLException
    {
        checkOpen();
        return call().getURL(p0);
    }

    /**
     * Named-parameter setters start here. Index-based setters are not declared in this class, so
     * both kinds reach the wrapped statement by different paths.
     */
    @Override
    public void setURL(String p0, URL p1) throws SQLException
    {
        checkOpen();
        call().setURL(p0, p1);
    }

    /**
     * setNull by name with a Types code; the overload further down adds a type name for
     * user-defined types.
     */
    @Override
    public void setNull(String p0, int p1) throws SQLException
    {
        checkOpen();
        call().setNull(p0, p1);
    }

    @Override
    public void setBoolean(String p0, boolean p1) throws SQLException
    {
        checkOpen();
        call().setBoolean(p0, p1);
    }

    @Override
    public void setByte(String p0, byte p1) throws SQLException
    {
        checkOpen();
        call().setByte(p0, p1);
    }

    @Override
    public void setShort(String p0, short p1) throws SQLException
    {
        checkOpen();
        call().setShort(p0, p1);
    }

    @Override
    public void setInt(String p0, int p1) throws SQLException
    {
        checkOpen();
        call().setInt(p0, p1);
    }

    @Override
    public void setLong(String p0, long p1) throws SQLException
    {
        checkOpen();
        call().setLong(p0, p1);
    }

    @Override
    public void setFloat(String p0, float p1) throws SQLException
    {
        checkOpen();
        call().setFloat(p0, p1);
    }

    @Override
    public void setDouble(String p0, double p1) throws SQLException
    {
        checkOpen();
        call().setDouble(p0, p1);
    }

    @Override
    public void setBigDecimal(String p0, BigDecimal p1) throws SQLException
    {
        checkOpen();
        call().setBigDecimal(p0, p1);
    }

    @Override
    public void setString(String p0, String p1) throws SQLException
    {
        checkOpen();
        call().setString(p0, p1);
    }

    @Override
    public void setBytes(String p0, byte[] p1) throws SQLException
    {
        checkOpen();
        call().setBytes(p0, p1);
    }

    @Override
    public void setDate(String p0, Date p1) throws SQLException
    {
        checkOpen();
        call().setDate(p0, p1);
    }

    @Override
    public void setTime(String p0, Time p1) throws SQLException
    {
        checkOpen();
        call().setTime(p0, p1);
    }

    @Override
    public void setTimestamp(String p0, Timestamp p1) throws SQLException
    {
        checkOpen();
        call().setTimestamp(p0, p1);
    }

    /**
     * The int-length stream setters are distinct from the long-length and length-free overloads
     * further down. Each is forwarded to its own counterpart, so length handling depends on which
     * overload the caller picks.
     */
    @Override
    public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        call().setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException
    {
        checkOpen();
        call().setBinaryStream(p0, p1, p2);
    }

    /**
     * Four-argument form: the target Types code comes first, then the scale or length, per JDBC.
     * Both ints are forwarded in order, so swapping them at a call site is not caught here.
     */
    @Override
    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException
    {
        checkOpen();
        call().setObject(p0, p1, p2, p3);
    }

    @Override
    public void setObject(String p0, Object p1, int p2) throws SQLException
    {
        checkOpen();
        call().setObject(p0, p1, p2);
    }

    /**
     * With no target type given, the wrapped statement must infer one from the Java class of the
     * value.
     */
    @Override
    public void setObject(String p0, Object p1) throws SQLException
    {
        checkOpen();
        call().setObject(p0, p1);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException
    {
        checkOpen();
        call().setCharacterStream(p0, p1, p2);
    }

    /**
     * Calendar-taking setters pass the calendar along for the wrapped statement to apply when it
     * converts the value.
     */
    @Override
    public void setDate(String p0, Date p1, Calendar p2) throws SQLException
    {
        checkOpen();
        call().setDate(p0, p1, p2);
    }

    @Override
    public void setTime(String p0, Time p1, Calendar p2) throws SQLException
    {
        checkOpen();
        call().setTime(p0, p1, p2);
    }

    @Override
    public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException
    {
        checkOpen();
        call().setTimestamp(p0, p1, p2);
    }

    /**
     * The type name is forwarded with the Types code for parameters of user-defined or REF type.
     */
    @Override
    public void setNull(String p0, int p1, String p2) throws SQLException
    {
        checkOpen();
        call().setNull(p0, p1, p2);
    }

    /**
     * By-name getters from here on have no position to resolve in this handle; mapping a name to a
     * parameter is left to the wrapped statement.
     */
    @Override
    public String getString(String p0) throws SQLException
    {
        checkOpen();
        return call().getString(p0);
    }

    @Override
    public boolean getBoolean(String p0) throws SQLException
    {
        checkOpen();
        return call().getBoolean(p0);
    }

    @Override
    public byte getByte(String p0) throws SQLException
    {
        checkOpen();
        return call().getByte(p0);
    }

    @Override
    public short getShort(String p0) throws SQLException
    {
        checkOpen();
        return call().getShort(p0);
    }

    @Override
    public int getInt(String p0) throws SQLException
    {
        checkOpen();
        return call().getInt(p0);
    }

    @Override
    public long getLong(String p0) throws SQLException
    {
        checkOpen();
        return call().getLong(p0);
    }

    @Override
    public float getFloat(String p0) throws SQLException
    {
        checkOpen();
        return call().getFloat(p0);
    }

    @Override
    public double getDouble(String p0) throws SQLException
    {
        checkOpen();
        return call().getDouble(p0);
    }

    /**
     * The array returned is whatever the wrapped statement hands back; this handle neither copies
     * nor caches it.
     */
    @Override
    public byte[] getBytes(String p0) throws SQLException
    {
        checkOpen();
        return call().getBytes(p0);
    }

    @Override
    public Date getDate(String p0) throws SQLException
    {
        checkOpen();
        return call().getDate(p0);
    }

    @Override
    public Time getTime(String p0) throws SQLException
    {
        checkOpen();
        return call().getTime(p0);
    }

    @Override
    public Timestamp getTimestamp(String p0) throws SQLException
    {
        checkOpen();
        return call().getTimestamp(p0);
    }

    @Override
    public Object getObject(String p0) throws SQLException
    {
        checkOpen();
        return call().getObject(p0);
    }

    @Override
    public BigDecimal getBigDecimal(String p0) throws SQLException
    {
        checkOpen();
        return call().getBigDecimal(p0);
    }

    @Override
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException
    {
        checkOpen();
        return call().getObject(p0, p1);
    }

    @Override
    public Ref getRef(String p0) throws SQLException
    {
        checkOpen();
        return call().getRef(p0);
    }

    @Override
    public Blob getBlob(String p0) throws SQLException
    {
        checkOpen();
        return call().getBlob(p0);
    }

    @Override
    public Clob getClob(String p0) throws SQLException
    {
        checkOpen();
        return call().getClob(p0);
    }

    @Override
    public Array getArray(String p0) throws SQLException
    {
        checkOpen();
        return call().getArray(p0);
    }

    @Override
    public Date getDate(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getDate(p0, p1);
    }

    @Override
    public Time getTime(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getTime(p0, p1);
    }

    @Override
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException
    {
        checkOpen();
        return call().getTimestamp(p0, p1);
    }

    @Override
    public URL getURL(String p0) throws SQLException
    {
        checkOpen();
        return call().getURL(p0);
    }

    /**
     * JDBC 4 RowId accessors by index and by name forward like the rest, and the handle makes no
     * check that the feature is supported.
     */
    @Override
    public RowId getRowId(int p0) throws SQLException
    {
        checkOpen();
        return call().getRowId(p0);
    }

    @Override
    public RowId getRowId(String p0) throws SQLException
    {
        checkOpen();
        return call().getRowId(p0);
    }

    @Override
    public void setRowId(String p0, RowId p1) throws SQLException
    {
        checkOpen();
        call().setRowId(p0, p1);
    }

    /**
     * National-character setters take the same path, so any difference from the plain string and
     * stream setters is decided by the wrapped statement.
     */
    @Override
    public void setNString(String p0, String p1) throws SQLException
    {
        checkOpen();
        call().setNString(p0, p1);
    }

    @Override
    public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        call().setNCharacterStream(p0, p1, p2);
    }

    @Override
    public void setNClob(String p0, NClob p1) throws SQLException
    {
        checkOpen();
        call().setNClob(p0, p1);
    }

    /**
     * Reader and stream Clob or Blob setters with a long length. The count is passed as is, with
     * no check against how much the reader or stream actually holds.
     */
    @Override
    public void setClob(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        call().setClob(p0, p1, p2);
    }

    @Override
    public void setBlob(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        call().setBlob(p0, p1, p2);
    }

    @Override
    public void setNClob(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        call().setNClob(p0, p1, p2);
    }

    @Override
    public NClob getNClob(int p0) throws SQLException
    {
        checkOpen();
        return call().getNClob(p0);
    }

    @Override
    public NClob getNClob(String p0) throws SQLException
    {
        checkOpen();
        return call().getNClob(p0);
    }

    /**
     * The SQLXML setter and getters are forwarded as well, so the object a getter returns is the
     * one the wrapped statement produced.
     */
    @Override
    public void setSQLXML(String p0, SQLXML p1) throws SQLException
    {
        checkOpen();
        call().setSQLXML(p0, p1);
    }

    @Override
    public SQLXML getSQLXML(int p0) throws SQLException
    {
        checkOpen();
        return call().getSQLXML(p0);
    }

    @Override
    public SQLXML getSQLXML(String p0) throws SQLException
    {
        checkOpen();
        return call().getSQLXML(p0);
    }

    @Override
    public String getNString(int p0) throws SQLException
    {
        checkOpen();
        return call().getNString(p0);
    }

    @Override
    public String getNString(String p0) throws SQLException
    {
        checkOpen();
        return call().getNString(p0);
    }

    /**
     * Character-stream getters return the wrapped statement's Reader as is, so reading it consumes
     * that statement's value.
     */
    @Override
    public Reader getNCharacterStream(int p0) throws SQLException
    {
        checkOpen();
        return call().getNCharacterStream(p0);
    }

    @Override
    public Reader getNCharacterStream(String p0) throws SQLException
    {
        checkOpen();
        return call().getNCharacterStream(p0);
    }

    @Override
    public Reader getCharacterStream(int p0) throws SQLException
    {
        checkOpen();
        return call().getCharacterStream(p0);
    }

    @Override
    public Reader getCharacterStream(String p0) throws SQLException
    {
        checkOpen();
        return call().getCharacterStream(p0);
    }

    /**
     * Blob and Clob object setters by name hand the object on without reading it here.
     */
    @Override
    public void setBlob(String p0, Blob p1) throws SQLException
    {
        checkOpen();
        call().setBlob(p0, p1);
    }

    @Override
    public void setClob(String p0, Clob p1) throws SQLException
    {
        checkOpen();
        call().setClob(p0, p1);
    }

    @Override
    public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        call().setAsciiStream(p0, p1, p2);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException
    {
        checkOpen();
        call().setBinaryStream(p0, p1, p2);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        checkOpen();
        call().setCharacterStream(p0, p1, p2);
    }

    /**
     * Length-free stream setters leave the whole stream or reader for the wrapped statement to
     * consume.
     */
    @Override
    public void setAsciiStream(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        call().setAsciiStream(p0, p1);
    }

    @Override
    public void setBinaryStream(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        call().setBinaryStream(p0, p1);
    }

    @Override
    public void setCharacterStream(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        call().setCharacterStream(p0, p1);
    }

    @Override
    public void setNCharacterStream(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        call().setNCharacterStream(p0, p1);
    }

    @Override
    public void setClob(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        call().setClob(p0, p1);
    }

    @Override
    public void setBlob(String p0, InputStream p1) throws SQLException
    {
        checkOpen();
        call().setBlob(p0, p1);
    }

    @Override
    public void setNClob(String p0, Reader p1) throws SQLException
    {
        checkOpen();
        call().setNClob(p0, p1);
    }

    /**
     * Typed getters added in JDBC 4.1: the Class argument fixes the return type T, and any
     * conversion the wrapped statement cannot make fails from there.
     */
    @Override
    public <T> T getObject(int p0, Class<T> p1) throws SQLException
    {
        checkOpen();
        return call().getObject(p0, p1);
    }

    @Override
    public <T> T getObject(String p0, Class<T> p1) throws SQLException
    {
        checkOpen();
        // As with the index version, the Class argument is only carried through to the wrapped
        // statement.
        return call().getObject(p0, p1);
    }
}

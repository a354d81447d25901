/*
 * Implements JDBC CallableStatement on top of ExtendedStatement. Each index-based getter first
 * fetches the registered OUT slot through out(), which also records wasNull, and only then asks
 * the FieldValue to convert its value. Every named getter and setter turns the name into a 1-based
 * index with findParameter and calls the index form. findParameter parses the procedure name from
 * the call text, queries the PostgreSQL catalog once for the argument names, and caches them in
 * parameterNames. When the call has a "? =" return slot, every named index is shifted up by one.
 */
package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The java.sql.CallableStatement of the driver. The call escape is translated by the connection's
 * escape translator; registered OUT parameters are filled from the first row the call returns,
 * in the order they were registered. Parameters named by the JDBC methods are looked up in the
 * procedure's argument names.
 */
public class BaseCallableStatement extends ExtendedStatement implements CallableStatement
{
    private static String footprint = "$Revision$";

    /** Finds the procedure name in "{[? =] call name(...)}". */
    private static final Pattern CALL_NAME = Pattern.compile("(?is)^\\s*\\{?\\s*(\\?\\s*=\\s*)?call\\s+([^\\s(]+)"); // NO_I18N

    /**
     * Null flag of the most recent read. Only out() sets it, and every typed getter and
     * convertObject read it right after out() returns, so wasNull() describes the last getter
     * called. It stays false until the first read.
     */
    boolean wasNull;
    /** Argument names of the procedure, looked up on the first use of a name. */
    String[] parameterNames;

    /**
     * Creates the object without a connection or SQL text; the initialize methods below supply
     * them.
     */
    public BaseCallableStatement()
    {
    }

    public BaseCallableStatement(BaseConnection conn, String callSyntax, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        // All construction goes through initialize, so an object built with the no-argument
        // constructor can be set up the same way later.
        initialize(conn, callSyntax, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public void initialize(BaseConnection conn, String callSyntax, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        // Forwards to the inherited eight-argument initialize with the fixed trailing arguments
        // false, null, null. loadParameterNames passes the same three when it creates its catalog
        // lookup statement.
        initialize(conn, callSyntax, resultSetType, resultSetConcurrency, resultSetHoldability, false, null, null);
    }

    /**
     * The registered OUT parameter at the 1-based index; wasNull is set from its value.
     */
    FieldValue out(int parameterIndex) throws SQLException
    {
        // Runs before the slot lookup, so a closed statement fails here rather than on a missing
        // parameter.
        checkOpen();
        FieldValue field = parameters.getOutput(parameterIndex);
        // No slot for this index means the parameter cannot be read. The error carries the index
        // as text, the same error code findParameter uses for an unknown name.
        if (field == null)
            throw exceptions.createWithArgs(6212, new String[] { Integer.toString(parameterIndex) });
        // Recorded before any conversion, so the caller can test wasNull and skip converting a SQL
        // NULL.
        wasNull = field.isNull();
        return field;
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        checkOpen();
        // getOutput is called before the array is written, and its result is discarded. outputs is
        // 0-based, hence the index minus one on the next line.
        parameters.getOutput(parameterIndex);
        // Replaces whatever slot was there, so registering the same index again keeps only the
        // latest type.
        parameters.outputs[parameterIndex - 1] = new FieldValue(sqlType, connection);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        checkOpen();
        parameters.getOutput(parameterIndex);
        // Same as the two-argument form, but the scale is stored in the new FieldValue along with
        // the type.
        parameters.outputs[parameterIndex - 1] = new FieldValue(sqlType, scale, connection);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        // Delegates to the two-argument form; typeName is not passed on.
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        checkOpen();
        // Returns the flag left by the last getter. It does not re-read any slot.
        return wasNull;
    }

    /**
     * getObject with a target class, for the classes the other getters return.
     */
    <T> T convertObject(int parameterIndex, Class<T> type) throws SQLException
    {
        Object value;
        // Each branch calls the matching typed getter, which runs out() and sets wasNull. A
        // primitive getter returns 0 or false for NULL, and the boxed result is dropped at the
        // final return.
        if (type == String.class)
            value = getString(parameterIndex);
        else if (type == Integer.class)
            value = Integer.valueOf(getInt(parameterIndex));
        else if (type == Long.class)
            value = Long.valueOf(getLong(parameterIndex));
        else if (type == Short.class)
            value = Short.valueOf(getShort(parameterIndex));
        else if (type == Byte.class)
            value = Byte.valueOf(getByte(parameterIndex));
        else if (type == Boolean.class)
            value = Boolean.valueOf(getBoolean(parameterIndex));
        else if (type == Float.class)
            value = Float.valueOf(getFloat(parameterIndex));
        else if (type == Double.class)
            value = Double.valueOf(getDouble(parameterIndex));
        else if (type == BigDecimal.class)
            value = getBigDecimal(parameterIndex);
        else if (type == byte[].class)
            value = getBytes(parameterIndex);
        else if (type == Date.class)
            value = getDate(parameterIndex);
        else if (type == Time.class)
            value = getTime(parameterIndex);
        else if (type == Timestamp.class)
            value = getTimestamp(parameterIndex);
        else {
            // Any other class falls back to the registered-type conversion of getObject. The
            // result is accepted only if it is already an instance of the requested class; no
            // further conversion is tried.
            value = getObject(parameterIndex);
            if (value != null && !type.isInstance(value))
                throw exceptions.createByCode(6189);
        }
        // Worked example: Integer.class for a NULL OUT value makes getInt return 0 with wasNull
        // true, so the caller gets null rather than Integer 0. For a non-null value, cast only
        // checks the type, which each branch above has already matched.
        return wasNull ? null : type.cast(value);
    }

    /**
     * The 1-based index of a named argument of the called procedure. Names are matched without
     * regard to case; the return value of "{? = call ...}" takes index 1.
     */
    int findParameter(String parameterName) throws SQLException
    {
        checkOpen();
        // Group 1 is the optional "? =" prefix and group 2 is the procedure name up to whitespace
        // or "(". For "{? = call public.f(?, ?)}", group 1 is "? = " and group 2 is "public.f".
        // The pattern is anchored at the start and ignores case.
        Matcher m = CALL_NAME.matcher(sqlText);
        if (!m.find())
            throw exceptions.createWithArgs(6212, new String[] { parameterName });
        // With a return slot, index 1 belongs to the result and named arguments start at 2.
        int offset = (m.group(1) != null) ? 1 : 0;
        // Loaded once per statement. The argument count passed excludes the return slot; for "{? =
        // call f(?, ?)}" it is 3 - 1 = 2.
        if (parameterNames == null)
            parameterNames = loadParameterNames(m.group(2), parameters.getFieldCount() - offset);
        // Matching ignores case and the first match wins. Names ["a","b"] with offset 1 map "B" to
        // 1 + 1 + 1 = 3.
        for (int i = 0; i < parameterNames.length; i++)
            if (parameterNames[i].equalsIgnoreCase(parameterName))
                return i + 1 + offset;
        // This also covers an empty name list, which loadParameterNames returns when the catalog
        // finds no matching procedure.
        throw exceptions.createWithArgs(6212, new String[] { parameterName });
    }

    /**
     * Reads the argument names of the procedure with that name and argument count from the
     * catalog.
     */
    String[] loadParameterNames(String procedure, int argumentCount) throws SQLException
    {
        String schema = "";
        String name = procedure;
        // Splits at the last dot, so in "s.f" the schema is "s" and the name is "f".
        int dot = procedure.lastIndexOf('.');
        // dot > 0 means a leading dot is not split off: ".f" stays whole and the lookup uses an
        // empty schema.
        if (dot > 0) {
            schema = unquote(procedure.substring(0, dot));
            name = procedure.substring(dot + 1);
        }
        name = unquote(name);
        // Schema filter, in order: an empty schema matches any namespace; otherwise the namespace
        // must have that name, or the session's own temp schema matches when the schema is
        // "pg_temp". With an empty schema, only functions visible on the search path match. The
        // argument count is compared with the length of proallargtypes, or with pronargs when that
        // array is null.
        ExtendedStatement lookup = DriverHelper.classCreator.createPreparedStatement(connection,
                "select array_to_string(p.proargnames, ',') from pg_catalog.pg_proc p"     // NO_I18N
                + " join pg_catalog.pg_namespace n on n.oid = p.pronamespace"              // NO_I18N
                + " where p.proname = ? and (? = '' or n.nspname = ?"                      // NO_I18N
                + " or ? = 'pg_temp' and n.oid = pg_catalog.pg_my_temp_schema())"          // NO_I18N
                + " and coalesce(array_length(p.proallargtypes, 1), p.pronargs) = ?"       // NO_I18N
                + " and (? <> '' or pg_catalog.pg_function_is_visible(p.oid))",            // NO_I18N
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, resultSetHoldability, false, null, null);
        try {
            // Six placeholders, bound in query order: the name, the schema three times for the
            // filter, the argument count, and the schema once more for the visibility test.
            lookup.setString(1, name);
            lookup.setString(2, schema);
            lookup.setString(3, schema);
            lookup.setString(4, schema);
            lookup.setInt(5, argumentCount);
            lookup.setString(6, schema);
            ResultSet rs = lookup.executeQuery();
            // Only the first matching row is read; any further overloads that pass the filters are
            // ignored.
            String names = rs.next() ? rs.getString(1) : null;
            rs.close();
            // A missing or empty name list yields an empty array rather than null, so
            // findParameter's loop simply finds nothing. Otherwise the comma-joined text is split
            // back into one name per argument.
            return (names == null || names.length() == 0) ? new String[0] : names.split(",");
        }
        finally {
            // The lookup statement is closed whether the query succeeds or throws.
            lookup.close();
        }
    }

    /**
     * A quoted identifier keeps its case; an unquoted one is folded to lower case as the server
     * does.
     */
    private static String unquote(String identifier)
    {
        // Worked example: "\"My\"\"Proc\"" becomes My"Proc. The outer quotes are removed and each
        // doubled quote is collapsed to one. The length check keeps a lone quote character from
        // being treated as a quoted name.
        if (identifier.length() > 1 && identifier.startsWith("\"") && identifier.endsWith("\""))
            return identifier.substring(1, identifier.length() - 1).replace("\"\"", "\"");
        // An unquoted name such as MyProc becomes myproc.
        return identifier.toLowerCase();
    }

    @Override
    public String getString(int parameterIndex) throws SQLException
    {
        // out() runs first so the null check uses this parameter's flag; conversion is skipped
        // entirely for NULL.
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getString(-1, exceptions);
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // A NULL value reads as false. Callers must use wasNull to tell it apart from a real
        // false.
        return wasNull ? false : f.getBoolean(exceptions);
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // The numeric primitive getters below follow one pattern: NULL reads as 0, and otherwise
        // the FieldValue conversion decides range and format errors.
        return wasNull ? 0 : f.getByte(exceptions);
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? 0 : f.getShort(exceptions);
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? 0 : f.getInt(exceptions);
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? 0 : f.getLong(exceptions);
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? 0 : f.getFloat(exceptions);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? 0 : f.getDouble(exceptions);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // The caller's scale is handed to the FieldValue; the one-argument getBigDecimal further
        // down passes none.
        return wasNull ? null : f.getBigDecimal(scale, exceptions);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getBytes(-1, exceptions);
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getDate(exceptions);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getTime(exceptions);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getTimestamp(exceptions);
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // Converted to the class of the registered type, as ResultSetImpl.getObject does.
        return wasNull ? null : f.getObject(BaseData.getConversionType(f.sqlType), -1, connection, exceptions);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getBigDecimal(exceptions);
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
    {
        // Resolves through the same path as getObject(int); the map is not consulted.
        return getObject(parameterIndex);
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException
    {
        // Always raises the same error for every index, without calling checkOpen or looking at
        // the slot.
        throw exceptions.createByCode(6189);
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // Blob and Clob conversion also receives the connection, unlike the simple value getters.
        return wasNull ? null : f.getBlob(connection, exceptions);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getClob(connection, exceptions);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // A NULL value, or a slot whose type is one of the two codes tested here, goes through
        // getValueAs with Types.ARRAY. Every other slot takes the text-parsing path below.
        if (wasNull || f.getType() == 22 || f.getType() == 23)
            return wasNull ? null : f.getValueAs(Types.ARRAY, this);
        // the server sends an OUT array in its text form; the k-th OUT parameter is the k-th column
        int column = 0;
        // Counts the registered slots before this index to find its result column. With outputs
        // registered at 1 and 3, getArray(3) scans indexes 0 and 1, finds one non-null slot, and
        // uses column 1.
        for (int i = 0; i < parameterIndex - 1; i++)
            if (parameters.outputs[i] != null)
                column++;
        // The statement must already have run, since the element type OID comes from the field
        // description of the last query's result. query is cast to QueryResult here.
        int oid = ((adobe.postgresql.jdbc.postcore.QueryResult) query).resultFields[column].typeOid;
        // The OUT value's text is parsed into an array using that OID, with this statement and the
        // connection passed along.
        return PgArray.fromText(f.getString(-1, exceptions), oid, this, connection);
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getDate(cal, exceptions);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getTime(cal, exceptions);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        return wasNull ? null : f.getTimestamp(cal, exceptions);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        // Named registration resolves the index first. Its first use runs the catalog lookup, so
        // unknown names fail before any slot is touched.
        registerOutParameter(findParameter(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        registerOutParameter(findParameter(parameterName), sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        registerOutParameter(findParameter(parameterName), sqlType, typeName);
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException
    {
        String s = getString(parameterIndex);
        try {
            // A NULL value gives null without building a URL. Text that is not a valid URL
            // surfaces as a SQLException through translateException.
            return s == null ? null : new URL(s);
        }
        catch (MalformedURLException e) {
            throw exceptions.translateException(e);
        }
    }

    @Override
    public void setURL(String parameterName, URL x) throws SQLException
    {
        // Every named setter below follows this form: findParameter gives the 1-based index,
        // including the return-slot shift, and the inherited index setter does the binding. The
        // first named call on a statement queries the catalog; later calls reuse the cached names.
        setURL(findParameter(parameterName), x);
    }

    @Override
    public void setNull(String parameterName, int x) throws SQLException
    {
        setNull(findParameter(parameterName), x);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException
    {
        setBoolean(findParameter(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException
    {
        setByte(findParameter(parameterName), x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException
    {
        setShort(findParameter(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException
    {
        setInt(findParameter(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException
    {
        setLong(findParameter(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException
    {
        setFloat(findParameter(parameterName), x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException
    {
        setDouble(findParameter(parameterName), x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        setBigDecimal(findParameter(parameterName), x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException
    {
        setString(findParameter(parameterName), x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException
    {
        setBytes(findParameter(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException
    {
        setDate(findParameter(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException
    {
        setTime(findParameter(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        setTimestamp(findParameter(parameterName), x);
    }

    /**
     * The int-length stream setters keep their int length through to the index form, just like the
     * long-length overloads further down.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        setAsciiStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        setBinaryStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        setObject(findParameter(parameterName), x, targetSqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        setObject(findParameter(parameterName), x, targetSqlType);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException
    {
        setObject(findParameter(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException
    {
        setCharacterStream(findParameter(parameterName), x, length);
    }

    /**
     * The Calendar passes through unchanged, so any time-zone handling is entirely up to the index
     * setter.
     */
    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        setDate(findParameter(parameterName), x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        setTime(findParameter(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        setTimestamp(findParameter(parameterName), x, cal);
    }

    @Override
    public void setNull(String parameterName, int x, String typeName) throws SQLException
    {
        // The SQL type code and type name are both forwarded as given.
        setNull(findParameter(parameterName), x, typeName);
    }

    @Override
    public String getString(String parameterName) throws SQLException
    {
        // Every named getter below mirrors the setters: findParameter resolves the name, then the
        // index getter runs out(), so wasNull is set for the resolved index.
        return getString(findParameter(parameterName));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException
    {
        return getBoolean(findParameter(parameterName));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException
    {
        return getByte(findParameter(parameterName));
    }

    @Override
    public short getShort(String parameterName) throws SQLException
    {
        return getShort(findParameter(parameterName));
    }

    @Override
    public int getInt(String parameterName) throws SQLException
    {
        return getInt(findParameter(parameterName));
    }

    @Override
    public long getLong(String parameterName) throws SQLException
    {
        return getLong(findParameter(parameterName));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException
    {
        return getFloat(findParameter(parameterName));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException
    {
        return getDouble(findParameter(parameterName));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException
    {
        return getBytes(findParameter(parameterName));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException
    {
        return getDate(findParameter(parameterName));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException
    {
        return getTime(findParameter(parameterName));
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException
    {
        return getTimestamp(findParameter(parameterName));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException
    {
        return getObject(findParameter(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        return getBigDecimal(findParameter(parameterName));
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        // The map reaches getObject(int, Map), which resolves the value the same way as plain
        // getObject.
        return getObject(findParameter(parameterName), map);
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException
    {
        // Resolving the name still runs, so an unknown name fails with the lookup error before
        // getRef raises its own.
        return getRef(findParameter(parameterName));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException
    {
        return getBlob(findParameter(parameterName));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException
    {
        return getClob(findParameter(parameterName));
    }

    @Override
    public Array getArray(String parameterName) throws SQLException
    {
        return getArray(findParameter(parameterName));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        return getDate(findParameter(parameterName), cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        return getTime(findParameter(parameterName), cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        return getTimestamp(findParameter(parameterName), cal);
    }

    @Override
    public URL getURL(String parameterName) throws SQLException
    {
        return getURL(findParameter(parameterName));
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException
    {
        // RowId, NClob and SQLXML reads raise the same error as getRef, for any index.
        throw exceptions.createByCode(6189);
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException
    {
        return getRowId(findParameter(parameterName));
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        setRowId(findParameter(parameterName), x);
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException
    {
        setNString(findParameter(parameterName), x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        setNCharacterStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException
    {
        setNClob(findParameter(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Reader x, long length) throws SQLException
    {
        setClob(findParameter(parameterName), x, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException
    {
        setBlob(findParameter(parameterName), x, length);
    }

    @Override
    public void setNClob(String parameterName, Reader x, long length) throws SQLException
    {
        setNClob(findParameter(parameterName), x, length);
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException
    {
        return getNClob(findParameter(parameterName));
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException
    {
        setSQLXML(findParameter(parameterName), x);
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        throw exceptions.createByCode(6189);
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        return getSQLXML(findParameter(parameterName));
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException
    {
        // Reads through getString, so NULL handling and wasNull are the same as for a plain
        // string.
        return getString(parameterIndex);
    }

    @Override
    public String getNString(String parameterName) throws SQLException
    {
        return getNString(findParameter(parameterName));
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        // Delegates to getCharacterStream, which does the reading.
        return getCharacterStream(parameterIndex);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        return getNCharacterStream(findParameter(parameterName));
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        FieldValue f = out(parameterIndex);
        // The connection is passed so the FieldValue can build the Reader; NULL gives null with
        // wasNull set.
        return wasNull ? null : f.getCharacterStream(-1, connection, exceptions);
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        return getCharacterStream(findParameter(parameterName));
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        // The Blob and Clob object setters delegate in the same way as the stream setters.
        setBlob(findParameter(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException
    {
        setClob(findParameter(parameterName), x);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        setAsciiStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        setBinaryStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        setCharacterStream(findParameter(parameterName), x, length);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        // The stream setters without a length map onto the index overloads that also take no
        // length.
        setAsciiStream(findParameter(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        setBinaryStream(findParameter(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x) throws SQLException
    {
        setCharacterStream(findParameter(parameterName), x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException
    {
        setNCharacterStream(findParameter(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Reader x) throws SQLException
    {
        setClob(findParameter(parameterName), x);
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException
    {
        setBlob(findParameter(parameterName), x);
    }

    @Override
    public void setNClob(String parameterName, Reader x) throws SQLException
    {
        setNClob(findParameter(parameterName), x);
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        // Both getObject overloads that take a class end in convertObject, so an unsupported
        // target class fails there.
        return convertObject(parameterIndex, type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        // The name is resolved first, then the class-based conversion runs as for an index.
        return getObject(findParameter(parameterName), type);
    }
}

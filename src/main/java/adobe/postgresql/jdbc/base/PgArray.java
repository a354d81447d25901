package adobe.postgresql.jdbc.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * PgArray exposes array values either from a list of element values or
 * from a row set, as Java arrays or as result sets.
 */
public class PgArray implements SqlArrayValue {

    static final String footprint = "$Revision$";
   /**
    * <code>elements</code> are backend specific array elements.
    */
    private BaseData[] elements;

   /**
    * <code>rowSet</code> holds the element values when the array was built
    * from a row set.
    */
    RowSet rowSet;

   /**
    * <code>modifier</code> is passed on when sub-arrays and result sets
    * are built.
    */
    private int modifier;

   /**
    * <code>baseType</code> specifies the type for the array.
    */
    private int baseType;

   /**
    * <code>fieldInfo</code> provides information about the source field
    */
    private FieldInfo fieldInfo;

   /**
    * <code>context</code> is the execution context the array belongs to.
    * It can be null.
    */
    private ExecutionContext context;

   /**
    * <code>connection</code> contains information about the higher level
    * connection object.
    */
    private BaseConnection connection;

   /**
    * exceptions creates the errors reported by this array.
    */ 
    private BaseExceptions exceptions;

   /**
    * Indicate that this structure has been freed.
    */
    private boolean freed;

   /**
    * Creates an array from element values within an execution context.
    */
    public PgArray(BaseData[] e, ExecutionContext c, int bt, int precisionScale) {
        elements = e;
        context = c;
        // The context must not be null here; the connection and the exception factory are both
        // read from it.
        connection = c.connection;
        baseType = bt;
        modifier = precisionScale;
        exceptions = context.exceptions;
        freed = false;
    }

   /**
    * Creates an array backed by a row set; the base type and modifier
    * are taken from the row set.
    */
    public PgArray(BaseConnection bw, RowSet rs) {
        rowSet = rs;
        connection = bw;
        // A row-set array has no execution context, so buildResultSet creates the result set
        // directly instead of going through the class creator.
        context = null;
        baseType = rs.getBaseType();
        modifier = rs.getModifier();
        exceptions = connection.exceptions;
        freed = false;
    }

    public void setFieldInfo(FieldInfo field) {
        fieldInfo = field;
    }

    @Override
    public Object getArray() throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }

        // The conversion type is computed once and applied to every element, so all elements come
        // back as the same Java class.
        int type = baseType == Types.ARRAY ? 0 : BaseData.getConversionType(baseType);
        // Without a row set the values come from elements; otherwise the row set's values are used
        // and elements stays null.
        if (rowSet == null) {
            Object[] values = createTypedArray(baseType, elements.length);
            for (int i = 0; i < elements.length; i++) {
                BaseData column = elements[i];
                Object value = null;
                // Null elements stay null in the result rather than being converted.
                if (!column.isNull()) {
                    value = column.getObject(type, Integer.MAX_VALUE, -9999, connection, exceptions);
                }
                values[i] = value;
            }
            return values;
        }

        Object[] buffer = rowSet.getValues();
        Object[] values = createTypedArray(baseType, buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            // Each row set value is assumed to be a BaseData; any other object makes this cast
            // fail.
            BaseData column = (BaseData) buffer[i];
            Object value = null;
            if (!column.isNull()) {
                value = column.getObject(type, Integer.MAX_VALUE, -9999, connection, exceptions);
            }
            values[i] = value;
        }
        return values;
    }

    public RowSet getRowSet() {
        return rowSet;
    }

   /**
    * getSubArray extracts a sub array from an array.  It limits the subarray
    * to the length of the array, it won't generate an error if the length
    * requested is too long from the starting point.
    * @param index the starting index, the first element is number 1
    * @param count the number of elements desired
    * @return Object[] containing the sub-array of specified items.
    */
    private Object[] getSubArray(long index, int count) throws SQLException {
        // A row-set array takes its values from the row set.
        Object[] elements = rowSet == null ? this.elements : rowSet.getValues();
        // The index is 1-based on input; after this step index 1 becomes slot 0.
        index--;
        if (index < 0 || index >= elements.length) {
            String element[] = {new String("index")};
            throw exceptions.createException(6125, element);
        }
        if (count <= 0) {
            String element[] = {new String("count")};
            throw exceptions.createException(6125, element);
        }
        // A request covering the whole array returns the elements array itself, not a copy.
        if (index == 0 && count == elements.length) {
            return elements;
        }

        long length;
        // The count is clamped to what remains, so with 5 elements, index 4 and count 10 give
        // length 2 (slots 3 and 4).
        if (count > elements.length - index) {
            length = elements.length - index;
        }
        else {
            length = count;
        }

        // The copy array is built from the modifier, not from the base type that createTypedArray
        // uses.
        Object[] values = BaseData.createArray(modifier, (int) length);
        for (int i = 0; i < length; i++) {
            values[i] = elements[(int) index + i];
        }
        return values;
    }

   /**
    * Retrieves a slice of the SQL ARRAY designated by this Array object,
    * beginning with the specified index and containing up to count
    * successive elements of the SQL array.
    * @param index the index into the array element to start the slice.
    * The first element is number 1.
    * @param count the number of successive elements to slice
    * @return an SQL ARRAY value slice.
    */
    @Override
    public Object getArray(long index, int count) throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        Object[] slice = getSubArray(index, count);
        // The slice holds the element values; they are handed out as Java values like getArray().
        int type = baseType == Types.ARRAY ? 0 : BaseData.getConversionType(baseType);
        Object[] values = createTypedArray(baseType, slice.length);
        for (int i = 0; i < slice.length; i++) {
            BaseData column = (BaseData) slice[i];
            values[i] = column.isNull() ? null : column.getObject(type, Integer.MAX_VALUE, -9999, connection, exceptions);
        }
        return values;
    }

   /**
    * Retrieves a slice of the SQL ARRAY designated by this Array object,
    * beginning with the specified index and containing up to count
    * successive elements of the SQL array. The type map is not used.
    * @param index the index into the array element to start the slice.
    * The first element is number 1.
    * @param count the number of successive elements to slice
    * @param map the type map, ignored
    * @return an SQL ARRAY value slice.
    */
    @Override
    public Object getArray(long index, int count, Map map)
    throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        return getArray(index, count);
    }

   /**
    * Retrieves the whole array. The type map is not used.
    * @param map the type map, ignored
    */
    @Override
    public Object getArray(Map map) throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        return getArray();
    }

   /**
    * Retrieves the JDBC type of the elements in the array ARRAY designated
    * by this Array object.
    */
    @Override
    public int getBaseType() throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        return baseType;
    }

   /**
    * Retrieves the type name of the elements in the array ARRAY designated
    * by this Array object.
    */
    @Override
    public String getBaseTypeName() throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        // Without field information the type name is the empty string, not null.
        if (fieldInfo == null) {
            return "";
        }
        return fieldInfo.getTypeName();
    }

   /**
    * buildResultSet is a simple function to create a ResultSet which
    * specifies proper meta data based on the array we hold.  All we do
    * is to add a single field to the fields description with appropriate
    * type information, jdbc type code, precision, scale, etc.
    */
    private ResultSet buildResultSet(Object[] buffer) throws SQLException {
        ArrayRowSource source = new ArrayRowSource(buffer, modifier, connection.columnFilter);
        FieldList fields = new FieldList();
        // The FieldInfo built here is kept in fieldInfo, so later calls reuse it and
        // getBaseTypeName then returns its type name.
        if (fieldInfo == null) {
            fieldInfo = new FieldInfo(baseType);
            // A ROWID base type is described as NCHAR and type -10 as NCLOB in the result set
            // metadata.
            if (fieldInfo.sqlType == Types.ROWID) {
                fieldInfo.sqlType = Types.NCHAR;
            }
            else if (fieldInfo.sqlType == -10) {
                fieldInfo.sqlType = Types.NCLOB;
            }
        }
        // Column 1 is the element index, column 2 the element value.
        FieldInfo indexInfo = new FieldInfo(Types.INTEGER);
        indexInfo.columnName = indexInfo.label = "INDEX";
        fields.addField(indexInfo);
        if (fieldInfo.columnName == null) {
            fieldInfo.columnName = fieldInfo.label = "VALUE";
        }
        fields.addField(fieldInfo);
        // A row-set array has no context, so the result set is built and initialized directly on
        // the connection.
        if (context == null) {
            ResultSetImpl test = new ResultSetImpl();
            if (test != null) {
                test.initialize(connection, fields, source);
            }
            return test;
        }

        return DriverHelper.classCreator.createResultSet(context, fields, source);
    }

   /**
    * getResultSet returns the array elements, or the row set values when
    * the array was built from a row set, as a result set.
    */
    @Override
    public ResultSet getResultSet() throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        if (rowSet == null) {
            return buildResultSet(elements);
        }
        return buildResultSet(rowSet.getValues());
    }

   /**
    * Retrieves a result set that contains the elements of the SQL ARRAY
    * designated by this Array object, beginning at position index and
    * containing up to count contiguous elements.
    * @param index the index into the array element to start the slice.
    * The first element is number 1.
    * @param count the number of successive elements to slice
    */
    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        // Slicing goes through getSubArray, so a slice has the same bounds checks and clamping as
        // getArray(index, count).
        return buildResultSet(getSubArray(index, count));
    }

   /**
    * Retrieves a result set that contains the elements of the SQL ARRAY
    * designated by this Array object, beginning at position index and
    * containing up to count contiguous elements. The type map is not used.
    * @param index the index into the array element to start the slice.
    * The first element is number 1.
    * @param count the number of successive elements to slice
    * @param map the type map, ignored
    */
    @Override
    public ResultSet getResultSet(long index, int count, Map map)
    throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        return buildResultSet(getSubArray(index, count));
    }

   /**
    * Retrieves a result set that contains the elements of the SQL ARRAY
    * designated by this Array object. The type map is not used.
    * @param map the type map, ignored
    */
    @Override
    public ResultSet getResultSet(Map map) throws SQLException {
        if (freed) {
            throw exceptions.createException(6149);
        }
        if (rowSet == null) {
            return buildResultSet(elements);
        }
        return buildResultSet(rowSet.getValues());
    }

   /**
    * Allocate a new typed array.
    * @param baseType is the current base type
    * @param len is the number of elements to allocate in target
    * @returns an array of typed elements of an object or a subclass
    * appropriate for the base type
    */
    Object[] createTypedArray(int baseType, int len) {
        // The element class is chosen from the base type so that callers can cast the result to a
        // typed array; unknown types fall back to Object[].
        Object[] target = null;
        switch (baseType) {
        case Types.ARRAY:
            target = new PgArray[len];
            break;
        case Types.BIGINT:
            target = new Long[len];
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        // The codes 998 and 999 are treated like the binary types and get byte[] elements.
        case 998:
        case 999:
            target = new byte[len][];
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            target = new Boolean[len];
            break;
        case Types.BLOB:
            target = new Blob[len];
            break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.NVARCHAR:
        case Types.NCHAR:
        case Types.ROWID:
            target = new String[len];
            break;
        case Types.CLOB:
        case Types.NCLOB:
        // Type -10 is grouped with CLOB and NCLOB, giving Clob elements.
        case -10:
            target = new Clob[len];
            break;
        case Types.DATE:
            target = new Date[len];
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            target = new BigDecimal[len];
            break;
        case Types.DOUBLE:
        case Types.FLOAT:
            target = new Double[len];
            break;
        case Types.INTEGER:
        case Types.TINYINT:
        case Types.SMALLINT:
            target = new Integer[len];
            break;
        case Types.STRUCT:
            target = new StructValue[len];
            break;
        case Types.REAL:
            target = new Float[len];
            break;
        case Types.SQLXML:
            target = new Reader[len];
            break;
        case Types.TIME:
            target = new Time[len];
            break;
        case Types.TIMESTAMP:
            target = new Timestamp[len];
            break;
        default:
            target = new Object[len];
            break;
        }
        return target;
    }

    @Override
    public void free() throws SQLException {
        // Element slots are cleared before the array is dropped, which also affects any caller
        // still holding the same array from getSubArray.
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                elements[i] = null;
            }
        }
        elements = null;
        if (rowSet != null) {
            rowSet.free();
        }
        rowSet = null;
        fieldInfo = null;
        context = null;
        connection = null;
        // Every accessor checks this flag first and throws error 6149 once the array has been
        // freed.
        freed = true;
    }

   /**
    * Element types of the PostgreSQL array types: array type oid, element type name,
    * java.sql.Types of the elements.
    */
    private static final Object[][] ELEMENT_TYPES = {
        {Integer.valueOf(1000), "bool", Integer.valueOf(Types.BOOLEAN)},
        {Integer.valueOf(1001), "bytea", Integer.valueOf(Types.BINARY)},
        {Integer.valueOf(1002), "char", Integer.valueOf(Types.CHAR)},
        {Integer.valueOf(1003), "name", Integer.valueOf(Types.VARCHAR)},
        {Integer.valueOf(1005), "int2", Integer.valueOf(Types.SMALLINT)},
        {Integer.valueOf(1007), "int4", Integer.valueOf(Types.INTEGER)},
        {Integer.valueOf(1009), "text", Integer.valueOf(Types.VARCHAR)},
        {Integer.valueOf(1014), "bpchar", Integer.valueOf(Types.CHAR)},
        {Integer.valueOf(1015), "varchar", Integer.valueOf(Types.VARCHAR)},
        {Integer.valueOf(1016), "int8", Integer.valueOf(Types.BIGINT)},
        {Integer.valueOf(1021), "float4", Integer.valueOf(Types.REAL)},
        {Integer.valueOf(1022), "float8", Integer.valueOf(Types.DOUBLE)},
        {Integer.valueOf(1115), "timestamp", Integer.valueOf(Types.TIMESTAMP)},
        {Integer.valueOf(1182), "date", Integer.valueOf(Types.DATE)},
        {Integer.valueOf(1183), "time", Integer.valueOf(Types.TIME)},
        {Integer.valueOf(1185), "timestamptz", Integer.valueOf(Types.TIMESTAMP)},
        {Integer.valueOf(1231), "numeric", Integer.valueOf(Types.NUMERIC)},
        {Integer.valueOf(2951), "uuid", Integer.valueOf(Types.OTHER)},
    };

    private static Object[] elementType(int arrayOid, String typeName) {
        for (int i = 0; i < ELEMENT_TYPES.length; i++) {
            Object[] t = ELEMENT_TYPES[i];
            if (typeName == null ? ((Integer) t[0]).intValue() == arrayOid : ((String) t[1]).equals(typeName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * True for the oid of an array type whose element type is known.
     */
    public static boolean isArrayType(int oid) {
        return elementType(oid, null) != null;
    }

    private PgArray(BaseConnection conn, ExecutionContext c, BaseData[] e, Object[] type) {
        elements = e;
        context = c;
        connection = conn;
        exceptions = conn.exceptions;
        baseType = ((Integer) type[2]).intValue();
        fieldInfo = new FieldInfo(baseType);
        fieldInfo.typeName = (String) type[1];
        freed = false;
    }

   /**
    * Creates the array of Connection.createArrayOf; the elements are kept as their text.
    */
    public static PgArray create(BaseConnection conn, String typeName, Object[] elements) throws SQLException {
        String name = typeName == null ? "" : typeName.toLowerCase();
        String[][] aliases = {{"integer", "int4"}, {"int", "int4"}, {"smallint", "int2"}, {"bigint", "int8"},
            {"boolean", "bool"}, {"real", "float4"}, {"double precision", "float8"}, {"float", "float8"},
            {"decimal", "numeric"}, {"character varying", "varchar"}, {"character", "bpchar"}, {"char", "bpchar"}};
        for (int i = 0; i < aliases.length; i++) {
            if (aliases[i][0].equals(name)) {
                name = aliases[i][1];
            }
        }
        Object[] type = elementType(0, name);
        if (type == null) {
            throw conn.exceptions.createWithArgs(6125, new String[] {typeName});
        }
        BaseData[] values = new BaseData[elements.length];
        for (int i = 0; i < elements.length; i++) {
            values[i] = conn.columnFilter.newStringValue();
            Object o = elements[i];
            if (o == null) {
                values[i].setNull();
            }
            else if (o instanceof byte[]) {
                // a binary value reads as the bytes and as PostgreSQL's hex text (\x...)
                values[i] = conn.columnFilter.createData(2, null);
                values[i].setBytes((byte[]) o);
            }
            else {
                values[i].setString(o.toString());
            }
        }
        return new PgArray(conn, null, values, type);
    }

   /**
    * Creates the array of a column value in the text form of PostgreSQL arrays, e.g.
    * {1,2,NULL} or {"a b","c\"d"}; a nested array ({{1,2},{3,4}}) gives arrays as elements.
    */
    public static PgArray fromText(String text, int arrayOid, ExecutionContext c, BaseConnection conn) throws SQLException {
        Object[] type = elementType(arrayOid, null);
        if (type == null) {
            type = new Object[] {Integer.valueOf(arrayOid), "text", Integer.valueOf(Types.VARCHAR)};
        }
        java.util.ArrayList<BaseData> values = new java.util.ArrayList<BaseData>();
        int start = text.indexOf('{');
        int i = start + 1;
        int n = text.length();
        while (start >= 0 && i < n && text.charAt(i) != '}') {
            StringBuilder item = new StringBuilder();
            boolean quoted = false;
            int depth = 0;
            char ch = text.charAt(i);
            if (ch == '"') {
                quoted = true;
                i++;
                while (i < n && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\') {
                        i++;
                    }
                    item.append(text.charAt(i++));
                }
                i++;
            }
            else {
                while (i < n && (depth > 0 || (text.charAt(i) != ',' && text.charAt(i) != '}'))) {
                    ch = text.charAt(i++);
                    if (ch == '{') {
                        depth++;
                    }
                    else if (ch == '}') {
                        depth--;
                    }
                    else if (ch == '"') {
                        // a quoted part of a nested array is copied as it stands
                        item.append(ch);
                        while (i < n && text.charAt(i) != '"') {
                            if (text.charAt(i) == '\\') {
                                item.append(text.charAt(i++));
                            }
                            item.append(text.charAt(i++));
                        }
                        ch = text.charAt(i++);
                    }
                    item.append(ch);
                }
            }
            BaseData value = conn.columnFilter.newStringValue();
            String s = item.toString();
            if (!quoted && s.trim().startsWith("{")) {
                // a nested array (one more dimension) is an element of base type ARRAY
                PgArray inner = fromText(s.trim(), arrayOid, c, conn);
                value = new RowSetValue(conn, inner.elements, inner.baseType, 0);
                type = new Object[] {type[0], type[1], Integer.valueOf(Types.ARRAY)};
            }
            else if (!quoted && s.trim().equalsIgnoreCase("NULL")) {
                value.setNull();
            }
            else if (((Integer) type[2]).intValue() == Types.BINARY && s.startsWith("\\x")) {
                // a bytea element in hex text keeps its bytes
                byte[] b = new byte[(s.length() - 2) / 2];
                for (int k = 0; k < b.length; k++) {
                    b[k] = (byte) Integer.parseInt(s.substring(2 + 2 * k, 4 + 2 * k), 16);
                }
                value = conn.columnFilter.createData(2, null);
                value.setBytes(b);
            }
            else {
                value.setString(quoted ? s : s.trim());
            }
            values.add(value);
            if (i < n && text.charAt(i) == ',') {
                i++;
            }
        }
        return new PgArray(conn, c, values.toArray(new BaseData[values.size()]), type);
    }

   /**
    * The array in the text form of PostgreSQL arrays, every element quoted.
    */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        try {
            Object[] values = rowSet == null ? elements : rowSet.getValues();
            for (int i = 0; values != null && i < values.length; i++) {
                if (i > 0) {
                    out.append(',');
                }
                BaseData v = (BaseData) values[i];
                if (v == null || v.isNull()) {
                    out.append("NULL");
                }
                else {
                    String s = v.getString(-1, exceptions);
                    out.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
        }
        catch (SQLException e) {
            return super.toString();
        }
        return out.append('}').toString();
    }
}

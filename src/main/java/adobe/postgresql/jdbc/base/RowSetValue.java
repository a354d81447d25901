/*
 * Holds an SQL array as an element array together with a base type and a modifier, and marks
 * itself null whenever that array is null. The array can be set at construction or later through
 * setValues. copy and copyFrom build an independent value whose BaseData elements are copied one
 * by one. getObject and getValueAs both wrap the value in a new PgArray unless it is null.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * An SQL ARRAY value held as a set of element values (internal type code 22); read as a PgArray.
 */
public class RowSetValue extends BaseData implements RowSet {
    private static String footprint = "$Revision$";

    private Object[] values;
    private int baseType;
    private int modifier;

    public RowSetValue(BaseConnection connection) {
        super(connection, 22);
    }

    public RowSetValue(BaseConnection connection, Object[] values, int baseType, int modifier) {
        super(connection, 22);
        setValues(values, baseType, modifier);
    }

    public void setValues(Object[] values, int baseType, int modifier) {
        this.values = values;
        this.baseType = baseType;
        this.modifier = modifier;
        // The null flag always follows the array: passing a null array makes the value SQL NULL,
        // and passing an empty array does not.
        isNull = values == null;
    }

    @Override
    public Object[] getValues() throws SQLException {
        return values;
    }

    @Override
    public int getBaseType() {
        return baseType;
    }

    @Override
    public int getModifier() {
        return modifier;
    }

    @Override
    public void free() throws SQLException {
        // Drops the element array and marks the value null, so getObject and getValueAs return
        // null afterwards; baseType and modifier keep their old values.
        values = null;
        isNull = true;
    }

    @Override
    public BaseData copy() throws SQLException {
        RowSetValue result = new RowSetValue(connection);
        result.copyFrom(this);
        return result;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException {
        super.copyFrom(source);
        if (source instanceof RowSetValue) {
            RowSetValue other = (RowSetValue) source;
            // Elements that are BaseData are copied through their own copy(), and any other
            // element is shared. Example: [a BaseData, "x"] gives [a.copy(), the same "x"]. A null
            // source array stays null.
            Object[] copy = other.values == null ? null : new Object[other.values.length];
            for (int i = 0; copy != null && i < copy.length; i++) {
                Object v = other.values[i];
                copy[i] = v instanceof BaseData ? ((BaseData) v).copy() : v;
            }
            setValues(copy, other.baseType, other.modifier);
        }
    }

    @Override
    public Object getObject() throws SQLException {
        // Each call builds a new PgArray over this value instead of caching one.
        return isNull() ? null : new PgArray(connection, this);
    }

    @Override
    public SqlArrayValue getValueAs(int type, ExecutionContext context) throws SQLException {
        return isNull() ? null : new PgArray(connection, this);
    }
}

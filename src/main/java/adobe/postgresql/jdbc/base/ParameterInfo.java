package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The values of one execution of a statement: an input per parameter marker, the registered OUT
 * parameters and the parameter descriptions. Arrays are 0-based; getField and getColumn take JDBC's
 * 1-based positions.
 */
public class ParameterInfo
{
    private static String footprint = "$Revision$";

    /** Input values; null where nothing was set (an OUT-only parameter). */
    public FieldValue[] inputs;
    /** Registered OUT parameters; null for IN-only ones. */
    public FieldValue[] outputs;
    /** What the server reported or the catalog gave for each parameter. */
    private ParameterInfo2[] meta;
    /** Protocol state shared by every row of a batch. */
    public Object descriptor;
    private BaseConnection connection;

    /**
     * Each array gets count slots, one per parameter marker; with a count of zero every position
     * check fails.
     */
    public ParameterInfo(int count, BaseConnection connection)
    {
        this.connection = connection;
        inputs = new FieldValue[count];
        outputs = new FieldValue[count];
        meta = new ParameterInfo2[count];
    }

    /**
     * Copies the values of a row for a batch; the outputs and descriptions are shared.
     */
    public ParameterInfo(ParameterInfo other) throws SQLException
    {
        // Inputs get new FieldValue copies, so sets for the next batch row leave this row alone.
        // Outputs, meta and descriptor stay the same objects, so a change to them shows in every
        // copy.
        this.connection = other.connection;
        int count = other.inputs.length;
        inputs = new FieldValue[count];
        for (int i = 0; i < count; i++) {
            FieldValue src = other.inputs[i];
            if (src != null) {
                inputs[i] = new FieldValue(src.sqlType, src.scale, connection);
                inputs[i].copyFrom(src, connection);
                // Set after copyFrom so the copy ends with the source's flags, whatever copyFrom
                // leaves.
                inputs[i].flags = src.flags;
            }
        }
        outputs = other.outputs;
        meta = other.meta;
        descriptor = other.descriptor;
    }

    public int getFieldCount()
    {
        return inputs.length;
    }

    public int getCount()
    {
        return inputs.length;
    }

    public int getColumnCount()
    {
        return inputs.length;
    }

    public ParameterInfo2 getParameterMeta(int index)
    {
        // 0-based and unchecked: an index out of range throws ArrayIndexOutOfBoundsException.
        return meta[index];
    }

    public void setParameterMeta(int index, ParameterInfo2 info)
    {
        meta[index] = info;
    }

    /**
     * The description of the parameter at the 0-based index, for ParameterMetaData.
     */
    public ParameterInfo2 getParameter(int index) throws SQLException
    {
        // The message gives index + 1, the JDBC position the caller knows.
        if (index < 0 || index >= meta.length)
            throw connection.exceptions.createWithArgs(6212, new String[] { Integer.toString(index + 1) });
        ParameterInfo2 info = meta[index];
        if (info == null) {
            // Not described by the server: report what the value set for it says.
            info = new ParameterInfo2();
            FieldValue field = inputs[index];
            // A type equal to FieldValue.MAX_SIZE is not copied, so the new description keeps its
            // own type.
            if (field != null && field.sqlType != FieldValue.MAX_SIZE)
                info.setType(field.sqlType);
            // No OUT gives IN, an OUT without an input gives OUT, and both give INOUT. The
            // description is built anew on each call and never stored in meta.
            info.mode = (outputs[index] == null) ? java.sql.ParameterMetaData.parameterModeIn
                    : (field == null ? java.sql.ParameterMetaData.parameterModeOut
                            : java.sql.ParameterMetaData.parameterModeInOut);
            info.nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
        }
        return info;
    }

    /**
     * The input at the 1-based position, created when the position has none yet.
     */
    public FieldValue getField(int position) throws SQLException
    {
        if (position < 1 || position > inputs.length)
            throw connection.exceptions.createWithArgs(6212, new String[] { Integer.toString(position) });
        FieldValue field = inputs[position - 1];
        // The input is created even on a read, so afterwards the position counts as set for copies
        // and for getParameter.
        if (field == null) {
            field = new FieldValue(connection);
            inputs[position - 1] = field;
        }
        return field;
    }

    public FieldValue getColumn(int position) throws SQLException
    {
        return getField(position);
    }

    /**
     * The registered OUT parameter at the 1-based position, or null.
     */
    public FieldValue getOutput(int position) throws SQLException
    {
        if (position < 1 || position > outputs.length)
            throw connection.exceptions.createWithArgs(6212, new String[] { Integer.toString(position) });
        return outputs[position - 1];
    }

    public void clear()
    {
        // Only inputs are dropped; outputs, descriptions and descriptor stay.
        for (int i = 0; i < inputs.length; i++)
            inputs[i] = null;
    }
}

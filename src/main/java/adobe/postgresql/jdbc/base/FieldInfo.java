package adobe.postgresql.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Describes a result column: its names, SQL type, sizes and flags.
 */
public class FieldInfo implements ColumnTypeInfo
{
   /**
    * footprint holds the revision keyword.
    */
    private static String footprint = "$Revision$";

   /**
    * tableName is the name of the table this column originated from,
    * "" by default.
    */
    public String tableName;

   /**
    * displaySize is used to size the width of the column, may be zero.
    */
    public int displaySize;

   /**
    * label is the presentation label (report header) for this column
    */
    public String label;

   /**
    * columnName is the name of the column.
    */
    public String columnName;

   /**
    * sqlType is the type code as defined in java.sql.Types
    */
    public int sqlType;

   /**
    * typeName is the name of the type for this column.
    */
    public String typeName;

   /**
    * precision is the number of characters of data in this column,
    * may be zero.
    */
    public int precision;

   /**
    * scale is the number of digits after the decimal point.
    */
    public int scale;

   /**
    * schemaName is the schema of the column's table.
    */
    public String schemaName;

   /**
    * catalogName is the catalog of the column's table.
    */
    public String catalogName;

   /**
    * binary data
    */
    public boolean binary;

   /**
    * readOnly marks that the auto-increment answer has not been asked yet (FieldsHolder).
    */
    public boolean readOnly = true;

   /**
    * signed numeric data
    */
    public boolean signed;

   /**
    * caseSensitive marks a case sensitive column.
    */
    public boolean caseSensitive;

   /**
    * searchable marks a column usable in a where clause.
    */
    public boolean searchable;

   /**
    * nullable indicates whether the column can have nulls:<br>
    * <code>columnNoNulls</code> - has non-null values<br>
    * <code>columnNullable</code> - may have null values<br>
    * <code>columnNullableUnknown</code> - may have nulls, but we don't know
    */
    public int nullable;

   /**
    * currency indicates that the column numeric is treated as a currency
    */
    public boolean currency;

   /**
    * writable indicates that the column can be updated.
    */
    public boolean writable;

   /**
    * radix holds the field kind, one of the KIND constants.
    */
    public int radix;

   /**
    * Field kinds held in radix.
    */
    public static final int KIND_1 = 1;
    /**
     * These kinds are stored in radix; applyFieldFlags hides only non-key fields of KIND_3 or
     * KIND_4.
     */
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;

   /**
    * primaryKey indicates that the column is part of a primary key.
    */
    public boolean primaryKey;

   /**
    * definitelyWritable indicates that the column can be written
    */
    public boolean definitelyWritable;

   /**
    * hidden indicates columns that are not shown to the user.
    */
    public boolean hidden;

   /**
    * columnIndex is the index of the column used when filtering columns.
    */
    public int columnIndex;

   /**
    * typeHandler contains the resolved/cached handler for the column type.
    */
    public adobe.postgresql.util.Encoding typeHandler;

   /**
    * typeDescriptor names the handler to resolve for the column type.
    */
    public String typeDescriptor;

   /**
    * visible flag, false by default.
    */
    public boolean visible;

   /**********************************************************************
    * Create a new FieldInfo with defaults and the given SQL type.
    */
    public FieldInfo(int type)
    {
        // The defaults are set first so that setSqlType can then override the sizes for which the
        // type has known values.
        resetDefaults();
        setSqlType(type);
    } /*FieldInfo():*/

   /**
    * Create a new FieldInfo with all the information we can possibly
    * use defaulted to known initial values.
    */
    public FieldInfo()
    {
        resetDefaults();
    } /*FieldInfo():*/

   /**
    * reset any previous values, returning to the defaults for this
    * field information object.
    */
    public void resetDefaults()
    {
        this.tableName = "";
        this.label = null;
        this.columnName = null;
        this.typeName = "";
        this.schemaName = "";
        this.catalogName = "";
        this.binary = false;
        this.signed = false;
        this.caseSensitive = false;
        this.searchable = false;
        // Fields start out writable and definitely writable until cleared.
        this.writable = true;
        this.currency = false;
        // The nullability is unknown until it is set, so IS_NULLABLE reports an empty string for a
        // new field.
        this.nullable = ResultSetMetaData.columnNullableUnknown;
        // New fields are KIND_4, which applyFieldFlags can hide when their column is filtered out.
        this.radix = KIND_4;
        this.primaryKey = false;

        this.displaySize = 0;
        this.precision = 0;
        this.scale = 0;
        this.definitelyWritable = true;
        this.hidden = false;
        this.visible = false;

    } /*reset:*/

   /**
    * Returns whether the column holds signed numbers.
    **/
    public boolean isSigned() throws SQLException
    {
        return signed;
    } /*isSigned:*/

   /**
    * Sets the SQL type and takes the type's default sizes where known.
    */
    public void setSqlType(int type)
    {
        sqlType = type;
        // The defaults array holds display size, precision, scale and column index in that order;
        // a -1 entry keeps the current value.
        int v[] = BaseData.getTypeDefaults(sqlType);
        if (v[0] != -1) displaySize = v[0];
        if (v[1] != -1) precision = v[1];
        if (v[2] != -1) scale = v[2];
        if (v[3] != -1) columnIndex = v[3];
    } /*setSqlType:*/

   /**
    * resolveType returns the cached type handler, or looks one up by
    * typeDescriptor.
    */
    @Override
    public adobe.postgresql.util.Encoding resolveType(Properties info)
    {
        adobe.postgresql.util.Encoding type = null;

        if (typeHandler != null)
        {
            // A cached handler wins over typeDescriptor; the lookup result is not stored back in
            // typeHandler.
            type = typeHandler;
        }
        else if (typeDescriptor != null)
        {
            try
            {
                // When the lookup fails, null is returned rather than an exception.
                type = adobe.postgresql.util.Encoding.lookup(typeDescriptor, info);
            }
            catch (adobe.postgresql.util.DataException ddp)
            {
                // the type stays unresolved
            }
        }
        return type;
    } /*resolveType:*/

   /**
    * Returns the type label.
    */
    public String getTypeLabel()
    {
        return "unknown";
    } /*getTypeLabel:*/

   /**
    * Returns the flags, always 0.
    */
    public int getFlags()
    {
        return 0;
    } /*getFlags:*/

   /**
    * Returns the designated column's normal scale.
    **/
    @Override
    public int getScale()
    {
        return scale;
    } /*getScale:*/

   /**
    * Retrieves the designated column's SQL type <code>java.sql.Types</code>
    * code.
    * @return SQL type from java.sql.Types
    */
    @Override
    public int getSqlType()
    {
        return sqlType;
    } /*getSqlType:*/

   /**
    * Returns the column's precision, as a character length or number of
    * digits.
    **/
    @Override
    public int getPrecision()
    {
        return precision;
    } /*getPrecision:*/

   /**
    * Returns the column's maximum width in characters, taken from the
    * precision.
    */
    public int getMaxLength()
    {
        // The maximum length is the precision; no separate length is kept.
        return precision;
    } /*getMaxLength:*/

   /**
    * Returns the type name.
    */
    public String getTypeName()
    {
        return typeName;
    } /*getTypeName:*/

   /**
    * Returns the display size.
    **/
    public int getDisplaySize()
    {
        return displaySize;
    } /*getDisplaySize:*/

   /**
    * Returns the type.
    */
    public int getType()
    {
        return sqlType;
    } /*getType:*/

   /**
    * Test the binary indicator.
    */
    public boolean isBinary()
    {
        return binary;
    } /*isBinary:*/

    public void setBinary(boolean binaryArg)
    {
        binary = binaryArg;
    } /*setBinary:*/

   /**
    * Does the field represent a case sensitive column.
    **/
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    } /*isCaseSensitive:*/

   /**
    * Can the column be used in a WHERE clause?
    *
    * @return <code>true</code> if so; <code>false</code> otherwise
    */
    public boolean isSearchable()
    {
        return searchable;
    } /*isSearchable:*/

   /**
    * Is the column nullable?
    *
    * @return <code>columnNoNulls</code> - has non-null values<br>
    *	<code>columnNullable</code> - may have null values<br>
    *	<code>columnNullableUnknown</code> - may have nulls, but we don't know
    * @see ResultSetMetaData
    */
    public int getNullable()
    {
        return nullable;
    } /*getNullable:*/

   /**
    * Is the column a cash (or currency) value?
    *
    * @return <code>true</code> if so; <code>false</code> otherwise
    */
    public boolean isCurrency()
    {
        return currency;
    } /*isCurrency:*/

   /**
    * Indicates whether the designated column is possibly writable.
    *
    * @return true if column can be written; otherwise false
    */
    public boolean isWritable()
    {
        return writable;
    } /*isWritable:*/

   /**
    * Returns the field kind held in radix.
    */
    public int getRadix()
    {
        return radix;
    } /*getRadix:*/

   /**
    * Indicates whether a write on the designated column will definitely
    * succeed.
    *
    * @return true if write definitely succeeds; otherwise false
    */
    public boolean isDefinitelyWritable()
    {
        return definitelyWritable;
    } /*isDefinitelyWritable:*/
} /*class:FieldInfo*/

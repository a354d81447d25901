/*
 * Serves one row per column of a result set's metadata, with 23 values per row in the layout of a
 * column description. The constructor takes the FieldInfo array out of the metadata, which must be
 * a FieldsHolder, and sets the row count to the metadata's column count. The table, schema and
 * catalog names are the same for every row. getValue reads the current row's FieldInfo, builds
 * each value through the column filter, and fills many columns with typed nulls.
 */
package adobe.postgresql.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnDescriptionRows extends AbstractRowBinder {

    /* footprint holds the revision keyword.
     */
    private static String footprint = "$Revision$";

    private FieldInfo[] fields;
    ResultSetMetaData metaData;
    private String tableName;
    private String schemaName;
    private String catalogName;

    public ColumnDescriptionRows(ColumnFilter filter, ResultSetMetaData meta,
        String tname, String schema,
        String catalog) throws SQLException {
        metaData = meta;
        tableName = tname;
        schemaName = schema;
        catalogName = catalog;
        // currentRow must be at least 1 when getValue runs, since it indexes fields[currentRow -
        // 1] and reports currentRow as ORDINAL_POSITION.
        currentRow = 0;
        fields = ((FieldsHolder) meta).fields.getFields();
        rowCount = meta.getColumnCount();
        columnFilter = filter;
    }

    @Override
    public void close() throws SQLException {
        reset();
    }

    @Override
    public int getBinderType() {
        return 2;
    }

    @Override
    public BaseData getValue(int index, int flags) throws SQLException {
        BaseData val = null;
        // A new value is built on each call. An index outside 1 to 23 falls to the empty default,
        // and null is returned.
        FieldInfo field = fields[currentRow - 1];
        switch (index) {
        case 1: // TABLE_CAT
            val = columnFilter.newStringValue();
            val.setString(catalogName);
            break;
        case 2: // TABLE_SCHEM
            val = columnFilter.newStringValue();
            val.setString(schemaName);
            break;
        case 3: // TABLE_NAME
            val = columnFilter.newStringValue();
            val.setString(tableName);
            break;
        case 4: // COLUMN_NAME
            val = columnFilter.newStringValue();
            val.setString(field.columnName);
            break;
        case 5: // DATA_TYPE
            val = columnFilter.newIntValue();
            val.setInt(field.getType());
            break;
        case 6: // TYPE_NAME
            val = columnFilter.newStringValue();
            // The name is upper-cased, so int4 becomes INT4.
            String s = field.getTypeName();
            val.setString(s.toUpperCase());
            break;
        case 7: // COLUMN_SIZE
            val = columnFilter.newIntValue();
            val.setInt(field.getPrecision());
            break;
        case 8: // BUFFER_LENGTH
            val = columnFilter.newIntValue();
            val.setInt(0);
            break;
        case 9: // DECIMAL_DIGITS
            {
                val = columnFilter.newIntValue();
                int type = field.getType();
                // Only date, time and decimal-like types report a scale. A NUMERIC column with
                // scale 2 gives 2, while an INTEGER column gives NULL.
                if (type == Types.DATE || type == Types.DECIMAL ||
                    type == Types.DOUBLE || type == Types.FLOAT ||
                    type == Types.REAL || type == Types.NUMERIC ||
                    type == Types.TIME || type == Types.TIMESTAMP) {
                    val.setInt(field.getScale());
                }
                else {
                    val.setNull();
                }
                break;
            }
        case 10: // NUM_PREC_RADIX
            {
                val = columnFilter.newIntValue();
                int type = field.getType();
                // Radix 10 is reported for REAL, DOUBLE and DECIMAL only; every other type yields
                // NULL.
                if (type == Types.REAL || type == Types.DOUBLE ||
                    type == Types.DECIMAL) {
                    val.setInt(10);
                }
                else {
                    val.setNull();
                }
                break;
            }
        case 11: // NULLABLE
            val = columnFilter.newIntValue();
            val.setInt(field.getNullable());
            break;
        case 12: // REMARKS
            val = columnFilter.newStringValue();
            val.setNull();
            break;
        case 13: // COLUMN_DEF
            val = columnFilter.newStringValue();
            val.setNull();
            break;
        case 14: // SQL_DATA_TYPE
            val = columnFilter.newIntValue();
            val.setNull();
            break;
        case 15: // SQL_DATETIME_SUB
            val = columnFilter.newIntValue();
            val.setNull();
            break;
        case 16: // CHAR_OCTET_LENGTH
            {
                int type = field.getType();
                val = columnFilter.newIntValue();
                // Character types report getMaxLength, and CLOB and NCLOB report their precision.
                // All other types give NULL. A VARCHAR of precision 50 gives 50.
                switch(type)
                {
                case Types.LONGNVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    val.setInt(field.getMaxLength());
                    break;
                case Types.CLOB:
                case Types.NCLOB:
                    val.setInt(field.getPrecision());
                    break;
                default:
                    val.setNull();
                    break;   
                }
                break;
            }
        case 17: // ORDINAL_POSITION
            // The position is the 1-based row number, which follows the column order of the
            // metadata.
            val = columnFilter.newIntValue();
            val.setInt(currentRow);
            break;
        case 18: // IS_NULLABLE
            int isNullable = field.getNullable();
            val = columnFilter.newStringValue();
            // columnNoNulls maps to NO and columnNullable to YES. Any other value, such as
            // columnNullableUnknown, gives an empty string.
            val.setString((isNullable == ResultSetMetaData.columnNoNulls ? "NO" :
                           isNullable == ResultSetMetaData.columnNullable ? "YES" : ""));
            break;
        case 19: // SCOPE_CATLOG
        case 20: // SCOPE_SCHEMA
        case 21: // SCOPE_TABLE
        case 22: // SOURCE_DATA_TYPE
            // The scope and source columns all share one string-typed NULL.
            val = columnFilter.newStringValue();
            val.setNull();        
            break;
        case 23: // IS_AUTOINCREMENT
            val = columnFilter.newStringValue();
            // This is the only column that asks the metadata object itself, passing currentRow as
            // the column number.
            val.setString((metaData.isAutoIncrement(currentRow) ? "YES" : "NO"));
            break;
        default:
        }
        return(val);
    }
}

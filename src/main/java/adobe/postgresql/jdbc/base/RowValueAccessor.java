/*
 * Serves a RowSet2 of ColumnMetadata through AbstractRowBinder as four columns: name, type code,
 * type name and description. The row count is fixed from the RowSet2 at construction, and each
 * value is built on request through columnFilter.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class RowValueAccessor extends AbstractRowBinder {
    private static String footprint = "$Revision$";
    private RowSet2 rowSet;

    public RowValueAccessor(RowSet2 rowSet) {
        super();
        this.rowSet = rowSet;
        // Starts before the first row; getValue reads the row at currentRow - 1.
        currentRow = 0;
        rowCount = rowSet.getRowCount();
    }

    @Override
    public BaseData getValue(int columnIndex, int rowIndex) throws SQLException {
        // The row comes from the binder's currentRow; columns 1, 3 and 4 use type code 10, the
        // Integer column 2 uses code 4, and any other index gives null.
        ColumnMetadata columnMetadata = rowSet.getRow(currentRow - 1);
        BaseData result = null;

        switch (columnIndex)
        {
            case 1:
                result = columnFilter.createValue(10, null, columnMetadata.columnName);
                break;
            case 2:
                result = columnFilter.createValue(4, null, columnMetadata.columnType);
                break;
            case 3:
                result = columnFilter.createValue(10, null, columnMetadata.typeName);
                break;
            case 4:
                result = columnFilter.createValue(10, null, columnMetadata.description);
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public void close()
            throws SQLException {
    }
}

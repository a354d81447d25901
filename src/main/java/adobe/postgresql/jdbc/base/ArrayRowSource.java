/*
 * Serves an array as rows, one per element, with the row count fixed when the source is built.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The rows of Array.getResultSet: one row per element, column 1 the element's one-based index,
 * column 2 the element value.
 */
public class ArrayRowSource extends AbstractRowBinder {
    private static String footprint = "$Revision$";

    private Object[] elements;
    private int modifier;

    public ArrayRowSource(Object[] elements, int modifier, ColumnFilter filter) {
        this.elements = elements;
        this.modifier = modifier;
        this.columnFilter = filter;
        currentRow = 0;
        rowCount = elements.length;
        totalRows = rowCount;
    }

    @Override
    public BaseData getValue(int column, int type) throws SQLException {
        if (column == 1) {
            // The index column is built fresh through the column filter; because currentRow is
            // one-based, it equals the element's index.
            BaseData index = columnFilter.newIntValue();
            index.setInt(currentRow);
            return index;
        }
        // Any column other than 1 yields the element itself, which must already be a BaseData.
        return (BaseData) elements[currentRow - 1];
    }

    @Override
    public int getColumnCount() {
        return 2;
    }
}

/*
 * Serves rows from a two-dimensional array whose length fixes the row count, so totalRows is known
 * from the start.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Rows held in a two-dimensional array of values (generated keys).
 */
public class ArrayRowBinder extends AbstractRowBinder {
    private static String footprint = "$Revision$";

    private BaseData[][] rows;

    public ArrayRowBinder(BaseData[][] rows) {
        this.rows = rows;
        currentRow = 0;
        // A null array gives no rows.
        rowCount = rows == null ? 0 : rows.length;
        totalRows = rowCount;
    }

    @Override
    public BaseData getValue(int column, int type) throws SQLException {
        // Row and column numbers are one-based and must already be in range.
        return rows[currentRow - 1][column - 1];
    }

    @Override
    public int getColumnCount() {
        return rowCount == 0 ? 0 : rows[0].length;
    }
}

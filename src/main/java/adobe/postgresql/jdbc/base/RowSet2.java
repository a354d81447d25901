/*
 * Append-only list of ColumnMetadata rows kept in a KeyList, read back by index and counted by
 * RowValueAccessor.
 */
package adobe.postgresql.jdbc.base;

public class RowSet2 {
    private static String footprint = "$Revision$";
    adobe.postgresql.util.KeyList rows = new adobe.postgresql.util.KeyList();


    public void addRow(ColumnMetadata metadata) {
        rows.append(metadata);
    }

    public ColumnMetadata getRow(int row) {
        return (ColumnMetadata)(rows.elementAt(row));
    }

    public int getRowCount() {
        return rows.size();
    }
}

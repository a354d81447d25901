/*
 * Plain holder for one described column's name, type code, type name and description.
 */
package adobe.postgresql.jdbc.base;

public class ColumnMetadata {
    private static String footprint = "$Revision$";
    public String columnName;
    public Integer columnType;
    public String typeName;
    public String description;

}

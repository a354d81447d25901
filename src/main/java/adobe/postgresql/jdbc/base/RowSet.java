package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The values of an array held as a set of rows; the element values are BaseData objects.
 */
public interface RowSet {

    Object[] getValues() throws SQLException;

    int getBaseType();

    int getModifier();

    /**
     * In RowSetValue, free leaves the value null, and getValues then returns null.
     */
    void free() throws SQLException;
}

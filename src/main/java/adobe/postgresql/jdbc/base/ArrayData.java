/*
 * Abstract array value that reports its SQL type code and name, and gives elements by index.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Base for array-typed data.
 */
public abstract class ArrayData extends BaseData {
	public abstract int getSqlTypeCode();
	public abstract BaseData getElement(int i) throws SQLException;
	public abstract String getSQLTypeName();
	public abstract int getElementSqlType(int type);
}

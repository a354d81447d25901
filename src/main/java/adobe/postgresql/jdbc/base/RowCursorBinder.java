/*
 * Serves the rows of a RowList as a one-based cursor, turning each requested parameter number into
 * a typed binding built through the inherited columnFilter. The constructor places the cursor
 * before the first row and fixes the row count from the list. getValue then reads the RowRecord at
 * the current position. Parameters 1 to 15 and 18 map onto that record's fields, while 16 and 17
 * always yield null bindings.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class RowCursorBinder extends AbstractRowBinder {

	@SuppressWarnings("unused")
	static private String footprint = "$Revision$";

	private RowList rows;

	public RowCursorBinder(RowList rows) {
		this.rows = rows;
		// Position 0 means before the first row, because getValue reads index currentRow - 1.
		currentRow = 0;
		// The count is taken once here, so rows added to the list afterwards are not included in
		// rowCount.
		rowCount = rows.size();
	}

	@Override
	public void close() throws SQLException {
	}

	@Override
	public int getConcurrency() {
		return 2;
	}

	@Override
	public BaseData getValue(int pNum, int pType) throws SQLException {
		// currentRow is one-based, so it must be at least 1 before a column is read.
		RowRecord r = rows.get(currentRow - 1);
		BaseData value = null;
		// A parameter number outside 1 to 18 matches no case and getValue returns null.
		switch (pNum) {
		case 1:
			// The binding kind follows the field's Java type: String fields get varchar, Short
			// fields small, Integer fields integer and Boolean fields boolean.
			value = columnFilter.createVarcharBinding();
			value.setString(r.typeName);
			break;
		case 2:
			value = columnFilter.createSmallBinding();
			value.setValue(r.dataType);
			break;
		case 3:
			value = columnFilter.createIntegerBinding();
			value.setValue(r.precision);
			break;
		case 4:
			value = columnFilter.createVarcharBinding();
			value.setString(r.literalPrefix);
			break;
		case 5:
			value = columnFilter.createVarcharBinding();
			value.setString(r.literalSuffix);
			break;
		case 6:
			value = columnFilter.createVarcharBinding();
			value.setString(r.createParams);
			break;
		case 7:
			value = columnFilter.createSmallBinding();
			value.setValue(r.nullable);
			break;
		case 8:
			value = columnFilter.createBooleanBinding();
			value.setValue(r.caseSensitive);
			break;
		case 9:
			value = columnFilter.createSmallBinding();
			value.setValue(r.searchable);
			break;
		case 10:
			value = columnFilter.createBooleanBinding();
			value.setValue(r.unsignedAttribute);
			break;
		case 11:
			value = columnFilter.createBooleanBinding();
			value.setValue(r.fixedPrecScale);
			break;
		case 12:
			value = columnFilter.createBooleanBinding();
			value.setValue(r.autoIncrement);
			break;
		case 13:
			value = columnFilter.createVarcharBinding();
			value.setString(r.localTypeName);
			break;
		case 14:
			value = columnFilter.createSmallBinding();
			value.setValue(r.minimumScale);
			break;
		case 15:
			value = columnFilter.createSmallBinding();
			value.setValue(r.maximumScale);
			break;
		case 16:
		case 17:
			// These columns are always bound as null.
			value = columnFilter.createIntegerBinding();
			value.setNull();
			break;
		case 18:
			value = columnFilter.createIntegerBinding();
			value.setValue(r.numPrecRadix);
			break;
		}
		return value;
	}

}

package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class RowCursorBinder extends AbstractRowBinder {

	@SuppressWarnings("unused")
	static private String footprint = "$Revision$";

	private RowList rows;

	public RowCursorBinder(RowList rows) {
		this.rows = rows;
		position = 0;
		rowCount = rows.size();
	}

	@Override
	public void close() throws SQLException {
	}

	@Override
	public int getConcurrency() {
		// The concurrency is reported as the constant 2.
		return 2;
	}

	@Override
	public BaseData getColumnBinding(int pNum, int pType) throws SQLException {
		// position is one-based, so it must be at least 1 before a column is read.
		RowRecord r = rows.get(position - 1);
		BaseData value = null;
		// Parameter numbers outside 1..18 return null.
		switch (pNum) {
		case 1:
			value = baseFactory.createVarcharBinding();
			value.setString(r.keyText);
			break;
		case 2:
			value = baseFactory.createSmallBinding();
			value.setValue(r.smallId);
			break;
		case 3:
			value = baseFactory.createIntegerBinding();
			value.setValue(r.intId);
			break;
		case 4:
			value = baseFactory.createVarcharBinding();
			value.setString(r.textB);
			break;
		case 5:
			value = baseFactory.createVarcharBinding();
			value.setString(r.textC);
			break;
		case 6:
			value = baseFactory.createVarcharBinding();
			value.setString(r.textD);
			break;
		case 7:
			value = baseFactory.createSmallBinding();
			value.setValue(r.smallE);
			break;
		case 8:
			value = baseFactory.createBooleanBinding();
			value.setValue(r.flagA);
			break;
		case 9:
			value = baseFactory.createSmallBinding();
			value.setValue(r.minnyF);
			break;
		case 10:
			value = baseFactory.createBooleanBinding();
			value.setValue(r.flagB);
			break;
		case 11:
			value = baseFactory.createBooleanBinding();
			value.setValue(r.flagC);
			break;
		case 12:
			value = baseFactory.createBooleanBinding();
			value.setValue(r.flagD);
			break;
		case 13:
			value = baseFactory.createVarcharBinding();
			value.setString(r.textE);
			break;
		case 14:
			value = baseFactory.createSmallBinding();
			value.setValue(r.minnyG);
			break;
		case 15:
			value = baseFactory.createSmallBinding();
			value.setValue(r.minnyH);
			break;
		case 16:
		case 17:
			// These columns are always bound as null.
			value = baseFactory.createIntegerBinding();
			value.setNull();
			break;
		case 18:
			value = baseFactory.createIntegerBinding();
			value.setValue(r.intB);
			break;
		}
		return value;
	}

}

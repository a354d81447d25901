/*
 * Serves JDBC result-set metadata for either a ResultSetImpl or an ExtendedStatement by reading
 * the FieldInfo entries of that source's FieldList. Each per-column getter first checks that the
 * source is open and that the index is valid, then reads the field. Table, schema and catalog
 * names that the field info lacks are filled in lazily, at most once per holder. To do this,
 * loadSchemaInfo reparses the statement's SQL and either copies the single table's names or probes
 * candidate tables with queries that return no rows, to learn how many columns each select-list
 * entry expands to. isAutoIncrement asks the connection's column filter and keeps the answer on
 * the field.
 */
package adobe.postgresql.jdbc.base;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.KeyList;

public class FieldsHolder implements ResultSetMetaData {

	private static String footprint = "$Revision$";

	/**
	 * Either a ResultSetImpl or an ExtendedStatement; methods branch on instanceof, and any other
	 * type fails on the cast in bindFields.
	 */
	protected Object source;
	/**
	 * The source's own FieldList object rather than a copy, so names that applyColumnInfo writes
	 * into its FieldInfo entries are seen through the source as well.
	 */
	protected FieldList fields;
	BaseExceptions exceptions;
	/**
	 * Set at the very start of loadSchemaInfo, so the lookup runs at most once per holder, even
	 * when it finds nothing or throws.
	 */
	boolean schemaLookupDone;

	/**
	 * A subclass using this constructor must call init before any getter; until then source and
	 * fields are null.
	 */
	protected FieldsHolder() {
	}

	protected FieldsHolder(Object src, BaseExceptions exc) {
		init(src, exc);
	}

	protected void init(Object src, BaseExceptions exc) {
		this.source = src;
		this.exceptions = exc;
		// Must run after source is assigned, because bindFields reads it to pick the FieldList.
		bindFields();
	}

	private void bindFields() {
		if (source instanceof ResultSetImpl) {
			fields = ((ResultSetImpl) source).fields;
		} else {
			fields = ((ExtendedStatement) source).fields;
		}
	}

	public int getColumnCount() throws SQLException {
		checkOpen();
		// Counts only the fields the FieldList classes as non-key, which is the same test
		// checkColumnIndex applies to indexes.
		return fields.getStat(FieldList.STAT_NON_KEY);
	}

	/**
	 * On the first call for a field, the connection's column filter is asked, the answer is stored
	 * on the FieldInfo and readOnly is cleared, so later calls return the stored answer without
	 * asking again.
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		if (fi.readOnly) {
			// The filter is asked by table name, which may still have to be looked up.
			if ((fi.tableName == null || fi.tableName.length() == 0) && !schemaLookupDone) {
				loadSchemaInfo();
			}
			ColumnFilter filter = null;
			if (source instanceof ResultSetImpl) {
				filter = ((ResultSetImpl) source).connection.columnFilter;
			} else {
				filter = ((ExtendedStatement) source).connection.columnFilter;
			}
			// A table the select list names with its schema is asked for as schema.table.
			boolean qualified = fi.schemaName != null && fi.schemaName.length() > 0 && fi.tableName != null && fi.tableName.length() > 0;
			// For example, schema sales, table orders and column id ask the filter about
			// sales.orders and id; with no schema, only orders is passed.
			fi.setBinary(filter.isAutoIncrement(qualified ? fi.schemaName + "." + fi.tableName : fi.tableName, fi.columnName));
			fi.readOnly = false;
		}
		return fi.isBinary();
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isSigned();
	}

	public boolean isSearchable(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getRadix() != 1;
	}

	public boolean isCurrency(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isCaseSensitive();
	}

	public int isNullable(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getNullable();
	}

	public boolean isSigned(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isDefinitelyWritable();
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getDisplaySize();
	}

	public String getColumnLabel(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.label;
	}

	public String getColumnName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.columnName;
	}

	public String getSchemaName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		String sn = fi.schemaName;
		// A null or empty name triggers the one-time lookup, and the field is fetched again after
		// it; the result can still be null or empty when the lookup found nothing.
		if ((sn == null || sn.length() == 0) && !schemaLookupDone) {
			loadSchemaInfo();
			fi = fields.getField(column);
			sn = fi.schemaName;
		}
		return sn;
	}

	public int getPrecision(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getPrecision();
	}

	public int getScale(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getScale();
	}

	public String getTableName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		String tn = fi.tableName;
		// Same one-time lazy lookup as getSchemaName.
		if ((tn == null || tn.length() == 0) && !schemaLookupDone) {
			loadSchemaInfo();
			fi = fields.getField(column);
			tn = fi.tableName;
		}
		return tn;
	}

	public String getCatalogName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		String cn = fi.catalogName;
		// Same one-time lazy lookup as getSchemaName.
		if ((cn == null || cn.length() == 0) && !schemaLookupDone) {
			loadSchemaInfo();
			fi = fields.getField(column);
			cn = fi.catalogName;
		}
		return cn;
	}

	public int getColumnType(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getType();
	}

	public String getColumnTypeName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getTypeName();
	}

	public Encoding getColumnMetaType(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.typeHandler;
	}

	public boolean isReadOnly(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isCurrency();
	}

	public boolean isWritable(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isWritable();
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.isSearchable();
	}

	public String getColumnClassName(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		// The class name is derived from the JDBC type code by BaseData, not from any row value.
		return BaseData.getColumnClassName(fi.getType());
	}

	/**
	 * The source counts as closed when its rows (result set) or query (statement) is null, or when
	 * the connection has no column filter or the filter's state is 1; both cases raise error code
	 * 6009.
	 */
	protected void checkOpen() throws SQLException {
		if (source instanceof ResultSetImpl) {
			ResultSetImpl rs = (ResultSetImpl) source;
			boolean closed = ((rs.rows == null) || (rs.connection.columnFilter == null)
					|| (rs.connection.columnFilter.state == 1));
			if (closed) {
				throw exceptions.createByCode(6009);
			}
		} else {
			ExtendedStatement es = (ExtendedStatement) source;
			boolean closed = ((es.query == null) || (es.connection.columnFilter == null)
					|| (es.connection.columnFilter.state == 1));
			if (closed) {
				throw exceptions.createByCode(6009);
			}
		}
	}

	protected void checkColumnIndex(int index) throws SQLException {
		// Rejected indexes raise error 6006, with the index passed as text for the message.
		if (!fields.isNonKeyIndex(index)) {
			Integer ii = new Integer(index);
			throw exceptions.createWithArgs(6006, new String[] { ii.toString() });
		}
	}

	/**
	 * The flag is set before any work, so a lookup that is unsupported, fails or throws is never
	 * retried. Only connections whose serverType is 1 or 2 parse the SQL; for others, the names
	 * stay as they are.
	 */
	private void loadSchemaInfo() throws SQLException {
		schemaLookupDone = true;
		ExecutionContext es = null;
		if (source instanceof ResultSetImpl) {
			es = ((ResultSetImpl) source).executionContext;
		} else {
			es = (ExecutionContext) source;
		}
		boolean supportedPrimaryKey = ((es.connection.serverType == 1)
				|| (es.connection.serverType == 2));
		if (supportedPrimaryKey) {
			populateFromSource(es);
		}
	}

	/**
	 * Reparses the statement's SQL to get the FROM tables and the select-list entries, and walks
	 * the entries with a result column index starting at 1. A simple name over exactly one table
	 * takes that table's names; over several tables, they are probed until one accepts the name. A
	 * mixed wildcard is probed the same way, while a plain wildcard is probed on every table and
	 * adds each table's columns. Any other entry just advances one column. The method returns
	 * early when there is no statement or either list could not be built.
	 */
	private void populateFromSource(ExecutionContext es) throws SQLException {
		SqlStatement modelStmt = es.query.statement;
		if (modelStmt == null)
			return;
		SqlStatement stmt = new SqlStatement(modelStmt.getSql(), modelStmt);
		KeyList tableList = stmt.getColumnPairs();
		QualifiedNameParser[] fieldList = stmt.getFields();
		boolean missingData = (tableList == null || fieldList == null);
		if (missingData)
			return;
		QualifiedNameParser nextField = null;
		int count = tableList.size();
		int fieldIndex = 1;
		for (int index = 0; index < fieldList.length; index++) {
			nextField = fieldList[index];
			if (nextField.isSimpleName()) {
				boolean doPropagate = (count == 1);
				if (doPropagate) {
					applyColumnInfo((QualifiedName) tableList.get(0), fieldIndex++, es.connection);
				} else {
					fieldIndex = resolveTableInfo(es.connection, tableList, nextField,
							true, fieldIndex);
				}
			} else if (nextField.isMixedWildcard()) {
				fieldIndex = resolveTableInfo(es.connection, tableList, nextField,
						true, fieldIndex);
			} else if (nextField.hasWildcard()) {
				fieldIndex = resolveTableInfo(es.connection, tableList, nextField,
						false, fieldIndex);
			} else {
				fieldIndex++;
			}
			// A -1 from resolveTableInfo means a probe failed, so the remaining entries can no
			// longer be matched to column positions and the walk stops.
			if (fieldIndex == -1)
				break;
		}
	}

	/**
	 * Runs a query that returns no rows against each table to find how many
	 * columns the field expands to. Returns the next field index, or -1 when
	 * the lookup failed.
	 */
	private int resolveTableInfo(BaseConnection baseConnection,
			KeyList tableList, QualifiedNameParser fieldName, boolean stopAtFirstMatch, int fieldIndex) {
		int count = tableList.size();
		QualifiedName tbl = null;
		int index = 0;
		boolean shouldContinue = true;
		int columnCount = 0;
		// With stopAtFirstMatch, stops at the first table whose probe succeeds, and a failure moves on
		// unless it was the last table. Without it, every table is probed and each adds its
		// columns. For example, a wildcard over tables of 2 and 3 columns advances the index by 5.
		for (index = 0; index < count && shouldContinue; index++) {
			tbl = (QualifiedName) tableList.get(index);
			StringBuilder query = new StringBuilder(5);
			query.append("SELECT ");
			query.append(fieldName.joinTokens());
			query.append(" FROM ");
			query.append(tbl.joinParts() + " "
					+ tbl.getAlias());
			// WHERE 0 = 1 makes the probe return no rows while still giving result metadata, whose
			// column count is how far this entry moves the index.
			query.append(" WHERE 0 = 1");
			Statement stmt = null;
			ResultSet rs = null;
			columnCount = 0;
			try {
				stmt = baseConnection.createStatement();
				rs = stmt.executeQuery(query.toString());
				columnCount = rs.getMetaData().getColumnCount();
				for (int index2 = 0; index2 < columnCount; index2++) {
					applyColumnInfo(tbl, fieldIndex++, baseConnection);
				}
				// Without stopAtFirstMatch, the loop moves on to the next table; continue still
				// runs the finally block, so each probe's statement and result set are closed.
				if (!stopAtFirstMatch)
					continue;
				shouldContinue = false;
				continue;
			} catch (SQLException error) {
				// A failed probe moves on only when stopping at the first match and more tables
				// remain. Otherwise -1 is recorded and the break below ends the loop, so under a
				// plain wildcard any failing table fails the whole lookup.
				boolean tryWithNext = (index != count - 1 && stopAtFirstMatch);
				if (tryWithNext)
					continue;
				columnCount = -1;
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				} catch (SQLException ex) {
				}
			}
			// Reached only from the catch path that recorded -1; every successful probe leaves
			// through continue.
			break;
		}
		if (columnCount == -1)
			return -1;
		return fieldIndex;
	}

	private void applyColumnInfo(QualifiedName tbl, int fieldIndex,
			BaseConnection baseConnection) {
		// When getField yields null, nothing is set. Non-empty names overwrite the field's values,
		// while null or empty ones leave the existing values in place.
		FieldInfo field = fields.getField(fieldIndex);
		boolean shouldContinue = (field != null);
		if (!shouldContinue)
			return;
		String tab = tbl.getName(baseConnection);
		String sch = tbl.getTable();
		// the schema is given unquoted as the table name is
		if (sch != null && baseConnection.identifierCaseMode == 1)
			sch = QualifiedName.applyIdentifierCase(sch, baseConnection);
		String cat = tbl.getCatalog();
		if (tab != null && tab.length() > 0) {
			field.tableName = tab;
		}
		if (sch != null && sch.length() > 0) {
			field.schemaName = sch;
		}
		if (cat != null && cat.length() > 0) {
			field.catalogName = cat;
		}
	}

	/**
	 * Package-level access to the raw type label, with the same open and index checks as the
	 * public getters.
	 */
	String getColumnTypeRaw(int column) throws SQLException {
		checkOpen();
		checkColumnIndex(column);
		FieldInfo fi = fields.getField(column);
		return fi.getTypeLabel();
	}

	public boolean isWrapperFor(Class<?> iface) {
		return JdbcWrapperSupport.isCastable(iface, this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// When JdbcWrapperSupport finds no match, unwrap throws SQLException with SQLState HY000.
		Object result = JdbcWrapperSupport.castOrNull(iface, this);
		if (result != null)
			return (T) result;
		throw new SQLException("Cannot unwrap object to class "
				+ iface.getCanonicalName(), "HY000");
	}
}

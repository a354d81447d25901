/*
 * Builds the SQL text for JDBC metadata lookups over the PostgreSQL catalog tables, and builds the
 * getTypeInfo rows directly from a catalog query. buildQuery maps a numeric kind to one builder.
 * Each get builder reads its name patterns from QueryParams by position, appends a fixed SQL
 * prefix, optional filter clauses and usually an ORDER BY to the connection's StringBuilder, and
 * returns the text. Builders that take parameters call params.clearValues and
 * sortKeys.markFinished before returning. Every optional filter value goes through
 * appendFilterValue, which picks LIKE or = and quotes the value according to the connection's
 * standardConformingStrings setting. When the connection's redshift flag is set and a probe finds
 * an external schema, the table and column queries gain a UNION over the external catalog views.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.ResultSetImpl;
import adobe.postgresql.jdbc.base.QueryParams;
import adobe.postgresql.jdbc.base.SortKeys;
import adobe.postgresql.jdbc.base.RowList;
import adobe.postgresql.jdbc.base.RowRecord;
import adobe.postgresql.jdbc.base.ExecutionContext;
import adobe.postgresql.util.CharUtil;

import java.sql.SQLException;

/**
 * Builds the SQL text of the queries behind the JDBC metadata calls.
 * <p>
 * Most builders take a {@link PostgresConnection}, the query parameters
 * and a sort-keys holder, append to the connection's shared
 * {@link StringBuilder} and return the finished SQL string.
 * <p>
 * Name filters are turned into either a {@code LIKE} (when the pattern holds
 * unescaped {@code _} or {@code %} wildcards) or an {@code =} comparison by
 * {@link #appendFilterValue(StringBuilder, String, PostgresConnection, boolean)}.
 */
public abstract class MetadataQueries {

	/**
	 * Each filter prefix starts with " AND ", so it can follow any WHERE clause that already ends
	 * in a condition; appendFilterValue then adds the operator and the quoted value.
	 */
	static final String SCHEMA_FILTER = " AND n.nspname ";
	static final String TABLE_FILTER = " AND c.relname ";
	static final String PROCEDURE_FILTER = " AND p.proname ";
	static final String COLUMN_FILTER = " AND a.attname ";
	/**
	 * Kind clauses that getProcedures and buildProcedureColumnsQuery append only when
	 * serverMajorVersion is 11 or more.
	 */
	static final String PROCEDURE_ONLY = " AND prokind = E\'p\'";
	static final String FUNCTION_KINDS = " AND prokind = ANY ('{f,a,w}')";
	static final String UNION_KEYWORD = " UNION ";
	static final String LIKE_OPERATOR = " LIKE ";
	static final String EQUALS_OPERATOR = " = ";
	static final char WILDCARD_PERCENT = '%';
	static final char ESCAPE_CHAR = '\\';
	static final char WILDCARD_UNDERSCORE = '_';
	static final String TABLE_KINDS = "\'r\',\'p\'";
	static final String TABLE_VIEW_KINDS = "\'r\',\'p\',\'v\',\'m\'";
	/**
	 * Ends with "WHERE " so that the relkind clause or TABLE_PRIVILEGE_CONDITION follows directly.
	 * The type column is 'S' for anything in pg_catalog, 'T' for relkind r or p, and 'V' for v or
	 * m. Its five columns line up with EXTERNAL_TABLES_QUERY for the UNION.
	 */
	static final String TABLES_QUERY = "SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname=\'pg_catalog\') then \'S\' when(c.relkind IN (\'r\',\'p\')) then \'T\' when(c.relkind=\'v\') then \'V\'when(c.relkind=\'m\') then \'V\'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE ";
	/**
	 * Opens a parenthesis around the OR of privilege checks that it leaves unclosed;
	 * SCHEMA_USAGE_CONDITION closes it, so COLUMN_PRIVILEGE_CONDITION has to be appended between
	 * the two to join the same OR group.
	 */
	static final String TABLE_PRIVILEGE_CONDITION = "n.oid=c.relnamespace AND (has_table_privilege(c.oid, \'SELECT\') OR has_table_privilege(c.oid,\'INSERT\') OR has_table_privilege(c.oid,\'UPDATE\') OR has_table_privilege(c.oid,\'DELETE\') OR has_table_privilege(c.oid,\'RULE\') OR has_table_privilege(c.oid,\'REFERENCES\') OR has_table_privilege(c.oid,\'TRIGGER\')";
	static final String SCHEMA_USAGE_CONDITION = ") AND has_schema_privilege(n.oid, \'USAGE\'::text)";
	static final String COLUMN_PRIVILEGE_CONDITION = " OR has_any_column_privilege(c.oid, \'INSERT\') OR has_any_column_privilege(c.oid, \'UPDATE\') OR has_any_column_privilege(c.oid, \'REFERENCES\') OR has_any_column_privilege(c.oid, \'SELECT\')";
	/**
	 * Sorts the tables union by type, then catalog, schema and name, which are the first four
	 * output columns.
	 */
	static final String TABLES_ORDER = " ORDER BY 4, 1, 2, 3";
	static final String SCHEMANAME_COLUMN = " schemaname ";
	static final String TABLENAME_COLUMN = " tablename ";
	static final String COLUMNNAME_COLUMN = " columnname ";
	/**
	 * Has no WHERE of its own, so getTables adds WHERE before its first filter and AND before any
	 * later one. Every row is typed 'T' and has no description.
	 */
	static final String EXTERNAL_TABLES_QUERY = "SELECT null AS cat, schemaname AS schema, tablename AS table,\'T\' AS type,null AS description FROM svv_external_tables";
	static final String WHERE_KEYWORD = " WHERE ";
	static final String AND_KEYWORD = " AND ";
	/**
	 * Yields the same eleven columns, in the same order, as buildColumnsQuery so the two can be
	 * joined by UNION. Each external type name becomes a fixed numeric datatype, and char and
	 * varchar sizes come from the digits in the type text. For decimal with a scale, digits is
	 * (precision << 16) + scale + 4, so decimal(10,2) gives 655360 + 2 + 4 = 655366; without a
	 * comma it is -1. Nullable is always 0.
	 */
	static final String EXTERNAL_COLUMNS_QUERY = "SELECT null AS cat,  schemaname AS schema,  tablename AS name,  columnname AS colname, CAST(CASE WHEN external_type = \'smallint\' THEN 21 WHEN external_type = \'int\' THEN 23 WHEN external_type = \'bigint\' THEN 20 WHEN LEFT (external_type, 7) = \'decimal\' THEN 1700 WHEN external_type = \'float\' THEN 700 WHEN external_type = \'double\' THEN 701 WHEN external_type = \'boolean\' THEN 16 WHEN LEFT (external_type, 4) = \'char\' THEN 1042 WHEN LEFT (external_type, 7) = \'varchar\' THEN 1043 WHEN external_type = \'date\' THEN 1082 WHEN external_type = \'timestamp\' THEN 1114 ELSE 705 END AS SMALLINT) as datatype,CASE  WHEN LEFT (external_type, 7) = \'varchar\' THEN regexp_substr (external_type, \'[0-9]+\', 7)::INTEGER   WHEN LEFT (external_type, 4) = \'char\' THEN regexp_substr (external_type, \'[0-9]+\', 4)::INTEGER  ELSE -1 END AS datatypesize,CAST (CASE WHEN external_type = \'timestamp\' THEN 6 WHEN LEFT (external_type, 7) = \'decimal\' THEN CASE WHEN regexp_instr (external_type, \',\', 7) > 0 THEN (regexp_substr (external_type, \'[0-9]+\', 7)::INTEGER << 16)::INTEGER + regexp_substr (external_type, \'[0-9]+\', regexp_instr(external_type, \',\', 7))::INTEGER + 4 ELSE -1 END ELSE -1 END AS INT) AS digits,NULL AS description,NULL AS default,columnnum AS ordinal,0 AS nullable FROM " +
			"svv_external_columns";
	/**
	 * Column 10 of the columns select is the ordinal, so rows sort by catalog, schema, table, then
	 * column position.
	 */
	static final String COLUMNS_ORDER = " ORDER BY 1, 2, 3, 10";
	static final String PROCEDURES_QUERY = "SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid";
	static final String PROCEDURES_ORDER = " ORDER BY 1, 2, 3";
	/**
	 * Ends inside "generate_series(0," so the caller splices in connection.maxIndexKeys. Series
	 * row 0 stands for the return value, and rows 1 and up stand for argument positions in
	 * proargnames, proargmodes and proallargtypes.
	 */
	static final String PROCEDURE_COLUMNS_PREFIX = "SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN \'\'::text WHEN p.proargnames[s.n] IS NULL THEN \'\'::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN \'i\' THEN 1 WHEN \'o\' THEN 4 WHEN \'b\' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(select * from generate_series(0,";
	/**
	 * Keeps only the series positions up to the argument count: pronargs when proargmodes is null,
	 * otherwise the upper bound of proargmodes. A function with two arguments therefore yields
	 * rows 0, 1 and 2.
	 */
	static final String PROCEDURE_COLUMNS_SUFFIX = ",1))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,\'USAGE\') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n";
	static final String PROCEDURE_COLUMN_FILTER = " AND (CASE WHEN s.n=0 THEN \'\'::text WHEN p.proargnames[s.n] IS NULL THEN \'\'::text ELSE p.proargnames[s.n] END) ";
	/**
	 * Column 8 is p.oid and column 7 is the position, so the overloads of one name stay grouped,
	 * with their rows in argument order.
	 */
	static final String PROCEDURE_COLUMNS_ORDER = " order by 1,2,3,8,7";
	/**
	 * Differs from PROCEDURE_COLUMNS_PREFIX only in the coltype codes. Row 0 here is chosen by the
	 * return type's typtype, and an 'o' argument mode maps to 3 instead of 4.
	 */
	static final String FUNCTION_COLUMNS_PREFIX = "SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN \'\'::text WHEN p.proargnames[s.n] IS NULL THEN \'\'::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN CASE WHEN (q.typtype = \'c\' OR (q.typtype = \'p\' AND p.proargmodes is not null)) THEN 5 WHEN ((q.typtype = \'b\' OR q.typtype = \'d\' OR q.typtype = \'e\' OR (q.typtype = \'p\' AND p.proargmodes is null))) THEN 4 END WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN \'i\' THEN 1 WHEN \'o\' THEN 3 WHEN \'b\' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(select * from generate_series(0,";
	static final String FUNCTION_COLUMNS_SUFFIX = ",1))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,\'USAGE\') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n";
	static final String FUNCTION_COLUMN_FILTER = " AND (CASE WHEN s.n=0 THEN \'\'::text WHEN p.proargnames[s.n] IS NULL THEN \'\'::text ELSE p.proargnames[s.n] END) ";
	/**
	 * Cross-joins relations with every user, each user paired with its groups, and seven privilege
	 * names, keeping the rows that the ownership or aclcontains checks allow. The grantor shows as
	 * '_SYSTEM' when the grantor and grantee are the same user. Grantable is 'YES' when the ACL
	 * holds the item with its grant option.
	 */
	static final String COLUMN_PRIVILEGES_QUERY = "SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN \'_SYSTEM\'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN\'YES\'::text ELSE\'NO\'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES (\'SELECT\'),(\'DELETE\'),(\'INSERT\'),(\'UPDATE\'),(\'REFERENCES\'),(\'RULE\'),(\'TRIGGER\'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in(\'r\',\'p\',\'v\',\'m\') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))";
	static final String COLUMN_PRIVILEGES_ORDER = " order by 4,7";
	static final String TABLE_PRIVILEGES_QUERY = "SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN\'_SYSTEM\'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN\'YES\'::text ELSE\'NO\'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES (\'SELECT\'),(\'DELETE\'),(\'INSERT\'),(\'UPDATE\'),(\'REFERENCES\'),(\'RULE\'),(\'TRIGGER\'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in(\'r\',\'p\',\'v\',\'m\')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))";
	static final String TABLE_PRIVILEGES_ORDER = " order by 1,2,3,6";
	/**
	 * The prefix ends in "generate_series(1," and the suffix starts with ",1))s(n)", so
	 * maxIndexKeys spliced between them bounds the key positions s.n that are tried against
	 * conkey.
	 */
	static final String PRIMARY_KEY_PREFIX = "SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,";
	static final String PRIMARY_KEY_SUFFIX = ",1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype=\'p\' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,\'USAGE\')";
	static final String PRIMARY_KEY_ORDER = " order by 4";
	static final String CURRENT_DATABASE_QUERY = "SELECT current_database()";
	/**
	 * Uses the regex operator !~, so it drops any schema whose name contains pg_toast or pg_temp
	 * anywhere, not only as a prefix.
	 */
	static final String SCHEMAS_QUERY = "SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ \'pg_toast\' AND nspname !~ \'pg_temp\'";
	static final String SCHEMAS_ORDER = "ORDER BY 1, 2";
	/**
	 * Uses DISTINCT and left-joins the referenced table's primary key so that pkkname is null when
	 * that table has none. The update and delete rule letters and the deferrability flags become
	 * numeric codes in the CASE expressions.
	 */
	static final String FOREIGN_KEYS_PREFIX = "SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN \'c\' THEN 0 WHEN \'n\' THEN 2 WHEN \'d\' THEN 4 WHEN \'r\' THEN 1 WHEN \'a\' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN \'c\' THEN 0 WHEN \'n\' THEN 2 WHEN \'d\' THEN 4 WHEN \'r\' THEN 1 WHEN \'a\' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype=\'p\'),(SELECT * FROM generate_series(1,";
	/**
	 * Binds n, c and a to the referenced (confrelid) side, and fn, fc and fa to the referencing
	 * (conrelid) side, pairing the columns position by position through s.n.
	 */
	static final String FOREIGN_KEYS_SUFFIX = ",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype=\'f\' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,\'USAGE\')";
	/**
	 * Compares current_database() with the supplied value, so a value that differs from the
	 * current database name makes the query return no rows.
	 */
	static final String FK_FILTER = " AND current_database() ";
	static final String FK_SCHEMA_FILTER = " AND fn.nspname ";
	static final String FK_TABLE_FILTER = " AND fc.relname ";
	/**
	 * Columns 5, 6, 7 and 9 are the referencing catalog, schema, table and key sequence.
	 */
	static final String IMPORTED_KEYS_ORDER = " order by 5,6,7,9";
	static final String EXPORTED_KEYS_ORDER = " order by 1,2,3,9";
	/**
	 * Produces one xmin row for every visible relation, before any filters are appended. Its WHERE
	 * clause already holds a condition, so the AND filters can follow.
	 */
	static final String PSEUDO_COLUMN_QUERY = "SELECT null as scope,\'xmin\' as name,4::int2 as type,\'integer\' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, \'USAGE\'::text) ";
	/**
	 * _pg_expandarray turns each index's indkey into one row per key column, and (i.keys).x is
	 * matched to the attribute number. The query ends inside its WHERE clause so that filters can
	 * be appended.
	 */
	static final String PRIMARY_KEY_COLUMNS_QUERY = "SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  ";
	static final String NAMESPACE_FILTER = " AND namespace.nspname ";
	static final String RELTABLE_FILTER = " AND reltable.relname ";
	static final String ORDER_BY_FIRST = "ORDER BY 1";
	/**
	 * Follows the maxIndexKeys count and closes the series. Each series row picks key element
	 * s.n-1 of the joined constraint or index.
	 */
	static final String INDEX_COLUMNS_SUFFIX = ",1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n-1]::int2 ";
	/**
	 * Adds one row per relation with zeros and nulls in the thirteen columns of the index select,
	 * so that tables show up even without index rows. It ends inside a WHERE clause, so
	 * getIndexInfo can repeat the filters after it.
	 */
	static final String UNION_TABLES_CLAUSE = "UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid ";
	/**
	 * Sorts by non_unique, type, index name, then ordinal position.
	 */
	static final String INDEX_INFO_ORDER = " ORDER BY 4,7,6,8";

	/**
	 * Appends the comparison operator and the quoted filter value. When
	 * {@code isEmbeddedFeature} is set, the filter is scanned as a pattern:
	 * an unescaped {@code _} or {@code %} makes it a {@code LIKE}, otherwise
	 * an {@code =} is used. Without {@code standardConformingStrings} the
	 * value is written as an {@code E'...'} string with its backslashes
	 * escaped as needed.
	 */
	private static void appendFilterValue(final StringBuilder sb, final String filter, PostgresConnection connection, boolean isEmbeddedFeature) {
		// The escaping loop walks flen characters of the array from CharUtil, starting at its
		// offset, rather than indexing the String.
		boolean standardConformingStrings = connection.standardConformingStrings;
		int flen = filter.length();
		char[] carray = CharUtil.getChars(filter);
		int offset = CharUtil.getOffset(filter);

		boolean useLike = false;
		// Only pattern-capable callers get LIKE. For example, "a\_b" reads the backslash, then
		// clears it at the '_', so = is used. "a\\_b" pairs its two backslashes, so the bare '_'
		// that follows sets useLike.
		if (isEmbeddedFeature) {
			char[] discoveryArray = filter.toCharArray();
			int escape = -1;
			for (int i = 0; i < discoveryArray.length; i++) {
				Character value = discoveryArray[i];
				if (isLikeEscapeChar(value)) {
					if (value == ESCAPE_CHAR && escape == -1) {
						escape = i;
					} else {
						if (escape >= 0) {
							escape = -1;
						} else {
							useLike = true;
							break;
						}
					}
				} else if (escape >= 0) {
					escape = -1;
				}
			}
		}
		if (useLike) {
			sb.append(LIKE_OPERATOR);
		} else {
			sb.append(EQUALS_OPERATOR);
		}

		// An exact match that keeps escaped wildcards needs an E'...' string so that "\_" and "\%" lose their backslash
		boolean escapedWildcards = (!useLike && (filter.indexOf(WILDCARD_UNDERSCORE) != -1 || filter.indexOf(WILDCARD_PERCENT) != -1)) && isEmbeddedFeature && !connection.redshift;
		// With standard strings and no escaped wildcards to strip, doubling single quotes is the
		// only escaping the plain literal needs.
		if (standardConformingStrings && !escapedWildcards) {
			sb.append('\'').append(filter.replace("'", "''")).append('\'');
		} else {
			sb.append('E');
			sb.append('\'');
			// Every single quote is written twice. A backslash is doubled unless this is an exact
			// match from a pattern caller and the next char is '_' or '%'. For example, "a\_b"
			// becomes E'a\_b', which the server reads as a_b.
			for (int i = offset, len = flen + offset; i < len; i++) {
				char ch = carray[i];
				if (ch == '\\' && (useLike || !isEmbeddedFeature || i + 1 >= len || (carray[i + 1] != '_' && carray[i + 1] != '%'))) {
					sb.append('\\');
				} else if (ch == '\'') {
					sb.append('\'');
				}
				sb.append(ch);
			}
			sb.append('\'');
		}
	}

	private static boolean isLikeEscapeChar(final Character character) {
		return (character == '\\' || character == '_' || character == '%');
	}

	/**
	 * Runs a probe only when the redshift flag is set, and returns true when svv_external_schemas
	 * has at least one row. Any SQLException, whether from creating the statement, running the
	 * query or reading the row, leaves the result false. The statement is closed in finally, and
	 * errors from close are ignored. Each call costs one round trip, and getTables and getColumns
	 * call it on every build.
	 */
	static boolean hasExternalSchemas(final PostgresConnection connection) {
		boolean hasExternal = false;
		String stmt = "SELECT 1 FROM svv_external_schemas LIMIT 1";
		if (connection.redshift) {
			java.sql.Statement st = null;
			try {
				st = connection.baseConnection.createStatement();
				// Relies on the base connection's statements being ExecutionContext instances and
				// on their result sets being ResultSetImpl.
				if (((ResultSetImpl) ((ExecutionContext) st).executeQuery(stmt)).next()) {
					hasExternal = true;
				}
			} catch (SQLException e) {
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		return hasExternal;
	}

	/**
	 * Reads the schema pattern, table pattern and type names from parameter slots 2, 3 and 4. Then
	 * it appends the kind clause, the privilege group, the optional filters, and the external
	 * UNION when there are external schemas.
	 */
	static String getTables(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys ,final boolean hasResetDefaultFilters) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);
		String[] types = (String[]) params.getValue(4);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(TABLES_QUERY), CharUtil.getOffset(TABLES_QUERY), TABLES_QUERY.length());

		// A null type list selects tables, partitioned tables, views and materialized views alike.
		if (types == null) {
			sb.append(CharUtil.getChars("c.relkind IN (\'r\',\'p\',\'v\',\'m\') AND "), CharUtil.getOffset("c.relkind IN (\'r\',\'p\',\'v\',\'m\') AND "), "c.relkind IN (\'r\',\'p\',\'v\',\'m\') AND ".length());
		} else {
			boolean first = true;
			// Each requested type adds one condition, ORed together inside parentheses.
			// {"TABLE","VIEW"} gives "(c.relkind IN ('r','p') OR c.relkind IN ('v','m')) AND ".
			// SYSTEM and SYSTEM TABLE select tables in pg_catalog, and any other name adds "0=1",
			// which matches nothing. An empty array adds no clause, so no relkind filter applies.
			for (int i = 0; i < types.length; i++) {
				if (!types[i].equals("SYSTEM") && !types[i].equals("SYSTEM TABLE")) {
					if (!types[i].equals("TABLE")) {
						if (!types[i].equals("VIEW")) {
							if (first) {
								first = false;
								sb.append('(');
							} else {
								sb.append(CharUtil.getChars(" OR "), CharUtil.getOffset(" OR "), (" OR ".length()));
							}

							sb.append(CharUtil.getChars("0=1"), CharUtil.getOffset("0=1"), ("0=1".length()));
							continue;
						}

						if (first) {
							first = false;
							sb.append('(');
						} else {
							sb.append(CharUtil.getChars(" OR "), CharUtil.getOffset(" OR "), (" OR ".length()));
						}

						sb.append(CharUtil.getChars("c.relkind IN (\'v\',\'m\')"), CharUtil.getOffset("c.relkind IN (\'v\',\'m\')"), ("c.relkind IN (\'v\',\'m\')".length()));
					} else {
						if (first) {
							first = false;
							sb.append('(');
						} else {
							sb.append(CharUtil.getChars(" OR "), CharUtil.getOffset(" OR "), (" OR ".length()));
						}
						sb.append(CharUtil.getChars("c.relkind IN (\'r\',\'p\')"), CharUtil.getOffset("c.relkind IN (\'r\',\'p\')"), ("c.relkind IN (\'r\',\'p\')".length()));
					}
				} else {
					if (first) {
						first = false;
						sb.append('(');
					} else {
						sb.append(CharUtil.getChars(" OR "), CharUtil.getOffset(" OR "), (" OR ".length()));
					}
					sb.append(CharUtil.getChars("(n.nspname=\'pg_catalog\' AND c.relkind IN (\'r\',\'p\'))"), CharUtil.getOffset("(n.nspname=\'pg_catalog\' AND c.relkind IN (\'r\',\'p\'))"), ("(n.nspname=\'pg_catalog\' AND c.relkind IN (\'r\',\'p\'))".length()));
				}
			}

			// The closing ") AND " is added only after at least one condition, so the privilege
			// condition that follows still joins with AND.
			if (!first) {
				sb.append(CharUtil.getChars(") AND "), CharUtil.getOffset(") AND "), (") AND ".length()));
			}
		}

		sb.append(CharUtil.getChars(TABLE_PRIVILEGE_CONDITION), CharUtil.getOffset(TABLE_PRIVILEGE_CONDITION), (TABLE_PRIVILEGE_CONDITION.length()));
		// The column privilege checks sit inside the parenthesis opened by
		// TABLE_PRIVILEGE_CONDITION, so a relation also qualifies when the user holds a privilege
		// on any of its columns.
		sb.append(hasResetDefaultFilters ? COLUMN_PRIVILEGE_CONDITION : "");
		sb.append(CharUtil.getChars(SCHEMA_USAGE_CONDITION), CharUtil.getOffset(SCHEMA_USAGE_CONDITION), (SCHEMA_USAGE_CONDITION.length()));

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), (SCHEMA_FILTER.length()));
			appendFilterValue(sb, schemaPattern, connection, true);
		}

		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), (TABLE_FILTER.length()));
			appendFilterValue(sb, tableNamePattern, connection, true);
		}

		// Filters appended before this point apply only to the catalog half of the union. The
		// external half needs its own copies against schemaname and tablename.
		if (hasExternalSchemas(connection)) {
			sb.append(UNION_KEYWORD);
			sb.append(EXTERNAL_TABLES_QUERY);

			if (schemaPattern != null) {
				sb.append(WHERE_KEYWORD);
				sb.append(SCHEMANAME_COLUMN);
				appendFilterValue(sb, schemaPattern, connection, true);
			}

			if (tableNamePattern != null) {
				// The table filter starts the WHERE clause when no schema filter came first, and
				// joins with AND otherwise.
				sb.append(schemaPattern != null ? AND_KEYWORD : WHERE_KEYWORD);
				sb.append(TABLENAME_COLUMN);
				appendFilterValue(sb, tableNamePattern, connection, true);
			}
		}

		// Written after the external half, this ORDER BY sorts the whole union.
		sb.append(CharUtil.getChars(TABLES_ORDER), CharUtil.getOffset(TABLES_ORDER), (TABLES_ORDER.length()));
		// The patterns are already held in locals, so clearing the parameter values here does not
		// affect the SQL still being built.
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Builds a fresh StringBuilder each time. For PostgreSQL at major version 12 or above the
	 * default comes from pg_get_expr(f.adbin, f.adrelid); otherwise it uses f.adsrc, so a
	 * PostgreSQL 11 server gets f.adsrc.
	 */
	static String buildColumnsQuery(final boolean postgreSql, final int serverMajorVersion) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,").append(postgreSql && serverMajorVersion >= 12 ? "pg_catalog.pg_get_expr(f.adbin, f.adrelid)" : "f.adsrc")
				.append(" as default,").append("a.attnum as ordinal, ").append("(CASE WHEN a.attnotnull THEN 0 ELSE 1 END) as nullable ")
				.append("FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,").append("pg_catalog.pg_class c,pg_catalog.pg_attribute a ").append("LEFT JOIN pg_catalog.pg_description d ").append("ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) ")
				.append("LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) ").append("WHERE c.relkind in (").append(TABLE_VIEW_KINDS).append(") AND a.attnum>0 AND c.oid=a.attrelid AND ").append("n.oid=c.relnamespace AND a.atttypid=q.oid AND ")
				.append("has_schema_privilege(n.oid, \'USAGE\')");
		return sb.toString();
	}

	/**
	 * Takes the schema, table and column patterns from slots 2, 3 and 4 and appends each to both
	 * halves of the optional union. Every filter passes true, so any of them may become LIKE.
	 */
	static String getColumns(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);
		String columnNamePattern = (String) params.getValue(4);

		StringBuilder sb = connection.getSharedBuilder();

		// The column select ends with a has_schema_privilege condition, so the " AND ..." filters
		// can follow it directly.
		sb.append(buildColumnsQuery(connection.postgreSql, connection.serverMajorVersion));

		if (schemaPattern != null) {
			sb.append(SCHEMA_FILTER);
			appendFilterValue(sb, schemaPattern, connection, true);
		}

		if (tableNamePattern != null) {
			sb.append(TABLE_FILTER);
			appendFilterValue(sb, tableNamePattern, connection, true);
		}

		if (columnNamePattern != null) {
			sb.append(COLUMN_FILTER);
			appendFilterValue(sb, columnNamePattern, connection, true);
		}

		if (hasExternalSchemas(connection)) {
			sb.append(UNION_KEYWORD);
			sb.append(EXTERNAL_COLUMNS_QUERY);

			if (schemaPattern != null) {
				sb.append(WHERE_KEYWORD);
				sb.append(SCHEMANAME_COLUMN);
				appendFilterValue(sb, schemaPattern, connection, true);
			}

			if (tableNamePattern != null) {
				sb.append(schemaPattern != null ? AND_KEYWORD : WHERE_KEYWORD);
				sb.append(TABLENAME_COLUMN);
				appendFilterValue(sb, tableNamePattern, connection, true);
			}

			if (columnNamePattern != null) {
				// The column filter uses AND if either earlier filter was written. With only a
				// column pattern, the external half reads " WHERE  columnname ...".
				sb.append(schemaPattern != null || tableNamePattern != null ? AND_KEYWORD : WHERE_KEYWORD);
				sb.append(COLUMNNAME_COLUMN);
				appendFilterValue(sb, columnNamePattern, connection, true);
			}
		}

		sb.append(COLUMNS_ORDER);
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Reads the schema and name patterns from slots 2 and 3. procedureOnly picks between listing
	 * procedures and listing functions on servers that record prokind.
	 */
	static String getProcedures(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys, final boolean procedureOnly) {
		String schemaPattern = (String) params.getValue(2);
		String procedureNamePattern = (String) params.getValue(3);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(PROCEDURES_QUERY), CharUtil.getOffset(PROCEDURES_QUERY), (PROCEDURES_QUERY.length()));

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, true);
		}

		if (procedureNamePattern != null) {
			sb.append(CharUtil.getChars(PROCEDURE_FILTER), CharUtil.getOffset(PROCEDURE_FILTER), PROCEDURE_FILTER.length());
			appendFilterValue(sb, procedureNamePattern, connection, true);
		}

		// At version 11 or above, procedureOnly without includeFunctions adds prokind 'p'.
		// procedureOnly with includeFunctions adds no kind clause, so every routine is listed.
		// procedureOnly false restricts to the kinds in FUNCTION_KINDS. Older servers get no kind
		// clause at all.
		if (connection.serverMajorVersion >= 11) {
			if (procedureOnly && !connection.getIncludeFunctionsInGetProcedures()) {
				sb.append(PROCEDURE_ONLY);
			} else if (!procedureOnly) {
				sb.append(CharUtil.getChars(FUNCTION_KINDS), CharUtil.getOffset(FUNCTION_KINDS), FUNCTION_KINDS.length());
			}
		}

		sb.append(CharUtil.getChars(PROCEDURES_ORDER), CharUtil.getOffset(PROCEDURES_ORDER), PROCEDURES_ORDER.length());
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Does not touch QueryParams or SortKeys. The caller passes the patterns in, and the result is
	 * the text of the connection's shared builder.
	 */
	static String buildProcedureColumnsQuery(final PostgresConnection connection, final String schemaPattern, final String procedureNamePattern, final String columnNamePattern, final boolean isFunction) {
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(isFunction ? FUNCTION_COLUMNS_PREFIX : PROCEDURE_COLUMNS_PREFIX), CharUtil.getOffset(isFunction ? FUNCTION_COLUMNS_PREFIX : PROCEDURE_COLUMNS_PREFIX), isFunction ? FUNCTION_COLUMNS_PREFIX.length() : PROCEDURE_COLUMNS_PREFIX.length());
		// maxIndexKeys closes the generate_series call. With 32 the text reads
		// "generate_series(0,32,1))s(n)", so argument positions above 32 are never listed.
		sb.append(connection.maxIndexKeys);
		sb.append(CharUtil.getChars(isFunction ? FUNCTION_COLUMNS_SUFFIX : PROCEDURE_COLUMNS_SUFFIX), CharUtil.getOffset(isFunction ? FUNCTION_COLUMNS_SUFFIX : PROCEDURE_COLUMNS_SUFFIX), isFunction ? FUNCTION_COLUMNS_SUFFIX.length() : PROCEDURE_COLUMNS_SUFFIX.length());
		// Functions are always narrowed to FUNCTION_KINDS on version 11 or above. Procedures are
		// narrowed to prokind 'p' only when functions are not included in getProcedures.
		if (connection.serverMajorVersion >= 11 && (isFunction || !connection.getIncludeFunctionsInGetProcedures())) {
			sb.append(isFunction ? FUNCTION_KINDS : PROCEDURE_ONLY);
		}

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, true);
		}

		if (procedureNamePattern != null) {
			sb.append(CharUtil.getChars(PROCEDURE_FILTER), CharUtil.getOffset(PROCEDURE_FILTER), PROCEDURE_FILTER.length());
			appendFilterValue(sb, procedureNamePattern, connection, true);
		}

		if (columnNamePattern != null) {
			// The column filter tests the same CASE expression as the colname output column, so
			// row 0, the return value, matches only an empty pattern.
			sb.append(CharUtil.getChars(isFunction ? FUNCTION_COLUMN_FILTER : PROCEDURE_COLUMN_FILTER), CharUtil.getOffset(isFunction ? FUNCTION_COLUMN_FILTER : PROCEDURE_COLUMN_FILTER), isFunction ? FUNCTION_COLUMN_FILTER.length() : PROCEDURE_COLUMN_FILTER.length());
			appendFilterValue(sb, columnNamePattern, connection, true);
		}

		// Both procedure and function column queries use the same sort order.
		sb.append(CharUtil.getChars(PROCEDURE_COLUMNS_ORDER), CharUtil.getOffset(PROCEDURE_COLUMNS_ORDER), PROCEDURE_COLUMNS_ORDER.length());

		return sb.toString();
	}

	/**
	 * Reads slots 2, 3 and 4 before delegating, and clears the parameters only after the SQL
	 * string has been built.
	 */
	static String getProcedureColumns(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys, final boolean isFunction) {
		String schemaPattern = (String) params.getValue(2);
		String procedureNamePattern = (String) params.getValue(3);
		String columnNamePattern = (String) params.getValue(4);

		String result = buildProcedureColumnsQuery(connection, schemaPattern, procedureNamePattern, columnNamePattern, isFunction);
		params.clearValues();
		sortKeys.markFinished();
		return result;
	}

	/**
	 * Schema and table patterns pass false and are always compared with =. Only the column pattern
	 * passes true, so only it can become a LIKE.
	 */
	static String getColumnPrivileges(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);
		String columnNamePattern = (String) params.getValue(4);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(COLUMN_PRIVILEGES_QUERY), CharUtil.getOffset(COLUMN_PRIVILEGES_QUERY), (COLUMN_PRIVILEGES_QUERY.length()));

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), (SCHEMA_FILTER.length()));
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), (TABLE_FILTER.length()));
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		if (columnNamePattern != null) {
			sb.append(CharUtil.getChars(COLUMN_FILTER), CharUtil.getOffset(COLUMN_FILTER), (COLUMN_FILTER.length()));
			appendFilterValue(sb, columnNamePattern, connection, true);
		}

		sb.append(CharUtil.getChars(COLUMN_PRIVILEGES_ORDER), CharUtil.getOffset(COLUMN_PRIVILEGES_ORDER), (COLUMN_PRIVILEGES_ORDER.length()));
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Takes the schema and table patterns from slots 2 and 3. Both may become LIKE, and the rows
	 * sort by catalog, schema, table and privilege name.
	 */
	static String getTablePrivileges(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(TABLE_PRIVILEGES_QUERY), CharUtil.getOffset(TABLE_PRIVILEGES_QUERY), (TABLE_PRIVILEGES_QUERY.length()));

		if (schemaPattern != null) {
			sb.append(SCHEMA_FILTER);
			appendFilterValue(sb, schemaPattern, connection, true);
		}

		if (tableNamePattern != null) {
			sb.append(TABLE_FILTER);
			appendFilterValue(sb, tableNamePattern, connection, true);
		}

		sb.append(TABLE_PRIVILEGES_ORDER);
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Key columns come from conkey positions 1..maxIndexKeys, ordered by column name, and both
	 * patterns are matched with "=".
	 */
	static String getPrimaryKeys(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(PRIMARY_KEY_PREFIX), CharUtil.getOffset(PRIMARY_KEY_PREFIX), PRIMARY_KEY_PREFIX.length());
		// The count fixes the highest key position tried. A key column at a position above
		// maxIndexKeys has no series row and is not reported.
		sb.append(connection.maxIndexKeys);
		sb.append(CharUtil.getChars(PRIMARY_KEY_SUFFIX), CharUtil.getOffset(PRIMARY_KEY_SUFFIX), PRIMARY_KEY_SUFFIX.length());

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), TABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		sb.append(CharUtil.getChars(PRIMARY_KEY_ORDER), CharUtil.getOffset(PRIMARY_KEY_ORDER), PRIMARY_KEY_ORDER.length());
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Takes no parameters and returns the single current_database() query, so it never reads or
	 * clears QueryParams.
	 */
	static String getCatalogs(final PostgresConnection connection, final SortKeys sortKeys) {
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(CURRENT_DATABASE_QUERY),CharUtil.getOffset(CURRENT_DATABASE_QUERY), CURRENT_DATABASE_QUERY.length());
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Takes no parameters; the listed schemas are every namespace except the toast and temp ones,
	 * sorted by name.
	 */
	static String getSchemas(final PostgresConnection connection, final SortKeys sortKeys) {
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(SCHEMAS_QUERY), CharUtil.getOffset(SCHEMAS_QUERY), SCHEMAS_QUERY.length());
		sb.append(CharUtil.getChars(SCHEMAS_ORDER), CharUtil.getOffset(SCHEMAS_ORDER), SCHEMAS_ORDER.length());
		sortKeys.markFinished();
		return sb.toString();
	}
	
	/**
	 * Reads the schema and table patterns from slots 2 and 3 and matches them with = against n and
	 * c, which the suffix binds to the referenced table. The rows then sort by the referencing
	 * side.
	 */
	static String getImportedKeys(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);
	
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(FOREIGN_KEYS_PREFIX), CharUtil.getOffset(FOREIGN_KEYS_PREFIX), FOREIGN_KEYS_PREFIX.length());
		sb.append(connection.maxIndexKeys);
		sb.append(CharUtil.getChars(FOREIGN_KEYS_SUFFIX), CharUtil.getOffset(FOREIGN_KEYS_SUFFIX), FOREIGN_KEYS_SUFFIX.length());
	
		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), TABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		sb.append(CharUtil.getChars(IMPORTED_KEYS_ORDER), CharUtil.getOffset(IMPORTED_KEYS_ORDER), IMPORTED_KEYS_ORDER.length());
		params.clearValues();
		sortKeys.markFinished();
		return(sb.toString());
	}

	/**
	 * Reads only slots 6 and 7 and matches them with = against fn and fc, the referencing table.
	 * The rows sort by the referenced catalog, schema and table, then key sequence.
	 */
	static String getCrossReference(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String parentSchemaPattern = (String) params.getValue(6);
		String foreignTableNamePattern = (String) params.getValue(7);
		
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(FOREIGN_KEYS_PREFIX), CharUtil.getOffset(FOREIGN_KEYS_PREFIX), FOREIGN_KEYS_PREFIX.length());
		sb.append(connection.maxIndexKeys);
		sb.append(CharUtil.getChars(FOREIGN_KEYS_SUFFIX), CharUtil.getOffset(FOREIGN_KEYS_SUFFIX), FOREIGN_KEYS_SUFFIX.length());
	
		if (parentSchemaPattern != null) {
			sb.append(CharUtil.getChars(FK_SCHEMA_FILTER), CharUtil.getOffset(FK_SCHEMA_FILTER), FK_SCHEMA_FILTER.length());
			appendFilterValue(sb, parentSchemaPattern, connection, false);
		}

		if (foreignTableNamePattern != null) {
			sb.append(CharUtil.getChars(FK_TABLE_FILTER), CharUtil.getOffset(FK_TABLE_FILTER), FK_TABLE_FILTER.length());
			appendFilterValue(sb, foreignTableNamePattern, connection, false);
		}

		sb.append(CharUtil.getChars(" order by 1,2,3,9"), CharUtil.getOffset(" order by 1,2,3,9"),  " order by 1,2,3,9".length());
		params.clearValues();
		sortKeys.markFinished();
		return(sb.toString());
	}

	/**
	 * For PostgreSQL at major version 12 or above, the condition is "AND false", so the oid half
	 * returns no rows. Otherwise only relations with relhasoids are listed.
	 */
	static String buildOidPseudoColumnQuery(final boolean postgreSql, final int serverMajorVersion) {
		return("SELECT null,\'oid\',4::int2,\'oid\',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid " + ((postgreSql && serverMajorVersion >= 12) ? "AND false " : "AND c.relhasoids ") + "AND has_schema_privilege(n.oid, \'USAGE\'::text)");
	}

	/**
	 * Reads its patterns from slots 10 and 11, not 2 and 3. The result has no ORDER BY.
	 */
	static String getPseudoColumns(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(10);
		String tableNamePattern = (String) params.getValue(11);
		
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(PSEUDO_COLUMN_QUERY), CharUtil.getOffset(PSEUDO_COLUMN_QUERY), PSEUDO_COLUMN_QUERY.length());

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}
		
		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), TABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		// Each side of the UNION has its own WHERE clause, so the same schema and table filters
		// are appended again after the oid select.
		sb.append(CharUtil.getChars(UNION_KEYWORD), CharUtil.getOffset(UNION_KEYWORD), UNION_KEYWORD.length());
		sb.append(buildOidPseudoColumnQuery(connection.postgreSql, connection.serverMajorVersion));

		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}
		
		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), TABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Reads the patterns from slots 10 and 11 and compares them with = against namespace.nspname
	 * and reltable.relname, the aliases that PRIMARY_KEY_COLUMNS_QUERY uses.
	 */
	static String getPrimaryKeyColumns(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(10);
		String tableNamePattern = (String) params.getValue(11);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(PRIMARY_KEY_COLUMNS_QUERY), CharUtil.getOffset(PRIMARY_KEY_COLUMNS_QUERY), PRIMARY_KEY_COLUMNS_QUERY.length());
		
		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(NAMESPACE_FILTER), CharUtil.getOffset(NAMESPACE_FILTER), NAMESPACE_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(RELTABLE_FILTER), CharUtil.getOffset(RELTABLE_FILTER), RELTABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		sb.append(CharUtil.getChars(ORDER_BY_FIRST), CharUtil.getOffset(ORDER_BY_FIRST), ORDER_BY_FIRST.length());
		params.clearValues();
		sortKeys.markFinished();

		return sb.toString();
	}

	/**
	 * Reads slots 2, 3, 5, 6 and 7, and applies each non-null value as an exact filter. The
	 * referenced schema and table come first, then the database check, then the referencing schema
	 * and table.
	 */
	static String getForeignKeyReferences(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		StringBuilder sb = connection.getSharedBuilder();
		sb.append(CharUtil.getChars(FOREIGN_KEYS_PREFIX), CharUtil.getOffset(FOREIGN_KEYS_PREFIX), FOREIGN_KEYS_PREFIX.length());
		sb.append(connection.maxIndexKeys);
		sb.append(CharUtil.getChars(FOREIGN_KEYS_SUFFIX), CharUtil.getOffset(FOREIGN_KEYS_SUFFIX), FOREIGN_KEYS_SUFFIX.length());

		String schemaPattern = (String) params.getValue(2);
		if (schemaPattern != null) {
			sb.append(CharUtil.getChars(SCHEMA_FILTER), CharUtil.getOffset(SCHEMA_FILTER), SCHEMA_FILTER.length());
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		String tableNamePattern = (String) params.getValue(3);
		if (tableNamePattern != null) {
			sb.append(CharUtil.getChars(TABLE_FILTER), CharUtil.getOffset(TABLE_FILTER), TABLE_FILTER.length());
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		// Slot 5 is compared with current_database(), not with a schema or table column, so it
		// only keeps or drops the whole result.
		String fgPattern = (String) params.getValue(5);
		if (fgPattern != null) {
			sb.append(CharUtil.getChars(FK_FILTER), CharUtil.getOffset(FK_FILTER), FK_FILTER.length());
			appendFilterValue(sb, fgPattern, connection, false);
		}

		String foreignSchemaPattern = (String) params.getValue(6);
		if (foreignSchemaPattern != null) {
			sb.append(CharUtil.getChars(FK_SCHEMA_FILTER), CharUtil.getOffset(FK_SCHEMA_FILTER), FK_SCHEMA_FILTER.length());
			appendFilterValue(sb, foreignSchemaPattern, connection, false);
		}

		String foreignTableNamePattern = (String) params.getValue(7);
		if (foreignTableNamePattern != null) {
			sb.append(CharUtil.getChars(FK_TABLE_FILTER), CharUtil.getOffset(FK_TABLE_FILTER), FK_TABLE_FILTER.length());
			appendFilterValue(sb, foreignTableNamePattern, connection, false);
		}

		// Shares the sort of getImportedKeys: referencing catalog, schema, table, then key
		// sequence.
		sb.append(CharUtil.getChars(IMPORTED_KEYS_ORDER), CharUtil.getOffset(IMPORTED_KEYS_ORDER), IMPORTED_KEYS_ORDER.length());
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}

	/**
	 * Ends inside the WHERE clause of subquery w, so the filters that follow limit which relations
	 * w yields. At version 12 or above on PostgreSQL, FilterCondition is null instead of consrc.
	 */
	static String buildIndexInfoSelect(final boolean postgreSql, final int serverMajorVersion) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n-1 as ordinalPos,a.attname as colname,\'A\'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,").append(postgreSql && serverMajorVersion >= 12 ? "null" : "i.consrc").append(" as FilterCondition ").append("FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname ").append("FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c ").append("WHERE c.relnamespace=n.oid ");
		return sb.toString();
	}

	/**
	 * Check constraints come through as type 3 with unique 1 and null pages. Indexes get type 1
	 * when clustered, 2 when hash, 3 otherwise, and unique 0 for unique indexes, 1 for the rest.
	 * Both kinds turn their key list into a text array with string_to_array(array_to_string(...)).
	 * The text ends inside "generate_series(1," for the key count.
	 */
	static String buildIndexInfoJoin(final boolean postgreSql, final int serverMajorVersion) {
		StringBuilder sb = new StringBuilder();
		sb.append(")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,\' \'),\' \')AS conkey,").append(postgreSql && serverMajorVersion >= 12 ? "null" : "consrc").append(" FROM pg_catalog.pg_constraint WHERE contype=\'c\' ").append("UNION ").append("SELECT ").append("CASE WHEN i.indisclustered THEN 1 ").append("WHEN m.amname=\'hash\'THEN 2 ").append("ELSE 3 ").append("END,").append("c.relpages,").append("CASE WHEN i.indisunique THEN 0 ").append("ELSE 1 ").append("END,").append("i.indrelid,").append("c.relname,").append("string_to_array(array_to_string(ARRAY[i.indkey],\' \'),\' \'),").append("NULL ").append("FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m ").append("WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),").append("(SELECT * FROM generate_series(1,");
		return sb.toString();
	}

	/**
	 * Takes the schema and table patterns from slots 2 and 3 and matches them with =. The build
	 * order must stay as written, because each fragment ends where the next one continues.
	 */
	static String getIndexInfo(final PostgresConnection connection, final QueryParams params, final SortKeys sortKeys) {
		String schemaPattern = (String) params.getValue(2);
		String tableNamePattern = (String) params.getValue(3);

		StringBuilder sb = connection.getSharedBuilder();
		sb.append(buildIndexInfoSelect(connection.postgreSql, connection.serverMajorVersion));

		// These first filters go inside subquery w, where n and c are the namespace and class
		// aliases.
		if (schemaPattern != null) {
			sb.append(SCHEMA_FILTER);
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(TABLE_FILTER);
			appendFilterValue(sb, tableNamePattern, connection, false);
		}
		
		// Closes w and opens the series. maxIndexKeys then sets its upper bound, and
		// INDEX_COLUMNS_SUFFIX joins in the attributes.
		sb.append(buildIndexInfoJoin(connection.postgreSql, connection.serverMajorVersion));
		sb.append(connection.maxIndexKeys);
		// The suffix indexes conkey with s.n-1, so the select reports s.n-1 as the ordinal position.
		sb.append(INDEX_COLUMNS_SUFFIX);
		// The second copies of the filters restrict the union of plain relations that
		// UNION_TABLES_CLAUSE adds.
		sb.append(UNION_TABLES_CLAUSE);

		if (schemaPattern != null) {
			sb.append(SCHEMA_FILTER);
			appendFilterValue(sb, schemaPattern, connection, false);
		}

		if (tableNamePattern != null) {
			sb.append(TABLE_FILTER);
			appendFilterValue(sb, tableNamePattern, connection, false);
		}

		sb.append(INDEX_INFO_ORDER);
		params.clearValues();
		sortKeys.markFinished();
		return sb.toString();
	}
	/**
	 * Builds the SQL of one DatabaseMetaData call; kind is the metadata mode that
	 * MetadataResultStream reshapes the rows by. The foreign-key builders are
	 * picked by what their SQL answers: getImportedKeys filters the referenced
	 * side (exported keys), getCrossReference the referencing side (imported
	 * keys), getForeignKeyReferences both (cross reference).
	 */
	static String buildQuery(final PostgresConnection connection, final int kind, final QueryParams params, final SortKeys sortKeys) {
		// The kind values are fixed here. Kinds 5 and 23 share getProcedures with procedureOnly
		// true and false, and kinds 6 and 24 share getProcedureColumns with isFunction false and
		// true.
		switch (kind) {
		case 1:
			// Passes false, so tables reached through this switch never get
			// COLUMN_PRIVILEGE_CONDITION.
			return getTables(connection, params, sortKeys, false);
		case 2:
			return getColumns(connection, params, sortKeys);
		case 3:
			return getCatalogs(connection, sortKeys);
		case 5:
			return getProcedures(connection, params, sortKeys, true);
		case 6:
			return getProcedureColumns(connection, params, sortKeys, false);
		case 7:
			return getPrimaryKeyColumns(connection, params, sortKeys);
		case 8:
			return getPseudoColumns(connection, params, sortKeys);
		case 9:
			return getPrimaryKeys(connection, params, sortKeys);
		case 10:
			return getCrossReference(connection, params, sortKeys);
		case 11:
			return getImportedKeys(connection, params, sortKeys);
		case 12:
			return getForeignKeyReferences(connection, params, sortKeys);
		case 13:
			return getIndexInfo(connection, params, sortKeys);
		case 14:
			return getTablePrivileges(connection, params, sortKeys);
		case 15:
			return getSchemas(connection, sortKeys);
		case 16:
			return getColumnPrivileges(connection, params, sortKeys);
		case 23:
			return getProcedures(connection, params, sortKeys, false);
		case 24:
			return getProcedureColumns(connection, params, sortKeys, true);
		// Any kind without a case, such as 4, returns null instead of SQL.
		default:
			return null;
		}
	}
	/**
	 * The rows of getTypeInfo: the base types of pg_catalog, each described by the connection's
	 * type mapping, ordered by JDBC type.
	 */
	static RowList buildTypeInfoRows(final PostgresConnection connection) throws SQLException {
		java.util.ArrayList<RowRecord> records = new java.util.ArrayList<RowRecord>();
		// The three bound values select pg_catalog types with typtype 'b' whose typcategory is not
		// 'A'.
		java.sql.PreparedStatement ps = connection.baseConnection.prepareStatement(
				"SELECT t.typname, t.oid FROM pg_catalog.pg_type t, pg_catalog.pg_namespace n WHERE t.typnamespace = n.oid AND n.nspname = ? AND t.typtype = ? AND t.typcategory <> ?");
		try {
			ps.setString(1, "pg_catalog");
			ps.setString(2, "b");
			ps.setString(3, "A");
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Each oid is described by the connection's type mapping; ci.ordinal supplies the
				// JDBC type used for dataType, quoting, numeric checks and sorting.
				ColumnInfo ci = connection.getTypeInfo(rs.getInt(2), -1, -1, 1, -1);
				RowRecord r = new RowRecord();
				r.typeName = rs.getString(1);
				r.dataType = Short.valueOf((short) ci.ordinal);
				r.precision = Integer.valueOf(ci.size);
				boolean quoted = isQuotedType(ci.ordinal);
				r.literalPrefix = quoted ? "'" : null;
				r.literalSuffix = quoted ? "'" : null;
				r.nullable = Short.valueOf((short) java.sql.DatabaseMetaData.typeNullable);
				r.caseSensitive = Boolean.valueOf(ci.caseSensitive);
				r.searchable = Short.valueOf((short) (ci.searchable ? java.sql.DatabaseMetaData.typeSearchable : java.sql.DatabaseMetaData.typePredBasic));
				// Non-numeric types are reported as unsigned, and every numeric JDBC type in
				// isNumericType as signed.
				r.unsignedAttribute = Boolean.valueOf(!isNumericType(ci.ordinal));
				r.fixedPrecScale = Boolean.FALSE;
				r.autoIncrement = Boolean.FALSE;
				r.localTypeName = ci.name;
				r.minimumScale = Short.valueOf((short) 0);
				r.maximumScale = Short.valueOf((short) ci.scale);
				r.numPrecRadix = Integer.valueOf(10);
				records.add(r);
			}
			rs.close();
		} finally {
			// Closing the statement in finally also closes its result set under JDBC rules, so an
			// exception while reading rows still releases both.
			ps.close();
		}
		// Sorts by JDBC type, then by type name within the same type, so that equal dataType
		// values keep a stable name order.
		java.util.Collections.sort(records, new java.util.Comparator<RowRecord>() {
			public int compare(RowRecord a, RowRecord b) {
				int c = a.dataType.compareTo(b.dataType);
				return (c != 0) ? c : a.typeName.compareTo(b.typeName);
			}
		});
		RowList rows = new RowList();
		for (int i = 0; i < records.size(); i++) {
			rows.add(records.get(i));
		}
		return rows;
	}

	/**
	 * Types whose literals are wrapped in single quotes; any type not listed gets null for both
	 * literal prefix and suffix.
	 */
	private static boolean isQuotedType(final int sqlType) {
		switch (sqlType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.OTHER:
			return true;
		default:
			return false;
		}
	}

	/**
	 * JDBC types treated as numbers, for which buildTypeInfoRows sets unsignedAttribute to false.
	 */
	private static boolean isNumericType(final int sqlType) {
		switch (sqlType) {
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.BIGINT:
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}
}

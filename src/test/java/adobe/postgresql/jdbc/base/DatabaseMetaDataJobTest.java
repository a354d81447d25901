/*
 * Runs DatabaseMetaData calls against a schema built once before all tests and dropped after them,
 * checking each result's column names in JDBC order and the rows it returns for known objects. The
 * static connection and metadata object are shared by every test. No test changes the schema, so
 * the tests do not depend on each other's order. assertColumns checks the shape of a result, and
 * column drains one named column into a list and closes the result.
 */
package adobe.postgresql.jdbc.base;

import adobe.jdbc.postgresql.TestServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conn.getMetaData() over a schema the test creates (tables, a view, keys, indexes, a
 * function and a procedure); every result in the JDBC column order.
 */
class DatabaseMetaDataJobTest {

    /**
     * Used in every metadata pattern, while the setup SQL spells the name out, so both must change
     * together.
     */
    private static final String SCHEMA = "jmeta";
    private static Connection conn;
    private static DatabaseMetaData md;

    @BeforeAll
    static void createSchema() throws SQLException {
        conn = TestServer.connect();
        try (Statement st = conn.createStatement()) {
            // Dropping first clears a schema left behind by an earlier run that did not reach
            // dropSchema.
            st.execute("DROP SCHEMA IF EXISTS jmeta CASCADE");
            st.execute("CREATE SCHEMA jmeta");
            // The primary key lists code before id, which sets KEY_SEQ and the order of the
            // foreign-key column pairs checked below.
            st.execute("CREATE TABLE jmeta.parent (id int, code varchar(10), name text, PRIMARY KEY (code, id))");
            // serial makes cid an integer primary key that PostgreSQL names child_pkey; the
            // foreign key has no ON UPDATE clause, so its update rule is NO ACTION, and it is
            // deferrable but initially immediate.
            st.execute("CREATE TABLE jmeta.child (cid serial PRIMARY KEY, pid int, pcode varchar(10),"
                    + " note text NOT NULL DEFAULT 'x', amount numeric(10,2),"
                    + " CONSTRAINT child_fk FOREIGN KEY (pcode, pid) REFERENCES jmeta.parent (code, id)"
                    + " ON DELETE CASCADE DEFERRABLE INITIALLY IMMEDIATE)");
            // One unique and one non-unique index, so getIndexInfo can be checked with both values
            // of its unique flag.
            st.execute("CREATE UNIQUE INDEX child_note_idx ON jmeta.child (note)");
            st.execute("CREATE INDEX child_two_idx ON jmeta.child (pcode, pid)");
            st.execute("CREATE VIEW jmeta.child_view AS SELECT cid, note FROM jmeta.child");
            // One function and one procedure, so getProcedures and getFunctions can each be shown
            // to leave out the other kind.
            st.execute("CREATE FUNCTION jmeta.add_one(a int) RETURNS int LANGUAGE sql AS 'SELECT a + 1'");
            st.execute("CREATE PROCEDURE jmeta.double_it(INOUT x int) LANGUAGE plpgsql AS $$ BEGIN x := x * 2; END $$");
        }
        // Fetched after all DDL so every test reads the finished schema.
        md = conn.getMetaData();
    }

    @AfterAll
    static void dropSchema() throws SQLException {
        // CASCADE removes the tables, view, indexes and routines along with the schema.
        try (Statement st = conn.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS jmeta CASCADE");
        }
        conn.close();
    }

    /**
     * Fails unless the result has exactly these columns in this order; the cursor is not moved.
     */
    private static void assertColumns(ResultSet rs, String... names) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        assertEquals(names.length, rsmd.getColumnCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rsmd.getColumnName(i + 1), "column " + (i + 1));
        }
    }

    /**
     * Reads every remaining row's value of one column in result order and closes the result, so a
     * result set can pass through it only once.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    void tablesAndViews() throws SQLException {
        // A null type array means all table types.
        ResultSet rs = md.getTables(null, SCHEMA, "%", null);
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            rows.add(rs.getString(3) + ":" + rs.getString(4));
        }
        rs.close();
        // Rows are sorted by type and then by name, so both tables come before the view.
        assertEquals(List.of("child:TABLE", "parent:TABLE", "child_view:VIEW"), rows);
        // Restricting the types to VIEW drops the child table, though its name also matches.
        assertEquals(List.of("child_view"), column(md.getTables(null, SCHEMA, "child%", new String[] { "VIEW" }), "TABLE_NAME"));
        // The underscore matches exactly one character, so "chil_" matches child but not
        // child_view.
        assertEquals(List.of("child"), column(md.getTables(null, SCHEMA, "chil_", null), "TABLE_NAME"));
    }

    @Test
    void columns() throws SQLException {
        ResultSet rs = md.getColumns(null, SCHEMA, "child", "%");
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
                "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
                "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT");
        assertTrue(rs.next());
        // cid is serial, reported as INTEGER and not nullable because it is the primary key.
        assertEquals("cid", rs.getString("COLUMN_NAME"));
        assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
        assertEquals("NO", rs.getString("IS_NULLABLE"));
        assertEquals(1, rs.getInt("ORDINAL_POSITION"));
        assertTrue(rs.next());
        assertEquals("pid", rs.getString(4));
        assertEquals("YES", rs.getString(18));
        assertTrue(rs.next());
        assertEquals("pcode", rs.getString(4));
        assertEquals(Types.VARCHAR, rs.getInt(5));
        // COLUMN_SIZE is the declared varchar length.
        assertEquals(10, rs.getInt(7));
        assertTrue(rs.next());
        assertEquals("note", rs.getString(4));
        // COLUMN_DEF is the default as PostgreSQL renders it, cast included.
        assertEquals("'x'::text", rs.getString("COLUMN_DEF"));
        assertTrue(rs.next());
        assertEquals("amount", rs.getString(4));
        assertEquals(Types.NUMERIC, rs.getInt(5));
        // numeric(10,2) gives precision 10 in COLUMN_SIZE and scale 2 in DECIMAL_DIGITS.
        assertEquals(10, rs.getInt(7));
        assertEquals(2, rs.getInt(9));
        assertFalse(rs.next());
        rs.close();
    }

    @Test
    void primaryKeysInColumnNameOrderWithKeySequence() throws SQLException {
        ResultSet rs = md.getPrimaryKeys(null, SCHEMA, "parent");
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
        // code sorts before id by name and is also first in the key, so its KEY_SEQ is 1.
        assertTrue(rs.next());
        assertEquals("code", rs.getString(4));
        assertEquals(1, rs.getInt(5));
        assertEquals("parent_pkey", rs.getString(6));
        assertTrue(rs.next());
        assertEquals("id", rs.getString(4));
        assertEquals(2, rs.getInt(5));
        assertFalse(rs.next());
        rs.close();
    }

    /**
     * Expects the two rows of child_fk, one per column pair; the schema has only this foreign key,
     * so getImportedKeys, getExportedKeys and getCrossReference must all give the same rows.
     */
    private static void assertForeignKeyRows(ResultSet rs) throws SQLException {
        assertColumns(rs, "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
                "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
                "PK_NAME", "DEFERRABILITY");
        assertTrue(rs.next());
        assertEquals("parent", rs.getString(3));
        assertEquals("code", rs.getString(4));
        assertEquals("child", rs.getString(7));
        assertEquals("pcode", rs.getString(8));
        assertEquals(1, rs.getInt(9));
        // The update rule comes from the missing ON UPDATE clause, the delete rule from ON DELETE
        // CASCADE.
        assertEquals(DatabaseMetaData.importedKeyNoAction, rs.getInt(10));
        assertEquals(DatabaseMetaData.importedKeyCascade, rs.getInt(11));
        assertEquals("child_fk", rs.getString(12));
        assertEquals("parent_pkey", rs.getString(13));
        assertEquals(DatabaseMetaData.importedKeyInitiallyImmediate, rs.getInt(14));
        assertTrue(rs.next());
        assertEquals("id", rs.getString(4));
        assertEquals("pid", rs.getString(8));
        assertEquals(2, rs.getInt(9));
        assertFalse(rs.next());
        rs.close();
    }

    @Test
    void importedExportedAndCrossReference() throws SQLException {
        assertForeignKeyRows(md.getImportedKeys(null, SCHEMA, "child"));
        assertForeignKeyRows(md.getExportedKeys(null, SCHEMA, "parent"));
        assertForeignKeyRows(md.getCrossReference(null, SCHEMA, "parent", null, SCHEMA, "child"));
        // parent references nothing and nothing references child, so both directions must be
        // empty.
        ResultSet none = md.getImportedKeys(null, SCHEMA, "parent");
        assertFalse(none.next());
        none.close();
        ResultSet noneExported = md.getExportedKeys(null, SCHEMA, "child");
        assertFalse(noneExported.next());
        noneExported.close();
    }

    @Test
    void indexInfo() throws SQLException {
        ResultSet rs = md.getIndexInfo(null, SCHEMA, "child", false, false);
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME",
                "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION");
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            // Rows without an index name are skipped, since JDBC table statistics rows carry none.
            if (rs.getString("INDEX_NAME") != null) {
                rows.add(rs.getString("INDEX_NAME") + "/" + rs.getInt("ORDINAL_POSITION") + "/"
                        + rs.getString("COLUMN_NAME") + "/" + rs.getBoolean("NON_UNIQUE"));
            }
        }
        rs.close();
        // Each entry is the index name, the position in the index, the column, and NON_UNIQUE; the
        // two-column index gives one row per column.
        assertTrue(rows.contains("child_note_idx/1/note/false"), rows.toString());
        assertTrue(rows.contains("child_pkey/1/cid/false"), rows.toString());
        assertTrue(rows.contains("child_two_idx/1/pcode/true"), rows.toString());
        assertTrue(rows.contains("child_two_idx/2/pid/true"), rows.toString());

        // With unique set to true, the non-unique child_two_idx must be absent.
        List<String> unique = column(md.getIndexInfo(null, SCHEMA, "child", true, false), "INDEX_NAME");
        assertTrue(unique.contains("child_note_idx"), unique.toString());
        assertFalse(unique.contains("child_two_idx"), unique.toString());
    }

    @Test
    void proceduresAndFunctions() throws SQLException {
        ResultSet rs = md.getProcedures(null, SCHEMA, "%");
        assertColumns(rs, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3",
                "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME");
        // Only the procedure is listed, not the function add_one.
        assertEquals(List.of("double_it"), column(rs, "PROCEDURE_NAME"));

        rs = md.getProcedureColumns(null, SCHEMA, "double_it", "x");
        assertColumns(rs, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
                "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS",
                "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
                "IS_NULLABLE", "SPECIFIC_NAME");
        assertTrue(rs.next());
        assertEquals("x", rs.getString(4));
        // The INOUT argument reports procedureColumnInOut at ordinal position 1.
        assertEquals(DatabaseMetaData.procedureColumnInOut, rs.getInt(5));
        assertEquals(Types.INTEGER, rs.getInt(6));
        assertEquals(1, rs.getInt(18));
        assertFalse(rs.next());
        rs.close();

        rs = md.getFunctions(null, SCHEMA, "%");
        assertColumns(rs, "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE",
                "SPECIFIC_NAME");
        // Only the function is listed, as one that does not return a table.
        assertTrue(rs.next());
        assertEquals("add_one", rs.getString(3));
        assertEquals(DatabaseMetaData.functionNoTable, rs.getInt(5));
        assertFalse(rs.next());
        rs.close();

        rs = md.getFunctionColumns(null, SCHEMA, "add_one", "%");
        assertColumns(rs, "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE",
                "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS",
                "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
        List<String> cols = new ArrayList<String>();
        while (rs.next()) {
            cols.add(rs.getInt(5) + ":" + rs.getInt(6) + ":" + rs.getInt(15));
        }
        rs.close();
        // Each entry is COLUMN_TYPE:DATA_TYPE:ORDINAL_POSITION; the return value comes first with
        // ordinal 0, then argument a with ordinal 1.
        assertEquals(List.of(DatabaseMetaData.functionReturn + ":" + Types.INTEGER + ":0",
                DatabaseMetaData.functionColumnIn + ":" + Types.INTEGER + ":1"), cols);
    }

    @Test
    void schemasCatalogsTypesAndTableTypes() throws SQLException {
        ResultSet rs = md.getSchemas();
        assertColumns(rs, "TABLE_SCHEM", "TABLE_CATALOG");
        assertTrue(column(rs, "TABLE_SCHEM").contains(SCHEMA));
        // The pattern form filters by schema name and assumes no other schema on the server starts
        // with "jme".
        assertEquals(List.of(SCHEMA), column(md.getSchemas(null, "jme%"), "TABLE_SCHEM"));

        rs = md.getCatalogs();
        assertColumns(rs, "TABLE_CAT");
        // The one catalog is the connected database, compared with what TestServer.setting returns
        // for PGDATABASE.
        assertEquals(List.of(TestServer.setting("PGDATABASE", "testdb")), column(rs, "TABLE_CAT"));

        rs = md.getTableTypes();
        assertColumns(rs, "TABLE_TYPE");
        assertEquals(List.of("SYSTEM TABLE", "TABLE", "VIEW"), column(rs, "TABLE_TYPE"));

        rs = md.getTypeInfo();
        assertColumns(rs, "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS",
                "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
                "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE",
                "SQL_DATETIME_SUB", "NUM_PREC_RADIX");
        // Starts below every type code so the first row always passes the ordering check.
        int previous = Integer.MIN_VALUE;
        boolean int4 = false;
        while (rs.next()) {
            assertTrue(rs.getInt(2) >= previous, "ordered by DATA_TYPE");
            previous = rs.getInt(2);
            if ("int4".equals(rs.getString(1))) {
                int4 = true;
                assertEquals(Types.INTEGER, rs.getInt(2));
            }
        }
        rs.close();
        assertTrue(int4);
    }

    @Test
    void rowIdentifiersPrivilegesAndClientInfo() throws SQLException {
        // For session scope the best identifier is the primary key column cid alone.
        ResultSet rs = md.getBestRowIdentifier(null, SCHEMA, "child", DatabaseMetaData.bestRowSession, false);
        assertColumns(rs, "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
                "DECIMAL_DIGITS", "PSEUDO_COLUMN");
        assertEquals(List.of("cid"), column(rs, "COLUMN_NAME"));

        rs = md.getVersionColumns(null, SCHEMA, "child");
        assertColumns(rs, "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
                "DECIMAL_DIGITS", "PSEUDO_COLUMN");
        // PostgreSQL's xmin system column serves as the version column.
        assertEquals(List.of("xmin"), column(rs, "COLUMN_NAME"));

        rs = md.getTablePrivileges(null, SCHEMA, "parent");
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
        // The connected user created the table and as its owner holds SELECT.
        assertTrue(column(rs, "PRIVILEGE").contains("SELECT"));

        rs = md.getColumnPrivileges(null, SCHEMA, "parent", "name");
        assertColumns(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
                "IS_GRANTABLE");
        assertTrue(column(rs, "PRIVILEGE").contains("UPDATE"));

        rs = md.getClientInfoProperties();
        assertColumns(rs, "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION");
        assertTrue(column(rs, "NAME").contains("ApplicationName"));
    }

    @Test
    void productDriverAndSupport() throws SQLException {
        assertEquals("PostgreSQL", md.getDatabaseProductName());
        // The test needs a version 15 server.
        assertEquals(15, md.getDatabaseMajorVersion());
        assertNotNull(md.getDriverVersion());
        assertEquals(1, md.getDriverMajorVersion());
        assertTrue(md.supportsSavepoints());
        assertTrue(md.supportsBatchUpdates());
        // own inserts never show in the result; updates and deletes (as detected holes) only in a sensitive one
        assertFalse(md.ownInsertsAreVisible(ResultSet.TYPE_SCROLL_INSENSITIVE));
        assertFalse(md.ownUpdatesAreVisible(ResultSet.TYPE_SCROLL_INSENSITIVE));
        assertTrue(md.deletesAreDetected(ResultSet.TYPE_SCROLL_SENSITIVE));
        // INTEGER converts to VARCHAR but not to BLOB.
        assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
        assertFalse(md.supportsConvert(Types.INTEGER, Types.BLOB));
        assertTrue(md.getNumericFunctions().contains("ABS"));
        assertTrue(md.getTimeDateFunctions().contains("TIMESTAMPADD"));
        // SOUNDEX is not listed, which matches the escape test where {fn soundex} fails.
        assertFalse(md.getStringFunctions().contains("SOUNDEX"));
        // Unquoted identifiers are stored in lower case, and double quotes delimit identifiers.
        assertTrue(md.storesLowerCaseIdentifiers());
        assertEquals("\"", md.getIdentifierQuoteString());
    }
}

/*
 * Checks the SQL parser through SqlStatement alone, with no server: each test parses one string
 * and asserts on what the statement object reports or renders. The parse helper builds every
 * statement with the same fixed constructor arguments, so the results differ only by the SQL text.
 * Most checks compare rendered text, with whitespace collapsed where the layout of inserted parts
 * may differ.
 */
package adobe.postgresql.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Rules of the SQL parser as SqlStatement uses them (no server): the tree renders the text back,
 * markers are counted only outside literals, identifiers and comments, statements are typed and
 * split, and the clause nodes sit where the rewriting code looks for them.
 */
class SqlParserRulesTest {

    /**
     * Builds the statement with the other constructor arguments fixed at 0, false and null, plus a
     * new BaseExceptions.
     */
    private static SqlStatement parse(String sql) throws SQLException {
        return new SqlStatement(sql, 0, false, null, new BaseExceptions());
    }

    @Test
    void markersInsideLiteralsIdentifiersAndCommentsAreNotParameters() throws SQLException {
        // Every ? except the one after "a =" sits inside a quoted string, an escape string, an
        // untagged or tagged dollar quote, a quoted identifier, a line comment, or a nested block
        // comment, and '??' is inside a literal, so the count is 1.
        String sql = "select '?', E'it\\'s ?', $$?$$, $t$ ? $t$, \"a?b\", x -- ?\n"
                + " /* outer /* ? */ ? */ from t where a = ? and b = '??'";
        SqlStatement st = parse(sql);
        assertEquals(1, st.getParameterCount());
        // With no bind text set, the tree must render the exact input back, including comments and
        // spacing.
        assertEquals(sql, st.getSqlText());
    }

    @Test
    void markersGetTheirBindTextInOrder() throws SQLException {
        SqlStatement st = parse("insert into t(a, b) values (?, ?)");
        assertEquals(2, st.getParameterCount());
        // Indexes are 0-based and follow the order of the markers in the text: 0 is the first ?,
        // and 1 is the second.
        st.setParameterText(0, "$1");
        st.setParameterText(1, "$2");
        assertEquals("insert into t(a, b) values ($1, $2)", st.getSqlText());
    }

    @Test
    void statementsAreTypedByTheirFirstKeyword() throws SQLException {
        // Leading blanks and a block comment are skipped before the first keyword; WITH and a
        // leading parenthesis give the same type as SELECT.
        assertEquals(1, parse("  /* c */ SELECT 1").getType());
        assertEquals(1, parse("with x as (select 1) select * from x").getType());
        assertEquals(1, parse("(select 1) union (select 2)").getType());
        assertEquals(2, parse("create table t (a int)").getType());
        assertEquals(4, parse("insert into t values (1)").getType());
        assertEquals(5, parse("update t set a = 1").getType());
        assertEquals(6, parse("delete from t").getType());
        // Call escapes in braces get the same type with or without a "? =" return marker and inner
        // spaces.
        assertEquals(3, parse("{call p(?)}").getType());
        assertEquals(3, parse("{ ? = call f(?) }").getType());
    }

    @Test
    void aSemicolonInsideLiteralsDoesNotSplitAndTrailingBlanksDoNotCount() throws SQLException {
        // The semicolon inside the literal does not split the text, and the trailing one is
        // followed only by a blank, so no second statement counts.
        assertFalse(parse("select ';' from t; ").hasMultipleStatements());
        // A dollar-quoted string and a line comment hide both semicolons.
        assertFalse(parse("select $$a;b$$ -- ;\n").hasMultipleStatements());
        assertTrue(parse("select 1; select 2").hasMultipleStatements());
    }

    @Test
    void emptyResultTextReplacesOnlyTheWhereClauseOfTheQuery() throws SQLException {
        SqlStatement st = parse("select a from t where a > 1 order by a");
        // getSingleString swaps the WHERE condition for 0 = 1 so that the query returns no rows,
        // and keeps ORDER BY.
        assertEquals("select a from t where 0 = 1 order by a", st.getSingleString().replaceAll("\\s+", " "));
        SqlStatement noWhere = parse("select a from t order by a");
        // Without a WHERE clause, one is inserted before ORDER BY, which gives the same text as
        // the first case.
        assertEquals("select a from t where 0 = 1 order by a", noWhere.getSingleString().replaceAll("\\s+", " "));
        assertFalse(noWhere.hasWhereClause());
        assertTrue(st.hasWhereClause());
    }

    @Test
    void insertTargetAndColumnsAreFound() throws SQLException {
        SqlStatement st = parse("insert into s.\"T\" (a, \"B\") values (?, 'x,y') returning a");
        // The table name keeps its schema and its quotes exactly as written.
        assertEquals("s.\"T\"", st.getInsertTable());
        assertEquals("a,\"B\"", st.getInsertColumns().replace(" ", ""));
        assertEquals(2, st.getColumnCount());
        // getInsertValue counts from 1 here: index 2 is the second value, 'x,y', whose comma sits
        // inside a literal and must not split it.
        assertEquals("'x,y'", st.getInsertValue(2).trim());
    }

    @Test
    void bracesThatAreNoEscapeAreKeptAsWritten() throws SQLException {
        // The closing brace inside the quoted path does not end the braces, and LOCALFILE is not a
        // known escape, so the text is kept unchanged.
        String sql = "COPY t FROM {LOCALFILE '/tmp/a}b.csv'}";
        SqlStatement st = parse(sql);
        assertEquals(sql, st.getSqlText());
        // A COPY is not an INSERT, so it has no insert columns.
        assertNull(st.getInsertColumns());
    }

    @Test
    void likeEscapeAndOuterJoinLoseTheirBracesWithoutATranslator() throws SQLException {
        // With no translator, the oj and escape escapes lose only their braces and the oj keyword,
        // while the backslashes in the literal stay as written.
        SqlStatement st = parse("select * from a {oj left outer join b on a.i = b.i} where a.s like 'x\\_%' {escape '\\'}");
        assertEquals("select * from a left outer join b on a.i = b.i where a.s like 'x\\_%' escape '\\'",
                st.getSqlText().replaceAll("\\s+", " ").trim());
    }
}

/*
 * Splits a SQL text into tokens, each a leaf SqlNode holding its exact substring. A
 * recursive-descent pass then walks the token array through the shared cursor pos and hangs those
 * leaves under inner nodes for statements, clauses, parentheses and JDBC escapes. parse must run
 * first on each text, because it lexes, resets the cursor, depth and statement counter, and
 * rebuilds the last-child map that add relies on. For the first statement only, the INSERT table,
 * column list, VALUES clause and UPDATE SET nodes are reported to the SqlStatement given to
 * setStatement, and flag 16 collects table/alias pairs in selectPairs. Outer-join and LIKE-escape
 * braces are dropped or replaced by spaces, so those parts render differently from the input.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

import java.sql.SQLException;
import java.util.IdentityHashMap;

/**
 * Builds the SqlNode tree of a SQL text. Every character of the text lands in the text of one leaf
 * (whitespace runs, comments and literals included), so rendering the tree in pre-order gives the
 * text back; escapes, clauses and parenthesised parts become inner nodes (see SqlNode's types).
 */
public class SqlParser {
    private static String footprint = "$Revision$";

    // token kinds
    private static final int K_WS = 0;
    private static final int K_COMMENT = 1;
    private static final int K_WORD = 2;
    private static final int K_QIDENT = 3;
    private static final int K_STRING = 4;
    private static final int K_NUMBER = 5;
    private static final int K_PARAM = 6;
    private static final int K_COMMA = 7;
    private static final int K_SEMI = 8;
    private static final int K_LPAREN = 9;
    private static final int K_RPAREN = 10;
    private static final int K_LBRACE = 11;
    private static final int K_RBRACE = 12;
    private static final int K_DOT = 13;
    private static final int K_OP = 14;
    private static final int K_OTHER = 15;

    // stop contexts
    private static final int C_PAREN = 1;
    private static final int C_BRACE = 2;
    /**
     * Context bits are OR-ed together: parseArguments passes C_PAREN | C_COMMA | C_BRACE, so an
     * argument ends at whichever of ')', ',' or '}' comes first.
     */
    private static final int C_COMMA = 4;

    /**
     * Stop lists are matched against lower-cased plain words. Tokens inside parentheses are
     * consumed by parseParen before atStop sees them, so only keywords at the current level end a
     * clause.
     */
    private static final String[] SELECT_STOPS = { "from", "where", "group", "having", "window", "union",
        "intersect", "except", "order", "limit", "offset", "fetch", "for" };
    private static final String[] FROM_STOPS = { "where", "group", "having", "window", "union", "intersect",
        "except", "order", "limit", "offset", "fetch", "for", "returning" };
    private static final String[] WHERE_STOPS = { "group", "having", "window", "union", "intersect", "except",
        "order", "limit", "offset", "fetch", "for", "returning" };
    private static final String[] HAVING_STOPS = { "having", "window", "union", "intersect", "except", "order",
        "limit", "offset", "fetch", "for" };
    private static final String[] TAIL_STOPS = { "union", "intersect", "except", "order", "limit", "offset",
        "fetch", "for" };
    private static final String[] LIMIT_STOPS = { "limit", "offset", "fetch", "for" };
    /**
     * Words that cannot be a table name or a bare alias in a FROM list. Without this list, "a JOIN
     * b" would take JOIN as the alias of a.
     */
    private static final String[] ALIAS_KEYWORDS = { "where", "join", "left", "right", "full", "inner", "cross",
        "natural", "on", "using", "group", "having", "window", "union", "intersect", "except", "order", "limit",
        "offset", "fetch", "for", "tablesample", "as", "lateral", "returning", "set", "values", "select" };

    /**
     * Set to true by parseBrace once it recognises a JDBC escape; parse does not clear it, so it
     * stays true across later parses on the same instance.
     */
    public boolean bracesFound;
    /**
     * Each entry is Object[] {table node, alias token or null}, recorded only for table references
     * outside parentheses in the first statement; the list is null unless flag bit 16 is set.
     */
    public KeyList selectPairs;

    private EscapeProcessor translator;
    /**
     * Bit 1 makes '?' tokens NODE_PARAMETER leaves; bit 16 turns on selectPairs.
     */
    private int flags;
    private boolean binary;
    private SqlStatement statement;
    private BaseExceptions exceptions;

    /**
     * tokens and kinds are parallel arrays with count valid entries; every parse method reads them
     * at pos and advances pos through take.
     */
    private SqlNode[] tokens;
    private int[] kinds;
    private int count;
    private int pos;
    /**
     * Counts open parseParen and parseArguments levels; selectPairs are recorded only at depth 0.
     */
    private int parenDepth;
    /**
     * Number of statements parsed so far; only statement 0 reports its nodes to the SqlStatement.
     */
    private int statementIndex;
    /**
     * Maps each parent to its last child so that add can append without walking the sibling list;
     * parseArguments rewrites an entry when it detaches trailing blanks.
     */
    private IdentityHashMap<SqlNode, SqlNode> lastChildren;

    /**
     * No flags, so '?' stays NODE_UNKNOWN and no selectPairs are collected.
     */
    public SqlParser() {
        this(null, 0, false);
    }

    public SqlParser(EscapeProcessor translator, int flags) {
        this(translator, flags, false);
    }

    public SqlParser(EscapeProcessor translator, int flags, boolean binary) {
        this.translator = translator;
        this.flags = flags;
        this.binary = binary;
    }

    public void initialize(SqlStatement statement, BaseExceptions exceptions) {
        setStatement(statement, exceptions);
    }

    public void setStatement(SqlStatement statement, BaseExceptions exceptions) {
        this.statement = statement;
        this.exceptions = exceptions;
    }

    /**
     * Parses the text; identQuote is the character that quotes identifiers.
     */
    public SqlNode parse(String sql, char identQuote) throws SQLException {
        lex(sql, identQuote);
        pos = 0;
        parenDepth = 0;
        statementIndex = 0;
        lastChildren = new IdentityHashMap<SqlNode, SqlNode>();
        // A new list is made on every parse, so pairs never carry over from an earlier text.
        selectPairs = ((flags & 16) != 0) ? new KeyList() : null;

        SqlNode root = new SqlNode(SqlNode.NODE_ROOT);
        // An empty text still gets one empty whitespace leaf, so the root always has a child.
        if (count == 0) {
            add(root, new SqlNode(SqlNode.NODE_WHITESPACE, ""));
            return root;
        }
        // Leading blanks and comments of the statement are left out, so the statement node is the
        // root's first child; parts parsed on their own keep them.
        int first = skipBlank(pos);
        // Example: for "  -- c\n select 1" with a statement set, the three blank tokens ("  ", "--
        // c", "\n ") are skipped and pos starts at 3.
        if (first >= count || statement == null) {
            while (pos < first) {
                add(root, take());
            }
        } else {
            pos = first;
        }
        while (pos < count) {
            // Separators, and the blanks after them, stay at root level between the statement
            // nodes.
            if (kinds[pos] == K_SEMI) {
                add(root, take());
                while (pos < count && isBlank(kinds[pos])) {
                    add(root, take());
                }
                continue;
            }
            // parseStatement consumes tokens up to the next top-level ';' or the end of the text,
            // so this loop always advances.
            add(root, parseStatement());
            statementIndex++;
        }
        return root;
    }

    // ---------------------------------------------------------------- statements

    private SqlNode parseStatement() throws SQLException {
        SqlNode stmt = new SqlNode(SqlNode.NODE_STATEMENT_ROOT);
        String w = word(pos);
        SqlNode body;
        // A leading '(' counts as a query, as in "(select 1) union select 2".
        if ("select".equals(w) || "with".equals(w) || "values".equals(w) || kinds[pos] == K_LPAREN) {
            body = new SqlNode(SqlNode.NODE_SELECT_STATEMENT);
            add(stmt, body);
            if ("with".equals(w)) {
                // The WITH clause runs until the main verb; CTE bodies sit in parentheses that are
                // consumed whole, so their inner SELECT does not stop it. After "with ... insert",
                // parseQueryBody returns at once and parseGeneric takes the rest.
                clause(body, SqlNode.NODE_WITH_CLAUSE, 0, new String[] { "select", "insert", "update", "delete", "values" });
            }
            parseQueryBody(body, 0);
        } else if ("insert".equals(w)) {
            body = new SqlNode(SqlNode.NODE_INSERT_STATEMENT);
            add(stmt, body);
            parseInsert(body);
        } else if ("update".equals(w)) {
            body = new SqlNode(SqlNode.NODE_UPDATE_STATEMENT);
            add(stmt, body);
            parseUpdate(body);
        } else {
            // Other statements, such as DELETE, get no structure beyond parentheses and escapes.
            body = new SqlNode(SqlNode.NODE_UNKNOWN_STATEMENT);
            add(stmt, body);
        }
        // Whatever the specific parser left, up to the separator, is added to the body.
        parseGeneric(body, 0, null);
        return stmt;
    }

    /** Query expressions joined by set operators, then ORDER BY / LIMIT / OFFSET / FETCH / FOR. */
    private void parseQueryBody(SqlNode parent, int ctx) throws SQLException {
        // Returns at the first token it does not recognise; under C_PAREN that is the ')', which
        // returns control to parseParen.
        while (pos < count) {
            int k = kinds[pos];
            String w = word(pos);
            if (isBlank(k)) {
                add(parent, take());
            } else if ("select".equals(w)) {
                parseSelectCore(parent, ctx);
            } else if (k == K_LPAREN) {
                parseParen(parent);
            } else if ("values".equals(w)) {
                clause(parent, SqlNode.NODE_UNKNOWN, ctx, TAIL_STOPS);
            } else if ("union".equals(w) || "intersect".equals(w) || "except".equals(w)) {
                SqlNode setop = new SqlNode(SqlNode.NODE_SETOP_ROOT);
                add(parent, setop);
                add(setop, take());
                // ALL or DISTINCT and the blanks around them stay in the set-operator node, so the
                // next SELECT starts a fresh NODE_QUERY_EXP.
                while (pos < count && (isBlank(kinds[pos]) || "all".equals(word(pos)) || "distinct".equals(word(pos)))) {
                    add(setop, take());
                }
            } else if ("order".equals(w)) {
                clause(parent, SqlNode.NODE_ORDERBY_CLAUSE, ctx, LIMIT_STOPS);
            } else if ("limit".equals(w) || "offset".equals(w) || "fetch".equals(w) || "for".equals(w)) {
                clause(parent, SqlNode.NODE_UNKNOWN, ctx, LIMIT_STOPS);
            } else {
                return;
            }
        }
    }

    /** SELECT list FROM ... WHERE ... GROUP BY ... HAVING ... ; FROM and WHERE nodes are always there. */
    private void parseSelectCore(SqlNode parent, int ctx) throws SQLException {
        SqlNode query = new SqlNode(SqlNode.NODE_QUERY_EXP);
        add(parent, query);
        add(query, take());
        SqlNode list = new SqlNode(SqlNode.NODE_LIST_PART);
        add(query, list);
        // The select list ends at the first top-level keyword in SELECT_STOPS; in "extract(year
        // from d)" the FROM sits inside parseParen and does not stop it. A quoted "from" is a
        // K_QIDENT and never stops it either.
        parseGeneric(list, ctx, SELECT_STOPS);

        // Without a FROM keyword the node is added with no children.
        SqlNode from = new SqlNode(SqlNode.NODE_FROM_CLAUSE);
        add(query, from);
        if ("from".equals(word(pos))) {
            add(from, take());
            SqlNode tables = new SqlNode(SqlNode.NODE_UNKNOWN);
            add(from, tables);
            parseFromList(tables, ctx, FROM_STOPS);
        }
        SqlNode where = new SqlNode(SqlNode.NODE_WHERE_CLAUSE);
        add(query, where);
        if ("where".equals(word(pos))) {
            add(where, take());
            parseGeneric(where, ctx, WHERE_STOPS);
        }
        if ("group".equals(word(pos))) {
            // GROUP BY stops at HAVING_STOPS, which includes "having", so HAVING gets its own
            // node.
            clause(query, SqlNode.NODE_GROUPBY_CLAUSE, ctx, HAVING_STOPS);
        }
        if ("having".equals(word(pos))) {
            clause(query, SqlNode.NODE_HAVING_CLAUSE, ctx, HAVING_STOPS);
        }
        if ("window".equals(word(pos))) {
            clause(query, SqlNode.NODE_UNKNOWN, ctx, TAIL_STOPS);
        }
    }

    /** The table list of a FROM clause: table references become NODE_TABLE_REFERENCE nodes. */
    private void parseFromList(SqlNode parent, int ctx, String[] stops) throws SQLException {
        // A word becomes a table reference only when a table is expected: at the start, or after a
        // comma or JOIN. Example: in "a left join b on x", a and b become table nodes, while left,
        // on and x are plain tokens.
        boolean expectTable = true;
        while (pos < count && !atStop(ctx, stops)) {
            int k = kinds[pos];
            String w = word(pos);
            if (isBlank(k)) {
                add(parent, take());
            } else if (k == K_LPAREN) {
                parseParen(parent);
                expectTable = false;
            } else if (k == K_LBRACE) {
                parseBrace(parent);
                expectTable = false;
            } else if (k == K_COMMA || "join".equals(w)) {
                add(parent, take());
                expectTable = true;
            } else if ("lateral".equals(w) || "only".equals(w)) {
                add(parent, take());
            } else if (expectTable && (k == K_QIDENT || (k == K_WORD && !isOneOf(w, ALIAS_KEYWORDS)))) {
                parseTableReference(parent);
                expectTable = false;
            } else {
                add(parent, take());
                expectTable = false;
            }
        }
    }

    private SqlNode parseTableReference(SqlNode parent) {
        SqlNode table = new SqlNode(SqlNode.NODE_TABLE_REFERENCE);
        add(parent, table);
        add(table, take());
        // Absorbs dotted parts, so "s.t" becomes one table node with three tokens; the pos + 1
        // check keeps a trailing '.' out.
        while (pos + 1 < count && kinds[pos] == K_DOT
               && (kinds[pos + 1] == K_WORD || kinds[pos + 1] == K_QIDENT)) {
            add(table, take());
            add(table, take());
        }
        if (selectPairs != null && parenDepth == 0 && statementIndex == 0) {
            int j = skipBlank(pos);
            // A name followed by '(' is not recorded. The alias search only peeks with j and never
            // moves pos, so the alias token is still added later by parseFromList. Example: "from
            // t as x" records (t, x).
            if (j >= count || kinds[j] != K_LPAREN) {
                SqlNode alias = null;
                if ("as".equals(word(j))) {
                    j = skipBlank(j + 1);
                    if (j < count && (kinds[j] == K_WORD || kinds[j] == K_QIDENT)) {
                        alias = tokens[j];
                    }
                } else if (j < count && (kinds[j] == K_QIDENT
                           || (kinds[j] == K_WORD && !isOneOf(word(j), ALIAS_KEYWORDS)))) {
                    alias = tokens[j];
                }
                selectPairs.add(new Object[] { table, alias });
            }
        }
        return table;
    }

    /** INSERT INTO table [(columns)] VALUES (...) | query ... */
    private void parseInsert(SqlNode body) throws SQLException {
        add(body, take());
        takeBlanks(body);
        // Without INTO, the rest of the statement goes into the body through parseGeneric in
        // parseStatement.
        if (!"into".equals(word(pos))) {
            return;
        }
        add(body, take());
        takeBlanks(body);
        if (pos < count && (kinds[pos] == K_WORD || kinds[pos] == K_QIDENT)) {
            SqlNode table = parseTableReference(body);
            if (statement != null && statementIndex == 0) {
                statement.setInsertTableRoot(table);
            }
        }
        takeBlanks(body);
        if (pos < count && kinds[pos] == K_LPAREN) {
            // A '(' followed by select, with or values is a sub-query and is left for
            // parseGeneric; any other '(' is the column list, as in "insert into t (a, b) values
            // ...".
            String w = word(skipBlank(pos + 1));
            if (!"select".equals(w) && !"with".equals(w) && !"values".equals(w)) {
                SqlNode columns = parseParen(body);
                if (statement != null && statementIndex == 0) {
                    statement.setColumnListRoot(columns);
                }
            }
        }
        takeBlanks(body);
        if ("values".equals(word(pos))) {
            // The VALUES clause stops at RETURNING or at ON, as in ON CONFLICT.
            SqlNode values = clause(body, SqlNode.NODE_UNKNOWN, 0, new String[] { "returning", "on" });
            if (statement != null && statementIndex == 0) {
                statement.setValuesClauseRoot(values);
            }
        }
    }

    /** UPDATE table SET list [FROM ...] [WHERE ...] ... */
    private void parseUpdate(SqlNode body) throws SQLException {
        add(body, take());
        // Everything from UPDATE up to SET (the table and any alias) goes into the body
        // unstructured.
        parseGeneric(body, 0, new String[] { "set" });
        if (!"set".equals(word(pos))) {
            return;
        }
        SqlNode set = new SqlNode(SqlNode.NODE_UNKNOWN);
        add(body, set);
        add(set, take());
        SqlNode list = new SqlNode(SqlNode.NODE_LIST_PART);
        add(set, list);
        // The assignment list ends at FROM, WHERE or RETURNING at the top level.
        parseGeneric(list, 0, new String[] { "from", "where", "returning" });
        if (statement != null && statementIndex == 0) {
            statement.setUpdateSetRoot(set);
        }
        if ("from".equals(word(pos))) {
            SqlNode from = new SqlNode(SqlNode.NODE_FROM_CLAUSE);
            add(body, from);
            add(from, take());
            SqlNode tables = new SqlNode(SqlNode.NODE_UNKNOWN);
            add(from, tables);
            parseFromList(tables, 0, new String[] { "where", "returning" });
        }
        if ("where".equals(word(pos))) {
            clause(body, SqlNode.NODE_WHERE_CLAUSE, 0, new String[] { "returning" });
        }
    }

    // ---------------------------------------------------------------- generic parts

    /** Adds tokens to parent up to a stop (see atStop); parentheses and braces become inner nodes. */
    private void parseGeneric(SqlNode parent, int ctx, String[] stops) throws SQLException {
        while (pos < count && !atStop(ctx, stops)) {
            int k = kinds[pos];
            if (k == K_LPAREN) {
                parseParen(parent);
            } else if (k == K_LBRACE) {
                parseBrace(parent);
            } else {
                add(parent, take());
            }
        }
    }

    private boolean atStop(int ctx, String[] stops) {
        int k = kinds[pos];
        // A ';' ends a part only outside parentheses and braces. Callers check pos < count before
        // calling, because kinds[pos] is read unguarded.
        if (k == K_SEMI && (ctx & (C_PAREN | C_BRACE)) == 0) {
            return true;
        }
        if (k == K_RPAREN && (ctx & C_PAREN) != 0) {
            return true;
        }
        if (k == K_RBRACE && (ctx & C_BRACE) != 0) {
            return true;
        }
        if (k == K_COMMA && (ctx & C_COMMA) != 0) {
            return true;
        }
        // Lower-casing makes stop words match case-insensitively, for example "FROM" against
        // "from".
        return stops != null && k == K_WORD && isOneOf(tokens[pos].text.toLowerCase(), stops);
    }

    /** ( ... ) as a NODE_PAREN_ROOT; a sub-query inside gets the query layout. */
    private SqlNode parseParen(SqlNode parent) throws SQLException {
        SqlNode paren = new SqlNode(SqlNode.NODE_PAREN_ROOT);
        add(parent, paren);
        add(paren, take());
        parenDepth++;
        String w = word(skipBlank(pos));
        // "(select a from t)" gets the query layout, while "(a + b)" stays a flat token list.
        if ("select".equals(w) || "values".equals(w)) {
            takeBlanks(paren);
            parseQueryBody(paren, C_PAREN);
        }
        parseGeneric(paren, C_PAREN, null);
        parenDepth--;
        // If the text ends before ')', the node is left without a closing token.
        if (pos < count && kinds[pos] == K_RPAREN) {
            add(paren, take());
        }
        return paren;
    }

    /** A JDBC escape, or a brace group kept as written. */
    private void parseBrace(SqlNode parent) throws SQLException {
        // Peeks at the first word after '{' without consuming it; k1 is reused below to skip
        // straight past the keyword.
        int k1 = skipBlank(pos + 1);
        String w = word(k1);
        int type = -1;
        if ("fn".equals(w)) {
            type = SqlNode.NODE_FUNCTION_ESCAPE;
        } else if ("d".equals(w)) {
            type = SqlNode.NODE_DATE_ESCAPE;
        } else if ("t".equals(w)) {
            type = SqlNode.NODE_TIME_ESCAPE;
        } else if ("ts".equals(w)) {
            type = SqlNode.NODE_TIMESTAMP_ESCAPE;
        } else if ("call".equals(w)) {
            type = SqlNode.NODE_CALL_PROCEDURE_ESCAPE;
        } else if ("oj".equals(w)) {
            type = SqlNode.NODE_OUTER_JOIN_ESCAPE;
        } else if ("escape".equals(w)) {
            type = SqlNode.NODE_ESCAPE_ESCAPE;
        } else if (k1 < count && kinds[k1] == K_PARAM) {
            int k2 = skipBlank(k1 + 1);
            if (k2 < count && "=".equals(tokens[k2].text) && "call".equals(word(skipBlank(k2 + 1)))) {
                type = SqlNode.NODE_CALL_FUNCTION_ESCAPE;
            }
        }
        if (type == -1) {
            // clause takes the '{' and stops at the matching '}' under C_BRACE; the closer is
            // added only when present.
            SqlNode group = clause(parent, SqlNode.NODE_UNKNOWN, C_BRACE, null);
            if (pos < count) {
                add(group, take());
            }
            return;
        }
        bracesFound = true;

        if (type == SqlNode.NODE_OUTER_JOIN_ESCAPE) {
            // PostgreSQL takes the joined table as written: braces and keyword are left out.
            SqlNode join = new SqlNode(SqlNode.NODE_UNKNOWN);
            add(parent, join);
            // Skips '{', any blanks and 'oj'. The result "{oj a left join b on x}" renders as "  a
            // left join b on x ": the inserted space plus the original one in front, and one space
            // in place of '}'.
            pos = k1 + 1;
            add(join, new SqlNode(SqlNode.NODE_WHITESPACE, " "));
            parseFromList(join, C_BRACE, null);
            if (pos < count) {
                pos++;
                add(join, new SqlNode(SqlNode.NODE_WHITESPACE, " "));
            }
            return;
        }

        SqlNode escape = new SqlNode(type);
        add(parent, escape);
        SqlNode brace = take();
        if (type == SqlNode.NODE_ESCAPE_ESCAPE) {
            // The LIKE escape clause is PostgreSQL syntax once the braces are gone.
            brace = new SqlNode(SqlNode.NODE_WHITESPACE, " ");
        }
        // Blanks after the header token are folded into its text, so "{ fn" yields the leaves "{ "
        // and "fn" rather than separate blank nodes.
        add(escape, mergeBlanks(brace));
        if (type == SqlNode.NODE_CALL_FUNCTION_ESCAPE) {
            // Example "{? = call f(?)}" adds "{", "?", " = ", then "call " at the next step.
            add(escape, take());
            String blank = blanks();
            SqlNode equals = take();
            equals.text = blank + equals.text;
            add(escape, mergeBlanks(equals));
        }
        add(escape, mergeBlanks(take()));
        if (type == SqlNode.NODE_FUNCTION_ESCAPE) {
            if (pos < count && kinds[pos] == K_WORD) {
                SqlNode name = take();
                int code = FunctionCall.indexOfFunction(name.text);
                // The name node's type becomes the FunctionCall code, so later stages can find the
                // function by type; unknown names get NODE_UNKNOWN.
                name.type = (code == FunctionCall.FUNC_NOT_FOUND) ? SqlNode.NODE_UNKNOWN : code;
                add(escape, name);
                // Blanks between the function name and '(' are consumed without being added to the
                // tree.
                skipBlanks();
                if (pos < count && kinds[pos] == K_LPAREN) {
                    parseArguments(escape);
                }
            }
        } else if (type == SqlNode.NODE_CALL_PROCEDURE_ESCAPE || type == SqlNode.NODE_CALL_FUNCTION_ESCAPE) {
            SqlNode name = new SqlNode(SqlNode.NODE_UNKNOWN);
            add(escape, name);
            // Collects a dotted procedure name; a blank ends it.
            while (pos < count && (kinds[pos] == K_WORD || kinds[pos] == K_QIDENT || kinds[pos] == K_DOT)) {
                add(name, take());
            }
            skipBlanks();
            if (pos < count && kinds[pos] == K_LPAREN) {
                parseArguments(escape);
            }
        }
        // Anything between the arguments and '}' stays in the escape node.
        parseGeneric(escape, C_BRACE, null);
        if (pos < count) {
            SqlNode close = take();
            if (type == SqlNode.NODE_ESCAPE_ESCAPE) {
                close = new SqlNode(SqlNode.NODE_WHITESPACE, " ");
            }
            add(escape, close);
        }
    }

    /** ( arg , arg ... ) of an escape: each argument, without its surrounding blanks, in a 1024 node. */
    private void parseArguments(SqlNode escape) throws SQLException {
        SqlNode args = new SqlNode(SqlNode.NODE_PAREN_ROOT);
        add(escape, args);
        add(args, take());
        parenDepth++;
        while (pos < count) {
            // Blanks before an argument are added to args, not to the argument.
            takeBlanks(args);
            if (pos >= count) {
                break;
            }
            int k = kinds[pos];
            if (k == K_RPAREN) {
                add(args, take());
                break;
            }
            // If '}' or ';' comes before ')', args stays unclosed and parseBrace handles the rest.
            if (k == K_RBRACE || k == K_SEMI) {
                break;
            }
            if (k == K_COMMA) {
                add(args, take());
                continue;
            }
            SqlNode arg = new SqlNode(SqlNode.NODE_ESCAPE_PARAMETER);
            add(args, arg);
            // The argument ends at ',' or ')' at its own level, or at '}'; nested parentheses are
            // consumed whole by parseParen. Its first token is never a stop, so it always has at
            // least one child.
            parseGeneric(arg, C_PAREN | C_COMMA | C_BRACE, null);
            // trailing blanks go after the argument
            SqlNode last = null;
            for (SqlNode n = arg.firstChild; n != null; n = n.next) {
                if (n.type != SqlNode.NODE_WHITESPACE && n.type != SqlNode.NODE_COMMENT) {
                    last = n;
                }
            }
            // Example "concat( a , b )": the space after a is moved out of the argument into args.
            // lastChildren is pointed at a so that the map never refers to a detached node.
            if (last != null && last.next != null) {
                SqlNode trailing = last.next;
                last.next = null;
                lastChildren.put(arg, last);
                while (trailing != null) {
                    SqlNode following = trailing.next;
                    trailing.next = null;
                    add(args, trailing);
                    trailing = following;
                }
            }
        }
        parenDepth--;
    }

    // ---------------------------------------------------------------- helpers

    /** A node of the type under the parent: the keyword, then what follows up to a stop. */
    private SqlNode clause(SqlNode parent, int type, int ctx, String[] stops) throws SQLException {
        SqlNode node = new SqlNode(type);
        add(parent, node);
        // The keyword is taken before stops are checked, so a clause cannot stop on its own
        // keyword, as HAVING would under HAVING_STOPS.
        add(node, take());
        parseGeneric(node, ctx, stops);
        return node;
    }

    private void add(SqlNode parent, SqlNode child) {
        SqlNode last = lastChildren.get(parent);
        child.parent = parent;
        if (parent.firstChild == null) {
            parent.firstChild = child;
        } else {
            // If the map has no entry for this parent, the code falls back to walking the sibling
            // list.
            if (last == null) {
                last = parent.firstChild;
                while (last.next != null) {
                    last = last.next;
                }
            }
            last.next = child;
        }
        lastChildren.put(parent, child);
    }

    private SqlNode take() {
        // Has no bounds check: callers either test pos < count or have already seen this token
        // through word or kinds.
        return tokens[pos++];
    }

    private boolean isBlank(int kind) {
        return kind == K_WS || kind == K_COMMENT;
    }

    private int skipBlank(int i) {
        while (i < count && isBlank(kinds[i])) {
            i++;
        }
        return i;
    }

    private void takeBlanks(SqlNode parent) {
        while (pos < count && isBlank(kinds[pos])) {
            add(parent, take());
        }
    }

    private void skipBlanks() {
        pos = skipBlank(pos);
    }

    /**
     * Consumes blank tokens and returns their text instead of adding them, so the caller can fold
     * it into a neighbouring token.
     */
    private String blanks() {
        StringBuilder sb = new StringBuilder();
        while (pos < count && isBlank(kinds[pos])) {
            sb.append(take().text);
        }
        return sb.toString();
    }

    /** Appends the blanks that follow to the text of an escape header token. */
    private SqlNode mergeBlanks(SqlNode node) {
        String blank = blanks();
        if (blank.length() > 0) {
            node.text = node.text + blank;
        }
        return node;
    }

    /** The lower-cased word at index i, or null when it is no plain word. */
    private String word(int i) {
        // Returns null for quoted identifiers, so a quoted "from" is never treated as a keyword; i
        // equal to count also gives null.
        if (i < count && kinds[i] == K_WORD) {
            return tokens[i].text.toLowerCase();
        }
        return null;
    }

    private static boolean isOneOf(String s, String[] list) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- lexer

    private void lex(String s, char identQuote) {
        int n = s.length();
        // The arrays start at 16 entries and double when full.
        tokens = new SqlNode[16];
        kinds = new int[16];
        count = 0;
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            // c1 is 0 past the end of the text, which matches none of the tests below.
            char c1 = (i + 1 < n) ? s.charAt(i + 1) : 0;
            int start = i;
            int kind;
            int type = SqlNode.NODE_UNKNOWN;
            if (SqlCharacters.isWhitespace(c)) {
                while (i < n && SqlCharacters.isWhitespace(s.charAt(i))) {
                    i++;
                }
                kind = K_WS;
                type = SqlNode.NODE_WHITESPACE;
            } else if (c == '-' && c1 == '-') {
                // A line comment stops before the newline, which then begins the next whitespace
                // token.
                while (i < n && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                    i++;
                }
                kind = K_COMMENT;
                type = SqlNode.NODE_COMMENT;
            } else if (c == '/' && c1 == '*') {
                int level = 1;
                i += 2;
                while (i < n && level > 0) {
                    if (s.startsWith("/*", i)) {
                        level++;
                        i += 2;
                    } else if (s.startsWith("*/", i)) {
                        level--;
                        i += 2;
                    } else {
                        i++;
                    }
                }
                kind = K_COMMENT;
                type = SqlNode.NODE_COMMENT;
            } else if (c == '\'') {
                // In a standard string a backslash is an ordinary character.
                i = endOfString(s, i, false);
                kind = K_STRING;
            } else if (c == identQuote || c == '"') {
                i = endOfQuoted(s, i, c);
                kind = K_QIDENT;
            } else if (c == '$' && SqlCharacters.isDigit(c1)) {
                i++;
                while (i < n && SqlCharacters.isDigit(s.charAt(i))) {
                    i++;
                }
                kind = K_OTHER;
            } else if (c == '$' && dollarTagEnd(s, i) > 0) {
                int tagEnd = dollarTagEnd(s, i);
                String tag = s.substring(i, tagEnd);
                int end = s.indexOf(tag, tagEnd);
                i = (end < 0) ? n : end + tag.length();
                kind = K_STRING;
            } else if (SqlCharacters.isIdentifierStart(c)) {
                if ((c == 'e' || c == 'E') && c1 == '\'') {
                    // E'it\'s' stays one token, because a backslash escapes the next character
                    // here.
                    i = endOfString(s, i + 1, true);
                    kind = K_STRING;
                } else if ("bBxXnN".indexOf(c) >= 0 && c1 == '\'') {
                    i = endOfString(s, i + 1, false);
                    kind = K_STRING;
                } else if ((c == 'u' || c == 'U') && c1 == '&' && i + 2 < n
                           && (s.charAt(i + 2) == '\'' || s.charAt(i + 2) == '"')) {
                    char q = s.charAt(i + 2);
                    i = (q == '\'') ? endOfString(s, i + 2, false) : endOfQuoted(s, i + 2, q);
                    kind = (q == '\'') ? K_STRING : K_QIDENT;
                } else {
                    while (i < n && SqlCharacters.isIdentifierPart(s.charAt(i))) {
                        i++;
                    }
                    kind = K_WORD;
                }
            } else if (SqlCharacters.isDigit(c) || (c == '.' && SqlCharacters.isDigit(c1))) {
                while (i < n && SqlCharacters.isDigit(s.charAt(i))) {
                    i++;
                }
                // The check for ".." keeps "1..5" from reading "1." as a number.
                if (i < n && s.charAt(i) == '.' && !s.startsWith("..", i)) {
                    i++;
                    while (i < n && SqlCharacters.isDigit(s.charAt(i))) {
                        i++;
                    }
                }
                // An exponent is taken only when a digit or a signed digit follows, so in "1e" the
                // e starts the next word.
                if (i + 1 < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')
                    && (SqlCharacters.isDigit(s.charAt(i + 1))
                        || ((s.charAt(i + 1) == '+' || s.charAt(i + 1) == '-') && i + 2 < n
                            && SqlCharacters.isDigit(s.charAt(i + 2))))) {
                    i += 2;
                    while (i < n && SqlCharacters.isDigit(s.charAt(i))) {
                        i++;
                    }
                }
                kind = K_NUMBER;
            } else {
                i++;
                switch (c) {
                // '?' is always K_PARAM, which parseBrace tests, but becomes a NODE_PARAMETER leaf
                // only under flag bit 1.
                case '?':
                    kind = K_PARAM;
                    if ((flags & 1) != 0) {
                        type = SqlNode.NODE_PARAMETER;
                    }
                    break;
                case ',':
                    kind = K_COMMA;
                    type = SqlNode.NODE_COMMA;
                    break;
                case ';':
                    kind = K_SEMI;
                    type = SqlNode.NODE_STATEMENT_SEPARATOR;
                    break;
                case '(':
                    kind = K_LPAREN;
                    break;
                case ')':
                    kind = K_RPAREN;
                    break;
                case '{':
                    kind = K_LBRACE;
                    break;
                case '}':
                    kind = K_RBRACE;
                    break;
                case '.':
                    kind = K_DOT;
                    break;
                case ':':
                    // "::" is one cast token; a lone ':' is a one-character operator.
                    if (c1 == ':') {
                        i++;
                    }
                    kind = K_OP;
                    break;
                default:
                    if (SqlCharacters.isOperator(c)) {
                        // Operator runs stop before a comment opener, so "+--x" becomes "+"
                        // followed by a comment; "<>" stays one token.
                        while (i < n && SqlCharacters.isOperator(s.charAt(i))
                               && !s.startsWith("--", i) && !s.startsWith("/*", i)) {
                            i++;
                        }
                        kind = K_OP;
                    } else {
                        kind = K_OTHER;
                    }
                }
            }
            if (count == tokens.length) {
                SqlNode[] t = new SqlNode[count * 2];
                System.arraycopy(tokens, 0, t, 0, count);
                tokens = t;
                int[] k = new int[count * 2];
                System.arraycopy(kinds, 0, k, 0, count);
                kinds = k;
            }
            // Each token's text is the exact substring from start to i, so joining all tokens
            // gives back the input.
            tokens[count] = new SqlNode(type, s.substring(start, i));
            kinds[count] = kind;
            count++;
        }
    }

    /** End (exclusive) of the literal whose opening quote is at i. */
    private static int endOfString(String s, int i, boolean backslashes) {
        int n = s.length();
        i++;
        while (i < n) {
            char c = s.charAt(i);
            if (backslashes && c == '\\') {
                // A backslash skips the next character; if it sits at the very end, i passes n and
                // n is returned.
                i += 2;
            } else if (c == '\'') {
                // A doubled quote stays inside the literal, so 'it''s' is one token.
                if (i + 1 < n && s.charAt(i + 1) == '\'') {
                    i += 2;
                } else {
                    return i + 1;
                }
            } else {
                i++;
            }
        }
        // An unterminated literal runs to the end of the text.
        return n;
    }

    private static int endOfQuoted(String s, int i, char quote) {
        int n = s.length();
        i++;
        while (i < n) {
            if (s.charAt(i) == quote) {
                if (i + 1 < n && s.charAt(i + 1) == quote) {
                    i += 2;
                } else {
                    return i + 1;
                }
            } else {
                i++;
            }
        }
        // An unterminated quoted identifier also runs to the end.
        return n;
    }

    /** End (exclusive) of the $tag$ opening at i, or -1. */
    private static int dollarTagEnd(String s, int i) {
        int n = s.length();
        int j = i + 1;
        // "$$" is an empty tag, ending at i + 2.
        if (j < n && s.charAt(j) == '$') {
            return j + 1;
        }
        if (j < n && SqlCharacters.isIdentifierStart(s.charAt(j))) {
            j++;
            // After the first character, the tag allows only letters, digits and '_' (no '$'), so
            // "$body$" ends just past its second '$'.
            while (j < n && (s.charAt(j) == '_' || Character.isLetterOrDigit(s.charAt(j)))) {
                j++;
            }
            if (j < n && s.charAt(j) == '$') {
                return j + 1;
            }
        }
        return -1;
    }
}

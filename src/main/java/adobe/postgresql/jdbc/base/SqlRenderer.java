/*
 * Turns a SqlNode subtree back into SQL text by visiting it in pre-order with an
 * IterativeTraverser and emitting each node's non-null text. The text goes either into a
 * StringBuilder or to an encoded output stream. toSql can stop at the first word to classify a
 * statement, and toEmptyResultSql replaces the first WHERE clause with " where 0 = 1 ". The entry
 * methods set the mode fields before the walk, and visit reads them.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.UtilStringStream;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class SqlRenderer implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";
    private boolean firstTokenOnly;
    /**
     * Set by toEmptyResultSql and never cleared, so later calls on the same instance also replace
     * WHERE clauses.
     */
    private boolean emptyResultMode;
    /**
     * Depth of the WHERE node whose subtree is being skipped, or -1 when none is.
     */
    int whereDepth = -1;
    private StringBuilder buffer;
    private UtilStringStream outputStream;
    private Encoding context;
    private BaseExceptions exceptions;


    public String toSql(SqlNode n, boolean firstTokenOnly, BaseExceptions exceptions) throws SQLException {
        IterativeTraverser iterativeTraverser = new IterativeTraverser();
        this.firstTokenOnly = firstTokenOnly;
        buffer = new StringBuilder();
        iterativeTraverser.setExceptions(exceptions);
        iterativeTraverser.setVisitor(this);
        iterativeTraverser.traverse(n);
        try {
            if (firstTokenOnly) {
                // Example: nodes " ", "(", "Select" leave " (Select", whose first token starts
                // with SELECT and becomes "select"; "create table" gives "create table". An empty
                // buffer makes nextToken throw, which becomes exception 6018.
                StringTokenizer tokens = new StringTokenizer(buffer.toString(), " \t\n\r\f(");
                String result = tokens.nextToken();
                if (result.toUpperCase().startsWith("SELECT")) {
                    result = "select";
                } else  if (result.toUpperCase().startsWith("CREATE")) {
                    result += " " + tokens.nextToken();
                }
                return result;
            } else {
                return buffer.toString();
            }
        } catch (Exception e) {
            throw exceptions.createException(6018);
        }
    }

    public void writeSql(SqlNode n, UtilStringStream output, Encoding context, BaseExceptions exceptions) 
        throws SQLException  {
        IterativeTraverser iterativeTraverser = new IterativeTraverser();
        // buffer is left null so that visit writes to the stream; on an instance where toSql has
        // already run, buffer is set and the text goes there instead.
        outputStream = output;
        this.context= context;
        this.exceptions = exceptions;
        iterativeTraverser.setExceptions(exceptions);
        iterativeTraverser.setVisitor(this);
        iterativeTraverser.traverse(n);
    }

    public String toEmptyResultSql(SqlNode n, BaseExceptions exceptions) throws SQLException {
        emptyResultMode = true;
        return toSql(n, false, exceptions);
    }

    @Override
    public boolean visit(SqlNode currentNode, int depth) throws SQLException {
        boolean result = true;

        if (emptyResultMode)   {
            // Example: a WHERE node at depth 2 is replaced by " where 0 = 1 "; its own text and
            // every node deeper than 2 are dropped, and the next node at depth 2 or less resets
            // whereDepth and is emitted.
            if (currentNode.type == SqlNode.NODE_WHERE_CLAUSE && whereDepth == -1)  {
                if (this.buffer != null)    {
                    this.buffer.append(" where 0 = 1 ");
                } else {
                    try {
                        outputStream.write(" where 0 = 1 ", context);
                    } catch (Exception e) {
                        if (! (e instanceof SQLException)) {
                            throw exceptions.wrapException(e);
                        }
                    }
                }
                whereDepth = depth;
            } else {
                if (whereDepth >= depth) {
                    whereDepth = -1;
                }
                if (whereDepth == -1 && currentNode.text != null)   {
                    buffer.append(currentNode.text);
                }
            }
        } else if (currentNode.text != null) {
            if (buffer != null) {
                buffer.append(currentNode.text);
            } else {
                try {
                    outputStream.write(currentNode.text, context);
                } catch (Exception e) {
                    if (! (e instanceof SQLException)) {
                        throw exceptions.wrapException(e);
                    }
                    throw (SQLException) e;
                }
            }
        }

        // First-token mode stops the walk after the first node with text that is not whitespace,
        // "create" or "(", so create statements also get their second word.
        if (firstTokenOnly && currentNode.text != null && currentNode.type != SqlNode.NODE_WHITESPACE && !currentNode.text.equalsIgnoreCase("create") && !currentNode.text.equalsIgnoreCase("(")) {
            result = false;
        }

        return result;
    }
}

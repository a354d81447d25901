/*
 * Detects whether a parsed SQL tree holds more than one statement. A pre-order IterativeTraverser
 * feeds every node to visit, which sets a flag at the first separator. It then reports multiple
 * statements at the first later node that is not a comment, whitespace or unknown node.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Reports whether any meaningful token follows a statement separator. Trailing whitespace,
 * NODE_COMMENT and NODE_UNKNOWN nodes after a ';' are ignored.
 */
final class MultiStatementDetector implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";

    private boolean multipleStatements = false;
    private boolean separatorSeen = false;
    private BaseExceptions exceptions;
    
    public boolean hasMultipleStatements(SqlNode rootNode, BaseExceptions exceptions) throws SQLException {
        // Both flags are reset so that one detector can be reused for several trees.
        multipleStatements = false;
        separatorSeen = false;
        IterativeTraverser iterativeTraverser = new IterativeTraverser();
        this.exceptions = exceptions;
        iterativeTraverser.setExceptions(exceptions);
        iterativeTraverser.setVisitor(this);
        iterativeTraverser.traverse(rootNode);
        return multipleStatements;
    }

    @Override
    public boolean visit(SqlNode currentNode, int depth) throws SQLException {
        if (currentNode.type == SqlNode.NODE_STATEMENT_SEPARATOR) {
            separatorSeen = true;
        } else if (separatorSeen && 
            currentNode.type != SqlNode.NODE_COMMENT &&
            currentNode.type != SqlNode.NODE_WHITESPACE &&
            currentNode.type != SqlNode.NODE_UNKNOWN)   {
            // Stopping here ends the traversal early; separator nodes never reach this branch, so
            // extra separators with only whitespace or comments after them leave the result false.
            multipleStatements = true;
            return false;
        }
        return true;
    }
}

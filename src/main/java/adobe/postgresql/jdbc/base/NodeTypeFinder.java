/*
 * Finds the first node of a given type in pre-order, the root included, by running an
 * IterativeTraverser with itself as visitor. visit records the match and returns false to stop the
 * walk, and findFirst returns null when nothing matches.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

import java.sql.SQLException;

public class NodeTypeFinder implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";

    int targetType;
    SqlNode found;
    private KeyList collected;


    protected SqlNode findFirst(SqlNode root, int type, BaseExceptions exceptions) throws SQLException {
        IterativeTraverser iterativeTraverser = new IterativeTraverser();
        found = null;
        this.targetType = type;
        iterativeTraverser.setExceptions(exceptions);
        iterativeTraverser.setVisitor(this);
        iterativeTraverser.traverse(root);
        return found;
    }

    @Override
    public boolean visit(SqlNode currentNode, int depth) throws SQLException {
        boolean result = true;
        if (currentNode.type == targetType) {
            result = false;
            found = currentNode;
        }
        return result;
    }
}

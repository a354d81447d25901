/*
 * Walks a SqlNode subtree depth-first in pre-order, going down through first children and back up
 * through parent links to reach the next sibling, and passes each node with its depth to the
 * visitor through the inherited visit. A false from the visitor ends the walk. traverse returns
 * false on every path, so callers read their results from the visitor.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

// no recursion
public final class IterativeTraverser extends TreeTraverser {
    private static String footprint = "$Revision$";
    private boolean hasChildren;


    public boolean traverse(SqlNode startingNode) throws SQLException {
        SqlNode currentNode;
        boolean result;

        if (startingNode == null) {
            return false;
        }
        currentNode = startingNode;
        depth = 0;
        hasChildren = true;
        // visit
        result = visit(currentNode, depth);
        while (result)   {
            if (currentNode.firstChild == null) {
                hasChildren = false;
            } else {
                currentNode = currentNode.firstChild;
                depth++;
            }
            if (! hasChildren)  {
                // Climb to the nearest ancestor that has a next sibling; reaching the start node
                // at depth 0 ends the walk, so the start node's own siblings are never visited.
                while (currentNode.next == null && depth != 0) {
                    currentNode = currentNode.parent;
                    depth--;
                }
                currentNode = currentNode.next;
                if (depth == 0) {
                    return false;
                }
                hasChildren = true;
            }
            result = visit(currentNode, depth);
        }
        return result;
    }
}

/*
 * Post-order walker over the descendants of a start node, used by ParameterColumnExtractor to
 * collect parameters.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

// recursive traversal: a child's subtree is traversed before the child is visited
public final class RecursiveTraverser extends TreeTraverser {
    private static String footprint = "$Revision$";

    public boolean traverse(SqlNode startingNode) throws SQLException {
        boolean result = true;
        // Depth starts at -1, so for R with children A (child A1) and B the visits are A1 at 1, A
        // at 0, B at 0.
        depth++;
        if (startingNode != null && result) {
            SqlNode currentChild;
            currentChild = startingNode.getFirstChild();
            while (currentChild != null && result) {
                // The recursive result is dropped, so a false from visit stops only the later
                // siblings at that level.
                traverse(currentChild);
                result = visit(currentChild, depth);
                currentChild = currentChild.getNext();
            }
        }
        depth--;
        return result;
    }
}

/*
 * Runs an iterative traversal over a subtree and returns the parameter nodes that the visitor met,
 * without ever stopping the walk early.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;
import java.sql.SQLException;

/**
 * Collects every NODE_PARAMETER node in the subtree, in traversal order.
 */
final class NodeCollector implements BaseSQLTreeTraversalVisitor {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  private BaseExceptions exceptions;

  /**
   * Created on the first match, so collectNodes returns null when the subtree has no parameters.
   * It is never reset, so a second call on the same instance adds to the earlier list.
   */
  private KeyList nodes;

  public KeyList collectNodes(SqlNode section, BaseExceptions exceptions)
      throws SQLException {

    IterativeTraverser tree = new IterativeTraverser();

    this.exceptions = exceptions;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(section);

    return nodes;
  }

  @Override
  public boolean visit(SqlNode asn, int depth)
      throws SQLException {
    if (asn.type == SqlNode.NODE_PARAMETER) {
      if (nodes == null) {
        nodes = new KeyList();
      }

      nodes.add(asn);
    }

    return true;
  }
}

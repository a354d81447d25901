/*
 * Reports whether one node is reachable inside a subtree. The visitor returns false on the match,
 * which halts the traversal.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class NodeFinder implements BaseSQLTreeTraversalVisitor {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  private SqlNode node;
  private boolean found;

  public boolean contains(SqlNode children, SqlNode asn, BaseExceptions exceptions)
      throws SQLException {
    IterativeTraverser tree = new IterativeTraverser();

    this.node = asn;
    found = false;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(children);

    return found;
  }

  @Override
  public boolean visit(SqlNode asn, int depth) throws SQLException {
    boolean rc = true;

    // The comparison is by reference, not by equals, so only that exact node counts as found.
    if (asn == node) {
      found = true;
      rc = false;
    }

    return rc;
  }
}

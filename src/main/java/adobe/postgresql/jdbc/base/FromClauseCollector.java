/*
 * Walks a SQL subtree and gathers the text of the tokens nested below the first FROM keyword.
 * Collection stops at the first token that is back at FROM's depth or shallower. A second FROM
 * discards the tokens and stops the walk, so the count falls to zero. Null or empty text,
 * whitespace and semicolons are passed over. getTokenCount and getToken read the result after
 * collect.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;
import java.sql.SQLException;

public class FromClauseCollector implements BaseSQLTreeTraversalVisitor {
  /**
   * Null until a FROM is met. When it is null, getTokenCount returns 0 and getToken must not be
   * called.
   */
  private KeyList fromTokens;
  private int fromDepth;

  protected void collect(SqlNode section, BaseExceptions exceptions)
      throws SQLException {
    IterativeTraverser tree = new IterativeTraverser();

    fromDepth = 0;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(section);
  }

  protected int getTokenCount() {
    int count = 0;

    if (fromTokens != null)
      count = fromTokens.size();

    return count;
  }

  protected String getToken(int index) {
    return (String) fromTokens.elementAt(index);
  }

  @Override
  public boolean visit(SqlNode asn, int depth)
      throws SQLException {

    // ignore empty nodes, whitespace nodes and semicolons
    boolean continueWalk = true;

    // Null or empty text, whitespace and semicolons are skipped without ending the walk.
    if (asn.text == null || asn.type == SqlNode.NODE_WHITESPACE ||
        asn.text.isEmpty() || asn.text.charAt(0) == ';')
      ;
    // track FROM clauses
    else if (asn.text.equalsIgnoreCase("FROM")) {
      if (fromTokens == null) {
        fromTokens = new KeyList();
        fromDepth = depth;
      } else {
        fromTokens = null;
        continueWalk = false;
      }
    } else if (fromTokens != null) {
      // For example, with FROM at depth 2, a token at depth 3 is recorded, but a token at depth 2
      // ends the clause and the walk.
      if (depth <= fromDepth)
        continueWalk = false;
      else
        fromTokens.addElement(asn.text);
    }

    return continueWalk;
  }

}

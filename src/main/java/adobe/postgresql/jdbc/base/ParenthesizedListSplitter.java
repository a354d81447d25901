/*
 * Numbers the comma-separated items inside the first parenthesized list of a subtree. Each token
 * is stored in the inherited entries pairs under its zero-based group. splitGroups returns the
 * number of groups. Commas and parentheses nested deeper than the list itself are recorded as
 * ordinary tokens.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class ParenthesizedListSplitter extends IndexedTokenCollector {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  private int parenDepth;
  private int groupIndex;

  public int splitGroups(SqlNode section, BaseExceptions exceptions)
      throws SQLException {
    IterativeTraverser tree = new IterativeTraverser();

    // -1 means outside any parenthesis, so the first '(' brings the depth to 0.
    parenDepth = -1;
    groupIndex = 0;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(section);

    // A single grouping with no data means the statement was empty inside
    // parentheses.
    if (groupIndex == 1 && entries.size() == 0)
      --groupIndex;

    return groupIndex;
  }

  @Override
  public boolean visit(SqlNode asn, int depth)
      throws SQLException {
    // keep track of open/close parentheses
    boolean rc = true;
    boolean record = true;

    if (asn.text != null) {
      char c = asn.text.charAt(0);

      if (c == '(') {
        ++parenDepth;

        // The opening parenthesis of the list is not recorded; it starts group 1.
        if (groupIndex == 0) {
          record = false;
          ++groupIndex;
        }
      } else if (c == ')') {
        --parenDepth;

        // The closing parenthesis of the list ends the walk. For example, "(a, f(b, c))" gives
        // group 0 = a and group 1 = f ( b , c ), and the method returns 2.
        if (parenDepth == -1) {
          record = false;
          rc = false;
        }
      } else if (parenDepth == 0 && c == ',') {
        record = false;
        ++groupIndex;
      }

      // record every other token under its group
      if (groupIndex > 0 && record) {
        // Groups are counted from 1 but stored from 0.
        entries.addElement(new Integer(groupIndex - 1));
        entries.addElement(asn);
      }
    }

    return rc;
  }

}

/*
 * Finds the select-list node in a subtree and then either counts its comma-separated columns or
 * replaces its contents. countColumns stores each token under its zero-based column in the
 * inherited entries pairs and returns the column count. rewriteColumns puts one node holding the
 * replacement text in place of the list's children. The replacement field is never cleared, so
 * once rewriteColumns has run, later traversals on the same instance rewrite as well.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class SelectListSplitter extends IndexedTokenCollector {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  private int depth;
  private int columnCount;
  private int selectIndex;
  private String replacement;

  public void rewriteColumns(SqlNode section, String replacementText,
      BaseExceptions exceptions)
      throws SQLException {
    replacement = replacementText;

    IterativeTraverser tree = new IterativeTraverser();

    depth = -1;
    columnCount = 0;
    selectIndex = -1;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(section);

  }

  public int countColumns(SqlNode section, BaseExceptions exceptions)
      throws SQLException {
    IterativeTraverser tree = new IterativeTraverser();

    depth = -1;
    columnCount = 0;
    selectIndex = -1;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    tree.traverse(section);

    return columnCount;
  }

  @Override
  public boolean visit(SqlNode asn, int curDepth)
      throws SQLException {
    // keep track of open/close parentheses
    boolean rc = true;

    // The NODE_LIST_PART node is the SELECT list; counting starts at one column there.
    if (asn.type == SqlNode.NODE_LIST_PART) {
      // Reaching the list starts column counting at 1, nesting at 0, and records the list's depth.
      depth = 0;
      columnCount = 1;
      selectIndex = curDepth;

      if (replacement != null) {
        // replace children of SELECT with provided column list
        asn.setFirstChild(new SqlNode(SqlNode.NODE_UNKNOWN, " " + replacement
            + " "));

        // Returning false stops the walk once the list has been replaced.
        rc = false;
      }
    } else if (selectIndex == curDepth)
      rc = false;
    else {
      // Tokens visited before the list node are stored under group -1, because columnCount is
      // still 0 then.
      if (asn.text == null || columnCount == -1)
        ;
      else {
        char c = asn.text.charAt(0);

        if (c == '(') {
          ++depth;
        } else if (c == ')') {
          --depth;
        }

        // count top-level commas, record every other token under its column
        if (asn.text.charAt(0) == ',' && depth == 0) {
          ++columnCount;
        } else {
          entries.addElement(new Integer(columnCount - 1));
          entries.addElement(asn);
        }
      }
    }

    return rc;
  }
}

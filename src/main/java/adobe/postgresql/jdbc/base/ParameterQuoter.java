package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;
import java.sql.SQLException;

/**
 * Rewrites placeholder nodes and their descriptor nodes by reparsing their resolved text.
 */
final class ParameterQuoter implements BaseSQLTreeTraversalVisitor {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  private BaseExceptions exceptions;

  private EscapeProcessor rewriteContext;

  private SqlNode targetNode = null;
  private SqlNode secondaryNode;
  /** The ? markers of the escape being rewritten, in source order. */
  private KeyList markers;
  /** Spells a marker with its number while its escape is translated. */
  private static final char MARK = '\u0001';

  public void rewrite(SqlNode section, EscapeProcessor cx,
      BaseExceptions exceptions) throws SQLException {

    RecursiveTraverser tree = new RecursiveTraverser();

    this.rewriteContext = cx;
    this.exceptions = exceptions;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
    // every marker keeps its source position, also where an escape moves or repeats its argument
    KeyList all = new NodeCollector().collectNodes(section, exceptions);
    for (int i = 0; all != null && i < all.size(); i++)
      ((SqlNode) all.get(i)).ordinal = i;
    tree.traverse(section);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This variation rewrites the text of placeholder nodes and of the
   * descriptor nodes that belong to them.
   */
  @Override
  public boolean visit(SqlNode asn, int depth)
      throws SQLException {

    // Only nodes with the NODE_ESCAPE_BASE bit set are placeholders; all others are passed over.
    if (asn == null || (asn.type & SqlNode.NODE_ESCAPE_BASE) == 0)
      return true;

    targetNode = asn;

    markers = new NodeCollector().collectNodes(asn, exceptions);
    for (int i = 0; markers != null && i < markers.size(); i++)
      ((SqlNode) markers.get(i)).text = "?" + MARK + i + MARK;
    rewriteContext.processEscape(targetNode, extractText(targetNode));
    quoteParts(rewriteContext.getMainSql(),
        rewriteContext.getWhereSql());
    for (int i = 0; markers != null && i < markers.size(); i++)
      ((SqlNode) markers.get(i)).text = "?";

    return true;
  }

  /**
   * The text with its numbered markers spelled "?" again; their numbers are added to order.
   */
  private String unmark(String text, KeyList order) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    int at;
    while ((at = text.indexOf("?" + MARK, i)) >= 0) {
      int end = text.indexOf(MARK, at + 2);
      sb.append(text, i, at + 1);
      order.add(Integer.valueOf(text.substring(at + 2, end)));
      i = end + 1;
    }
    return sb.append(text.substring(i)).toString();
  }

  /**
   * The markers of the reparsed text take the source positions of the markers they stand for.
   */
  private void renumber(SqlNode tree, KeyList order) throws SQLException {
    KeyList found = new NodeCollector().collectNodes(tree, exceptions);
    if (found == null || found.size() != order.size())
      return;
    for (int j = 0; j < found.size(); j++)
      ((SqlNode) found.get(j)).ordinal =
          ((SqlNode) markers.get(((Integer) order.get(j)).intValue())).ordinal;
  }

  private String extractText(SqlNode asn)
      throws SQLException {
    boolean done;
    String tmpName = null;

    // Only type 8208 carries a descriptor; other placeholders resolve with an empty name.
    secondaryNode = null;
    if (asn.type != 8208)
      return "";

    // walk up to the nearest NODE_FROM_CLAUSE ancestor
    done = true;
    // Cleared first so a previous visit's descriptor is never rewritten for this node.
    secondaryNode = null;

    while (asn != null && done) {
      asn = asn.getParent();

      if (asn != null && asn.type == SqlNode.NODE_FROM_CLAUSE)
        done = false;
    }

    // the descriptor is the node that follows it
    if (asn != null) {
      asn = asn.getNext();

      if (asn != null && asn.type == SqlNode.NODE_WHERE_CLAUSE) {
      }
    }

    if (asn != null) {
      // determine the descriptor variable name
      secondaryNode = asn;

      tmpName = new SqlRenderer().toSql(asn, false, exceptions);

      // An empty rendering is reported as null so the resolver sees no descriptor.
      if (tmpName.length() == 0) {
        tmpName = null;
      }
    }

    return tmpName;
  }

  private void quoteParts(String stmt_str, String data_str)
      throws SQLException {
    if (stmt_str == null)
      return;
    KeyList order = new KeyList();
    stmt_str = unmark(stmt_str, order);
    KeyList dataOrder = new KeyList();
    if (data_str != null)
      data_str = unmark(data_str, dataOrder);

    SqlParser parser = null;

    // do we need a parser?
    boolean needs_params = true;
    boolean needs_subselect = true;
    boolean needs_operator = true;

    // The parser is built only if either text holds a question mark or the statement holds a
    // parenthesis; otherwise both become plain text nodes.
    if (stmt_str.indexOf('?') == -1)
      needs_params = false;

    if (stmt_str.indexOf('(') == -1)
      needs_subselect = false;

    if (data_str == null || data_str.indexOf('?') == -1)
      needs_operator = false;

    if (needs_params || needs_subselect || needs_operator) {
      parser = new SqlParser(rewriteContext, 1);
      parser.initialize(null, exceptions);
    }

    // reassemble the statement syntax tree
    SqlNode snd;

    // Padding with spaces keeps the reparsed text from fusing with neighbouring tokens.
    stmt_str = " " + stmt_str + " ";

    if (needs_params || needs_subselect) {
      snd = parser.parse(stmt_str, '"');
      renumber(snd, order);
    } else
      snd = new SqlNode(SqlNode.NODE_UNKNOWN, stmt_str);

    targetNode.removeChildren();
    targetNode.addChild(snd);

    // reassemble the data syntax tree
    if (secondaryNode != null && data_str != null) {
      data_str = " " + data_str + " ";

      if (needs_operator) {
        snd = parser.parse(data_str, '"');
        renumber(snd, dataOrder);
      } else
        snd = new SqlNode(SqlNode.NODE_UNKNOWN, data_str);

      secondaryNode.removeChildren();
      secondaryNode.addChild(snd);
    }
  }
}

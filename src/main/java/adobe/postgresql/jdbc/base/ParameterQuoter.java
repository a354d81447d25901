package adobe.postgresql.jdbc.base;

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

  public void rewrite(SqlNode section, EscapeProcessor cx,
      BaseExceptions exceptions) throws SQLException {

    RecursiveTraverser tree = new RecursiveTraverser();

    this.rewriteContext = cx;
    this.exceptions = exceptions;

    tree.setExceptions(exceptions);
    tree.setVisitor(this);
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

    // Only nodes with flag 0x2000 set are placeholders; all others are passed over.
    if (asn == null || (asn.type & 0x2000) == 0)
      return true;

    targetNode = asn;

    rewriteContext.processEscape(targetNode, extractText(targetNode));
    quoteParts(rewriteContext.getMainSql(),
        rewriteContext.getWhereSql());

    return true;
  }

  private String extractText(SqlNode asn)
      throws SQLException {
    boolean done;
    String tmpName = null;

    // Only type 8208 carries a descriptor; other placeholders resolve with an empty name.
    if (asn.type != 8208)
      return "";

    // walk up to the nearest ancestor of type 1008
    done = true;
    // Cleared first so a previous visit's descriptor is never rewritten for this node.
    secondaryNode = null;

    while (asn != null && done) {
      asn = asn.getParent();

      if (asn != null && asn.type == 1008)
        done = false;
    }

    // the descriptor is the node that follows it
    if (asn != null) {
      asn = asn.getNext();

      if (asn.type == 1009) {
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

    if (needs_params || needs_subselect)
      snd = parser.parse(stmt_str, '"');
    else
      snd = new SqlNode(1016, stmt_str);

    targetNode.removeChildren();
    targetNode.addChild(snd);

    // reassemble the data syntax tree
    if (secondaryNode != null && data_str != null) {
      data_str = " " + data_str + " ";

      if (needs_operator)
        snd = parser.parse(data_str, '"');
      else
        snd = new SqlNode(1016, data_str);

      secondaryNode.removeChildren();
      secondaryNode.addChild(snd);
    }
  }
}

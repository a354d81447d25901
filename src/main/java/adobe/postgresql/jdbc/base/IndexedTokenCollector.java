/*
 * A base visitor whose entries list holds pairs: an Integer group number followed by the SqlNode
 * that belongs to that group. Subclasses fill the list while they traverse; the visit method here
 * records nothing. getStrings and getNodes filter the pairs by group number. replaceGroup parses
 * new text and splices it into the tree in place of one group's token span.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;
import java.sql.SQLException;

class IndexedTokenCollector implements BaseSQLTreeTraversalVisitor {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  /**
   * Even indexes hold Integer group numbers and odd indexes hold SqlNodes, so the size is always
   * even.
   */
  protected KeyList entries = new KeyList();

  KeyList getStrings(int n) throws SQLException {
    KeyList tokens = null;
    int j = entries.size();
    Integer k;
    SqlNode asn;

    tokens = new KeyList();

    for (int i = 0; i < j; ++i) {
      // The index moves twice on each pass, once here from the number to its node and once in the
      // loop header, so each pair is read once.
      k = (Integer) entries.elementAt(i++);
      asn = (SqlNode) entries.elementAt(i);

      if (k.intValue() == n) {
        tokens.addElement(asn.text);
      }
    }

    // A group with no tokens gives null, not an empty list; the same holds in getNodes.
    if (tokens.size() == 0) {
      tokens = null;
    }

    return tokens;
  }

  KeyList getNodes(int n) throws SQLException {
    KeyList nodes = null;
    int j = entries.size();
    Integer k;
    SqlNode asn;

    nodes = new KeyList();

    for (int i = 0; i < j; ++i) {
      k = (Integer) entries.elementAt(i++);
      asn = (SqlNode) entries.elementAt(i);

      if (k.intValue() == n)
        nodes.addElement(asn);
    }

    if (nodes.size() == 0) {
      nodes = null;
    }

    return nodes;
  }

  void replaceGroup(int n, String str, BaseExceptions exceptions)
      throws SQLException {

    SqlNode asn = null;
    SqlNode start = null;
    SqlNode stop = null;
    Integer k;
    SqlParser p;

    int j = entries.size();

    for (int i = 0; i < j; ++i) {
      k = (Integer) entries.elementAt(i++);
      asn = (SqlNode) entries.elementAt(i);

      if (k.intValue() == n) {
        // The span starts at the first non-blank token of the group (or its first token when all
        // are blank) and ends at its last token.
        if (start == null || (start.text.trim().length() == 0 && asn.text.trim().length() != 0))
          start = asn;

        stop = asn;
      }
    }

    // stop is set only when the group has at least one token; otherwise the tree is left
    // unchanged.
    if (stop != null) {
      p = new SqlParser();
      p.initialize(null, exceptions);
      SqlNode replacement = p.parse(str, '\"');
      // Assumes start and stop share a parent.
      start.getParent().replaceChild(start, stop, replacement, exceptions);
    }
  }

  @Override
  public boolean visit(SqlNode asn, int depth)
      throws SQLException {
    return true;
  }
}

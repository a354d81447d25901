/*
 * Holds the tokens of one name expression, with dots and whitespace kept as separate tokens, and
 * classifies or splits it. normalize must run before the part getters. It strips whitespace and an
 * AS keyword, sets aliased when a trailing alias follows, and can reject the name. The getters
 * then pick parts by token count, treating the last name as a column. For example, "s . t . c"
 * gives schema s, table t and last name c.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

/**
 * Holds the tokens of a qualified name and extracts its catalog, schema, table
 * and alias parts.
 */
public final class QualifiedNameParser {
  /** Class version tag. */
  private static String footprint = "$Revision$";

  /**
   * Stored as given, not copied; normalize removes entries from this same list.
   */
  KeyList tokens;

  boolean aliased = false;

  QualifiedNameParser(KeyList newTokens) {
    tokens = newTokens;
  }

  /**
   * Concatenates the tokens exactly as they are, whitespace included.
   */
  String joinTokens() {
    int imax = tokens.size();
    StringBuilder tmp = new StringBuilder(imax);

    for (int i = 0; i < imax; ++i)
      tmp.append((String) tokens.elementAt(i));

    return tmp.toString();
  }

  /**
   * True when the first non-blank token starts an identifier or is a double quote, and no
   * non-blank token starts with '(', '*', '+' or '-'. An empty list counts as simple.
   */
  public boolean isSimpleName() {
    boolean first = true;
    for (int i = 0; i < tokens.size(); ++i) {
      char c = ((String) tokens.elementAt(i)).charAt(0);

      if (!SqlCharacters.isWhitespace(c)) {
        if (first && !SqlCharacters.isIdentifierStart(c) && c != '"')
          return false;
        first = false;

        if (c == '(' || c == '*' || c == '+' || c == '-')
          return false;
      }
    }

    return true;
  }

  /**
   * True only when every token is blank or starts with '*' and at least one starts with '*', as in
   * " * ". For example, "t . *" fails on "t".
   */
  public boolean hasWildcard() {
    boolean found = false;

    for (int i = 0; i < tokens.size(); ++i) {
      String tmp = (String) tokens.elementAt(i);

      if (tmp.charAt(0) == '*') {
        found = true;
      } else {
        if (tmp.charAt(0) == '(')
          return false;
        else if (!SqlCharacters.isWhitespace(tmp.charAt(0)))
          return false;
      }
    }

    return found;
  }

  /**
   * True when a '*' token and some other non-blank token are both present and no token starts with
   * '('. For example, "t . *" passes.
   */
  public boolean isMixedWildcard() {
    boolean found = false;
    boolean found2 = false;

    for (int i = 0; i < tokens.size(); ++i) {
      String tmp = (String) tokens.elementAt(i);

      if (tmp.charAt(0) == '*') {
        found = true;
      } else {
        if (tmp.charAt(0) == '(')
          return false;
        else if (!SqlCharacters.isWhitespace(tmp.charAt(0)))
          found2 = true;
      }
    }

    return found && found2;
  }

  public KeyList getTokens() {
    return tokens;
  }

  /**
   * Expects at least one token. The level only decides whether leading whitespace is dropped;
   * trailing whitespace is always dropped. A first token that is not an identifier start must
   * appear in allowedTypes.
   */
  public boolean normalize(int level, char[] allowedTypes) {
    String tmp = (String) tokens.elementAt(0);

    if (level >= 1 && SqlCharacters.isWhitespace(tmp.charAt(0)))
      tokens.remove(0);

    if (SqlCharacters
        .isWhitespace(((String) tokens.elementAt(tokens.size() - 1)).charAt(0)))
      tokens.remove(tokens.size() - 1);

    for (int i = 0; i < tokens.size(); ++i) {
      tmp = (String) tokens.elementAt(i);

      if (i == 0 && !SqlCharacters.isIdentifierStart(tmp.charAt(0))) {
        boolean found = false;

        for (int j = 0; j < allowedTypes.length; ++j)
          if (tmp.charAt(0) == allowedTypes[j]) {
            found = true;
            break;
          }

        if (!found)
          return false;
      }

      if (SqlCharacters.isWhitespace(tmp.charAt(0))) {
        // Whitespace second from the end means one alias name follows. For example, "t", " ", "x"
        // sets aliased and becomes "t", "x".
        if (i == tokens.size() - 2)
          aliased = true;

        // Decrementing the index after removal makes the next pass look at the token that moved
        // into this slot.
        tokens.remove(i--);
      } else if (tmp.equalsIgnoreCase("AS") && i == tokens.size() - 3) {
        aliased = true;
        tokens.remove(i--);
      } else if (tmp.charAt(0) == '(')
        return false;
      else if (tmp.charAt(0) == '*')
        return false;
    }

    return true;
  }

  /**
   * Seven or more tokens, or eight when aliased, means catalog.schema.table.column with dots kept
   * as tokens, so the catalog sits first.
   */
  public String getCatalog() {
    if (tokens.size() >= (aliased ? 8 : 7))
      return (String) tokens.elementAt(0);
    else
      return "";
  }

  /**
   * Only 5 or 7 tokens (6 or 8 when aliased) carry a schema. It is the first name in the shorter
   * form and the second name after the catalog in the longer one; any other count gives "".
   */
  public String getSchema() {
    int imax = tokens.size();

    if (aliased) {
      if (imax == 8)
        return (String) tokens.elementAt(2);

      if (imax == 6)
        return (String) tokens.elementAt(0);
    } else {
      if (imax == 7)
        return (String) tokens.elementAt(2);

      if (imax == 5)
        return (String) tokens.elementAt(0);
    }

    return "";
  }

  /**
   * The table is the name two tokens before the last name. It needs at least 3 tokens, or 4 with
   * an alias, as in "s . t . c x", which gives t.
   */
  public String getTableName() {
    int imax = tokens.size();

    if (aliased) {
      if (imax >= 4)
        return (String) tokens.elementAt(imax - 4);
    } else if (imax >= 3)
      return (String) tokens.elementAt(imax - 3);

    return "";
  }

  /**
   * The alias is the final token, so when aliased the last name sits one position earlier.
   */
  public String getLastName() {
    if (aliased)
      return (String) tokens.elementAt(tokens.size() - 2);
    else
      return (String) tokens.elementAt(tokens.size() - 1);
  }

  public boolean isAliased() {
    return aliased;
  }
}

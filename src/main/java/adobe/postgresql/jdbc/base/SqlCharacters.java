/*
 * Character tests used by the SQL lexer to split text into whitespace, words, numbers and operator
 * runs.
 */
package adobe.postgresql.jdbc.base;

/**
 * Character classes of the SQL lexer.
 */
public final class SqlCharacters {
    private static String footprint = "$Revision$";

    private SqlCharacters() {
    }

    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    public static boolean isIdentifierStart(char c) {
        // Character.isLetter accepts non-ASCII letters, so such letters can start a word; digits
        // and '$' are allowed only after the first character.
        return c == '_' || Character.isLetter(c);
    }

    public static boolean isIdentifierPart(char c) {
        return c == '_' || c == '$' || Character.isLetterOrDigit(c);
    }

    public static boolean isDigit(char c) {
        // Only ASCII 0 to 9 count as digits here, unlike Character.isDigit.
        return c >= '0' && c <= '9';
    }

    public static boolean isOperator(char c) {
        return "+-*/<>=~!@#%^&|`".indexOf(c) >= 0;
    }
}

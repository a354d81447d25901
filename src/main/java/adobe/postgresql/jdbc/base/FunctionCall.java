/*
 * Wraps the SqlNode of a {fn ...} escape so a translator can read the function name and its
 * rendered arguments. The name is the third child of the node, and the arguments are the children
 * of the fourth child, where initChain points the inherited cursor that the argument walkers in
 * ParameterizedCallBase scan. FUNCTION_NAMES and the FUNC_ constants form one table: each constant
 * is the index of its name, and indexOfFunction maps a name to that index.
 */
package adobe.postgresql.jdbc.base;

/**
 * <code>{fn name (arg 0 , ..., arg n)}</code> is handled by this
 * specialization of the <code>ParameterizedCallBase</code> class.
 * The method <code>EscapeProcessor.translateFunction</code> receives
 * objects of this class to walk the node hierarchy and return a String
 * containing the processed access to the function.
 *
 */

public class FunctionCall extends ParameterizedCallBase {

    //-- Members
    private static String footprint = "$Revision$";

    /**
     * Array positions are the FUNC_ codes, 76 entries from index 0 to 75; reordering or inserting
     * an entry shifts every later code and breaks the constants below.
     */
    public static final String[] FUNCTION_NAMES = {
        "ABS",
        "ACOS",
        "ASCII",
        "ASIN",
        "ATAN",
        "ATAN2",
        "BIT_LENGTH",
        "CEILING",
        "CHAR",
        "CHAR_LENGTH",
        "CHARACTER_LENGTH",
        "CONCAT",
        "CONVERT",
        "COS",
        "COT",
        "CURDATE",
        "CURRENT_DATE",
        "CURRENT_TIME",
        "CURRENT_TIMESTAMP",
        "CURTIME",
        "DATABASE",
        "DAYNAME",
        "DAYOFMONTH",
        "DAYOFWEEK",
        "DAYOFYEAR",
        "DEGREES",
        "DIFFERENCE",
        "EXP",
        "EXTRACT",
        "FLOOR",
        "HOUR",
        "IFNULL",
        "INSERT",
        "LCASE",
        "LEFT",
        "LENGTH",
        "LOCATE",
        "LOG",
        "LOG10",
        "LTRIM",
        "MINUTE",
        "MOD",
        "MONTH",
        "MONTHNAME",
        "NOW",
        "OCTET_LENGTH",
        "PI",
        "POSITION",
        "POWER",
        "QUARTER",
        "RADIANS",
        "RAND",
        "REPEAT",
        "REPLACE",
        "RIGHT",
        "ROUND",
        "RTRIM",
        "SECOND",
        "SIGN",
        "SIN",
        "SOUNDEX",
        "SPACE",
        "SQRT",
        "SUBSTRING",
        "TAN",
        "TIMESTAMPADD",
        "TIMESTAMPDIFF",
        "TRUNCATE",
        "UCASE",
        "USER",
        "WEEK",
        "YEAR",
        "ATANH",
        "COSH",
        "SINH",
        "TANH",
    };

    /**
     * Returned by indexOfFunction when no entry matches.
     */
    public static final int FUNC_NOT_FOUND = - 1;

    /**
     * Each constant equals the array index of its name: FUNC_ABS is 0 for "ABS", and FUNC_NOW is
     * 44, matching FUNCTION_NAMES[44], which is "NOW".
     */
    public static final int FUNC_ABS = 0;
    public static final int FUNC_ACOS = 1;
    public static final int FUNC_ASCII = 2;
    public static final int FUNC_ASIN = 3;
    public static final int FUNC_ATAN = 4;
    public static final int FUNC_ATAN2 = 5;
    public static final int FUNC_BIT_LENGTH = 6;
    public static final int FUNC_CEILING = 7;
    public static final int FUNC_CHAR = 8;
    public static final int FUNC_CHAR_LENGTH = 9;
    public static final int FUNC_CHARACTER_LENGTH = 10;
    public static final int FUNC_CONCAT = 11;
    public static final int FUNC_CONVERT = 12;
    public static final int FUNC_COS = 13;
    public static final int FUNC_COT = 14;
    public static final int FUNC_CURDATE = 15;
    public static final int FUNC_CURRENT_DATE = 16;
    public static final int FUNC_CURRENT_TIME = 17;
    public static final int FUNC_CURRENT_TIMESTAMP = 18;
    public static final int FUNC_CURTIME = 19;
    public static final int FUNC_DATABASE = 20;
    public static final int FUNC_DAYNAME = 21;
    public static final int FUNC_DAYOFMONTH = 22;
    public static final int FUNC_DAYOFWEEK = 23;
    public static final int FUNC_DAYOFYEAR = 24;
    public static final int FUNC_DEGREES = 25;
    public static final int FUNC_DIFFERENCE = 26;
    public static final int FUNC_EXP = 27;
    public static final int FUNC_EXTRACT = 28;
    public static final int FUNC_FLOOR = 29;
    public static final int FUNC_HOUR = 30;
    public static final int FUNC_IFNULL = 31;
    public static final int FUNC_INSERT = 32;
    public static final int FUNC_LCASE = 33;
    public static final int FUNC_LEFT = 34;
    public static final int FUNC_LENGTH = 35;
    public static final int FUNC_LOCATE = 36;
    public static final int FUNC_LOG = 37;
    public static final int FUNC_LOG10 = 38;
    public static final int FUNC_LTRIM = 39;
    public static final int FUNC_MINUTE = 40;
    public static final int FUNC_MOD = 41;
    public static final int FUNC_MONTH = 42;
    public static final int FUNC_MONTHNAME = 43;
    public static final int FUNC_NOW = 44;
    public static final int FUNC_OCTET_LENGTH = 45;
    public static final int FUNC_PI = 46;
    public static final int FUNC_POSITION = 47;
    public static final int FUNC_POWER = 48;
    public static final int FUNC_QUARTER = 49;
    public static final int FUNC_RADIANS = 50;
    public static final int FUNC_RAND = 51;
    public static final int FUNC_REPEAT = 52;
    public static final int FUNC_REPLACE = 53;
    public static final int FUNC_RIGHT = 54;
    public static final int FUNC_ROUND = 55;
    public static final int FUNC_RTRIM = 56;
    public static final int FUNC_SECOND = 57;
    public static final int FUNC_SIGN = 58;
    public static final int FUNC_SIN = 59;
    public static final int FUNC_SOUNDEX = 60;
    public static final int FUNC_SPACE = 61;
    public static final int FUNC_SQRT = 62;
    public static final int FUNC_SUBSTRING = 63;
    public static final int FUNC_TAN = 64;
    public static final int FUNC_TIMESTAMPADD = 65;
    public static final int FUNC_TIMESTAMPDIFF = 66;
    public static final int FUNC_TRUNCATE = 67;
    public static final int FUNC_UCASE = 68;
    public static final int FUNC_USER = 69;
    public static final int FUNC_WEEK = 70;
    public static final int FUNC_YEAR = 71;
    /**
     * These four names sit after YEAR rather than in alphabetical order; a new name belongs at the
     * end of the array with the next code, here 76, so existing codes keep their values.
     */
    public static final int FUNC_ATANH = 72;
    public static final int FUNC_COSH = 73;
    public static final int FUNC_SINH = 74;
    public static final int FUNC_TANH = 75;

    /**
     * Create a function syntax wrapper from a {fn ...} escape.
     */
    public FunctionCall ( SqlNode node, BaseExceptions exceptions ) {
        // The inherited constructor calls the initChain override below while this object is still
        // being built, so initChain may rely only on the node field, which TypedValue sets first.
        super( node, exceptions );
    }

    /**
     * Returns the index of the named function in FUNCTION_NAMES,
     * ignoring case, or FUNC_NOT_FOUND.
     */
    protected static int indexOfFunction ( String s ) {
        // Linear scan, case-insensitive: "now" stops at i = 44 and returns 44, while "foo" runs i
        // up to 76 and falls through to FUNC_NOT_FOUND.
        boolean found = false;
        int i = 0;

        while ( i < FUNCTION_NAMES.length ) {
            if ( s.equalsIgnoreCase( FUNCTION_NAMES[ i ] ) ) {
                found = true;

                break;
            }

            i++;
        }

        // The found flag is needed because after the loop i is 76 both on a miss and on no match
        // at all.
        return found ? i : FUNC_NOT_FOUND;
    }

    /**
     * Returns the type of the function name node.
     */
    public final int getFunctionCode (  ) {
        // Reads the same name node as getFunctionName but returns its SqlNode type, which is a
        // different value from the FUNCTION_NAMES index that indexOfFunction gives.
        return this.node.getFirstChild(  ).getNext(  ).getNext(  ).type;
    }

    /**
     * Returns the function name, <em>i.e.</em> the first identifier
     * after the <code>fn</code> reserved word.
     */
    public final String getFunctionName (  ) {
        // Walks first child, then two siblings, so the node must have at least three children or a
        // null is dereferenced.
        return this.node.getFirstChild(  ).getNext(  ).getNext(  ).text;
    }

    /**
     * Equivalent of getFunctionName + '(' + getArgumentList + ')'.
     */
    public final String getFunctionCall (  ) {
        // A name "UCASE" with one argument x gives "UCASE(x)"; with no arguments the list is empty
        // and the result is "NOW()" for NOW.
        return getFunctionName(  ) + "(" + getArgumentList(  ) + ")";
    }

    /**
     * Builds the chain of SqlNodes for subsequent argument selection.
     */
    @Override
    void initChain (  ) {
        // Skips the first three children (up to and including the name) to the fourth, whose
        // children hold the arguments and commas that getParameterCount and getArgumentList scan.
        cursor = this.node.getFirstChild(  );
        cursor = cursor.getNext(  );
        cursor = cursor.getNext(  );
        cursor = cursor.getNext(  );
        cursor = cursor.getFirstChild(  );
    }

}

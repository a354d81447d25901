package adobe.postgresql.jdbc.base;

/**
 * A TypedValue wraps a single escape syntax in a typed way, and
 * delivers generic information about the escape identically handled by
 * all Translators.
 *
 */
public class TypedValue {

    //-- Members
    private static String footprint = "$Revision$";

    /**
     * Escape node type codes. EscapeProcessor.processEscape compares node types against these same
     * values written as literals, so a change here needs the matching literal changed there.
     * TYPE_CURSOR and TYPE_CURSOR_ALT are handled alike.
     */
    public static final int TYPE_DATE = 8193;
    public static final int TYPE_TIME = 8194;
    public static final int TYPE_TIMESTAMP = 8196;
    public static final int TYPE_FUNCTION = 8200;
    public static final int TYPE_COLUMNS = 8208;
    public static final int TYPE_CURSOR = 8209;
    public static final int TYPE_CURSOR_ALT = 8210;
    public static final int TYPE_LIKE = 8212;
    public static final int TYPE_OUTER_JOIN = 8213;
    public static final int TYPE_CALL = 8214;

    BaseExceptions exceptions;
    SqlRenderer translator;

    /** The underlying AST node that this object encapsulates. */
    SqlNode node;

    /**
     * Create a new typed value wrapper around an AST node.
     *
     * @param node the node, whose type usually matches one of the TYPE_ constants
     * @param exceptions the exception generator
     */
    public TypedValue ( SqlNode node, BaseExceptions exceptions ) {
        this.node = node;
        this.exceptions = exceptions;
        // Each wrapper gets its own renderer, which ParameterizedCallBase uses to turn argument
        // nodes back into SQL.
        this.translator = new SqlRenderer(  );
    }

    /**
     * Returns the type of the wrapped node.
     * Will usually equal one of the TYPE_ constants.
     */
    public final int getType (  ) {
        // Not checked against the TYPE_ constants; any node type is returned as is.
        return node.type;
    }
}

package adobe.postgresql.jdbc.base;

/**
 * Wraps an escape node of type 8214 for EscapeProcessor.translateCall.
 */
public class CallEscape extends TypedValue {

    //-- Members
    private static String footprint = "$Revision$";

    /**
     * Adds no behavior to TypedValue.
     */
    public CallEscape ( SqlNode node, BaseExceptions exceptions ) {
        super( node, exceptions );
    }
}

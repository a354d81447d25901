package adobe.postgresql.jdbc.base;

/**
 * Wraps an escape node of type 8213 for EscapeProcessor.translateOuterJoin.
 */
public class OuterJoinEscape extends TypedValue {

    //-- Members
    private static String footprint = "$Revision$";

    /**
     * Adds no state of its own; TypedValue keeps the node and the exceptions.
     */
    public OuterJoinEscape ( SqlNode node, BaseExceptions exceptions ) {
        super( node, exceptions );
    }
}

package adobe.postgresql.jdbc.base;

/**
 * Helper class that return the character used as an escape code in a
 * LIKE clause. Used by EscapeProcessor.
 *
 */
public class LikeEscape extends TypedValue {

    //-- Members
    private static String footprint = "$Revision$";

    /**
     * Create a LikeEscape object from the given AST.
     * The AST node must be a TYPE_LIKE redex.
     */
    public LikeEscape ( SqlNode node, BaseExceptions exceptions ) {
        super( node, exceptions );

    }

    /**
     * Returns the escape character for this LIKE clause, or 0 when the
     * escape literal is not a single quoted character.
     *
     */

    public final char getEscapeChar (  ) {
        char c = 0;

        // The escape literal is the third child of the LIKE node.
        SqlNode escapeNode = this.node.getFirstChild(  ).getNext(  )
                                                      .getNext(  );
        
        // Only a three-character quoted literal yields a character: text 'x' gives x. Any other
        // length returns 0.
        if ( escapeNode.text.length(  ) == 3 ) {
            c = escapeNode.text.charAt( 1 );
	}

        return c;
    }

}

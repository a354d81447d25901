package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Helper base class providing argument parsing functionalities to
 * TypedValues that have arguments.  This is used as root class for
 * FunctionCall.
 *
 */

class ParameterizedCallBase extends TypedValue {

    //-- Members
    private static String footprint = "$Revision$";
    /**
     * First node of the argument chain, set by initChain. When it is null, every accessor returns
     * an empty result.
     */
    SqlNode cursor;

    /**
     * Create generic parameterized call from AST.
     */
    public ParameterizedCallBase ( SqlNode node, BaseExceptions exceptions ) {
        super( node, exceptions );
        // Runs during construction, before subclass fields are initialized, so overrides may use
        // only node and the fields TypedValue sets.
        initChain(  );
    }

    /**
     * Returns the number of parameters.
     *
     */
    public final int getParameterCount (  ) {
        SqlNode n = cursor;
        int count = 0;

        while ( n != null ) {
            // Only NODE_ESCAPE_PARAMETER nodes count as arguments; all other siblings are skipped.
            if ( n.type == SqlNode.NODE_ESCAPE_PARAMETER ) {
                count++;
            }

            n = n.getNext(  );
        }

        return count;
    }

    /**
     * Returns the n-th parameter.
     * n is 1-based: the first argument is the one at index 1.
     *
     * @see #getParameterCount
     */
    public final StringBuilder getArgumentAt ( int index ) {
        // An out-of-range index, including 0 or a negative one, returns null.
        SqlNode n = cursor;
        int count = 0;

        while ( n != null ) {
            if ( n.type == SqlNode.NODE_ESCAPE_PARAMETER ) {
                count++;

                if ( count == index ) {
                    return new StringBuilder( ).append( translateNode( n ) );
                }
            }

            n = n.getNext(  );
        }

        return null;
    }

    /**
     * Same as getArgumentAt.
     */
    public final StringBuilder getArgument ( int index ) {
        return getArgumentAt( index );
    }

    /**
     * Returns the list of arguments, separated by comma.
     *
     */
    public final String getArgumentList (  ) {
        SqlNode n = cursor;
        StringBuilder buf = new StringBuilder( );

        while ( n != null ) {
            if ( n.type == SqlNode.NODE_ESCAPE_PARAMETER ) {
                buf.append( translateNode( n ) );
            } else if ( n.type == SqlNode.NODE_COMMA ) {
                buf.append( ", " );
            }

            n = n.getNext(  );
        }

        return new String( buf );
    }

    /**
     * Initialize the instance to point to the first argument of the
     * call syntax.
     */
    void initChain (  ) {}

    /**
     * Renders the node as SQL, or throws an unchecked exception if that fails.
     */
    private String translateNode ( SqlNode n ) {
        String s = null;

        try {
            // Rendering failures are rethrown wrapped in an unchecked exception.
            s = translator.toSql( n, false, exceptions );
        } catch ( SQLException e ) {
            throw new IllegalStateException( e );
        }

        return s;
    }

}

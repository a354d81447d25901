package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * EscapeProcessor translates each jdbc escape syntax into the SQL
 * native to the underlying engine.
 *
 * The EscapeProcessor is reused for each escape node: each node is
 * passed to {@link #processEscape}, which stores its text replacement
 * and, for a column escape, a where sub-clause.
 *
 * In other words, this is a state machine.  Its inner state will be
 * very different when translating <code>{fn now()}</code> and
 * <code>{oj left outer T1.c1 = t2.c1}</code>, for example.
 *
 * The translate methods return null by default and are meant to be
 * overridden for the DBMS in use.
 *
 */
public class EscapeProcessor {

    //-- Members
    private static String footprint = "$Revision$";
    protected QueryTarget target;
    private String mainSql;
    private String whereSql;

    /**
     * Argument modes passed to getMaxArgs; the base class ignores the mode.
     */
    protected static final int MODE_PLAIN = 0;
    protected static final int MODE_ARGS = 1;
    protected static final int MODE_WHERE = 2;
    protected WarningCollector handler;

    protected BaseExceptions exceptions;


    /**
     * Resets the per-query state.  Does nothing by default.
     *
     */
    public void reset (  ) {
    }

    /**
     * Sets the warning collector associated with the query.
     */
    public void setHandler ( WarningCollector handler ) {
        this.handler = handler;
    }

    public void setExceptions ( BaseExceptions exceptions ) {
        this.exceptions = exceptions;
    }

    /**
     * Assigns a new target to the running scanner.
     *
     */
    public void setTarget ( QueryTarget target ) {
        this.target = target;
    }

    /**
     * Translates a <code>{call ...}</code> or <code>{? = call ...}</code>
     * escape.  Returns null by default.
     * @param pc the call escape
     */
    public  String translateProcedureCall ( PositionedCursor pc )
        throws SQLException {
        return null;
    }

    /**
     * Translates a function escape.  Returns null by default.
     * @param f the function invocation
     */
    public  String translateFunction ( FunctionCall f )
        throws SQLException {
        return null;
    }

     /**
     * Translates a date, time or timestamp literal.  Returns null by
     * default.
     * @param d the date literal
     */
    public  String translateDate ( DateLiteral d )
        throws SQLException {
        return null;
    }

   /**
     * Translates the <code>{escape ?}</code> clause of a
     * <code>like</code>.  Returns null by default.
     * @param e the escape character in like statement
     */
    public  String translateLike ( LikeEscape e )
        throws SQLException {
        return null;
    }

   /**
     * Translates an <code>{oj ?}</code> outer join escape.  Returns null
     * by default.
     * @param o the outer-join escape
     */
    public  String translateOuterJoin ( OuterJoinEscape o )
        throws SQLException {
        return null;
    }

    /**
     * Translates a stored procedure call escape.  Returns null by
     * default.
     * @param c the procedure call
     */
    public  String translateCall ( CallEscape c )
        throws SQLException {
        return null;
    }

    /**
     * Returns the maximum number of arguments for the given mode; 2 by
     * default.
     */
    public  int getMaxArgs ( int modeWanted ) {
        // Returns the same limit for every mode unless overridden.
        return 2;
    }

    /**
     * Builds the comma-separated column list, each column followed by
     * its alias when there is one.
     */
    public  String translateColumns ( ColumnIterator colIter )
        throws SQLException {
        // Columns are joined by ", ", and an alias follows its column after one space: columns a
        // (alias x) and b give "a x, b". This consumes the iterator's columns.
        boolean b1st = true;
        StringBuilder bufTarget = new StringBuilder( "" );

        while ( colIter.hasNextColumn(  ) ) {
            String s = colIter.getColumnName(  );
            String s1 = colIter.getColumnAlias(  );

            if ( b1st ) {
                b1st = false;
	    } else {
                bufTarget.append( ", " );
	    }

            bufTarget.append( s );

            if ( s1 != null ) {
                bufTarget.append( " " );
                bufTarget.append( s1 );
            }
        }

        return bufTarget.toString(  );
    }

    /**
     * Appends to a condition an optional suffix if necessary.  Does
     * nothing by default.
     *
     * @param relExpr the building expression, to which the suffix
     *   will be appended.
     * @param relType the original relation operator in the where clause.
     */
    public void appendSuffix ( StringBuilder relExpr, int relType ) {
    }

    /**
     * Builds the where clause from the iterator's conditions.  Starts
     * with "WHERE " when extra is null, else continues extra; each
     * further condition is joined with AND and the preceding part is
     * parenthesized.
     */
    private final String buildWhereClause ( ColumnIterator colIter,
                                            String extra )
    {
        int nAnds = 0;
        // Without extra text the clause starts with "WHERE ". Otherwise the conditions continue
        // directly after extra.
        boolean b1st = ( extra == null );
        StringBuilder whereBuf =
            b1st ? new StringBuilder( "WHERE " ) : new StringBuilder( extra );

        while ( colIter.hasNextCondition(  ) ) {
            StringBuilder currCondition = new StringBuilder( colIter.getCondition(  ) );
            // Subclasses may append to each condition before it is joined.
            appendSuffix( currCondition, colIter.getConditionType(  ) );

            if ( b1st ) {
                b1st = false;
	    } else {
                // Each join closes the preceding part; the matching opening parentheses are added
                // after the loop.
                whereBuf.append( " ) AND " );
                nAnds++;
            }

            whereBuf.append( currCondition.toString(  ) );
        }

        while ( nAnds != 0 ) {
            // Inserts after the 6-character "WHERE " prefix. For conditions a, b and c the loop
            // builds "WHERE a ) AND b ) AND c", and two inserts give "WHERE  ( (a ) AND b ) AND
            // c".
            whereBuf.insert( 6, " (" );
            nAnds--;
        }

        return whereBuf.toString(  );
    }

    /**
     * Translates the escape at the given node according to its type and
     * stores the resulting main SQL and, for a column escape, the where
     * clause.
     */
    public  final void processEscape ( SqlNode n, String escStr )
        throws SQLException {
        // These literals equal the TypedValue TYPE_ constants.
        int nodeType = n.type;
        if (    ( nodeType == 8193 )              // date
             || ( nodeType == 8194 )              // time
             || ( nodeType == 8196 ) ) {          // timestamp
            this.mainSql = translateDate( new DateLiteral( n, this.exceptions ) );
            this.whereSql = null;
        } else if (    ( nodeType == 8200 ) ) {   // function
            this.mainSql = translateFunction( new FunctionCall( n, this.exceptions ) );
            this.whereSql = null;
        } else if (    ( nodeType == 8208 ) ) {   // columns
            ColumnIterator columnIter = new ColumnIterator( n, this.exceptions );
            this.mainSql = translateColumns( columnIter );
            // Only column escapes produce a where clause. It is built after translateColumns from
            // the same iterator, and escStr becomes its leading text.
            this.whereSql = buildWhereClause( columnIter, escStr );
        } else if (    ( nodeType == 8209 )              // call
                    || ( nodeType == 8210 ) ) {         // ? = call
            // Both call types go through translateProcedureCall.
            this.mainSql = translateProcedureCall( new PositionedCursor( n, this.exceptions ) );
            this.whereSql = null;
        } else if ( nodeType == 8212 ) { // like
            this.mainSql = translateLike( new LikeEscape( n, this.exceptions ) );
            this.whereSql = null;
        } else if ( nodeType == 8213 ) { // outer join
            this.mainSql =
                translateOuterJoin( new OuterJoinEscape( n, this.exceptions ) );
            this.whereSql = null;
        } else if (    ( nodeType == 8214 ) ) {   // call escape
            this.mainSql = translateCall( new CallEscape( n, this.exceptions ) );
            this.whereSql = null;
        } else {
            // An unknown type leaves mainSql and whereSql as the previous escape set them.
            UtilDebug.assertTrue( "Unknown escape type.", false );
        }
    }

    /**
     * Returns the main sql produced by the last processed escape.
     *
     */
    public final String getMainSql (  ) {
        // Null when the translate method for the escape's type is not overridden.
        return this.mainSql;
    }


    /**
     * Returns the where subclause produced by the last processed
     * escape, or null if it produced none.
     *
     */
    public final String getWhereSql (  ) {
        return this.whereSql;
    }

    /**
     * Tests for the syntax support of nested escape sequences.
     *
     * Override if appropriate.
     *
     * @return true if analyzed escaping is multiple levels deep.
     */
    public boolean isNested (  ) {
        return false;
    }

}

/*
 * Base for the tree walkers. It holds the visitor, the exceptions helper and the current depth,
 * and its visit passes each node to the visitor. With no visitor set, visit instead prints an
 * indented dump of each node's type name and text to standard output and lets the walk go on.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class TreeTraverser {
    private static String footprint = "$Revision$";

    /**
     * Set by callers through setExceptions before traverse.
     */
    BaseExceptions exceptions;
    /**
     * Starts at -1: RecursiveTraverser raises it before visiting, so the start node's children are
     * at depth 0, while IterativeTraverser resets it to 0 for the start node.
     */
    int depth;
    /**
     * Receives every node; while it is null, visit prints the dump instead.
     */
    private BaseSQLTreeTraversalVisitor visitor;


    public TreeTraverser() {
        depth = -1;
    }

    public void setVisitor(BaseSQLTreeTraversalVisitor visitor)  {
        this.visitor = visitor;
    }

    public void setExceptions(BaseExceptions exceptions)  {
        this.exceptions = exceptions;
    }

    /**
     * Returns what the visitor returns, where false asks the walker to stop; the dump path returns
     * true for every node.
     */
    public boolean visit(SqlNode currentNode, int depth) throws SQLException {
        boolean result = true;

        if (visitor != null)    {
            result = visitor.visit(currentNode, depth);
        } else  {
                // just dump the node
            
            for (int idx = 0; idx < depth; idx++)   {
                System.out.print("     ");
            }

            // Only the types listed print their names; others, such as NODE_COMMENT,
            // NODE_PREDICATE, NODE_EXPRESSION, NODE_INSERT_STATEMENT and NODE_UPDATE_STATEMENT,
            // fall to the default label.
            switch(currentNode.type)    {
            case SqlNode.NODE_ROOT: 
                System.out.print("NODE_ROOT - ");
                break;
            case SqlNode.NODE_STATEMENT_ROOT: 
                System.out.print("NODE_STATEMENT_ROOT - ");
                break;
            case SqlNode.NODE_SELECT_STATEMENT: 
                System.out.print("NODE_SELECT_STATEMENT - ");
                break;
            case SqlNode.NODE_UNKNOWN_STATEMENT: 
                System.out.print("NODE_UNKNOWN_STATEMENT - ");
                break;
            case SqlNode.NODE_PAREN_ROOT: 
                System.out.print("NODE_PAREN_ROOT - ");
                break;
            case SqlNode.NODE_FROM_CLAUSE: 
                System.out.print("NODE_FROM_CLAUSE - ");
                break;
            case SqlNode.NODE_WHERE_CLAUSE: 
                System.out.print("NODE_WHERE_CLAUSE - ");
                break;
            case SqlNode.NODE_GROUPBY_CLAUSE: 
                System.out.print("NODE_GROUPBY_CLAUSE - ");
                break;
            case SqlNode.NODE_SETOP_ROOT: 
                System.out.print("NODE_SETOP_ROOT - ");
                break;
                case SqlNode.NODE_ORDERBY_CLAUSE : 
                System.out.print("NODE_ORDERBY_CLAUSE - ");
                break;
            case SqlNode.NODE_HAVING_CLAUSE: 
                System.out.print("NODE_HAVING_CLAUSE - ");
                break;
            case SqlNode.NODE_LIST_PART: 
                System.out.print("NODE_LIST_PART - ");
                break;
            case SqlNode.NODE_STATEMENT_SEPARATOR: 
                System.out.print("NODE_STATEMENT_SEPARATOR - ");
                break;
            case SqlNode.NODE_UNKNOWN: 
                System.out.print("NODE_UNKNOWN - ");
                break;
            case SqlNode.NODE_PARAMETER: 
                System.out.print("NODE_PARAMETER - ");
                break;
            case SqlNode.NODE_COMMA: 
                System.out.print("NODE_COMMA - ");
                break;
            case SqlNode.NODE_WHITESPACE: 
                System.out.print("NODE_WHITESPACE - ");
                break;
            case SqlNode.NODE_QUERY_EXP: 
                System.out.print("NODE_QUERY_EXP - ");
                break;
            case SqlNode.NODE_TABLE_REFERENCE: 
                System.out.print("NODE_TABLE_REFERENCE - ");
                break;
            case SqlNode.NODE_ESCAPE_PARAMETER: 
                System.out.print("NODE_ESCAPE_PARAMETER - ");
                break;
            case SqlNode.NODE_LEFT_OUTER_JOIN_OP: 
                System.out.print("NODE_LEFT_OUTER_JOIN_OP - ");
                break;
            case SqlNode.NODE_RIGHT_OUTER_JOIN_OP: 
                System.out.print("NODE_RIGHT_OUTER_JOIN_OP - ");
                break;
            case SqlNode.NODE_FULL_OUTER_JOIN_OP: 
                System.out.print("NODE_FULL_OUTER_JOIN_OP - ");
                break;
            case SqlNode.NODE_SEARCH_CONDITION: 
                System.out.print("NODE_SEARCH_CONDITION - ");
                break;
            case SqlNode.NODE_INNER_JOIN_OP: 
                System.out.print("NODE_INNER_JOIN_OP - ");
                break;
            case SqlNode.NODE_TIME_ESCAPE: 
                System.out.print("NODE_TIME_ESCAPE - ");
                break;
            case SqlNode.NODE_DATE_ESCAPE: 
                System.out.print("NODE_DATE_ESCAPE - ");
                break;
            case SqlNode.NODE_TIMESTAMP_ESCAPE: 
                System.out.print("NODE_TIMESTAMP_ESCAPE - ");
                break;
            case SqlNode.NODE_FUNCTION_ESCAPE: 
                System.out.print("NODE_FUNCTION_ESCAPE - ");
                break;
            case SqlNode.NODE_OUTER_JOIN_ESCAPE: 
                System.out.print("NODE_OUTER_JOIN_ESCAPE - ");
                break;
            case SqlNode.NODE_CALL_PROCEDURE_ESCAPE: 
                System.out.print("NODE_CALL_PROCEDURE_ESCAPE - ");
                break;
            case SqlNode.NODE_CALL_FUNCTION_ESCAPE: 
                System.out.print("NODE_CALL_FUNCTION_ESCAPE - ");
                break;
            case SqlNode.NODE_ESCAPE_ESCAPE: 
                System.out.print("NODE_ESCAPE_ESCAPE - ");
                break;
            case SqlNode.NODE_NATIVE_ESCAPE: 
                System.out.print("NODE_NATIVE_ESCAPE - ");
                break;
            case SqlNode.NODE_REFRESH_ESCAPE: 
                System.out.print("NODE_REFRESH_ESCAPE - ");
                break;
            case SqlNode.NODE_WITH_CLAUSE: 
                System.out.print("NODE_WITH_CLAUSE - ");
                break;
            default:
                // Printed for any type without a case above, followed by the node text like every
                // other line.
                System.out.print("*** Uknown Node *** - ");
            }

            // Nodes without text print NULL; either branch ends the line, so each node starts a
            // new line of the dump.
            if (currentNode.text != null) {
                System.out.println(currentNode.text);
            } else {
                System.out.println("NULL");
            }
        }
        return result;
    }

}

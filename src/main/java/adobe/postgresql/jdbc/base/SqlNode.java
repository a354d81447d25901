/*
 * Represents one node of a parsed SQL tree in first-child/next-sibling form. Each node keeps a
 * type code, optional source text, its parent, its first child and its next sibling. The tree
 * methods update these links when nodes are added, replaced or detached. Traversers read the links
 * directly, and SqlRenderer rebuilds SQL by joining node texts in tree order.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class SqlNode {
    private static final String footprint = "$Revision$";

 
    // existing JDBC escape types
    static final int NODE_ESCAPE_BASE = 8192; // base type for JDBC escapes
    /**
     * Every escape code below is greater than NODE_ESCAPE_BASE, so none of them overlaps the
     * 1001-1050 range of the other node types.
     */
    static final int NODE_TIME_ESCAPE = 8193; // {t ...}
    static final int NODE_DATE_ESCAPE = 8194; // {d ...} 
    static final int NODE_TIMESTAMP_ESCAPE = 8196; // {ts ...}
    static final int NODE_FUNCTION_ESCAPE = 8200; // {fn...}
    static final int NODE_OUTER_JOIN_ESCAPE  = 8208; // {oj ...}
    static final int NODE_CALL_PROCEDURE_ESCAPE = 8209; // {call procedure (args)}
    static final int NODE_CALL_FUNCTION_ESCAPE = 8210; // {? = call procedure (args)}
    static final int NODE_ESCAPE_ESCAPE = 8212; // {escape '?'}
    static final int NODE_NATIVE_ESCAPE = 8213;
    static final int NODE_REFRESH_ESCAPE = 8214;

    static final int NODE_ROOT = 1001;
    static final int NODE_STATEMENT_ROOT = 1002;  

    static final int NODE_SELECT_STATEMENT = 1003; // select

    static final int NODE_INSERT_STATEMENT = 1004;
    static final int NODE_UPDATE_STATEMENT = 1005;
    static final int NODE_UNKNOWN_STATEMENT = 1006; // non select, otherwise unknown to translator
    static final int NODE_PAREN_ROOT        = 1007;

    static final int NODE_FROM_CLAUSE  = 1008;
    static final int NODE_WHERE_CLAUSE  = 1009;
    static final int NODE_GROUPBY_CLAUSE  = 1010;
    static final int NODE_SETOP_ROOT = 1011;
    static final int NODE_ORDERBY_CLAUSE = 1012;
    static final int NODE_HAVING_CLAUSE = 1013;

    static final int NODE_LIST_PART = 1014;
    static final int NODE_STATEMENT_SEPARATOR = 1015; //;

    static final int NODE_UNKNOWN = 1016;  // an unknown token or sequence of token

    static final int NODE_PARAMETER = 1018;  // ? - parameter mark

    static final int NODE_COMMA = 1019;  // , - just a comma

    static final int NODE_WHITESPACE = 1020;  // whitespace - space, tab, newline, carriage-return
    static final int NODE_COMMENT = 1021;

    static final int NODE_QUERY_EXP = 1022;  // The node root for <query exp>.
    static final int NODE_TABLE_REFERENCE = 1023;

    static final int NODE_ESCAPE_PARAMETER = 1024;  // ? in JDBC escape

    static final int NODE_LEFT_OUTER_JOIN_OP = 1035;
    static final int NODE_RIGHT_OUTER_JOIN_OP = 1036;
    static final int NODE_FULL_OUTER_JOIN_OP = 1037;
    static final int NODE_SEARCH_CONDITION = 1038;  // a search condition boolean expression

    static final int NODE_TYPE_1039 = 1039;
    static final int NODE_TYPE_1040 = 1040;
    static final int NODE_TYPE_1041 = 1041;
    static final int NODE_PREDICATE = 1042;
    static final int NODE_COMPARISON_PREDICATE = 1043;
    static final int NODE_BETWEEN_PREDICATE = 1044;  // BETWEEN
    static final int NODE_IN_PREDICATE = 1045;  // IN
    static final int NODE_LIKE_PREDICATE = 1046;  // LIKE

    static final int NODE_EXPRESSION = 1047;  // Expression

    static final int NODE_TYPE_1048 = 1048;
    static final int NODE_INNER_JOIN_OP = 1049;  // inner join
    static final int NODE_WITH_CLAUSE = 1050;    // common table expression

    /**
     * Compared with the NODE_ constants by the visitors; the constructors set it and nothing here
     * changes it.
     */
    int type; // the type of node
    /**
     * Null when the node was built with the one-argument constructor; renderers emit only non-null
     * text.
     */
    String text;
    int ordinal = -1; // source position of a ? marker, kept when an escape moves it (ParameterQuoter)
    SqlNode parent;
    SqlNode next;
    /**
     * A node's children are its firstChild followed by that child's chain of next links.
     */
    SqlNode firstChild;

    SqlNode(int type) {
        this.type = type;
    }

    SqlNode(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public void setParent(SqlNode parent) {
        this.parent = parent;
    }

    public SqlNode getParent()  {
        return parent;
    }

    // Add a child node to the node on which this is invoked. We don't check for
    // existing children, so fragments with siblings will be preserved.
    public void addChild(SqlNode child) {
        SqlNode nextChild;
        if (child != null)  {
            child.parent = this;
            if (this.firstChild == null)    {
                this.firstChild = child;
            } else {
                nextChild = this.firstChild;
                while (nextChild.next != null) {
                    nextChild = nextChild.next;
                }
                nextChild.next = child;
            }
            // add in any siblings to the new child as well
            while (child.next != null) {
                child.next.parent = this;
                child = child.next;
            }
        }
    }

    public void setNext(SqlNode next) {
        this.next = next;
    }

    /**
     * Appends sibling after the last node of this chain and gives it this node's parent; nodes
     * chained after sibling keep their old parent, unlike in addChild.
     */
    public void addSibling(SqlNode sibling)    {
        SqlNode nextSibling = this;
        if (sibling != null) {
            while (nextSibling.next != null)  {
                nextSibling = nextSibling.next;
            }
            nextSibling.next = sibling;
            sibling.parent = this.parent;
        }
    }

    public SqlNode getFirstChild() {
        return this.firstChild;
    }

    public SqlNode getNext()   {
        return this.next;
    }

    /**
     * Returns the sibling just before this node, the parent when this is the first child, and null
     * when there is no parent; it scans from the parent's first child.
     */
    public SqlNode getPrevious()   {
        SqlNode tempNode;
        SqlNode prev = null;
        if (this.parent != null) {
            tempNode = this.parent.firstChild;
            while (tempNode != this) {
                prev = tempNode;
                tempNode = tempNode.next;
            }
            if (prev == null) { 
                // first child: the previous node is the parent
                prev = this.parent;
            }
        }
        return prev;
    }

    /**
     * Detaches every child by clearing its parent link and the first-child pointer; the children
     * keep their next links, so the detached chain stays connected.
     */
    public void removeChildren() {
        if (this.firstChild != null)    {
            SqlNode child = this.firstChild;
            this.firstChild = null;
            while (child != null) {
                child.parent = null;
                child = child.next;
            }
        }
    }

    /**
     * Replaces only the first-child pointer: the old children are not detached, the new child's
     * siblings keep their parent links, and a null argument throws NullPointerException.
     */
    public void setFirstChild(SqlNode newFirstChild)    {
        this.firstChild = newFirstChild;
        newFirstChild.parent = this;
    }

    /**
     * Splices newNode into startingChild's parent in place of the siblings from startingChild up
     * to the first one that is or contains endingChild; the receiver itself is not used. Example:
     * with children A, B, C, D, replacing A through C leaves newNode, D.
     */
    public void replaceChild(SqlNode startingChild, SqlNode endingChild, SqlNode newNode, 
        BaseExceptions exceptions) throws SQLException {
        SqlNode parent = startingChild.getParent();
        SqlNode prev;

        // When startingChild is first, newNode becomes the first child.
        if (parent.firstChild == startingChild) {
            parent.firstChild = newNode;
            newNode.parent = parent;
        } else {
            // Otherwise the sibling just before startingChild is found and linked to newNode.
            prev = parent.firstChild;
            while (prev.next != startingChild) {
                prev = prev.next;
            }
            prev.next = newNode;
            newNode.parent = prev.parent;
        }

        SqlNode current = startingChild;
        // Scans forward to the sibling that holds endingChild.
        while (! matchesNode(current, endingChild, exceptions))  {
            current = current.next;
        }
            
        // Any siblings newNode had are replaced by the node after the run; the replaced nodes keep
        // their own links.
        newNode.next = current.next;
    }
    /**
     * True when current is endingChild itself, otherwise whatever a new NodeFinder's contains
     * reports for current and endingChild.
     */
    private boolean matchesNode(SqlNode current, SqlNode endingChild, BaseExceptions exceptions) throws SQLException {
        if (current == endingChild) {
            return true;
        } else {
            NodeFinder finder = new NodeFinder();
            return finder.contains(current, endingChild, exceptions);
        }
    }

}

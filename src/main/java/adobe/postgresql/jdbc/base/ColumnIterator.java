/*
 * Walks a columns escape node in two separate passes for EscapeProcessor. The first pass covers
 * its columns; the second covers the conditions of its where clause. The column cursor starts at
 * the node's first child through initChain. The constructor finds the where-clause child and
 * starts the condition cursor at its first child. Both cursors skip children that are not escape
 * parameters. For conditions the caller must call hasNextCondition, then getCondition, then
 * getConditionType, because getConditionType is the only call that advances the cursor.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Walks a columns escape (node type 8208) for EscapeProcessor: first its columns, each an argument
 * node (1024) optionally followed by an alias word (1016), then the conditions of its where clause
 * (1009), each an argument node whose relation type is the node's type.
 */
public class ColumnIterator extends ParameterizedCallBase {

    //-- Members
    private static String footprint = "$Revision$";

    private SqlNode column;
    private String columnName;
    private String columnAlias;
    private SqlNode condition;

    public ColumnIterator ( SqlNode node, BaseExceptions exceptions ) {
        super( node, exceptions );
        // cursor has already been set by initChain when the superclass was constructed, so column
        // starts at the first child.
        column = cursor;
        SqlNode n = node.getFirstChild(  );
        while ( n != null && n.type != SqlNode.NODE_WHERE_CLAUSE ) {
            n = n.getNext(  );
        }
        // With no where clause there are no conditions, and hasNextCondition returns false at
        // once.
        condition = ( n == null ) ? null : n.getFirstChild(  );
    }

    @Override
    void initChain (  ) {
        cursor = node.getFirstChild(  );
    }

    public boolean hasNextColumn (  ) throws SQLException {
        while ( column != null && column.type != SqlNode.NODE_ESCAPE_PARAMETER ) {
            column = column.getNext(  );
        }
        if ( column == null ) {
            return false;
        }
        columnName = translator.toSql( column, false, exceptions );
        column = column.getNext(  );
        columnAlias = null;
        // An alias is the word right after a column argument. For "a AS x", for example,
        // columnAlias becomes "x"; without an alias it stays null.
        if ( column != null && column.type == SqlNode.NODE_UNKNOWN ) {
            columnAlias = column.text;
            column = column.getNext(  );
        }
        return true;
    }

    public String getColumnName (  ) {
        return columnName;
    }

    public String getColumnAlias (  ) {
        return columnAlias;
    }

    public boolean hasNextCondition (  ) {
        while ( condition != null && condition.type != SqlNode.NODE_ESCAPE_PARAMETER ) {
            condition = condition.getNext(  );
        }
        return condition != null;
    }

    public String getCondition (  ) {
        String s = null;
        try {
            s = translator.toSql( condition, false, exceptions );
        } catch ( SQLException e ) {
            // SQLException is a checked exception and cannot leave this method, so it is rethrown
            // unchecked.
            throw new IllegalStateException( e );
        }
        return s;
    }

    public int getConditionType (  ) {
        // The type is read before the cursor advances, so it belongs to the condition getCondition
        // just translated.
        int type = condition.type;
        condition = condition.getNext(  );
        return type;
    }
}

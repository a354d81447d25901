package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class PositionedCursor extends ParameterizedCallBase {
    private static String footprint = "$Revision$";

    public PositionedCursor(SqlNode node,
                            BaseExceptions exceptions) {
        super(node, exceptions);
    }

    /** Returns the translated text of the target node, or null if the
        translation fails.
     */
    public final StringBuilder buildText() {
        SqlNode child = node.getFirstChild();
        SqlNode name;

        // The target node lies at a different depth depending on the node type.
        if (getType() == SqlNode.NODE_CALL_PROCEDURE_ESCAPE) {
            // For a procedure escape the target is the third child. For any other type it is the
            // fifth.
            name = child.getNext().getNext();
        } else {
            name = child.getNext().getNext().getNext().getNext();
        }

        // Now get the result from the translator.
        try {
            // A failed translation gives null rather than an exception, so callers must check for
            // it.
            return new StringBuilder(translator.toSql(name, false, exceptions));
        } catch (SQLException ex) {
            return (null);
        }
    }

    @Override
    void initChain() {
        // A function escape leaves cursor at the first child of the sixth child. Any other type
        // leaves it at the first child of the fourth.
        cursor = node.getFirstChild();
        // A NODE_CALL_FUNCTION_ESCAPE node has two extra siblings to skip.
        if (getType() == SqlNode.NODE_CALL_FUNCTION_ESCAPE) {
            cursor = cursor.getNext();
            cursor = cursor.getNext();
        }
        cursor = cursor.getNext();
        cursor = cursor.getNext();

        cursor = cursor.getNext();
        cursor = cursor.getFirstChild();
    }
}

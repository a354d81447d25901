package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Callback of the tree traversers: called once per node with its depth; returning false stops the
 * walk.
 */
public interface BaseSQLTreeTraversalVisitor {

    /**
     * The depth lets a visitor react to nesting without keeping its own stack.
     */
    boolean visit(SqlNode node, int depth) throws SQLException;
}

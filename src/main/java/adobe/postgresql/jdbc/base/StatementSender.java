package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Walks a statement's parse tree depth first, handing every node to the visitor (or dumping it
 * when none is set).
 */
public class StatementSender extends TreeTraverser {
    private static String footprint = "$Revision$";

    public boolean traverse(SqlNode startingNode) throws SQLException {
        RecursiveTraverser walker = new RecursiveTraverser();
        walker.setExceptions(exceptions);
        return walker.traverse(startingNode);
    }
}

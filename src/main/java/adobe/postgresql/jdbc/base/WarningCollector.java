package adobe.postgresql.jdbc.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** This class supports the collection of warnings based on message
    translations combined with positional parameters that are filled
    in as appropriate.  With the exception of addSqlException(), the
    "addWarning*" methods defer translation of messages until they are
    actually needed (when getWarnings() or getLastWarnings() is called).
    addSqlException() keeps the exception's message text as it is, since
    that information is taken from the exception right away.
    The warnings are stored in a linked list starting with "firstWarning."
 */
public final class WarningCollector {
    private static String footprint = "$Revision$";
    private BaseMessages messages;
    /**
     * Singly linked list in insertion order. lastWarning makes append constant-time, and both ends
     * are null when the list is empty.
     */
    private WarningNode firstWarning, lastWarning;

    private class WarningNode {
        int errorCode;
        String[] params;
        String sqlState;
        Integer vendorCode;
        WarningNode next = null;
        /**
         * When true, params[0] is the final message text and errorCode is not used for
         * translation.
         */
        boolean isMessageLiteral;

        public WarningNode(int errorCode, String[] params, String sqlState,
                           Integer vendorCode, boolean isMessageLiteral) {
            this.errorCode = errorCode;
            // params is kept by reference and translated on each read. Later changes to the
            // caller's array therefore show up in the message.
            this.params = params;
            this.sqlState = sqlState;
            this.vendorCode = vendorCode;
            this.isMessageLiteral = isMessageLiteral;
        }

        public void setNext(WarningNode next) {
            this.next = next;
        }
    }

    public WarningCollector(BaseMessages messages)  throws SQLException {
        this.messages = messages;
        firstWarning = null;
        lastWarning = null;
    }

    public void addWarningCodeState(int errorCode, String[] params,
                                    String sqlState, int vendorCode) {
        append(new WarningNode(errorCode, params, sqlState, new Integer(vendorCode), false));
    }

    public void addSqlException(SQLException e) {
        String[] p = new String[1];
        p[0] = e.getMessage();
        // Code 6001 is recorded, but the message text is kept literally. A null message gives a
        // warning with a null reason.
        append(new WarningNode(6001, p, e.getSQLState(), new Integer(e.getErrorCode()), true));
    }

    public void addWarningCode(int errorCode) {
        append(new WarningNode(errorCode, null, null, null, false));
    }

    public void addWarningParams(int errorCode, String[] params) {
        append(new WarningNode(errorCode, params, null, null, false));
    }

    public void addWarningSqlState(int errorCode, String[] params,
                                    String sqlState) {
        append(new WarningNode(errorCode, params, sqlState, null, false));
    }

    public void addWarningMessage(int errorCode, String msg) {
        append(new WarningNode(errorCode, new String[] { msg }, null, null, false));
    }

    public void addWarningMessageCode(int errorCode, String sqlState,
                                      int vendorCode) {
        append(new WarningNode(errorCode, null, sqlState,
                               new Integer(vendorCode), false));
    }

    private void append(WarningNode warning) {
        // On the first append, firstWarning and lastWarning become the same node.
        if (null == firstWarning) {
            firstWarning = warning;
        }
        if (null != lastWarning) {
            lastWarning.setNext(warning);
        }
        lastWarning = warning;
    }

    /** Builds a chain of translated SQLWarnings from the given node to the
        end of the list.
     */
    public SQLWarning buildChain(WarningNode firstNode) {
        boolean first = true;
        SQLWarning firstWarning = null, currWarning = null;
        for (WarningNode pos = firstNode; pos != null; pos = pos.next) {
            SQLWarning newWarning = null;
            // A missing SQL state becomes an empty string.
            String sqlState = "";
            if (pos.sqlState != null) {
                sqlState = pos.sqlState;
            }
            // The vendor code is passed to SQLWarning only when one was recorded. formatMessage's
            // third argument follows the same test.
            if (null != pos.vendorCode) {
                if (pos.isMessageLiteral) {
                    newWarning = new SQLWarning(pos.params[0], sqlState,
                                                pos.vendorCode.intValue());
                } else {
                    String msg = messages.formatMessage(pos.errorCode, pos.params, true);
                    newWarning = new SQLWarning(msg, sqlState,
                                                pos.vendorCode.intValue());
                }
            } else {
                if (pos.isMessageLiteral) {
                    newWarning = new SQLWarning(pos.params[0], sqlState);
                } else {
                    String msg = messages.formatMessage(pos.errorCode, pos.params, false);
                    newWarning = new SQLWarning(msg, sqlState);
                }
            }
            // The SQLWarning chain keeps the collector's insertion order.
            if (first) {
                currWarning = firstWarning = newWarning;
                first = false;
            } else {
                currWarning.setNextWarning(newWarning);
                currWarning = newWarning;
            }
        }
        // Returns null when the list is empty.
        return firstWarning;
    }

    /**
     * Each call translates again and builds new SQLWarning objects. The list is not cleared.
     */
    public SQLWarning getWarnings() {
        // If warnings are accumulated in the WarningCollector, translate them
        // and return the list of translated warnings.
        return buildChain(firstWarning);
    }

    public SQLWarning getLastWarnings() {
        // If warnings are accumulated in the WarningCollector, translate
        // and return only the most recent one.
        WarningNode currentNode = firstWarning;
        if (currentNode == null) {
            return null;
        }
        // Walks from the head, so the cost grows with the list length.
        while (currentNode.next != null) {
            currentNode = currentNode.next;
        }

        // Starts at the last node, so the returned chain holds exactly one warning.
        return buildChain(currentNode);
    }

    public void clear() {
        firstWarning = null;
        lastWarning = null;
    }
}

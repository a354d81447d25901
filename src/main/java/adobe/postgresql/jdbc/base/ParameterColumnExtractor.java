/*
 * Builds, for each '?' parameter in a parsed select, select statements over the operands that the
 * parameter is compared with. visit collects NODE_PARAMETER nodes during a RecursiveTraverser
 * walk. extractParameterColumns then climbs from each parameter to its enclosing predicate and
 * picks the other operands according to the predicate kind. buildSelectSql renders each of those
 * operands as a standalone select, and the result holds one list of strings per parameter, in
 * collection order.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

import java.sql.SQLException;

final class ParameterColumnExtractor implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";

    /**
     * Filled by visit during extractParameterColumns and never cleared, so entries from an earlier
     * call on the same instance stay in the list.
     */
    private KeyList parameterNodes= new KeyList();
    private BaseExceptions exceptions;


    /**
     * Returns one list per parameter, in the order the parameters were collected. Returns null if
     * any parameter has no enclosing NODE_PREDICATE node, if a NODE_COMPARISON_PREDICATE operand
     * cannot be rendered, or if rendering throws SQLException.
     */
    KeyList extractParameterColumns(SqlNode rootNode, BaseExceptions exceptions) {
        try {
            this.exceptions = exceptions;
            RecursiveTraverser recursiveTraverser = new RecursiveTraverser();
            recursiveTraverser.setExceptions(exceptions);
            recursiveTraverser.setVisitor(this);
            // Collects the parameter nodes; visit never stops this walk.
            recursiveTraverser.traverse(rootNode);

            KeyList columnNames = new KeyList();
            int parameterCount = parameterNodes.size();
            SqlNode parameterNode;
            SqlNode currentNode;
            boolean validParameterSql = true;


            // The loop ends at the first parameter that makes the SQL invalid, because the whole
            // result is then null.
            for (int i = 0; i < parameterCount && validParameterSql; ++i) {
                KeyList colNamesForCurrentParamater = new KeyList();
                // The list is added before it is filled, so list i belongs to parameter i even
                // when it stays empty.
                columnNames.add(colNamesForCurrentParamater);
                parameterNode = (SqlNode)parameterNodes.get(i);

                // navigate up until we find the enclosing NODE_PREDICATE node
                currentNode = parameterNode;
                // type keeps its last value when the climb runs past the root, so the null check
                // below decides the outcome.
                int type = SqlNode.NODE_UNKNOWN;
                do {
                    currentNode = currentNode.getParent();
                    if (currentNode != null)    {
                        type = currentNode.type;
                    }
                } while (currentNode != null && type != SqlNode.NODE_PREDICATE);

                if (currentNode == null)    {
                    validParameterSql = false;
                } else {
                    // The predicate's first child tells which kind of predicate encloses the
                    // parameter.
                    currentNode = currentNode.getFirstChild();
                    type = currentNode.type;

                    switch (type)   {
                    case SqlNode.NODE_IN_PREDICATE:
                        // ? IN (...)
                        // ? NOT IN (...)
                    {
                        SqlNode expNode = parameterNode;
                        // Nearest NODE_EXPRESSION above the parameter; the other operands are
                        // found as its siblings.
                        do {
                            expNode = expNode.getParent();
                        } while (expNode.type != SqlNode.NODE_EXPRESSION);
                        boolean addLeft = false;
                        boolean addRights = true;
                        SqlNode opParent = currentNode;
                        SqlNode operandNode = expNode.getNext();
                        // If the expression is not followed by IN or NOT, the parameter sits
                        // inside the list, so the left operand is rendered as well.
                        if (operandNode == null || 
                            ! (operandNode.text.equalsIgnoreCase("in") || operandNode.text.equalsIgnoreCase("not"))) {
                            addLeft = true;
                            addRights = true;
                        }

                        String selectSQL = "";
                        if (addLeft) {
                            operandNode = opParent.getFirstChild();
                            selectSQL = buildSelectSql(operandNode);
                            // A left operand that contains a '?' or cannot be rendered is left
                            // out; addRights is already true here, so the list below is scanned in
                            // every case.
                            if (selectSQL == null || (selectSQL.indexOf('?') != -1)) {
                                addRights = true;
                            } else {
                                colNamesForCurrentParamater.add(selectSQL);
                            }
                        }

                        if (addRights) {
                            SqlNode listOperandNode = null;
                            // Children of the IN node are read as left operand, optional NOT, IN,
                            // then the list, so a NOT shifts the list one place to the right.
                            if (opParent.getFirstChild().next.text.equalsIgnoreCase("not")) {
                                listOperandNode = opParent.getFirstChild().next.next.next;
                            } else {
                                listOperandNode = opParent.getFirstChild().next.next;
                            }

                            // Skip the first child of the list and try the
                            // remaining parts until one succeeds.
                            SqlNode listPartNode = listOperandNode.getFirstChild().next;
                            // The loop needs a following node, so the list's last child is never
                            // tried; with children (, a, ',', b, ) it tries a, and tries b only if
                            // a gives no usable SQL.
                            while (addRights && listPartNode.next != null) {
                                if (listPartNode.type != SqlNode.NODE_COMMA) {
                                    selectSQL = buildSelectSql(listPartNode);
                                    // The first part that renders without a '?' is kept and ends
                                    // the scan.
                                    if (selectSQL != null && selectSQL.indexOf('?') == -1) {
                                        colNamesForCurrentParamater.add(selectSQL);
                                        addRights = false;
                                    }
                                }
                                listPartNode = listPartNode.next;
                            }
                        }
                    }
                    break;

                    case SqlNode.NODE_LIKE_PREDICATE: 
                        // ? LIKE ... and ... NOT LIKE ...
                    {
                        // A LIKE parameter always gets the "charish" entry first, then at most one
                        // operand.
                        colNamesForCurrentParamater.add("charish");

                        // find the left or right operand
                        SqlNode expNode = parameterNode;
                        do {
                            expNode = expNode.getParent();
                        } while (expNode.type != SqlNode.NODE_EXPRESSION);
                        SqlNode operandNode = null;
                        // If the expression is followed by LIKE or NOT, the parameter is the left
                        // side and the operand is the node after LIKE, two or three siblings on;
                        // otherwise the left side is used.
                        if (expNode.next != null && 
                            (expNode.next.text.equalsIgnoreCase("like") || expNode.next.text.equalsIgnoreCase("not"))) {
                                // like op
                            if (expNode.next.text.equalsIgnoreCase("not")) {
                                operandNode = expNode.next.next.next;
                            } else {
                                operandNode = expNode.next.next;
                            }
                        } else {
                            // should be something like A LIKE ?
                            operandNode = expNode.parent.firstChild;
                        }

                        String selectSQL = buildSelectSql(operandNode);
                        // Unlike a comparison, an operand that cannot be rendered is simply left
                        // out here.
                        if (selectSQL != null) {
                            colNamesForCurrentParamater.add(selectSQL);
                        }
                    }
                    break;

                    case SqlNode.NODE_BETWEEN_PREDICATE: 
                        // ? BETWEEN ... AND ...
                        // ? NOT BETWEEN ... AND ...
                    {
                        boolean addLeftOperand = false;
                        boolean addMidOperand = false;
                        boolean addRightOperand = false;
                        String selectSQL;
                        SqlNode operandNode;

                        SqlNode expNode = parameterNode;
                        do {
                            expNode = expNode.getParent();
                        } while (expNode.type != SqlNode.NODE_EXPRESSION);
                        // The position of the parameter's expression picks the other operands:
                        // with no next sibling, add the left and middle ones; as the first child,
                        // add the middle and right ones; otherwise add the left and right ones.
                        if (expNode.getNext() == null) { // parameter is at the end of clause
                            addLeftOperand = true;
                            addMidOperand = true;
                        } else if (expNode == expNode.parent.firstChild) {
                            addMidOperand = true;
                            addRightOperand = true;
                        } else {
                            addLeftOperand = true;
                            addRightOperand = true;
                        }

                        SqlNode opParent = expNode.parent;

                        if (addLeftOperand) {
                            selectSQL = buildSelectSql(opParent.firstChild);
                            if (selectSQL != null) {
                                colNamesForCurrentParamater.add(selectSQL);
                            }
                        }

                        if (addMidOperand) {
                            selectSQL = null;
                            // Children are read as value, optional NOT, BETWEEN, lower, AND,
                            // upper; the third child is the lower bound unless a NOT pushed it one
                            // place to the right.
                            operandNode = opParent.firstChild.next.next;
                            if (operandNode.type != SqlNode.NODE_EXPRESSION) {
                                operandNode = operandNode.next;
                            }
                            if (operandNode.type == SqlNode.NODE_EXPRESSION) {
                                selectSQL = buildSelectSql(operandNode);
                            }
                            if (selectSQL != null) {
                                colNamesForCurrentParamater.add(selectSQL);
                            }
                        }

                        if (addRightOperand) {
                            selectSQL = null;
                            // Example: for X BETWEEN L AND H the fourth child is AND and the step
                            // lands on H; for X NOT BETWEEN L AND H the fourth child is L, so one
                            // extra step reaches AND first.
                            operandNode = opParent.firstChild.next.next.next;
                            if (operandNode.text == null || ! operandNode.text.equalsIgnoreCase("and")) {
                                operandNode = operandNode.next;
                            }
                            operandNode = operandNode.next;
                            if (operandNode.type == SqlNode.NODE_EXPRESSION) {
                                selectSQL = buildSelectSql(operandNode);
                            }
                            if (selectSQL != null) {
                                colNamesForCurrentParamater.add(selectSQL);
                            }
                        }
                    }
                    break;

                    case SqlNode.NODE_COMPARISON_PREDICATE: 
                        // ?=(...)
                    {
                        SqlNode expNode = parameterNode;
                        do {
                            expNode = expNode.getParent();
                        } while (expNode.type != SqlNode.NODE_EXPRESSION);
                        SqlNode opParent = expNode.getParent();
                        SqlNode operandNode;
                        // An expression with no next sibling is the right side, so the parent's
                        // first child is used; otherwise the node two places on, past the
                        // operator, is used.
                        if (expNode.getNext() == null) {
                            operandNode = opParent.getFirstChild();
                        } else {
                            operandNode = expNode.getNext().getNext();
                        }

                        String selectSQL = buildSelectSql(operandNode);
                        if (selectSQL == null) {
                            // An operand that cannot be rendered makes the whole statement
                            // invalid, so the method returns null.
                            validParameterSql = false;
                        } else {
                            colNamesForCurrentParamater.add(selectSQL);
                        }
                    }
                    break;

                    default:
                        // other node types add no column names
                    }
                }
            }

            return validParameterSql ? columnNames : null;
        } catch(SQLException e) {
            return null;
        }
    }

    /**
     * Renders fn as "select <fn> <tail>", where tail is the rendering of the third child of the
     * first child of fn's nearest NODE_SELECT_STATEMENT ancestor; returns null when there is no
     * such ancestor or when rendering throws SQLException.
     */
    private String buildSelectSql(SqlNode fn) {
        try {
            SqlNode operand = fn.getFirstChild();

                // short circuit if it is a statement that we know will always return an empty set
            if (operand.type == SqlNode.NODE_PAREN_ROOT) {
                // Steps from the parenthesis node two levels down to reach a possible query
                // expression.
                operand = operand.getFirstChild().getFirstChild();
                if (operand != null && operand.type == SqlNode.NODE_QUERY_EXP) {
                    // toEmptyResultSql swaps the subquery's first WHERE clause, if it has one, for
                    // " where 0 = 1 ".
                    return new SqlRenderer().toEmptyResultSql(operand, exceptions);
                }
            }

            StringBuilder sqlBuffer = new StringBuilder("select ");
            SqlRenderer renderer = new SqlRenderer();
            sqlBuffer.append(renderer.toSql(fn, false, exceptions));
            sqlBuffer.append(' ');

            SqlNode current = fn;
            do {
                // Climbs to the nearest enclosing select statement; an operand outside any select
                // gives null.
                current = current.getParent();
            } while (current != null && current.type != SqlNode.NODE_SELECT_STATEMENT);
            if (current == null) {
                return null;
            } else {
                sqlBuffer.append(renderer.toSql(current.getFirstChild().getFirstChild().getNext().getNext(), false, exceptions));
                return sqlBuffer.toString();
            }
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public boolean visit(SqlNode currentNode, int depth) throws SQLException {
        // Every parameter node is recorded and the walk never stops early; because the walk is
        // post-order, parameters come in left-to-right tree order.
        if (currentNode != null && currentNode.type == SqlNode.NODE_PARAMETER) {
            parameterNodes.add(currentNode);
        }
        return true;
    }
}

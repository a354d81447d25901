/*
 * Parses one SQL string into a node tree and answers the driver's questions about it: its
 * statement type, parameter markers, insert columns and values, UPDATE SET groups, select-list
 * items and clauses. The parsing constructors and nextBatch all reach init. init clears the lazily
 * built caches, parses the text with SqlParser, rewrites brace escapes when a connection is
 * present, classifies the type from the first keyword and collects the markers. Most queries then
 * render or split the shared parseTree through helper walkers and keep the splits until the next
 * init. Batched SQL is queued by addBatch and swapped in one entry at a time by nextBatch.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.KeyList;
import adobe.postgresql.util.UtilStringStream;

import java.sql.SQLException;

public final class SqlStatement
{
  private static String footprint = "$Revision$";
  /**
   * Bit flags combined in pFlags and tested with a mask, so several can be set at once; for
   * example FLAG_UPDATABLE | FLAG_WITH_OIDS is 6.
   */
  public static final int FLAG_NONE = 0;
  public static final int FLAG_SCROLLABLE = 1;
  public static final int FLAG_UPDATABLE = 2;
  public static final int FLAG_WITH_OIDS = 4;
  public static final int FLAG_HOLD = 8;
  public static final int FLAG_FETCH = 16;

  /**
   * Set by parseStatementType. Several methods test the literals 3 and 4 instead of these names;
   * they equal TYPE_INSERT and TYPE_SELECT_OR_INSERT.
   */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_SELECT = 1;
  public static final int TYPE_CREATE = 2;
  public static final int TYPE_INSERT = 3;
  public static final int TYPE_SELECT_OR_INSERT = 4;
  public static final int TYPE_UPDATE = 5;
  public static final int TYPE_DELETE = 6;

  private String sqlText;
  /**
   * Changed only through setRescan; when true, canScroll returns false whatever the tree holds.
   */
  private boolean rescanFlag;
  /**
   * Separate from FLAG_WITH_OIDS and changed only through setHasOids.
   */
  private boolean oidFlag;
  /**
   * Passed to the parser and to ParameterQuoter; when it is null, init skips the brace rewrite.
   */
  EscapeProcessor connection;
  private int flags;
  private boolean binaryFlag;
  private int statementType;
  /**
   * Root produced by initParse; nearly every query walks or renders it.
   */
  private SqlNode parseTree;
  /**
   * Filled by parseReturning; holds a single splitter at index 0, which getColumnAt and
   * setColumnAt read.
   */
  private KeyList returningList;
  /**
   * Replaced by a new splitter on every getRowCount; resolveRef sets it back to null after its
   * rewrite.
   */
  private SelectListSplitter rowList;
  private boolean hasBraces;
  private boolean hasParameters;
  private boolean multipleStatements;
  private boolean multipleStatementsChecked;
  /**
   * -1 means not counted yet; getParameterCount fills it in and init resets it.
   */
  private int parameterCount;
  /**
   * True only when the constructor that takes no SQL is used.
   */
  private boolean noParseFlag;
  private KeyList batchList;
  /**
   * Position of the next batch entry that nextBatch will load.
   */
  private int batchIndex;
  private BaseExceptions exceptions;
  /**
   * Subtree roots recorded through the package-private setters; init clears them before each parse
   * so they never point into an old tree.
   */
  private SqlNode insertTableRoot;
  private SqlNode columnListRoot;
  private SqlNode valuesClauseRoot;
  private SqlNode updateSetRoot;
  /**
   * Each cache holds one ParenthesizedListSplitter at index 0, and the matching count holds its
   * group count; init clears them so they are rebuilt lazily.
   */
  private KeyList columnsCache;
  private int columnsCount;
  private KeyList valuesCache;
  private int valuesCount;
  /**
   * Splits updateSetRoot into SET groups, built on the first UPDATE lookup in getParameterValue.
   */
  private SelectListSplitter paramParser;
  private int paramParserCount;
  private KeyList paramsList;
  /** Every marker node, also those an escape repeated; paramsList holds one per parameter. */
  private KeyList allMarkers;
  private String cachedInsertClause;
  /**
   * Taken from the parser; each element is an Object[] whose [0] is a node with the name parts as
   * children and whose [1] is an alias node or null.
   */
  private KeyList selectPairs;

  /**
   * One queued batch item: the SQL and the flags it is re-parsed with when nextBatch reaches it.
   */
  class BatchEntry
  {
    String batchSql;
    int batchFlags;
  }

  /**
   * Parses pSql at once. Any non-SQLException thrown by init, such as a runtime error in the
   * parser, is rewrapped as an SQLException carrying its toString text.
   */
  public SqlStatement(String pSql, int pFlags, boolean pBinaryFlag, EscapeProcessor pConnection, BaseExceptions pExceptions)
      throws SQLException
  {
    // These resets are repeated in every constructor, and init overwrites parameterCount and
    // multipleStatementsChecked again.
    rescanFlag = false;
    oidFlag = false;
    binaryFlag = false;
    hasBraces = false;
    hasParameters = false;
    multipleStatements = false;
    multipleStatementsChecked = false;
    parameterCount = -1;
    noParseFlag = false;
    batchIndex = 0;
    columnsCount = 0;
    valuesCount = 0;
    paramParserCount = 0;
    try
    {
      sqlText = pSql;
      flags = pFlags;
      binaryFlag = pBinaryFlag;
      connection = pConnection;
      exceptions = pExceptions;

      init();
    }
    catch (Throwable t)
    {
      if ((t instanceof SQLException))
        throw ((SQLException)t);
      throw new SQLException(t.toString());
    }
  }

  /**
   * Parses new text using the flags, binary mode, connection and exception holder of pStatement.
   * Unlike the main constructor, runtime errors from init pass through unwrapped.
   */
  public SqlStatement(String pSql, SqlStatement pStatement) throws SQLException
  {
    rescanFlag = false;
    oidFlag = false;
    binaryFlag = false;
    hasBraces = false;
    hasParameters = false;
    multipleStatements = false;
    multipleStatementsChecked = false;
    parameterCount = -1;
    noParseFlag = false;
    batchIndex = 0;
    columnsCount = 0;
    valuesCount = 0;
    paramParserCount = 0;
    sqlText = pSql;
    flags = pStatement.flags;
    binaryFlag = pStatement.binaryFlag;
    connection = pStatement.connection;
    exceptions = pStatement.exceptions;
    init();
  }

  /**
   * Re-parses the same text as pStatement under other flags; getColumnPairs calls it with 20,
   * which is FLAG_FETCH | FLAG_WITH_OIDS.
   */
  public SqlStatement(SqlStatement pStatement, int pFlags) throws SQLException
  {
    rescanFlag = false;
    oidFlag = false;
    binaryFlag = false;
    hasBraces = false;
    hasParameters = false;
    multipleStatements = false;
    multipleStatementsChecked = false;
    parameterCount = -1;
    noParseFlag = false;
    batchIndex = 0;
    columnsCount = 0;
    valuesCount = 0;
    paramParserCount = 0;
    sqlText = pStatement.sqlText;
    flags = pFlags;
    binaryFlag = pStatement.binaryFlag;
    connection = pStatement.connection;
    exceptions = pStatement.exceptions;
    init();
  }

  /**
   * Builds a statement with no SQL. init is not called, so sqlText and parseTree stay null and
   * isNoParse returns true.
   */
  public SqlStatement(boolean pBinaryFlag, EscapeProcessor pConnection, BaseExceptions pExceptions)
      throws SQLException
  {
    rescanFlag = false;
    oidFlag = false;
    binaryFlag = false;
    hasBraces = false;
    hasParameters = false;
    multipleStatements = false;
    multipleStatementsChecked = false;
    parameterCount = -1;
    noParseFlag = false;
    batchIndex = 0;
    columnsCount = 0;
    valuesCount = 0;
    paramParserCount = 0;

    binaryFlag = pBinaryFlag;
    connection = pConnection;
    exceptions = pExceptions;
    noParseFlag = true;
  }

  public EscapeProcessor getConnection()
  {
    return connection;
  }

  public void setConnection(EscapeProcessor pConnection)
  {
    connection = pConnection;
  }

  public void sendToServer()
      throws SQLException
  {
    // Hands the whole parse tree to IterativeTraverser, so it needs a parsed statement.
    IterativeTraverser sender = new IterativeTraverser();
    sender.setExceptions(exceptions);
    sender.traverse(parseTree);
  }

  /**
   * Order matters. The caches are cleared first so the lazy getters rebuild against the new tree.
   * The parse must come before the brace rewrite and the type scan, and markers are collected last
   * so they reflect any rewrite. Because parameterCount goes back to -1, each batch entry gets its
   * own count.
   */
  void init() throws SQLException
  {
    parameterCount = -1;
    paramsList = null;
    columnsCache = null;
    valuesCache = null;
    cachedInsertClause = null;
    paramParser = null;
    insertTableRoot = null;
    columnListRoot = null;
    valuesClauseRoot = null;
    updateSetRoot = null;
    returningList = null;
    multipleStatementsChecked = false;
    initParse();
    if ((connection != null) && (hasBraces))
      new ParameterQuoter().rewrite(parseTree, connection, exceptions);
    parseStatementType();
    if (hasParameters)
      getParameterCount();
  }

  /**
   * Loads queued entries in addBatch order. Each call replaces sqlText and flags and reruns init,
   * dropping every cache and marker from the entry before. For example, after two addBatch calls
   * the first two calls return true and the third returns false, until clearBatch rewinds the
   * index.
   */
  public boolean nextBatch() throws SQLException
  {
    boolean rc = false;
    if ((batchList != null) && (batchIndex < batchList.size()))
    {
      BatchEntry batchEntry = (BatchEntry)batchList.get(batchIndex);
      sqlText = batchEntry.batchSql;
      flags = batchEntry.batchFlags;
      init();
      // The index advances only after init succeeds, so a parse error leaves the same entry to be
      // loaded on the next call.
      ++batchIndex;
      rc = true;
    }
    return rc;
  }

  public boolean nextStatement() throws SQLException
  {
    return nextBatch();
  }

  public int getStatementCount()
  {
    return getBatchSize();
  }

  public boolean isSimpleQuery()
  {
    return hasMultipleStatements();
  }

  public void setParameterText(int pIndex, String pText)
  {
    setParameter(pIndex, pText);
  }

  public String getSqlText() throws SQLException
  {
    // Renders the current tree, so parameter texts set through setParameter appear in it; getSql
    // returns the raw text instead.
    return new SqlRenderer().toSql(parseTree, false, exceptions);
  }

  public boolean isNoParse()
  {
    return noParseFlag;
  }

  public int getBatchSize()
  {
    return (batchList == null) ? 0 : batchList.size();
  }

  /**
   * Only queues the entry; nothing is parsed until nextBatch loads it.
   */
  public void addBatch(String pSql, int pFlags)
  {
    if (batchList == null)
      batchList = new KeyList();
    BatchEntry batchEntry = new BatchEntry();
    batchEntry.batchSql = pSql;
    batchEntry.batchFlags = pFlags;
    batchList.addElement(batchEntry);
  }

  public void clearBatch()
  {
    // Drops the queued entries with removeFrom(0) and rewinds, so nextBatch starts from the first
    // entry added afterwards.
    if (batchList != null)
      batchList.removeFrom(0);
    batchIndex = 0;
  }

  public String getSql()
  {
    return sqlText;
  }

  public String getFirstKeyword()
      throws SQLException
  {
    try
    {
      SqlRenderer tb = new SqlRenderer();
      // The rendering with the true flag yields the leading keyword text, which may span several
      // words; parseStatementType lowercases it and compares it with phrases such as "create
      // table".
      return tb.toSql(parseTree, true, exceptions);
    }
    catch (SQLException e)
    {
      throw e;
    }
  }

  public int getType()
  {
    return statementType;
  }

  /**
   * This holds only for with-oids statements of type NODE_ROOT that have at most one
   * NODE_STATEMENT_ROOT node, and when that node has a child, the child must be of type
   * NODE_INSERT_STATEMENT.
   */
  public boolean isSimpleValues()
  {
    if ((flags & FLAG_WITH_OIDS) != 0)
    {
      SqlNode node = parseTree;
      if (node.type == SqlNode.NODE_ROOT)
      {
        // Top-level children of other types are skipped, and a statement root with no child still
        // passes.
        node = node.getFirstChild();
        int count = 0;
        while (node != null)
        {
          if (node.type == SqlNode.NODE_STATEMENT_ROOT)
          {
            ++count;
            if (count > 1)
              return false;
            if ((node.getFirstChild() != null) &&
              (node.getFirstChild().type != SqlNode.NODE_INSERT_STATEMENT))
              return false;
          }
          node = node.getNext();
        }
        return true;
      }
    }
    return false;
  }

  public boolean canScroll(boolean pCheckAll)
  {
    // This requires the updatable or with-oids flag. With pCheckAll false, only the first node of
    // type NODE_STATEMENT_ROOT is checked, and a rescan always rules out scrolling.
    if ((flags & (FLAG_UPDATABLE | FLAG_WITH_OIDS)) != 0)
    {
      SqlNode node = parseTree;
      // Example: two SELECT statement roots with pCheckAll false stop after the first and return
      // true unless rescanFlag is set; with pCheckAll true the second root returns false.
      if (node.type == SqlNode.NODE_ROOT)
      {
        node = node.getFirstChild();
        int count = 0;
        while (node != null)
        {
          if (node.type == SqlNode.NODE_STATEMENT_ROOT)
          {
            ++count;
            if ((count > 1) && (pCheckAll))
              return false;
            if (node.getFirstChild() == null)
              return false;
            if (node.getFirstChild().type != SqlNode.NODE_SELECT_STATEMENT)
              return false;
            if (!pCheckAll)
              break;
          }
          node = node.getNext();
        }
        // This is checked after the walk, so it overrides a tree that otherwise passed.
        if (rescanFlag)
          return false;
        return true;
      }
    }
    return false;
  }

  /**
   * Follows only first children from the root down three levels and accepts when the third node
   * has either of two raw type codes. parseStatementType then classifies the statement as 3 with a
   * row result.
   */
  private boolean isSimpleExists()
  {
    SqlNode node = parseTree;
    if (node.type == SqlNode.NODE_ROOT)
    {
      node = node.getFirstChild();
      if (node.type == SqlNode.NODE_STATEMENT_ROOT)
      {
        node = node.getFirstChild();
        if (node.type == SqlNode.NODE_UNKNOWN_STATEMENT)
        {
          node = node.getFirstChild();
          if ((node.type == 8210) || (node.type == 8209))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  public String getSqlTextQuiet()
  {
    // Same rendering as getSqlText, but a failure yields an empty string instead of an exception.
    String rc;
    try
    {
      SqlRenderer builder = new SqlRenderer();
      rc = builder.toSql(parseTree, false, exceptions);
    }
    catch (SQLException e)
    {
      rc = "";
    }
    return rc;
  }

  public void writeSql(UtilStringStream pOut, Encoding pEnc)
      throws SQLException
  {
    SqlRenderer builder = new SqlRenderer();
    builder.writeSql(parseTree, pOut, pEnc, exceptions);
  }

  public String getSingleString()
      throws SQLException
  {
    // Only SELECT statements get an empty-result form; every other type returns null.
    if (getType() == TYPE_SELECT)
    {
      SqlRenderer tb = new SqlRenderer();
      return tb.toEmptyResultSql(parseTree, exceptions);
    }
    return null;
  }

  void resolveRef(String pSql)
      throws SQLException
  {
    // The splitter is used only for this rewrite and is cleared afterwards, so the next getRow
    // recounts through getRowCount.
    rowList = new SelectListSplitter();
    rowList.rewriteColumns(parseTree, pSql, exceptions);
    rowList = null;
  }

  void setInsertTableRoot(SqlNode pNode)
  {
    insertTableRoot = pNode;
  }

  void addToInsertTable(SqlNode pNode)
  {
    // setInsertTableRoot must have been called first; this appends pNode under that root.
    insertTableRoot.addChild(pNode);
  }

  void setValuesClauseRoot(SqlNode pNode)
  {
    valuesClauseRoot = pNode;
  }

  void setColumnListRoot(SqlNode pNode)
  {
    columnListRoot = pNode;
  }

  void setUpdateSetRoot(SqlNode pNode)
  {
    updateSetRoot = pNode;
  }

  /**
   * This returns null if no insert table was recorded or if building fails. Otherwise the text is
   * trimmed.
   */
  public String getInsertTable()
  {
    String rc = null;
    try
    {
      if (insertTableRoot != null)
        rc = new SqlRenderer().toSql(insertTableRoot, false, exceptions);
    }
    catch (SQLException e)
    {
    }
    if (rc != null)
      rc = rc.trim();
    return rc;
  }

  /**
   * Joins the column groups with commas; for example, columns a and b give "a,b". A split with no
   * groups gives "*", and other types or a failed split give null.
   */
  public String getInsertColumns()
  {
    String rc = null;
    try
    {
      if ((statementType != 4) || (valuesClauseRoot == null))
        return null;
      if (columnsCache == null)
      {
        columnsCache = new KeyList();
        // The column cache is split from columnListRoot while getInsertValue splits
        // valuesClauseRoot into valuesCache. getParameterValue relies on the same pairing.
        columnsCount = countTargets(columnListRoot, columnsCache);
      }
      if (columnsCount == 0)
        return "*";

      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < columnsCount; ++i)
      {
        KeyList target = getColumnValue(columnsCache, i);
        buf.append(joinValues(target, null));
        if (i != columnsCount - 1)
        {
          buf.append(',');
        }
      }
      rc = buf.toString();
    }
    catch (SQLException e) {
    }
    return rc;
  }

  /**
   * pColIndex is 1-based, so 1 reads value group 0; an index above valuesCount returns null.
   */
  public String getInsertValue(int pColIndex)
  {
    String rc = null;
    try
    {
      if ((statementType != 4) || (valuesClauseRoot == null))
        return null;
      if (valuesCache == null)
      {
        valuesCache = new KeyList();
        valuesCount = countTargets(valuesClauseRoot, valuesCache);
      }
      if (pColIndex > valuesCount)
        return null;
      rc = joinValues(getColumnValue(valuesCache, pColIndex - 1), null);
    }
    catch (SQLException e) {
    }
    return rc;
  }

  /**
   * Builds "(v1,v2,...)" from the trimmed value texts; for example, values " 1" and "? " give
   * "(1,?)". The result is cached until the next init.
   */
  public String getInsertColumnsList()
  {
    if (statementType == 4)
    {
      if (cachedInsertClause != null)
        return cachedInsertClause;

      if (valuesClauseRoot != null)
      {
        int columns = getColumnCount();
        if (columns > 0)
        {
          StringBuilder buf = new StringBuilder("(");
          for (int i = 1; i < columns; ++i)
          {
            String val = getInsertValue(i).trim();
            buf.append(val + ',');
          }
          String val = getInsertValue(columns).trim();
          buf.append(val + ')');
          cachedInsertClause = buf.toString();
          return cachedInsertClause;
        }
      }
    }
    return null;
  }

  /**
   * pColIndex is 1-based and counts only groups that hold a parameter marker. For UPDATE the
   * result is the text of that SET group before its "=". For insert-like statements it is the
   * column at the same position, or the position number when there are more values than columns.
   */
  public String getParameterValue(int pColIndex)
  {
    String rc = null;
    try
    {
      if (statementType == TYPE_UPDATE)
      {
        // Built once and kept until init clears it, so every later UPDATE lookup reuses the same
        // split.
        if ((updateSetRoot != null) && (paramParser == null))
        {
          paramParser = new SelectListSplitter();
          paramParserCount = paramParser.countColumns(updateSetRoot, exceptions);
        }
        int i = 0;
        KeyList target = null;
        int paramCount = 0;
        if (pColIndex <= paramParserCount)
        {
          // Scans SET groups in order and stops at the pColIndex-th one holding a node of type
          // NODE_PARAMETER. target is cleared for earlier matches, so a shorter run leaves it null
          // and the result null.
          while ((i < pColIndex) && (paramCount < paramParserCount))
          {
            target = paramParser.getNodes(paramCount);
            if (hasNodeType(target, SqlNode.NODE_PARAMETER))
              ++i;
            ++paramCount;
            if (i < pColIndex)
              target = null;
          }
          if (target != null)
            rc = joinValues(target, "=");
        }
        return rc;
      }if ((statementType != 4) || (valuesClauseRoot == null))
        return null;
      // Both splits are built here because the value position found below is looked up among the
      // columns.
      if (columnsCache == null)
      {
        columnsCache = new KeyList();
        columnsCount = countTargets(columnListRoot, columnsCache);
      }
      if (valuesCache == null)
      {
        valuesCache = new KeyList();
        valuesCount = countTargets(valuesClauseRoot, valuesCache);
      }
      KeyList keys = null;
      int i = 0;
      int paramCount = 0;
      if (pColIndex <= valuesCount)
      {
        // Walks value groups until pColIndex groups holding a node of type NODE_PARAMETER have
        // been seen, so i ends as the 1-based position of that group. For example, with types
        // [x, NODE_PARAMETER, NODE_PARAMETER] and pColIndex 2, i ends at 3.
        while (paramCount < pColIndex)
        {
          keys = getColumnValue(valuesCache, i++);
          if (keys == null)
            return null;
          if (hasNodeType(keys, SqlNode.NODE_PARAMETER))
            ++paramCount;
        }
      }
      // i stays 0 when pColIndex is 0 or larger than valuesCount.
      if (i == 0)
        return null;
      // Example: with no column list columnsCount is 0, so the third value group yields "3".
      if (i > columnsCount)
        rc = Integer.toString(i);
      else
        rc = joinValues(getColumnValue(columnsCache, i - 1), null);
    }
    catch (SQLException e) {
    }
    return rc;
  }

  /**
   * Cheap character scans choose the parser options before parsing. A '?' anywhere in the text,
   * even inside a literal, turns on parameter handling, and a '{' turns on brace handling only
   * together with the with-oids or updatable flag.
   */
  private void initParse()
      throws SQLException
  {
    SqlParser parser = null;
    int parserFlags = 0;
    hasParameters = hasParameterMarker();
    hasBraces = hasBraces();
    // The with-oids, hold and fetch bits go to the parser with the same values they have as FLAG_
    // constants.
    if ((flags & FLAG_WITH_OIDS) != 0)
      parserFlags |= 4;
    if ((flags & FLAG_HOLD) != 0)
      parserFlags |= 8;
    if ((flags & FLAG_FETCH) != 0)
      parserFlags |= 16;
    if (hasParameters)
    {
      parserFlags |= 1;
      paramsList = new KeyList();
    }
    if ((hasBraces) && (((flags & FLAG_WITH_OIDS) != 0) || ((flags & FLAG_UPDATABLE) != 0)))
    {
      parserFlags |= 2;
    }

    parser = new SqlParser(connection, parserFlags, binaryFlag);
    parser.setStatement(this, exceptions);
    parseTree = parser.parse(sqlText, '"');
    // The parser can report braces that the '{' scan did not see; init then runs the rewrite
    // because hasBraces is set here.
    if (parser.bracesFound)
      hasBraces = true;
    selectPairs = parser.selectPairs;
  }

  /**
   * Computed once per init. A failure returns the stored value without marking it checked, so the
   * next call tries again.
   */
  public boolean hasMultipleStatements()
  {
    if (!multipleStatementsChecked)
      try
      {
        MultiStatementDetector checker = new MultiStatementDetector();
        multipleStatements = checker.hasMultipleStatements(parseTree, exceptions);
        multipleStatementsChecked = true;
      }
      catch (SQLException e)
      {
      }
    return multipleStatements;
  }

  /**
   * Collects every marker node, then sourceOrder reduces them to one per source position; the
   * count is cached until the next init. A failure returns 0 and leaves the count uncached.
   */
  public int getParameterCount()
  {
    try
    {
      if (parameterCount == -1)
      {
        if (hasParameters)
        {
          paramsList = new KeyList();
          allMarkers = new NodeCollector().collectNodes(parseTree, exceptions);
          paramsList = sourceOrder(allMarkers);
          parameterCount = ((paramsList == null) ? 0 : paramsList.size());
        }
        else
        {
          parameterCount = 0;
        }
      }
      return parameterCount;
    }
    catch (SQLException e) {
    }
    return 0;
  }

  /**
   * The value split is shared with getInsertValue and getParameterValue, so whichever call comes
   * first builds it.
   */
  public int getColumnCount()
  {
    try
    {
      if ((statementType != 4) || (valuesClauseRoot == null))
        return 0;
      if (valuesCache == null)
      {
        valuesCache = new KeyList();
        valuesCount = countTargets(valuesClauseRoot, valuesCache);
      }
      return valuesCount;
    }
    catch (SQLException e) {
    }
    return 0;
  }

  /**
   * Counts the top-level NODE_STATEMENT_ROOT children under the tree root.
   */
  public int getSelectListSize()
  {
    int rc = 0;
    SqlNode node = parseTree.getFirstChild();
    while (node != null)
    {
      if (node.type == SqlNode.NODE_STATEMENT_ROOT)
        ++rc;
      node = node.getNext();
    }
    return rc;
  }

  /**
   * The markers in the order of their source positions, one for each position (an escape may have
   * moved or repeated its arguments); the tree order where a marker has no source position.
   */
  private KeyList sourceOrder(KeyList found)
  {
    if (found == null)
      return null;
    // Example: markers with ordinals [0, 1, 0] keep the first node for 0 and for 1, so two are
    // returned. An ordinal outside 0..size-1 returns the list unchanged, and paramsList then is
    // the same object as allMarkers.
    SqlNode[] first = new SqlNode[found.size()];
    for (int i = 0; i < found.size(); i++)
    {
      SqlNode node = (SqlNode)found.get(i);
      if (node.ordinal < 0 || node.ordinal >= first.length)
        return found;
      if (first[node.ordinal] == null)
        first[node.ordinal] = node;
    }
    KeyList ordered = new KeyList();
    for (int i = 0; i < first.length; i++)
      if (first[i] != null)
        ordered.add(first[i]);
    return ordered;
  }

  /**
   * pIndex is 0-based into the collected markers. The call does nothing when the SQL had no '?'.
   * A marker that an escape repeated takes the same text.
   */
  public void setParameter(int pIndex, String pText)
  {
    if (paramsList != null)
    {
      SqlNode node = (SqlNode)paramsList.get(pIndex);
      node.text = pText;
      // The loop runs only when sourceOrder built a separate list; it copies the text to every
      // other marker that shares the ordinal.
      for (int i = 0; paramsList != allMarkers && i < allMarkers.size(); i++)
        if (((SqlNode)allMarkers.get(i)).ordinal == node.ordinal)
          ((SqlNode)allMarkers.get(i)).text = pText;
    }
  }

  /**
   * pIndex is 0-based into the collected markers. The name is the text of the nearest preceding
   * node that is not of type NODE_WHITESPACE, or null if there is none.
   */
  public String getParameterName(int pIndex)
  {
    String rc = null;
    // Guarded by parameterCount, so it returns null until getParameterCount has run with at least
    // one marker.
    if (parameterCount > 0)
    {
      SqlNode node = (SqlNode)paramsList.get(pIndex);
      node = node.getPrevious();
      while ((node != null) && (node.type == SqlNode.NODE_WHITESPACE))
      {
        node = node.getPrevious();
      }
      if (node != null)
        rc = node.text;
    }
    return rc;
  }

  /**
   * Returns whether the statement yields rows. "insert" and "from" map to 4, and any keyword not
   * listed leaves TYPE_UNKNOWN.
   */
  public boolean parseStatementType()
      throws SQLException
  {
    boolean rowResult = false;
    statementType = TYPE_UNKNOWN;
    if (isSimpleExists())
    {
      rowResult = true;
      statementType = 3;
    }
    else
    {
      String type = getFirstKeyword().toLowerCase();
      if ((type.equals("select")) || (type.equals("with")) ||
        (type.equals("xquery")) || (type.equals("values")))
      {
        rowResult = true;
        statementType = TYPE_SELECT;
      }
      else if (type.equals("create table"))
      {
        statementType = TYPE_CREATE;
      }
      else if ((type.equals("insert")) || (type.equals("from"))) {
        statementType = 4;
      }
      else if (type.equals("update"))
      {
        statementType = TYPE_UPDATE;
      }
      else if (type.equals("delete"))
      {
        statementType = TYPE_DELETE;
      }
    }
    return rowResult;
  }

  /**
   * Returns -1 unless the type is TYPE_CREATE; otherwise it splits the whole tree into
   * returningList and returns the group count, or 0 when splitting fails.
   */
  public int parseReturning()
  {
    if (getType() != TYPE_CREATE)
      return -1;
    try
    {
      returningList = new KeyList();
      return countTargets(parseTree, returningList);
    }
    catch (SQLException e) {
    }
    return 0;
  }

  public KeyList getReturningRow(int pIndex)
  {
    try
    {
      if (returningList == null)
        return null;
      return getColumnAt(returningList, pIndex);
    }
    catch (SQLException e) {
    }
    return null;
  }

  public void setReturningValue(int pIndex, String pValue)
  {
    try
    {
      if (returningList != null)
        setColumnAt(returningList, pIndex, pValue);
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * Appends a new splitter to pList and returns its group count. The accessors below always read
   * index 0, so only the first splitter added to a list is ever used.
   */
  public int countTargets(SqlNode pTree, KeyList pList)
      throws SQLException
  {
    ParenthesizedListSplitter splitter = new ParenthesizedListSplitter();

    pList.addElement(splitter);
    return splitter.splitGroups(pTree, exceptions);
  }

  public int countTargetsFromList(KeyList pList)
      throws SQLException
  {
    return countTargets(parseTree, pList);
  }

  /**
   * Returns the group's token strings; getColumnValue returns the nodes of the same group instead.
   */
  public KeyList getColumnAt(KeyList pStates, int pIndex)
      throws SQLException
  {
    IndexedTokenCollector splits = (IndexedTokenCollector)pStates.get(0);
    return splits.getStrings(pIndex);
  }

  public KeyList getColumnValue(KeyList pStates, int pIndex)
      throws SQLException
  {
    IndexedTokenCollector splits = (IndexedTokenCollector)pStates.get(0);
    return splits.getNodes(pIndex);
  }

  public void setColumnAt(KeyList pStates, int pIndex, String pText)
      throws SQLException
  {
    IndexedTokenCollector splits = (IndexedTokenCollector)pStates.get(0);
    // A trailing space is added to the replacement so it stays apart from the token that follows.
    splits.replaceGroup(pIndex, pText + " ", exceptions);
  }

  /**
   * Joins each select item's strings and separates items with ", "; for example, items a and b.c
   * give "a, b.c". A non-SELECT gives an empty string because the count is -1.
   */
  public String getRowText()
  {
    StringBuilder rc = new StringBuilder();
    try
    {
      int rows = getRowCount();
      for (int i = 0; i < rows; ++i)
      {
        KeyList targets = getRow(i);
        int cols = targets.size();
        for (int j = 0; j < cols; ++j)
          rc.append((String)targets.get(j));
        if (i < rows - 1)
          rc.append(", ");
      }
    }
    catch (SQLException e)
    {
      return null;
    }
    return rc.toString();
  }

  protected String getDescriptionSql()
  {
    String rc = null;
    NodeTypeFinder finder = null;
    if (getType() != TYPE_SELECT)
      return rc;
    finder = new NodeTypeFinder();
    try
    {
      // Only SELECT statements are searched, and only the first WITH clause is rendered; any
      // failure returns null.
      SqlNode node = finder.findFirst(parseTree, SqlNode.NODE_WITH_CLAUSE, exceptions);
      if (node != null)
      {
        rc = new SqlRenderer().toSql(node, false, exceptions);
      }
    }
    catch (Exception e)
    {
    }
    return rc;
  }

  public int getRowCount()
      throws SQLException
  {
    if (getType() != TYPE_SELECT)
      return -1;
    // A fresh splitter replaces rowList on each call, so getRow and setRow then work on this
    // newest split.
    rowList = new SelectListSplitter();
    return rowList.countColumns(parseTree, exceptions);
  }

  public KeyList getRow(int pIndex)
      throws SQLException
  {
    // An existing rowList is reused without recounting; a non-SELECT statement with no split yet
    // returns null.
    if ((rowList == null) && (getRowCount() == -1))
      return null;
    return rowList.getStrings(pIndex);
  }

  public void setRow(int pIndex, String pText)
      throws SQLException
  {
    if ((rowList == null) && (getRowCount() == -1))
      return;
    rowList.replaceGroup(pIndex, pText + " ", exceptions);
  }

  public boolean containsIgnoreCase(KeyList pStates, String pTargetText)
  {
    int cols = pStates.size();
    for (int j = 0; j < cols; ++j)
      if (pTargetText.equalsIgnoreCase((String)pStates.get(j)))
        return true;
    return false;
  }

  public boolean hasNodeType(KeyList pStates, int pType)
  {
    int cols = pStates.size();
    for (int j = 0; j < cols; ++j)
      if (pType == ((SqlNode)pStates.get(j)).type)
        return true;
    return false;
  }

  /**
   * Concatenates node texts, skipping nulls and stopping before the first node whose text equals
   * pEndPoint. For example, nodes "a", " ", "=", " ", "?" with "=" give "a ".
   */
  public String joinValues(KeyList pStates, String pEndPoint)
  {
    StringBuilder rc = new StringBuilder();
    int cols = pStates.size();
    SqlNode node = null;
    for (int j = 0; j < cols; ++j)
    {
      node = (SqlNode)pStates.get(j);
      if (node.text != null)
      {
        if ((pEndPoint != null) && (pEndPoint.equals(node.text)))
          break;
        rc.append(node.text);
      }
    }
    return rc.toString();
  }

  public String getSqlWithSpaces(boolean pSingleLine, BaseConnection pConn)
      throws SQLException
  {
    String rc = null;
    if (getType() == TYPE_SELECT)
    {
      // Rebuilds the tokens gathered by FromClauseCollector as one string; only SELECT statements
      // are handled, and other types reach the case step with null.
      FromClauseCollector tokenizer = new FromClauseCollector();
      tokenizer.collect(parseTree, exceptions);
      int tokenCount = tokenizer.getTokenCount();
      if (tokenCount > 0)
      {
        rc = "";
        boolean appendChar = true;
        boolean oddColumns = true;
        boolean inParens = false;
        for (int j = 0; j < tokenCount; ++j)
        {
          String token = tokenizer.getToken(j);
          char firstCharacter = token.charAt(0);
          // The first even-indexed token that starts with '.' or ':' switches the check below from
          // odd to even indices. A token at the checked parity that does not start with those
          // characters adds a space in single-line mode; otherwise it turns appending off for it
          // and every later token.
          if ((j % 2 == 0) && ((firstCharacter == '.') || (firstCharacter == ':')))
          {
            oddColumns = false;
          }
          if ((j % 2 == (oddColumns ? 1 : 0)) && (firstCharacter != '.') && (firstCharacter != ':'))
          {
            if (pSingleLine)
              rc = rc + " ";
            else
              appendChar = false;
          }

          if ((j > 0) && (firstCharacter == '('))
            inParens = true;
          else if (firstCharacter == ')')
            inParens = false;

          // a top-level comma means more than one select item
          if ((!inParens) && (firstCharacter == ','))
          {
            rc = null;
            break;
          }
          if (appendChar)
          {
            if (rc.length() > 0)
            {
              // A space is inserted unless the text so far ends in '.', ':', ' ', '(' or ',' or
              // the token starts with '.', ':', ' ', ')' or ','; for example, tokens s, ., t give
              // "s.t".
              if (".: (,".indexOf(rc.charAt(rc.length() - 1)) < 0)
              {
                if (".: ),".indexOf(firstCharacter) < 0)
                  rc = rc + " ";
              }
            }
            rc = rc + token;
          }
        }
      }
    }

    // When the connection's queryMode is 1, the result passes through
    // QualifiedName.applyIdentifierCase.
    if (pConn.queryMode == 1)
      return QualifiedName.applyIdentifierCase(rc, pConn);
    return rc;
  }

  public String getSqlFor(BaseConnection pConn)
      throws SQLException
  {
    return getSqlWithSpaces(false, pConn);
  }

  protected boolean hasNodeOfType(int pType)
  {
    boolean rc = false;
    NodeTypeFinder finder = null;
    // Only SELECT statements are searched; other types and walker failures give false.
    if (getType() != TYPE_SELECT)
      return rc;
    finder = new NodeTypeFinder();
    try
    {
      if (finder.findFirst(parseTree, pType, exceptions) != null)
        rc = true;
    }
    catch (SQLException e)
    {
    }
    return rc;
  }

  public boolean hasOids()
  {
    return oidFlag;
  }

  void setHasOids(boolean pHasOids)
  {
    oidFlag = pHasOids;
  }

  public boolean isRescan()
  {
    return rescanFlag;
  }

  void setRescan(boolean pRescan)
  {
    rescanFlag = pRescan;
  }

  public boolean hasGroupBy()
  {
    return hasNodeOfType(SqlNode.NODE_GROUPBY_CLAUSE);
  }

  public boolean hasWhereClause()
  {
    boolean rc = false;
    // Parsed types look for a WHERE node with at least one child. Unknown and type 4 fall back to
    // a substring search of the lowercased text, and types 2 and 3 are false.
    switch (getType())
    {
    case TYPE_SELECT:
    case TYPE_UPDATE:
    case TYPE_DELETE:
      NodeTypeFinder finder = new NodeTypeFinder();
      try
      {
        SqlNode node = finder.findFirst(parseTree, SqlNode.NODE_WHERE_CLAUSE, exceptions);
        if ((node != null) && (node.firstChild != null))
          rc = true;
      }
      catch (SQLException e)
      {
      }
      break;
    case TYPE_UNKNOWN:
    case 4:
      rc = sqlText.toLowerCase().indexOf("where") != -1;
      break;
    case TYPE_CREATE:
    case 3:
      rc = false;
      break;
    }

    return rc;
  }

  public boolean hasHaving()
  {
    return hasNodeOfType(SqlNode.NODE_HAVING_CLAUSE);
  }

  public boolean hasSetOperation()
  {
    return hasNodeOfType(SqlNode.NODE_SETOP_ROOT);
  }

  public boolean hasOrderBy()
  {
    return hasNodeOfType(SqlNode.NODE_ORDERBY_CLAUSE);
  }

  public boolean containsAny(String[] pOids)
      throws SQLException
  {
    // A null array is false. Otherwise the result is true as soon as any select item has a string
    // equal, ignoring case, to one of pOids or to "?". An empty array, or a non-SELECT whose row
    // count is -1, gives false.
    if (pOids == null)
      return false;
    int rows = getRowCount();
    for (int i = 0; i < rows; ++i)
    {
      KeyList chunk = getRow(i);
      for (int j = 0; j < pOids.length; ++j)
      {
        if ((containsIgnoreCase(chunk, pOids[j])) ||
          (containsIgnoreCase(chunk, "?")))
        {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isDistinct()
      throws SQLException
  {
    // Only the first select item is checked for a DISTINCT token.
    if (getRowCount() > 0)
    {
      KeyList chunk = getRow(0);
      if (containsIgnoreCase(chunk, "DISTINCT"))
        return true;
    }
    return false;
  }

  /**
   * Plain character scans of the raw text, so a '?' or '{' inside a quoted literal also counts.
   */
  private boolean hasParameterMarker()
  {
    if (sqlText.indexOf('?') == -1)
      return false;
    return true;
  }

  private boolean hasBraces()
  {
    if (sqlText.indexOf('{') == -1)
      return false;
    return true;
  }

  public KeyList extractColumns()
  {
    return new ParameterColumnExtractor().extractParameterColumns(parseTree, exceptions);
  }

  public KeyList getColumnPairs()
  {
    try
    {
      if (getType() != TYPE_SELECT)
        return null;
      // When the parser gave no pairs, the text is re-parsed with flags 20 and that statement's
      // pairs are kept for later calls.
      if (selectPairs == null)
        selectPairs = new SqlStatement(this, 20).selectPairs;
      if ((selectPairs == null) || (selectPairs.size() <= 0))
        return null;
      KeyList result = new KeyList();
      int rows = selectPairs.size();
      for (int i = 0; i < rows; ++i)
      {
        QualifiedName pair = null;
        pair = new QualifiedName();
        // Each child text of element [0] becomes a name part, in order; the alias node in [1], if
        // present, supplies the alias.
        for (SqlNode node = ((SqlNode)((Object[])selectPairs.get(i))[0]).firstChild; 
          node != null; 
          node = node.next)
          pair.addPart(node.text);
        SqlNode alias = (SqlNode)((Object[])selectPairs.get(i))[1];
        if (alias != null)
          pair.setAlias(alias.text);
        result.add(pair);
      }
      return result;
    }
    catch (SQLException e) {
    }
    return null;
  }

  public QualifiedNameParser[] getFields()
  {
    try
    {
      if (getType() != TYPE_SELECT)
        return null;
      // One QualifiedNameParser per select item, built from that item's strings; a non-SELECT, an
      // empty list or an error gives null.
      int rows = getRowCount();
      if (rows <= 0)
        return null;
      QualifiedNameParser[] fields = new QualifiedNameParser[rows];
      for (int i = 0; i < rows; ++i)
      {
        fields[i] = new QualifiedNameParser(getRow(i));
      }

      return fields;
    }
    catch (SQLException e) {
    }
    return null;
  }

  public boolean isModifyingStatement()
  {
    boolean rc = false;
    // True for types 1, 3, 4, 5 and 6; TYPE_CREATE and TYPE_UNKNOWN give false.
    switch (statementType)
    {
    case TYPE_SELECT:
    case 3:
    case 4:
    case TYPE_UPDATE:
    case TYPE_DELETE:
      rc = true;
      break;
    case TYPE_CREATE:
    }

    return rc;
  }
}

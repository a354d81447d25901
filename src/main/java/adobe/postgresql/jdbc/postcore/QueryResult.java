/*
 * Runs one SQL statement, or a batch of them, over the PostgreSQL frontend/backend protocol and
 * turns the server's replies into result states, update counts, row descriptions, OUT-parameter
 * values and generated-key rows. execute chooses a path: a COPY with a local file handed to a copy
 * operation, the simple Query protocol with parameters inlined as literals by substituteParams, or
 * the extended protocol with Parse, Bind and Execute written by sendParse, sendNamedParse and
 * sendBindExecute. processMessages is the reader that consumes replies until a row description, an
 * update count, an error or ReadyForQuery, and it records the outcome in resultState. executeBatch
 * sends Bind/Execute pairs, a COPY or one joined text, and readBatchResults collects the counts,
 * sometimes on a BatchRunner thread. execute takes the parameterized paths only after prepare has
 * set executed; parseComplete, statementName and cachedParamCount let later executions bind
 * without parsing again.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.AbstractRowBinder;
import adobe.postgresql.jdbc.base.ArrayRowBinder;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BinaryStream;
import adobe.postgresql.jdbc.base.ColumnFilter;
import adobe.postgresql.jdbc.base.DriverBatchUpdateException;
import adobe.postgresql.jdbc.base.ExtendedStatement;
import adobe.postgresql.jdbc.base.FieldList;
import adobe.postgresql.jdbc.base.FieldValue;
import adobe.postgresql.jdbc.base.ParameterInfo;
import adobe.postgresql.jdbc.base.ParameterInfo2;
import adobe.postgresql.jdbc.base.QueryTarget;
import adobe.postgresql.jdbc.base.ReleasableData;
import adobe.postgresql.jdbc.base.SqlStatement;
import adobe.postgresql.jdbc.base.WarningCollector;
import adobe.postgresql.jdbc.postcore.copy.CopyBatchWriter;
import adobe.postgresql.jdbc.postcore.copy.CopyInOperation;
import adobe.postgresql.jdbc.postcore.copy.CopyOperation;
import adobe.postgresql.jdbc.postcore.copy.CopyOutOperation;
import adobe.postgresql.jdbc.postcore.copy.CopyQueryParser;
import adobe.postgresql.jdbc.postcore.stream.ConnectionContext;
import adobe.postgresql.jdbc.postcore.stream.MessageStream;
import adobe.postgresql.jdbc.postcore.stream.OutputBuffer;
import adobe.postgresql.util.CharUtil;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StreamUtil;

import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.ParseException;

public class QueryResult extends QueryTarget
{
    private static String footprint = "$Revision: #24 $";
    private PostgresConnection conn;
    /**
     * The connection's shared protocol state; its activeRows, describeCached, batchChunkSize and
     * batchMode are read or changed here.
     */
    ConnectionContext protocol;
    /**
     * Created in initialize, so initialize must run before any message is sent or read through it.
     */
    MessageStream msgStream;
    /**
     * Server-side statement name: "PS" plus an id from the connection for a named statement, "I"
     * for the inline parse prepareOnThreshold uses below the threshold; close deallocates it once
     * parseComplete is set.
     */
    public String statementName;
    /**
     * Set by prepare; a ParseComplete counts, and execute uses placeholders and the extended
     * protocol, only while this is true.
     */
    private boolean executed;
    /**
     * Set by a ParseComplete after prepare; while true, execute and sendBatch bind to
     * statementName without sending another Parse.
     */
    private boolean parseComplete;
    /**
     * When set, parameter 0 is a return value: prepare gives it empty text, and it is left out of
     * the declared type count, the literal substitution and the bound values, so $1 names
     * parameter 1.
     */
    public boolean hasReturnValue;
    public String tableName;
    /**
     * One of IDLE_STATE, READY_STATE, PENDING_STATE, or 3 after an update count has been read.
     */
    public int resultState;
    /**
     * Cleared by execute; after the first DataRow, later rows of a statement without RETURNING are
     * skipped, and for RETURNING it decides whether a new generated-key list is started.
     */
    private boolean rowsReceived;
    /**
     * Set when writeParamTypes sees a return value or an OUT parameter; it lets DataRows fill OUT
     * values and keeps BindComplete from ending processMessages.
     */
    private boolean paramTypesKnown;
    private int updateCount;
    public ResultField[] resultFields;
    /**
     * Two bytes per result column, the high byte zero, built once from the described fields and
     * reused for every later Bind.
     */
    private byte[] resultFormats;
    /**
     * Two bytes per bound parameter, built by writeBindParams and reused while cachedParamCount
     * stays the same.
     */
    private byte[] paramTypeBytes;
    /**
     * Non-null after a batch; nextResult then reports an update count without reading any reply,
     * and execute clears it.
     */
    private int[] updateCounts;
    /**
     * -1 forces writeBindParams to rebuild paramTypeBytes; a new parse after changed hints resets
     * it.
     */
    private int cachedParamCount = -1;
    /** The Java types a call's parameters were declared from at its parse (MIN_VALUE: not from them). */
    private int[] hintedTypes;
    /**
     * Columns of the generated-key rows, copied from resultFields when the first RETURNING row of
     * an execution arrives.
     */
    private FieldList batchResults;
    /**
     * Generated-key rows, one array of copied values per DataRow of a RETURNING statement.
     */
    BaseData[][] batchRows;
    /**
     * True when generated keys or named returning columns were asked for; buildSqlText then
     * appends a RETURNING clause.
     */
    boolean hasReturning = false;
    /**
     * On a greenplum connection, true while the statement goes through sendNamedParse;
     * writeResultFormats then requests text for every column.
     */
    boolean useServerPrepared = false;
    /**
     * Set when prepareOnThreshold reaches the threshold and parses under a "PS" name, or when
     * executeBatch parses; close then deallocates on greenplum.
     */
    boolean prepareNow = false;
    /**
     * Set after a greenplum batch, so execute no longer goes through prepareOnThreshold.
     */
    boolean batchPrepared = false;
    /**
     * Counts prepareOnThreshold calls; compared with the connection's prepare threshold to pick
     * inline parse, named parse, or bind only.
     */
    int executionCount = 0;
    /**
     * Passed to sqlTypeToOid when the OID of a bound parameter is derived from its Java type;
     * executeBatch clears it on greenplum.
     */
    boolean binaryParams = false;
    /**
     * Parameters kept for a parse that happens after prepare: describeColumns and executeBatch
     * send them with their Parse.
     */
    ParameterInfo lastParams;
    /**
     * Makes describeColumns parse and describe the statement at most once; execute sets it on
     * greenplum, so a describe after an execute sends nothing.
     */
    boolean sentPrepared = false;
    /**
     * Set by a COPY with a local file, so nextResult reports one update count and then READY.
     */
    private boolean copyMode = false;
    /** An Execute limited by fetchSize was sent without its Sync. */
    boolean portalOpen = false;
    /** Rows read ahead by describeColumns before its catalog query. */
    private ResultStream preloadedStream;
    /** Holds the connection's active-rows slot while later results of this query are unread. */
    private final PendingResults pendingResults = new PendingResults();
    private static final char QUOTE = '\'';
    /** A number SQL reads unquoted: an optional minus, digits with an optional point, an optional exponent. */
    private static final java.util.regex.Pattern NUMERIC_LITERAL =
        java.util.regex.Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * Shared scratch builder: quoteString, formatBitString, readStreamLiteral and byteaLiteral
     * each reset it and take toString before another of them runs, which is why
     * byteaLiteral(readStreamLiteral(...)) still works.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * One flag per parameter of the routine being described; describeParameters does not describe
     * the flagged ones.
     */
    boolean[] describedParams;
    static final int PENDING_STATE = 2;
    static final int IDLE_STATE = 0;
    static final int READY_STATE = 1;

    
    
    /**
     * Starts READY, so nextResult returns at once before any execute; a prepare threshold above 1
     * turns on binaryParams, which changes the OIDs sqlTypeToOid picks for bindings.
     */
    protected QueryResult(PostgresConnection connection)	{
       conn = connection;
       protocol = conn.connectionContext;
       resultState = READY_STATE;
       if (conn.getPrepareThreshold() > 1)
           binaryParams = true;
    }

    @Override
    public void initialize(ColumnFilter columnInfo, WarningCollector warning)
    {
        super.initialize(columnInfo, warning);
        // Built here, not in the constructor, because it needs the warning collector; every send
        // and read of this query goes through it.
        msgStream = new MessageStream(protocol, warning);
    }


    /**
     * Allocates all-false flags for count parameters and keeps them for describeParameters; the
     * caller sets the flags of parameters whose types are already known.
     */
    boolean[] createDescribedParams(int count)
    {
        describedParams = new boolean[count];
        return describedParams;
    }


    /**
     * Parses the statement under a new "PS" name, Describes it and Syncs, then reads the replies
     * at once, so ParseComplete, ParameterDescription and RowDescription are handled by
     * processMessages before this returns. Only statements of type 3 declare parameter types; for
     * the others a zero type count is written and the server infers them.
     */
    private void sendParse(ParameterInfo params) throws SQLException
    {
        statementName = "PS" + conn.nextId();
       
        OutputBuffer out = msgStream.startMessage('P');
        
        out.writeString(statementName); 
        out.writeString(buildSqlText()); 
        if (statement.getType() == 3)
            writeParamTypes(out); 
        else
            out.writeShort(0);

      
        // Describe with 'S' asks for the statement's ParameterDescription and RowDescription.
        out.nextMessage('D');
        out.writeByte((byte)'S');
        out.writeString(statementName); 
      
        // Sync ends the exchange, so processMessages can read up to ReadyForQuery.
        out.nextMessage('S');
      
        msgStream.flush();
        
        processMessages(params);
    }

    
    /**
     * Writes the Parse message's parameter type count and then OIDs. With a return value the count
     * is one less and paramTypesKnown is set. Without parameter batches zero (unspecified) OIDs
     * are written.
     */
    private void writeParamTypes(OutputBuffer out) throws SQLException
    {
        int parameterCount = statement.getParameterCount();
        int start = 0;
        if (hasReturnValue)
        {
            ++start;
            out.writeShort(parameterCount - 1);
            paramTypesKnown = true;
        }
        else
            out.writeShort(parameterCount);
       
        if (paramBatches == null) {
            for (int i = 0; i < parameterCount; i++)
                out.writeInt(0);
            
            return;
        }
        
        // Only the first batch entry decides the types; hintedTypes records which of them came
        // from a Java type, so hintsChanged can spot a later binding with another type.
        ParameterInfo params = (ParameterInfo)paramBatches.get(0);
        hintedTypes = new int[parameterCount];
        java.util.Arrays.fill(hintedTypes, Integer.MIN_VALUE);
           
        for (int i=start;i<parameterCount;i++) { 
            boolean hasInput = false; 
            boolean hasOutput = false;
            if (params.inputs[i]!=null) 
                hasInput = true;
            if (params.outputs[i]!=null) {
                hasOutput = true;
                paramTypesKnown = true;
            }
            // A parameter with an output and no input is declared void (2278).
            if (hasOutput && !hasInput)
                out.writeInt(2278); // void
            else {
                int oid;
                ParameterInfo2 info = params.getParameterMeta(i); 
                // A type already described, from the catalog or a ParameterDescription, wins;
                // describeParameter stores its OID in the length field.
                if (info != null) { 
                    oid = info.length;
                } 
                else if (conn.greenplum && useServerPrepared || conn.useParamBindingsAsHints) {
                    oid = PostgresConnection.sqlTypeToOid(params.inputs[i].sqlType, binaryParams);  
                    hintedTypes[i] = params.inputs[i].sqlType;
                }
                else {
                    oid = 0;  // unspecified
                }
                out.writeInt(oid); // Parameter OID
          }
        }
        
        return;
    }
    
    
 
    /**
     * Rewrites placeholders as $1, $2, ... and parses at once only ordinary extended-protocol
     * statements. Example: with hasReturnValue and three parameters, parameter 0 gets "",
     * parameter 1 gets "$1" and parameter 2 gets "$2".
     */
    @Override
    public void prepare(ParameterInfo params) throws SQLException
    {
        hasReturning = returnGeneratedKeys || returningColumns != null;
        executed = true;
        int param = 0;
        if (hasReturnValue)
        {
           statement.setParameterText(param++, ""); 
        }
        int parameterCount = statement.getParameterCount();
        for (int i=1;param<parameterCount;i++,param++)
            statement.setParameterText(param, "$" + i);
    
        // Keep the parameters for a later parse
        if (conn.greenplum)
            lastParams = params;
        // Type 3 and Greenplum statements are not parsed here; parsing waits for execute or
        // describe. So does COPY: execute first takes out a {LOCALFILE}, which the server cannot parse.
        if (statement.getType() == 3 || statement.getSqlText().trim().toUpperCase().startsWith("COPY"))
            return;

        // A simple query carries its parameters inline at execute and is never parsed; a greenplum
        // statement is parsed later by describeColumns, describeParameters, prepareOnThreshold or
        // executeBatch.
        if (!conn.greenplum && !statement.isSimpleQuery()) 
            sendParse(params);
        return;	
     }

   
    /**
     * Sends the statement, choosing in order: a COPY naming a local file, transferred here before
     * returning; the greenplum threshold path; a simple query with inlined literals; or Parse when
     * needed, then Bind and Execute. Without a prior prepare the text goes out as a simple query.
     * Apart from COPY and parsing, replies are not read here; the final flush leaves them to
     * nextResult.
     */
    @Override
    public void execute() throws SQLException
     { 
        // IDLE means a request is on its way and none of its replies has been read.
        resultState = IDLE_STATE;
        msgStream.cancelled = false; // a cancel sent while nothing ran has nothing to stop
        String sql = getStatement().getSqlText().trim();
        String localFile = null;
        CopyQueryParser.ParsedCopyQuery parsed = null;
        
        
        // Only COPY texts are searched for a local file; a COPY without one falls through and runs
        // like other statements, and processMessages answers its CopyInResponse.
        if (sql.toUpperCase().startsWith("COPY")) {
            try {
                 parsed = CopyQueryParser.parseCopyCommand(sql);                
            } catch(ParseException e) {
                throw conn.exceptions.createWithArgs(
                        7025,
                        new String[]{sql,e.getMessage()});
            }
            localFile = parsed.getLocalFile();
        } 
        
        if ((localFile != null) && (localFile.length() > 0)) {    
            // COPY with a local file
            copyMode = true;
                
            CopyOperation op = null;
        
            String direction = parsed.getDirection();
            
            
            if (direction == null) {
                throw conn.exceptions.createWithArgs(
                        7024,
                        new String[]{direction});
            }
                
            if (direction.equals("STDIN")) {
                op = new CopyInOperation(conn,parsed);
            }        
            else if (direction.equals("STDOUT")) {
                op = new CopyOutOperation(conn,parsed);
            }
                    

            // transfer performs the whole copy exchange, so no flush or reading follows here.
            op.transfer(msgStream);
              
            // After a local-file COPY the update count is the operation's getRowCount, and
            // nextResult reports it as a count.
            updateCount = op.getRowCount();
            
                    
            return;    
        }
    
        copyMode = false;
        
        // Clearing updateCounts makes nextResult read replies again after an earlier batch.
        updateCounts = null;
        if (conn.greenplum)
            sentPrepared = true;
        hasReturning = returnGeneratedKeys || returningColumns != null;
        
        if (executed) {
            if (conn.greenplum && (conn.getPrepareThreshold() > 1) && !batchPrepared) {
                prepareOnThreshold();
            }
            else if (statement.isSimpleQuery()) {// Simple Query protocol
                OutputBuffer out = msgStream.startMessage('Q');
                String text = "";
                // paramBatches is read only when the text has parameters; substituteParams writes
                // a literal into every placeholder and returns the finished text.
                if (statement.getParameterCount() > 0) {
                    text = substituteParams((ParameterInfo)paramBatches.get(0));
                }
                out.writeString(text);
            }
            else {
                // A statement not yet parsed is parsed with the first batch's parameters before
                // its first bind; a call declared from its bindings' types is parsed again when
                // a parameter is now bound with another Java type.
                if (parseComplete && hintsChanged((ParameterInfo)paramBatches.get(0))) {
                    parseComplete = false;
                    cachedParamCount = -1;
                }
                if (!parseComplete)
                    sendParse((ParameterInfo)paramBatches.get(0));
                // State is IDLE again because sendParse reads replies up to ReadyForQuery, which
                // sets it READY.
                resultState = IDLE_STATE;
                sendBindExecute();
            }
        }
        else {
            sendSimpleQuery();
        }
        rowsReceived = false;
        msgStream.flush();
    }
    
    
  /**
   * A positive fetchSize switches to the extended protocol, because only Execute can limit rows
   * per round trip; a text of several statements cannot be parsed as one and stays a simple query.
   */
  private void sendSimpleQuery() throws SQLException
  {
      if (fetchSize > 0 && !statement.isSimpleQuery()) {
          useServerPrepared = true;
          // The fields of an earlier text must not stand for this one's at BindComplete.
          resultFields = null;
          // sendNamedParse sends Parse, Bind, Describe and an Execute limited by fetchSize with a
          // Flush, leaving the portal open for fetchMore.
          sendNamedParse();
      }
      else 
          msgStream.startMessage('Q').writeString(buildSqlText());
  }
    
    
    /**
     * Fills each parameter's text with a SQL literal chosen by the OID of its binding's Java type
     * and the kind of value held, then rebuilds the text. Nulls become the keyword null; integers
     * and floats are written bare; booleans, dates, times and other values are quoted after
     * CharUtil.escapeLiteral; bytea is hex in byteaLiteral's form and bits are B'...'. Example: an
     * int4 holding 42 becomes 42.
     */
    private String substituteParams(ParameterInfo params) throws SQLException
    {
        int paramCount = params.getFieldCount();
        // skip the return value parameter
        int start = hasReturnValue ? 1 : 0;
        String text = null;
        for (int i = start; i<paramCount; i++) {
            FieldValue field = params.inputs[i]; 
            BaseData value = null;
            if(field != null)
            {
                value = field.getValue();
            }
            if (value == null || value.isNull()) 
                statement.setParameterText(i, "null");
            else {
                int dataType = value.getType();
                // The OID is looked up with the binary flag fixed to true, whatever binaryParams
                // holds.
                switch (PostgresConnection.sqlTypeToOid(field.sqlType, true))
                {   
                    case 16 : // bool
                       // Values of these kinds are read as a boolean and written 't' or 'f';
                       // anything else is passed on as its string.
                       if ((dataType == 9) || (dataType == 1) || (dataType == 3) || 
                            (dataType == 4) || (dataType == 5) || (dataType == 6) || 
                            (dataType == 7) || (dataType == 8))
                           text = quoteString((value.getBoolean(conn.exceptions)?"t":"f")); 
                       else  
                           text = quoteString(value.getString(-1,conn.exceptions));
                       break;
                    case 1082 : // date
                        // Date and timestamp values are written in their java.sql toString forms.
                        if (dataType == 11)
                            text = quoteString(String.valueOf(value.getDate(-9999, field.calendar, conn.exceptions)));
                        else if (dataType == 13)
                            text = quoteString(String.valueOf(value.getTimestamp(-9999, field.calendar, conn.exceptions)));
                        else 
                            text = quoteString(value.getString(-1,conn.exceptions));
                        break;
                    case 1083 : // time
                    case 1266 : // timetz
                        if (dataType == 12)
                            text = quoteString(String.valueOf(value.getTime(-9999, field.calendar, conn.exceptions)));
                        else if (dataType == 13)
                            text = quoteString(String.valueOf(value.getTimestamp(-9999, field.calendar, conn.exceptions)));
                        else 
                            text = quoteString(value.getString(-1,conn.exceptions));
                        break;
                   case 1114 : // timestamp
                   case 1184 : // timestamptz
                        // A time bound as a timestamp gets the epoch date in front through
                        // formatTime.
                        if (dataType == 12)
                            text = quoteString(formatTime(value.getTime(-9999, field.calendar, conn.exceptions)));
                        else if (dataType == 11)
                            text = quoteString(String.valueOf(value.getDate(-9999, field.calendar, conn.exceptions)));
                        else if (dataType == 13)
                            text = quoteString(String.valueOf(value.getTimestamp(-9999, field.calendar, conn.exceptions)));
                        else 
                            text = quoteString(value.getString(-1,conn.exceptions));                 
                       break;
                    case 21 : // int2
                        text = String.valueOf(value.getShort(conn.exceptions)); break;
                    case 23 : // int4
                        text = String.valueOf(value.getInt(conn.exceptions)); break;
                    case 20 : // int8
                        text = String.valueOf(value.getLong(conn.exceptions)); break;
                    case 700 : // float4
                        text = String.valueOf(value.getFloat(conn.exceptions)); break;
                    case 701 : // float8
                        text = String.valueOf(value.getDouble(conn.exceptions)); break;
                    case 17 : // bytea
                    {
                        // A stream with a known length is read in full and hex-encoded; a length
                        // of -1 means unknown, and the bytes then come from getBytes.
                        if (14 == dataType) {
                            
                            InputStream stream = value.getBinaryStream();
                            long streamLength = -1;            
                            if (stream instanceof BinaryStream)
                                streamLength = ((BinaryStream)stream).length();
                            
                            if (streamLength == -1) {
                                byte[] data = value.getBytes(-1, conn.exceptions);
                                text = byteaLiteral(hexEncode(data));
                            }
                            else
                                text = byteaLiteral(readStreamLiteral(stream, streamLength));
                        }
                        else
                        {
                            byte[] data = value.getBytes(-1, conn.exceptions);
                            text = byteaLiteral(hexEncode(data));
                        }
        
                        break;
                      }
                    case 1560 : // bit
                    case 1562 : // varbit
                        if ((dataType == 2) ||
                             (dataType == 14) || (dataType == 19))
                            text = formatBitString(value.getBytes(-1, conn.exceptions));
                        else if (dataType == 9)
                            text = bitLiteral(value.getBoolean(conn.exceptions)?"1":"0");
                        else 
                            text = bitLiteral(CharUtil.escapeLiteral(value.getString(-1,conn.exceptions)));
                       break;
                    case 1700 : // numeric
                             // Example: 12.50, .5 and -1e3 match NUMERIC_LITERAL and go in bare,
                             // while NaN or 1,5 do not and become quoted text cast with ::numeric.
                             if (dataType == 9)
                                text = String.valueOf(value.getInt(conn.exceptions));
                            else {
                                text = value.getString(-1,conn.exceptions);
                                // A plain number goes in as it is; any other text is quoted.
                                if (!NUMERIC_LITERAL.matcher(text).matches())
                                    text = quoteString(text) + "::numeric";
                            }
                            break;
                    default           :
                             text = quoteString(value.getString(-1,conn.exceptions));
                        break;
                }      
                statement.setParameterText(i, text);
            }
            
        }
    
        return buildSqlText(); 					
    } 



	/**
	 * Builds timestamp text from a time: the epoch date, the hh:mm:ss of Time.toString, a point
	 * and three-digit milliseconds. Example: a remainder of 7 gives ".007", 45 gives ".045", 123
	 * gives ".123".
	 */
	private String formatTime(Time time)
    {
        StringBuilder b = new StringBuilder();
        b.append("1970-01-01 ");
        b.append(time.toString());
        b.append(".");
        long millis = time.getTime() % 1000;
        // A time before the epoch has a negative remainder; adding 1000 turns -250 into 750.
        if (millis < 0)
            millis += 1000;
        if (millis < 100)
            b.append(millis < 10 ? "00" : "0");
        b.append(millis);
        return b.toString();

    }
    
    
    /**
     * Expands each byte into eight 0/1 digits, most significant bit first, and wraps them with
     * bitLiteral. Example: the byte 0x05 gives B'00000101'; null or empty data gives B''.
     */
    private String formatBitString(byte[] data)
    {
        buffer.setLength(0);
        if (data != null && data.length > 0)    {
            for (int i=0;i<data.length;i++) {
                byte b = data[i];
                buffer.append((b>>7)&1);
                buffer.append((b>>6)&1);
                buffer.append((b>>5)&1);
                buffer.append((b>>4)&1);
                buffer.append((b>>3)&1);
                buffer.append((b>>2)&1);
                buffer.append((b>>1)&1);
                buffer.append(b&1);
            }
        }
        return bitLiteral(buffer.toString());
    }

    
    /**
     * Reads l bytes from the stream and returns their hex text, in chunks of at most
     * Integer.MAX_VALUE bytes. Each chunk array is encoded whole after reading stops. Any
     * exception is turned into an SQLException by the connection's translator.
     */
    private String readStreamLiteral(InputStream stream, long l) throws SQLException
    {
         int val = -1;
         buffer.setLength(0);
         // A length of zero or less reads nothing and gives empty text.
         if ( l <= 0)
             return hexEncode("".getBytes());
         
         try {
             long length = l;
             do {
                 int buffSize = length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)length;
                 byte[] arr = new byte[buffSize];
                 // fill the array from the stream
                 for (int pos = 0, n = 0;pos < arr.length && (n = stream.read(arr, pos, arr.length - pos)) != -1;pos += n)    ;
                 buffer.append(hexEncode(arr));
                 length -= Integer.MAX_VALUE;
                }
             while(length>0);
         }
         catch (Exception  e) {
             throw conn.exceptions.translateException(e);
         }

         return buffer.toString();
    }
    
    
    /**
     * Wraps escapeLiteral's output in single quotes; a null string gives the empty string, not a
     * quoted one.
     */
    private String quoteString (String s)
    {
       buffer.setLength(0);
       if (s!=null) {
           String encoded = CharUtil.escapeLiteral(s);
           buffer.append(QUOTE).append(encoded).append(QUOTE);
       }
       return buffer.toString();
    }
    
    /**
     * Appends StreamUtil.toHex of each byte in order; null data gives the empty string.
     */
    private String hexEncode(byte[] data)
    {
        StringBuilder str = new StringBuilder();
         if (data!=null) {
            for  (byte b : data)
                str.append(StreamUtil.toHex(b));
        }
        return str.toString();
    }
    
    /**
     * Wraps s as B'...' in a builder of its own; null gives the empty string.
     */
    private String bitLiteral(String s)
    {
        StringBuilder buf = new StringBuilder();
        if (s!=null) 
            buf.append("B").append(QUOTE).append(s).append(QUOTE);
        return buf.toString();
    }
    
    /**
     * Picks the bytea literal form: '\x...' for PostgreSQL 9 or later and for greenplum, X'...'
     * otherwise; null gives the empty string.
     */
    private String byteaLiteral(String s)
    {
        buffer.setLength(0);
        if (s!=null) {
            if ((conn.postgreSql && conn.serverMajorVersion >= 9) || conn.greenplum)
                buffer.append(QUOTE).append("\\x").append(s).append(QUOTE);    
            else
                buffer.append("X").append(QUOTE).append(s).append(QUOTE);
        }   
        return buffer.toString();
    }

   
    
    /**
     * Counts executions on a greenplum connection and moves to a named statement at the threshold.
     * Example with threshold 3: runs 1 and 2 parse inline as "I", run 3 parses under a new "PS"
     * name and sets prepareNow, and run 4 onward binds and executes that name without parsing.
     * lastParams is refreshed from the first batch entry every time.
     */
    private void prepareOnThreshold() throws SQLException
    {
        int prepareThreshold = conn.getPrepareThreshold();
        lastParams = (ParameterInfo)paramBatches.get(0);
        useServerPrepared = true;
        resultState = IDLE_STATE;
        executionCount++;
        if (executionCount < prepareThreshold) {
            statementName = "I";    
            sendNamedParse();
        }
        else if (executionCount == prepareThreshold)	{
            prepareNow = true;
            statementName = "PS" + conn.nextId();    
            sendNamedParse();
        } 
        else {
            useServerPrepared = false;
            sendBindExecute();
        }
    }

    
    /**
     * Sends Parse, Bind into the unnamed portal, Describe of that portal and Execute together, so
     * the row description comes with the first results. A null name, or one starting with "I",
     * goes through startParseMessage with true and its Bind targets the unnamed statement; any
     * other name is bound by name.
     */
    private void sendNamedParse() throws SQLException
    {
        OutputBuffer output;		

        if (null != statementName && !statementName.startsWith("I"))
            output = msgStream.startParseMessage('P', false);
        else // unnamed or inline statement
            output = msgStream.startParseMessage('P', true);
        
        if (null == statementName) 
           output.writeEmptyString();
         else
           output.writeString(statementName); 
        
            
        output.writeString(buildSqlText());
        writeParamTypes(output);
        output.nextMessage('B');
        output.writeEmptyString(); // unnamed portal
       
        
        if (null != statementName && !statementName.startsWith("I"))
            output.writeString(statementName);
        else // bind to the unnamed statement
            output.writeEmptyString();
        
        // One int of 0 fills both int16 counts of Bind: no format codes and no parameters.
        if (null == paramBatches) 
           output.writeInt(0);
        else 
           writeBindParams(output, (ParameterInfo)paramBatches.get(0));
     
        writeResultFormats(output);

        // Describe with 'P' asks for the unnamed portal's RowDescription ahead of its rows.
        output.nextMessage('D');
        output.writeByte((byte)'P');
        output.writeEmptyString(); 
        writeExecuteSync(output);
        return;

    }
    
    
    /**
     * Binds the first batch entry's values to statementName in the unnamed portal and executes it;
     * no Parse or Describe is sent, so resultFields come from an earlier describe.
     */
    private void sendBindExecute() throws SQLException
    {
        OutputBuffer out;
        out = msgStream.startMessage('B');
    
        out.writeEmptyString(); 
        out.writeString(statementName); 
        writeBindParams(out, (ParameterInfo)paramBatches.get(0));	
        writeResultFormats(out);
        writeExecuteSync(out);
        return;	
    } 

    
    /**
     * Per-column format codes come from each field's formatCode and are computed once per
     * instance. Server-prepared or undescribed statements send a zero count, so every column comes
     * back in text.
     */
    private void writeResultFormats(OutputBuffer output) throws SQLException
    {
        if (resultFields != null && !useServerPrepared) { 
            // Request the result formats of the described fields
            int length = resultFields.length;
            if (resultFormats == null) {
                // Example: three fields with formatCode 1, 0, 1 give the bytes 0,1, 0,0, 0,1; the
                // high byte of each int16 stays 0.
                resultFormats = new byte[length * 2];
                for (int i=0;i<length;i++)
                    resultFormats[i * 2 + 1] = (byte)resultFields[i].formatCode;
            }
            
            output.writeShort(length); 
            output.write(resultFormats, 0, resultFormats.length); 
        }
        else
            output.writeZeroShort(); 
    }
        
        
    private void writeExecuteSync(OutputBuffer output) throws SQLException
    {
        output.nextMessage('E');
        output.writeEmptyString();  
        // A fetchSize of 0 asks Execute for every row.
        output.writeInt(fetchSize);	
        // A query limited by fetchSize keeps its portal open with Flush instead of Sync, since
        // Sync would end the portal with the implicit transaction before the next Execute.
        if (fetchSize > 0) {
            output.nextMessage('H');
            portalOpen = true;
        }
        else
            output.nextMessage('S');	
    }


    /**
     * Reads and drops the results of this query that nobody has read, up to its ReadyForQuery.
     */
    void drainPending() throws SQLException
    {
        // Nothing is read unless rows are pending or an update count was read with more results
        // behind it.
        if (resultState != PENDING_STATE && resultState != 3)
            return;
        // An open portal first gets its Sync; a Flush alone never yields the ReadyForQuery that
        // discardUntilReady waits for.
        endPortal();
        msgStream.discardUntilReady();
        resultState = READY_STATE;
    }


    /**
     * Stands for this query in ConnectionContext.activeRows: a new request drains it first.
     */
    private final class PendingResults extends AbstractRowBinder
    {
        @Override
        public BaseData getValue(int column, int type)
        {
            // It holds no rows; only flushRows is used.
            return null;
        }

        @Override
        public void flushRows() throws SQLException
        {
            drainPending();
        }
    }


    /**
     * Asks the suspended portal for its next fetchSize rows.
     */
    void fetchMore() throws SQLException
    {
        // Another Execute on the unnamed portal followed by a Flush, so portalOpen stays set; the
        // replies are left unread here.
        OutputBuffer out = msgStream.startMessage('E');
        out.writeEmptyString();
        out.writeInt(fetchSize);
        out.nextMessage('H');
        msgStream.flush();
    }


    /**
     * Ends a portal left open by writeExecuteSync with the Sync it still needs.
     */
    void endPortal() throws SQLException
    {
        if (!portalOpen)
            return;
        // Cleared before sending, so a second call sends no second Sync.
        portalOpen = false;
        msgStream.startMessage('S');
        msgStream.flush();
    }
        
 
 
    /**
     * Returns the kind of the next result: READY when none remain, 3 for an update count, PENDING
     * when rows wait. After a batch or a local COPY it reports 3 without reading. Otherwise
     * processMessages reads; a ReadyForQuery right behind the result is consumed here, so after a
     * final update count the state is READY and the next call returns READY.
     */
    @Override
    public int nextResult() throws SQLException
    {
        if (resultState == READY_STATE)
            return READY_STATE;
        
        
        if (copyMode) {
            // Reported once: READY makes the following call end the results.
            resultState = READY_STATE;
            return 3;	
        } 
           
        if (updateCounts == null) {
            ParameterInfo params = null;
            if (paramBatches != null)
            {
                params = (ParameterInfo)paramBatches.get(0);
            }
            processMessages(params);
            if (resultState == READY_STATE) {
                return READY_STATE;
            }
            // processMessages keeps RETURNING rows as generated keys, so reading goes past PENDING
            // until the command's count or the end.
            while (hasReturning && (resultState == PENDING_STATE)) 
                processMessages(params);

            int returnCode = resultState;
            // Consume a pending ReadyForQuery
            byte next = msgStream.peekType();
            if (next == 'Z') {
                msgStream.skipPeeked();
                msgStream.readReadyForQuery();
                resultState = READY_STATE;
            }
            else if (next == 'E' && returnCode == PENDING_STATE) {
                // The query failed (or was cancelled) before its first row: raise it now, while
                // the statement is still executing.
                msgStream.skipPeeked();
                resultState = READY_STATE;
                msgStream.cancelled = false;
                SQLException error = msgStream.readError();
                endPortal();
                throw error;
            }
            // An update count with more results behind it: another request on the connection
            // first drops those results, so the stream stays aligned.
            if (returnCode == 3 && resultState != READY_STATE)
                protocol.activeRows = pendingResults;
            return returnCode;
        }
        
        // With batch counts present, every later call reports an update count; getUpdateCounts
        // holds the values.
        return 3;    
    }


    /**
     * Returns the described result columns, or null when none are known. On a greenplum connection
     * the first describe after prepare parses and describes the statement: unnamed inline when the
     * prepare threshold is above 1, through sendParse otherwise. In metadata mode the given list
     * is returned unchanged. With extendedColumnMetaData, catalog data is merged into resultFields
     * first.
     */
    @Override
    public FieldList describeColumns(FieldList fields) throws SQLException
    {
        if (conn.greenplum && executed && !sentPrepared) {
            // Parse and describe the statement once
            sentPrepared = true;
            if (conn.getPrepareThreshold() > 1) {
                OutputBuffer out = msgStream.startParseMessage('P', true);
                // Unnamed statement, with a zero parameter-type count so the server infers every
                // type.
                out.writeEmptyString(); 
                out.writeString(buildSqlText()); 
                out.writeZeroShort(); 
                out.nextMessage('D');
                out.writeByte((byte)'S');
                out.writeEmptyString();
                out.nextMessage('S'); 
                msgStream.flush();
                processMessages(lastParams);
            }
            else
               sendParse(lastParams);
        }
        
        if (metadataMode !=0) {
            return fields;  // only metadata is valid
        }
        
        if (resultFields != null)	{
            if (conn.extendedColumnMetaData && resultFields.length > 0) {
                // The catalog query shares the socket, so rows still pending are read into
                // memory first; createResultStream then hands out that stream.
                if (resultState == PENDING_STATE) {
                    preloadedStream = (ResultStream)createDefaultResultStream();
                    preloadedStream.flushRows();
                }
                // Replaces resultFields with columns that carry the catalog data.
                loadExtendedColumnInfo(statement);
            }
            
            FieldList fieldList = new FieldList();
            for (int i=0;i<resultFields.length;i++)
                fieldList.addField(resultFields[i]);
            return fieldList;
        }
        
        return null;
    }
    
    
    /**
     * Builds one catalog query over all source tables of the result fields. tableOid is matched
     * against c.oid and columnNumber against a.attnum.
     */
    public void loadExtendedColumnInfo(SqlStatement stmt) throws SQLException
    {

        MessageStream protocolStream = new MessageStream(protocol, warnings);
        int lastOid = 0;
        int oidCount = 0;

        int dx = 0;
        int calls = 0;   // How many columns not mapped to underlying table?
            
        StringBuilder buf = new StringBuilder(4096);
        
        boolean isPgSQL = conn.postgreSql;
        long serverMajor = conn.serverMajorVersion;
        // describeCached is cleared for the catalog query when disableCachedDescribe's greenplum
        // conditions hold, and put back at the end.
        boolean hadCached = protocol.describeCached;
         
        disableCachedDescribe();

        // The default expression comes from pg_get_expr on PostgreSQL 12 or later, from d.adsrc
        // otherwise.
        buf.append("select c.oid,a.attnum,n.nspname,c.relname,a.attname,t.typname,"
           + "a.attnotnull,"+ (isPgSQL && serverMajor >= 12 ? "pg_catalog.pg_get_expr(d.adbin, d.adrelid)" : "d.adsrc") + ",r.contype"
           + " from ((((pg_catalog.pg_class c inner join pg_catalog.pg_namespace n on n.oid=c.relnamespace and (");    
     
         // Adds a c.oid term for each positive table OID that differs from the last one added.
         // Example: OIDs 10, 10, 0, 20, 10 give c.oid=10 or c.oid=20 or c.oid=10.
         for (int l = 0; l < resultFields.length; l++)	{
             if ((lastOid != resultFields[l].tableOid) && (resultFields[l].tableOid > 0)) {
                 lastOid = resultFields[l].tableOid;
                 if  (oidCount > 0)
                     buf.append(" or ");            
                 oidCount++;
                 buf.append("c.oid=");
                 buf.append(resultFields[l].tableOid);
             }
         }
         // Without any table OID no query is sent and resultFields stay as they are.
         if (oidCount > 0) {
           buf.append(")) inner join pg_catalog.pg_attribute a on (not a.attisdropped) and ");
            //String lowercase for comparison   
            String sql = stmt.getSqlText().toLowerCase();
            int fromIndex = sql.indexOf("from");
            int starIndex = sql.indexOf('*');
            // A '*' after position 0 and before the first "from" is read as a wildcard select
            // list, so every user column (attnum>0) of the tables is fetched; otherwise the
            // fields' own column numbers are listed.
            Boolean wildcardBeforeField = Boolean.valueOf(starIndex > 0 && fromIndex > starIndex);
         
            if (wildcardBeforeField) {
                 buf.append("a.attnum>0");
            }
             else {
                buf.append('(');
                for (int i = 0; i < resultFields.length; i++)	{
                    // calls counts fields with column number 0 and is passed to
                    // readExtendedColumns; an a.attnum=0 term is still written for them.
                    if (resultFields[i].columnNumber == 0) // not mapped to an underlying column
                        calls++;
                    if (i > 0)
                        buf.append(" or ");                               
                    buf.append("a.attnum=");
                    buf.append(Short.toString(resultFields[i].columnNumber));
                }
                buf.append(')');
             }
             buf.append(" and a.attrelid=c.oid) inner join pg_catalog.pg_type t on t.oid=a.atttypid) left outer join pg_attrdef d on a.atthasdef and d.adrelid=a.attrelid and d.adnum=a.attnum)");
             buf.append(" left outer join pg_constraint r on r.conrelid=a.attrelid and r.conkey=array[a.attnum]");
                                         
             protocolStream.startMessage('Q').writeString(buf.toString());
             rowsReceived = false;
               
             protocolStream.flush(); 
             // Only a RowDescription reply is read into the columns; any other first message leads
             // to discarding up to ReadyForQuery.
             if ('T' == protocolStream.readType()) {
                 resultFields = protocolStream.readExtendedColumns(conn.redshift, resultFields, calls);    
             } else
                protocolStream.discardUntilReady();
         }
         protocol.describeCached = hadCached;
    }
      
    
    @Override
    public int getUpdateCount() throws SQLException
    {
        return updateCount;
    }

    
    /**
     * Drops unread replies, ending an open portal first, so the connection stays aligned; then
     * deallocates a statement that completed its parse, on greenplum only when prepareNow is set;
     * result values that need it are released last.
     */
    @Override
    public void close() throws SQLException
    {
        if (resultState != IDLE_STATE && resultState != READY_STATE) {
            endPortal();
            msgStream.discardUntilReady();
            resultState = READY_STATE;
        }
        // deallocate prepared statement on close for Postgres
        if (parseComplete && (!conn.greenplum || prepareNow))
            conn.executeSimpleQuery("DEALLOCATE \"" + statementName + "\"");
        closeResultObjects();
    }
    
 
    /**
     * Releases values of types 166 and 172 through ReleasableData; a SQLException ends the loop
     * and is not rethrown.
     */
    public void closeResultObjects()
    { 
        if(resultFields == null)
            return;
        
        int length = resultFields.length;
        try  {
            for(int i=0; i<length; i++) {
                if(resultFields[i] != null) {
                    int jdbcType = resultFields[i].value.getType();
                    if (jdbcType == 166 || jdbcType == 172) 
                        ((ReleasableData)resultFields[i].value).release();
                }
            }
        }
        catch (SQLException e)   {}
    }
    
    
    /**
     * Sends a cancel request through a new ConnectionContext: a message started with '\0' carrying
     * the request code, the backend process id and key, then closes that context. The locals
     * shadow the fields, so this query's stream is touched only to set cancelled, which makes
     * processMessages turn a later RowDescription into error 6078 with state HY008.
     */
    @Override
    public void cancel() throws SQLException
    {
       ConnectionContext  protocol = new ConnectionContext(conn);
       MessageStream msgStream = new MessageStream(protocol, warnings);
       OutputBuffer msg = msgStream.startMessage('\0');	
       msg.writeInt(80877102); // cancel request code
       msg.writeInt(conn.backendPid);	
       msg.writeInt(conn.backendKey);
       msgStream.flush();	
       this.msgStream.cancelled = true;
       protocol.close();
    } 

    @Override
    public boolean isReady()
    {
        return resultState == READY_STATE;
    }
    
 
    @Override
    public void discardResults() throws SQLException
    {
        // An open portal first gets its Sync, so discarding can stop at ReadyForQuery.
        endPortal();
        msgStream.discardUntilReady();
    } 


    @Override
    public FieldList getGeneratedKeyFields() throws SQLException
    {
        return batchResults;
    } 
    
    
    @Override
    public AbstractRowBinder getGeneratedKeyRows() throws SQLException
    {
        return new ArrayRowBinder(batchRows);
    }
    

    @Override
    public boolean useBatchBinding()
    {
        return !useMultiRowInsert();
    }
    

    /**
     * Multi-row insert applies only to type 4 statements with more than one batch row, when
     * BatchMechanism is MultiRowInsert in any case, or is unset or empty on a redshift connection;
     * any other setting, Copy included, keeps batch binding.
     */
    @Override
    public boolean useMultiRowInsert() 
    {
        if (statement.getType() != 4)
            return false;
        
        if(batchContext.getRowCount() <= 1)
            return false;

        String mechanism = conn.connectionProperties.getProperty("BatchMechanism");
        
        if (mechanism==null || mechanism.length()==0) {
            if (conn.redshift) // Default for Redshift
                return true;
            else
                return false;
        }

        if (mechanism.equalsIgnoreCase("MultiRowInsert"))
            return true;

        return false;
    }


    @Override
    public int getMaxBatchParameters()
    {
        // Bind carries the parameter count as an int16, so 32767 is the most values one statement
        // can take.
        return 32767;
    }


    @Override
    public boolean supportsBatch()
    {
        return true;
    }
   
   
    /**
     * Sends the whole batch and stores one update count per entry in updateCounts for nextResult
     * and getUpdateCounts. Paths: a COPY of all entries when the conditions below hold,
     * Bind/Execute pairs through sendBatch, or, without parameter batches, the statement list
     * joined into one simple query.
     */
    @Override
    public void executeBatch() throws SQLException
    {
        resultState = IDLE_STATE;
        msgStream.cancelled = false;
        
        // On PostgreSQL a simple-query statement is parsed with lastParams before its batch.
        if (conn.postgreSql && statement.isSimpleQuery()) 
            sendParse(lastParams);
        if (paramBatches!= null) {
            if (conn.greenplum) 
            {
                useServerPrepared = false; // Restore default behavior and use binds as appropriate
                binaryParams = false;
                lastParams = (ParameterInfo)paramBatches.get(0);
                // On greenplum the statement is parsed once with the first entry, and the
                // descriptor the parse filled is copied to every entry.
                if (!prepareNow) {
                    sendParse(lastParams);
                    prepareNow = true;
                    propagateDescriptor();
                    resultState = IDLE_STATE;
                }    
            }
            // COPY-based batching needs the "Copy" setting, statement type 4, more than one entry,
            // at least one parameter and one per VALUES item, the VALUES group last (COPY carries
            // only the parameters, no ON CONFLICT), no binary values in the first entry and
            // PostgreSQL 8 or later.
            if ("Copy".equalsIgnoreCase(conn.connectionProperties.getProperty("BatchMechanism"))    // NO_I18N 
                     && statement.getType() == 4 
                     && paramBatches.size()>1 
                     && statement.getParameterCount()>0
                     && statement.getParameterCount() == statement.getColumnCount()
                     && ExtendedStatement.endsWithValuesGroup(statement.getSql())
                     && !hasBinaryParam((ParameterInfo)paramBatches.get(0), statement.getParameterCount())
                     && conn.postgreSql
                     && conn.serverMajorVersion>=8)
            {
                    CopyBatchWriter copyWriter = new CopyBatchWriter(conn);
                    // True for server 9.1 or later: 9.0 gives false, while 9.1 and 10.0 give true.
                    boolean emptyOk = conn.serverMajorVersion > 9 || conn.serverMajorVersion == 9 && conn.serverMinorVersion > 0;   // PG 9.1+
                    updateCounts = copyWriter.copyIn(msgStream, statement, paramBatches, emptyOk);
                    return;
            }
            sendBatch();
            if (conn.greenplum && !batchPrepared)
                batchPrepared = true;
        }
        else
            sendMultiStatement();
    }   
    
    
    private void propagateDescriptor() 
    {
        // Gives the current entry and every queued entry the descriptor the parse filled into
        // lastParams.
        batchContext.currentParams.descriptor = lastParams.descriptor;  // Setup current batch entry
        for (int i=0;i<paramBatches.size();i++) // Fill remaining batch entries
            ((ParameterInfo)(paramBatches.elementAt(i))).descriptor = lastParams.descriptor;
    }


    
    /**
     * True when a non-null value among the first parameterCount inputs has a type of 14 or more
     * other than 18; such a value keeps the batch off the COPY path.
     */
    boolean hasBinaryParam(ParameterInfo params, int parameterCount)
    {
        FieldValue[] fields = params.inputs;
        for (int i=0;i<parameterCount;i++) {
            FieldValue field = fields[i];
            if (!field.isNull()) {
                int type = field.getType();
                if ((type >= 14 && ( type != 18)) )
                    return true;
            }
        }
        return false;
    }
    
    
    
    /**
     * Writes a Bind to statementName and an unlimited Execute per entry, with a Sync every
     * batchChunkSize entries. Single-threaded, each full chunk is flushed with its Sync and its
     * counts read before writing on; threaded, a BatchRunner reads every reply while this thread
     * writes, and chunks are flushed without Sync. Example: 5 entries, chunk size 2,
     * single-threaded: entries 1-2 are sent and read, then 3-4, and entry 5 goes with the final
     * Sync.
     */
    private void sendBatch() throws SQLException
    {
        // Statements of type 1 cannot be batched and fail with message 6053 and no counts.
        if (statement.getType() == 1)
            throw new DriverBatchUpdateException(conn.exceptions.getMessageText(6053), new int[0]);
            
        int size = paramBatches.size();
        int i = 0;
        // a {call} is parsed at its first execution only, which a batch may be
        if (!parseComplete)
            sendParse((ParameterInfo)paramBatches.get(0));
       
        OutputBuffer out = msgStream.startMessage('B');
       
        BatchRunner runner = null;
        int[] counts = null;
        int countIdx = 0;
       
        boolean useThreads = protocol.isThreadedBatch();
        if (useThreads) {
      	    runner = new BatchRunner(size);
	    runner.start();
        } else { // single threaded mode only
       	    // Sized for the whole batch; each chunk's counts are appended at countIdx.
       	    counts = new int[size]; 
        }
        boolean first = true;
        try {
        for (int j = 0;j < size;j++) {    
            out.writeEmptyString();
            out.writeString(statementName);  
                          
            writeBindParams(out, (ParameterInfo)paramBatches.get(j));
             
            // Zero result format codes: any rows come back as text, and readBatchResults skips
            // them.
            out.writeZeroShort(); 
                
            out.nextMessage('E');
            out.writeEmptyString();  
            // Row limit 0: each Execute runs its command to completion.
            out.writeInt(0);  
            i++;
            
            // An error the reader thread already stored stops writing at once.
            if (useThreads) 
               throwThreadError(runner);
            if (i == protocol.batchChunkSize) {
                // A chunk that ends on the last entry is not flushed here; the final Sync covers
                // it.
                if (j == size - 1) //break on last statement
                    break;

                if (!useThreads)
                    out.nextMessage('S');
                msgStream.flushBatch(first);
             
                if (!useThreads) { // single threaded mode
                    int[] temp = readBatchResults(i, counts, countIdx);
                    for (int k : temp) 
                      counts[countIdx++] = k;
                }
		
                first = false;
                msgStream.resetBatch();
                i = 0;
            }
            if (j != size - 1) {
                // Starts the next entry's Bind in the same buffer.
                out.nextMessage('B'); // more statements
            }
        }
        } catch (SQLException e) {
            // A value that fails to bind leaves the reader thread waiting: a Sync ends the exchange
            if (useThreads && runner.isAlive()) {
                msgStream.startMessage('S');
                msgStream.flushBatch(first);
                try {
                    runner.join();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
            throw e;
        }
       
        if (useThreads) 
            throwThreadError(runner);
        
        out.nextMessage('S');
        msgStream.flushBatch(first);
        
        if (useThreads) {
            try {
                runner.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new SQLException("Threading was interrupted while waiting on a join", "HY000", 6052);   // NO_I18N
            }
            
            throwThreadError(runner);
            // Read after join, which makes the thread's results visible here.
            updateCounts = runner.getResults();
        }
        else { 
           for (int n : readBatchResults(i, counts, countIdx))
               counts[countIdx++] = n;
           updateCounts = counts; 
       }
        
    } 
    
    
    
    /**
     * Joins every statement of the list, each from its leading offset to its end, into one
     * semicolon-separated simple query, then reads one update count per statement.
     */
    private void sendMultiStatement() throws SQLException
    {
        int size = statement.getStatementCount();
        StringBuilder buf = new StringBuilder(); // not the shared one: the escape translator of each entry uses that
        for (int i=0;i < size;i++) {
            statement.nextStatement();
            String str = statement.getSqlText();
            if (statement.getType() == 1)
                throw new DriverBatchUpdateException(conn.exceptions.getMessageText(6053), new int[0]);
            buf.append(CharUtil.toSequence(str),CharUtil.leadingOffset(str),str.length());
            if (i != size - 1)
                buf.append(';');
        }
        msgStream.startMessage('Q').writeString(buf.toString());

        msgStream.flush();
        updateCounts = readBatchResults(size, null, 0);
    }
   
   
   
    /**
     * Reads replies up to ReadyForQuery and returns the first size CommandComplete counts in
     * order; extra counts are skipped and missing ones stay 0. An error throws a
     * BatchUpdateException whose counts hold the earlier chunks' values from counts, copied only
     * in auto-commit, and then zeros. Example: countIdx 4 and two commands finished here give six
     * counts, the first four copied when auto-commit is on, the last two 0.
     */
    public int[] readBatchResults(int size, int[] counts, int countIdx) throws SQLException
    {
        int[] updateCounts = new int[size];
        int i = 0;
        SQLException err = null;
        byte c ;
        boolean done = false;
        
        // With a cached descriptor, two message types are read up front; only BindComplete
        // followed by CommandComplete has its count read, and that count is not stored.
        if (protocol.describeCached && '2' == msgStream.readType() && 'C' == msgStream.readType()) {
           // Just read in the descriptor - we've got it cached
           msgStream.readCommandComplete();
        }
        
        while (!done) {
            c = msgStream.readType();
            switch (c) {
                case 'C' : // Command Status message
                    if (i < size) {
                        updateCounts[i++] = msgStream.readCommandComplete();
                    } 
                    else// Unknown driver state?
                        msgStream.skipMessage();
                    break;

                case 'E' : // Error message
                   err = msgStream.readError(); // Record error and sync
                   done = true;
                   break;

                case 'N' : // Notice message
                   msgStream.readNotice();
                   break;

                case 'Z' : // Ready for Query
                   msgStream.readReadyForQuery(); // Command completed
                   done = true;
                   break;

                // These replies carry nothing for the counts.
                default : // BindComplete, DataRow of a RETURNING, ParameterStatus...
                   msgStream.skipMessage();
                   break;
            }
            if (err != null) {
                // Copy the update counts collected so far into the batch exception
                int[]  errorInfo = new int[i+countIdx];
                if (counts != null &&  conn.baseConnection.getAutoCommit()) {
                   for (int j=0;j<countIdx;j++)
                      errorInfo[j] = counts[j];
                }
                   throw new BatchUpdateException(err.getMessage() + " The entire batch operation was rolled back.", 
                                         err.getSQLState(), err.getErrorCode(), errorInfo);
            }
        }
        return updateCounts;
    }

    /**
     * Rethrows on the calling thread the SQLException the reader thread stored.
     */
    public void throwThreadError(BatchRunner runner) throws SQLException
    {
	SQLException t = null;
        t = runner.getError();
        if (t!=null) 
            throw t;
    }
  

    /**
     * Reads a whole batch's replies on its own thread, so they are consumed while sendBatch is
     * still writing.
     */
    class BatchRunner extends Thread
    {
        private int[] results;
        private int size;
        private SQLException failure;
        
        public BatchRunner(int size1)
        {
            size = size1;
            this.results = new int[size]; 
        }

        @Override
        public void run()
        {
            try {
                results = readBatchResults(size,null,0);
            } catch (SQLException e) {
                failure = e;
            }
        }   
        
        public SQLException getError()
        {
            return failure;
        }
            
        public int[] getResults()
        {
            return results;
        }
    }
          
    @Override
    public int[] getUpdateCounts() throws SQLException  
    {
         return updateCounts;
    }   
  
   
    /**
     * A stream read ahead by describeColumns is handed out once and is not attached again, since
     * createDefaultResultStream already attached it. Otherwise type 1 gets a MetadataResultStream,
     * any other type a ResultStream, attached to this query.
     */
    @Override
    public AbstractRowBinder createResultStream(int type) throws SQLException
    {    
        ResultStream rs;
        if (preloadedStream != null) {
            rs = preloadedStream;
            preloadedStream = null;
            return rs;
        }
        if (type == 1)
            rs = new MetadataResultStream();
        else
            rs = new ResultStream();
        rs.attach(this);
        return rs;
    }


    @Override
    public AbstractRowBinder createDefaultResultStream() throws SQLException
    {
        ResultStream rs = new ResultStream();
        rs.attach(this);
        return rs;
    }
    
    
    @Override
    public int getResultScope()
    {
        // 0 in normal mode, 1 in any metadata mode.
        return  metadataMode == 0 ? 0 : 1;
    }


    @Override
    public String getCursorName()
    {
        return null;
    }


    /**
     * Finds the catalog rows of the one routine overload with at least size parameter rows and
     * returns its first row number, or -1. A run lasts while column 7 increases; refcursor rows
     * count only when column 7 is 0. Example: column 7 values 0,1,2,0,1 with size 3 give runs of 3
     * and 2, so 1 is returned; if both runs reached 3, error 7002 would name tableName.
     */
    int locateColumnGroup(ResultSet rs, int size) throws SQLException
    {
        int count = 0;
        while(rs.next())
            count++;
        if (count==0)
            return -1;
        // beforeFirst needs the scroll-insensitive result set describeParameters asks for.
        rs.beforeFirst();
        int first = -1;
        int lastGroup = -1;
        int table = 0;
        int row = 0;
        int groupStart = 1;
        int grpSz = 0;
        int colType = 0;
        boolean more = true;
        while (more) {
            more = rs.next();
            if (more) {
                row++;
                table = rs.getInt(7);
                colType = rs.getInt(6);
            }
            if (table > lastGroup && more) {
                if(colType == 1790) { // refcursor
                    if(table == 0)
                        grpSz++;
                }
                else
                    grpSz++;
            } else { 
                // Also reached once past the last row, so the final run is checked too.
                if (grpSz >= size) {
                    if (first != -1){
                        String[] ss = {this.tableName};
                        throw conn.exceptions.createException(7002, ss);
                   }
                    first = groupStart;
                }
                grpSz = 1;
                groupStart = row;
            }
            lastGroup = table;
        }
        return first;
    }




/**
 * Fills parameter metadata for the routine named by tableName from the catalog, unless a parse
 * already supplied it. createDescribedParams must have run first. On greenplum an unparsed
 * statement without tableName is parsed and described instead, so a ParameterDescription fills the
 * types. Refcursor rows after the first are skipped, and flagged parameters consume a row without
 * being described; the others fill consecutive metadata indexes.
 */
@Override
public void describeParameters(ParameterInfo params) throws SQLException
{
    if (conn.greenplum && !parseComplete && tableName == null){
       if (conn.getPrepareThreshold() > 1){

            OutputBuffer out = msgStream.startParseMessage('P', true);
        
            out.writeString("I"); 
            out.writeString(buildSqlText()); 

            writeParamTypes(out); 
           
            out.nextMessage('D');
            out.writeByte((byte)'S');
            out.writeEmptyString();
        
            out.nextMessage('S');
      
            // The Parse carries the name "I" while the Describe names the unnamed statement.
            msgStream.flush();
            processMessages(params);
        }
        else
            sendParse(params);
    }
    
    if (parseComplete)
        return;
    
    if (tableName == null)
        return;
    
    int i = 0;
    
    ResultSet rs = null;
    try{
            String sql = MetadataQueries.buildProcedureColumnsQuery(conn, null, tableName, null, true);

            Statement stmt = conn.baseConnection.createStatement(
                  ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

            rs = stmt.executeQuery(sql); 
            
            int groupIdx = locateColumnGroup(rs, this.describedParams.length);
            if (groupIdx < 0)
                return;
            boolean isRow = rs.absolute(groupIdx);
            i = 0;
            for (int s = 0;s <  describedParams.length;s++) {
                int type = rs.getInt(6);
                if (s!=0) {
                    while(isRow &&  type == 1790) {
                        isRow = rs.next();
                        if (!isRow) 
                            break;
                        type = rs.getInt(6);
                    }
                }
                if (!describedParams[s]) { // Ignore parameters with known data types
                    // The routine's rows ran out before every parameter was described; the rest
                    // stay unset.
                    if(!isRow)
                        return;
                    // Column 6 holds the type OID and column 5 the catalog mode code.
                    ParameterInfo2 pi = describeParameter(conn, type, protocol.getEncoding(), toParameterMode(rs.getInt(5)));
                    params.setParameterMeta(i,pi);
                    i++;
                }
               
                isRow = rs.next();
            }
    }
    finally
    {
        if (rs != null)
            rs.close(); 
    }
}




/**
 * Metadata of a parameter of the type OID, as the catalog or a ParameterDescription reports it.
 */
public static ParameterInfo2 describeParameter(PostgresConnection conn, int type, Encoding encoding, int mode)
{
                    // The OID itself goes into length, which writeParamTypes and writeBindParams
                    // read back as the parameter's OID.
                    ColumnInfo c = conn.getTypeInfo(type, -1, -1, 2, -1);

                    ParameterInfo2 pi = new ParameterInfo2();
                    pi.length = type;
                    pi.type = c.ordinal;
                    pi.precision = c.size;
                    pi.scale = c.scale;
                    pi.typeName = c.name;
                    pi.signed = false;
                    pi.encoding = encoding;
                    pi.nullable = ParameterMetaData.parameterNullable; 
                    pi.mode = mode;
                    pi.className = BaseData.getClassName(pi.type);
                    return pi;
}

/**
 * Catalog mode codes 1, 2 and 3 become JDBC in, in-out and out; any other code stays unknown.
 */
private int toParameterMode(int DBModeCode)
{
    int mode = ParameterMetaData.parameterModeUnknown;
    switch (DBModeCode) {
        case 1 :
            mode = ParameterMetaData.parameterModeIn;
            break;
        case 2 :
            mode = ParameterMetaData.parameterModeInOut;
            break;
        case 3 :
            mode = ParameterMetaData.parameterModeOut;
    }
    return mode;
}



 @Override
 public void setStatement(SqlStatement stmt) throws SQLException {
        // A new statement starts with OUT types unknown and releases the previous result values.
        paramTypesKnown = false;
        super.setStatement(stmt);
        closeResultObjects();
}
         
    
    
 @Override
 public void setColumnFilter(ColumnFilter desc) { }

 @Override
 public void reattachResultStream(AbstractRowBinder rs) throws SQLException  {  ((ResultStream)rs).attach(this); }

  
   
   /**
    * Reads messages until a RowDescription or BindComplete leaves rows pending, a CommandComplete
    * gives a count (state 3), ReadyForQuery arrives (READY), or an error is thrown with the state
    * set to READY. ParseComplete marks the statement parsed once prepare has run,
    * ParameterDescription fills parameter types, and DataRows set OUT values and collect RETURNING
    * rows. A RowDescription after a ParseComplete is stored and reading goes on.
    */
   public void processMessages(ParameterInfo params)  throws SQLException
   {
        // On greenplum a server-prepared run drops the old columns, so the next RowDescription
        // supplies them.
        if (conn.greenplum && this.executed && useServerPrepared)
            resultFields = null;
        MessageStream stream = msgStream;
        byte c  = stream.readType();
        boolean prepared = false;
        
        while (true) {
            switch (c) {  
                case 'C' : // Command Status message
                    updateCount = stream.readCommandComplete();   
                    endPortal();
                    // readCommandComplete's -1 keeps reading; any other count, 0 included, ends
                    // it.
                    if (updateCount == -1)    {
                        break;
                    }
                    // update count received
                    resultState = 3;
                    return;
                        
                case 'D' : // Data Row message
                    // Rows are kept for RETURNING, or, when OUT types are known and there are
                    // bindings, only the first row; all others are skipped unread.
                    if (!hasReturning && (!paramTypesKnown || paramBatches == null  || rowsReceived)) { // discard row
                         stream.skipMessage();
                    } 
                    else {
                        stream.readDataRow(resultFields);
                        if (paramBatches != null) { // update out parameter values
                            ParameterInfo params2 = (ParameterInfo)paramBatches.get(0);
                            int paramCount = params2.getFieldCount();
                            int idx = 0;
                            // Outputs take the row's columns in order: outputs at parameters 0 and
                            // 2 get columns 0 and 1.
                            for (int i=0;i<paramCount;i++) {
                                FieldValue field = params2.outputs[i];
                                if (field != null) 
                                    field.setValue(resultFields[idx++].value);
                            }
                        }
                        if (hasReturning) {
                            // Every returned row is kept as generated keys; the values are copied
                            // because the column values are reused for the next row.
                            if (!rowsReceived || batchRows == null) {
                                // A new key list starts with each execution's first row, since
                                // execute clears rowsReceived.
                                batchResults = new FieldList();
                                for (int i=0;i<resultFields.length;i++)
                                    batchResults.addField(resultFields[i]);
                                batchRows = new BaseData[0][];
                            }
                            BaseData[] keyRow = new BaseData[resultFields.length];
                            for (int i=0;i<resultFields.length;i++) {
                                    keyRow[i] = resultFields[i].value.copy();
                            }
                            batchRows = java.util.Arrays.copyOf(batchRows, batchRows.length + 1);
                            batchRows[batchRows.length - 1] = keyRow;
                                    
                        }
                        rowsReceived = true;
                   }
                    break;                        
                         
                case 'E' : // Error message - all done
                    // The cancel flag is cleared too, so a later query is not reported as
                    // cancelled.
                    disableCachedDescribe();
                    resultState = READY_STATE;
                    stream.cancelled = false;
                    SQLException error = stream.readError();
                    endPortal();
                    throw error;

                case 'N' : // Notice message
                    stream.readNotice();
                    break;

                case 'G' : // CopyInResponse without {LOCALFILE}: no data to send, the COPY is failed
                    stream.skipMessage();
                    // CopyInOperation with no parsed query answers only with CopyFail.
                    new CopyInOperation(conn, null).sendCopyFail(stream);
                    // copy-in ignored the extended protocol's Sync: endPortal sends it again with the error
                    portalOpen |= executed && !statement.isSimpleQuery();
                    break;

                case 'S': // Runtime parameter report
                    // Only the parameter at index 2 of PARAMETER_STATUS_NAMES is tracked: on or
                    // off sets standardConformingStrings, any other value leaves it.
                    if (2 == stream.matchParameterName(PostgresConnection.PARAMETER_STATUS_NAMES)) {
                        String s = stream.readString();
                        if (s.equals("on")) 
                            conn.standardConformingStrings = true;
                        else if (s.equals("off"))
                            conn.standardConformingStrings = false;
                    } 
                    else 
                        stream.skipParameterValue();
                    break;

                case 'T' : // Row Description message  
                    // A description answering a Describe after a parse is stored and reading
                    // continues; otherwise it opens a result whose rows are now pending.
                    if (useResultFields(prepared)) {  
                        resultFields = stream.readRowDescription(conn, statement.getType() != 3);
                        break; 
                    }
                    else if (stream.cancelled)  {
                        resultFields = stream.readRowDescription(conn, statement.getType() != 3);
                        endPortal();
                        stream.discardUntilReady();
                        stream.cancelled = false;
                        throw conn.exceptions.createStateException(6078, "HY008");    //NO_I18N
                    }
                    resultFields = stream.readRowDescription(conn, false);
                    resultState = PENDING_STATE;
                    return;
                        
                 case 'Z' : // Ready for Query
                    stream.readReadyForQuery(); 
                    resultState = READY_STATE;
                   return;             
                        
                 case 't' : // Parameter Description message
                    // server knows parameter data types
                    // go through returned types to find out which parameters are OUT
                    stream.readParameterDescription(conn, params, hasReturnValue);  
                    break;
                                
                case '1' :
                    // ParseComplete counts only after prepare; prepared then lets the next
                    // RowDescription be taken as a describe answer.
                    if (executed) {
                        prepared = true; 
                        parseComplete  = true;
                    } 
                    break;      
                        
                case '2' : // Bind/Close Complete message
                    // BindComplete is passed over when the description is cached, none is known,
                    // or OUT types are known; otherwise rows follow and the state turns PENDING.
                    if (protocol.describeCached  || resultFields == null || paramTypesKnown) 
                        break;
                    // An error queued right behind the BindComplete is handed to the error case
                    // and raised.
                    if (msgStream.peekType() == 'E') {
                        msgStream.skipPeeked();
                        c = 'E';
                        continue;
                    }
                    resultState = PENDING_STATE;
                    return;
            }    
            c = stream.readType();
        }
    }
   
   
      
   /**
    * Off greenplum, a RowDescription is a describe answer exactly when a ParseComplete came
    * earlier in this read; on greenplum, also only when OUT types are known or the statement is
    * not server-prepared.
    */
   private boolean useResultFields(boolean prepared)
   {
       boolean ret;
       if  (!conn.greenplum)
           ret = prepared;
       else 
           if (prepared && (paramTypesKnown || !useServerPrepared))
                ret = true;
           else
                ret = false;
       return ret;
   }
   
   
   /**
    * Only a greenplum connection with a prepare threshold above 1, after prepare, stops using the
    * cached describe.
    */
   private void disableCachedDescribe()
   {
       if (conn.greenplum && protocol.describeCached && executed && conn.getPrepareThreshold() > 1)
           protocol.describeCached = false;
   }
   
   
 
   /**
    * True (and the parameter descriptions dropped) when a parameter declared from its binding's
    * Java type at the parse is now bound with another one.
    */
   private boolean hintsChanged(ParameterInfo params)
   {
       boolean changed = false;
       // Example: a parameter parsed while bound as one Java type and now bound as another sets
       // changed; the metadata of every hinted index is then cleared, not only that one, so the
       // next parse declares them afresh.
       for (int i = 0; hintedTypes != null && i < hintedTypes.length; i++)
           if (hintedTypes[i] != Integer.MIN_VALUE && params.inputs[i] != null && params.inputs[i].sqlType != hintedTypes[i])
               changed = true;
       for (int i = 0; changed && i < hintedTypes.length; i++)
           params.setParameterMeta(i, null);
       return changed;
   }

   /**
    * Writes Bind's format codes, parameter count and values for one entry, leaving out a return
    * value. Each value is encoded by its OID, from described metadata or else from its Java type:
    * integers, floats, booleans, dates, bits and bytea through typed writers, everything else as
    * text, and nulls as the null length.
    */
   private void writeBindParams(OutputBuffer out, ParameterInfo params) throws SQLException 
   {
      int paramCount = params.getFieldCount();
      int start = 0;
      if(hasReturnValue) 
          start = 1;
      
      // Format codes are rebuilt only when the parameter count changes or a new parse resets it.
      // Later binds with the same count reuse the codes of the first one, even when value types differ.
      if (cachedParamCount != paramCount - start) {                                                    
          cachedParamCount = paramCount - start;
          paramTypeBytes = new byte[cachedParamCount * 2];
          int k = 0;
          for(int i = start; i < paramCount; i++) {
              
              ParameterInfo2 info = params.getParameterMeta(i);
                     
              int type;
              if (info != null) 
                  type = info.length;
              else  
                  type = (params.inputs[i] == null) ? 2278 : PostgresConnection.sqlTypeToOid(params.inputs[i].sqlType, binaryParams);
              
             paramTypeBytes[k * 2 + 1] = PostgresConnection.getBinaryFormatFlag(type);
             k++;  
          }
      }
      
      
        out.writeShort(cachedParamCount); // # of format codes
        if (cachedParamCount > 0)
            out.write(paramTypeBytes,0,paramTypeBytes.length);
        out.writeShort(cachedParamCount); // # of params
      
     
      for(int i = start; i<paramCount; i++) {
          FieldValue field = params.inputs[i];
          BaseData value = null;
          if(field != null) {
              value = field.getValue();
          }
          if (value == null || value.isNull()) {
              out.writeNull(); // Null value length
              continue;
          }        
        
          int dataType  = value.getType(); 
          int oidType;
          ParameterInfo2 info = params.getParameterMeta(i);
          if (info != null) 
              oidType = info.length;
          else
              oidType = PostgresConnection.sqlTypeToOid(params.inputs[i].sqlType, binaryParams);
          switch (oidType) {
              case 16 : // bool
                        if ((dataType == 9) || (dataType == 1) || (dataType == 3) || 
                             (dataType == 4) || (dataType == 5) || (dataType == 6) || 
                             (dataType == 7) || (dataType == 8))
                            out.writeBooleanParam(value.getBoolean(conn.exceptions));
                        else
                            out.writeTextParam(value.getString(-1,conn.exceptions));
                        break;
              case 1082 : // date
                        if (dataType == 11)
                            out.writeDateParam(value.getDate(-9999, field.calendar, conn.exceptions));
                        else if (dataType == 13)
                            out.writeDateParam(value.getTimestamp(-9999, field.calendar, conn.exceptions));
                        else 
                            out.writeTextParam(value.getString(-1,conn.exceptions));
                         break;
              case 1083 : // time
              case 1266 : // timetz
                        if (dataType == 12)
                            out.writeTimeParam(value.getTime(-9999, field.calendar, conn.exceptions));
                        else if (dataType == 13)
                            out.writeTimeParam(value.getTimestamp(-9999, field.calendar, conn.exceptions));
                        else 
                            out.writeTextParam(value.getString(-1,conn.exceptions));
                        break;
              case 1114 : // timestamp
              case 1184 : // timestamptz
                        if (dataType == 12)
                            out.writeTimestampParam(value.getTime(-9999, field.calendar, conn.exceptions));
                        else if (dataType == 11)
                            out.writeDateParam(value.getDate(-9999, field.calendar, conn.exceptions));
                        else if (dataType == 13)
                            out.writeTimestampParam(value.getTimestamp(-9999, field.calendar, conn.exceptions));
                        else 
                            out.writeTextParam(value.getString(-1,conn.exceptions));
                        break;
              case 21 : out.writeInt2Param(value.getShort(conn.exceptions)); break; // int2
              case 23 : out.writeInt4Param(value.getInt(conn.exceptions)); break; // int4
              case 20 : out.writeInt8Param(value.getLong(conn.exceptions)); break; // int8
              case 700 : out.writeFloat4Param(value.getFloat(conn.exceptions)); break; // float4
              case 701 : out.writeFloat8Param(value.getDouble(conn.exceptions)); break; // float8

              case 1560 : // bit
              case 1562 : // varbit
                        if (dataType == 2 || dataType == 14 || dataType == 19)
                            out.writeBitsParam(value.getBytes(-1, conn.exceptions));
                        else if (dataType == 9)
                            out.writeBitParam(value.getBoolean(conn.exceptions));
                        else 
                            out.writeTextParam(value.getString(-1,conn.exceptions));
                         break;
              case 17 : // bytea
                        if (dataType == 14) {
                            InputStream stream = value.getBinaryStream();
                            long streamLength = -1;    

                            if (stream instanceof BinaryStream)
                                streamLength = ((BinaryStream)stream).length();

                            if(streamLength == -1){
                            	byte[] data = value.getBytes(-1, conn.exceptions);
                            	out.writeBytesParam(data);
                            }
                            else
                            	out.writeStreamParam(stream, streamLength);
                        }
                        else // not binary
                    	out.writeBytesParam(value.getBytes(-1, conn.exceptions));	
                        break;
              case 1700 : // numeric
                        // Values of the listed integer-like kinds go as a long through
                        // writeNumericParam; all others go as text.
                        if (dataType == 9 || dataType == 1 || dataType == 3 || dataType == 4 || dataType == 5)
                           out.writeNumericParam(value.getLong(conn.exceptions));
                        else
                           out.writeTextParam(value.getString(-1,conn.exceptions));
                        break;
              default          : out.writeDefaultParam(value.getString(-1,conn.exceptions));break;
            }
        }
       
    }   

  
  @Override
  public String getStatementName()
  {
      return statementName;
  }
  
  
  
  @Override
  public void setStatementName(String name)
  {
      statementName = name;
  }


  /**
   * Returns the statement text with a RETURNING clause when hasReturning: the named columns joined
   * by ", ", or * when only generated keys were asked for. Example: columns id and ts give "...
   * returning id, ts".
   */
  public String buildSqlText() throws SQLException
  {
      StringBuilder buf = new StringBuilder(statement.getSqlText());
      if (hasReturning) {
          buf.append(" returning ");
          if (returningColumns != null) {	
              for  (int i=0;i<returningColumns.length;i++)	{
                  if (i > 0)
                        buf.append(", ");
                 buf.append(returningColumns[i]);
              }
          } 
          else
              buf.append("*");
      }   
      return buf.toString();
}
    
  
  
   @Override
   public BatchUpdateException createBatchException(SQLException exception,int[] counts) throws SQLException {
	   BatchUpdateException err = super.createBatchException(exception, counts);
	   // In batchMode 2 the given counts are also set on the exception the base class built.
	   if (protocol.batchMode == 2)
		   ((DriverBatchUpdateException)err).setUpdateCounts(counts);
       return err;
   }
   
}

/*
 * Holds the bytes of a text column, decodes them with the connection's Encoding, and parses the
 * decoded string into numbers, booleans, dates, times or timestamps on request. Most typed getters
 * call getString(-1, bex) for the full text, trim it and parse it. SQLExceptions from that path
 * pass through unchanged, and other parse failures become error 6024 with the original exception
 * as cause. The stream getters skip the String step and hand a stream over the raw bytes to the
 * converter.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.TimestampValue;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

public class TextValue extends BinaryValue
{
 private static String footprint="$Revision$";
 /**
  * Decoder for data, taken from the connection context at construction and carried over by the
  * copy constructor and copyFrom.
  */
 Encoding converter;

 public TextValue(TextValue other) 
  {
     super (other.connection,other.sqlType,other.data.length);
     dataLength = other.dataLength;
     if (dataLength > 0) System.arraycopy (other.data, 0, data, 0,dataLength);
     isNull = other.isNull;
     converter = other.converter;
  }


/**
 * Uses SQL type 168; the three-argument constructor lets callers pass another type.
 */
public TextValue (PostgresConnection conn,int size) 
 {
    super(conn.baseConnection,168,size);
    converter = conn.connectionContext.getEncoding();
 }

public TextValue (PostgresConnection conn,int type, int size) 
 {
    super(conn.baseConnection,type,size);
    converter = conn.connectionContext.getEncoding();

 }


@Override public void copyFrom (BaseData source) throws SQLException
{
   super.copyFrom(source);
   // The cast needs source to be a TextValue; otherwise it throws ClassCastException after
   // super.copyFrom has already run.
   converter = ((TextValue)source).converter; 
}

@Override  public BaseData copy()  throws SQLException
{
   // TimeTzValue and DateTimeValue are copied whole, as their own class.
   if (getClass() != TextValue.class) return super.copy();
   return new TextValue(this); 
}

@Override public String getString(int trimmedSize,BaseExceptions bex) throws SQLException
{
    if (isNull) return null;
    int maxLen = trimmedSize & 0x7fffffff;
    // A limit of -1 masks to Integer.MAX_VALUE and means no limit, so the decoded string is
    // returned whole.
    if (maxLen == Integer.MAX_VALUE)
    {
        try { return converter.decode(data,0,dataLength); }
       catch (DataException ex) {throw bex.wrap(ex); }
    }
    else
    { try {
       String temp = converter.decode(data,0,dataLength);
       // The limit counts decoded characters, not bytes: with a limit of 3, "hello" returns "hel".
       if (maxLen < temp.length()) temp = temp.substring(0,maxLen);
       return temp;
      }
         catch (DataException ex) {throw bex.wrap(ex); }
    }
}

@Override public BigDecimal getBigDecimal(BaseExceptions bex) throws SQLException
{
   if (isNull) return null;
   try {
   // Surrounding spaces are trimmed before parsing, so " 12.50 " gives 12.50.
   return new BigDecimal(getString(-1,bex).trim());
  } 
  catch (SQLException ex) { throw ex;}
  catch (Exception rex) {
      SQLException sqe = bex.createException(6024);
      sqe.initCause(rex);
      throw sqe;
  }
}


@Override public boolean getBoolean(BaseExceptions bex) throws SQLException
{
    if (isNull) return false;
    String temp = getString(-1,bex).trim();
    // Accepts true, t, 1, false, f and 0 in any case after trimming, so " T " gives true while
    // "yes" raises error 6024.
    if (temp.equalsIgnoreCase("true") ||
      temp.equalsIgnoreCase("t") ||
      temp.equalsIgnoreCase("1")) return true;
    else if (temp.equalsIgnoreCase("false") ||
      temp.equalsIgnoreCase("f") ||
      temp.equalsIgnoreCase("0")) return false;
    throw bex.createException(6024);
}

@Override public byte getByte(BaseExceptions bex) throws SQLException
{
  if (isNull) return 0;
  // Values outside -128 to 127, such as "300", throw NumberFormatException and become error 6024.
  try { return Byte.parseByte(getString(-1,bex).trim()); }
  catch (SQLException ex) { throw ex; }
  catch (Exception ne)
  { SQLException sqe = bex.createException(6024);
    sqe.initCause(ne);
    throw sqe;
  }
}

 
@Override public byte[] getBytes(int trimmedSize, Encoding conv, BaseExceptions bex) throws SQLException 
{
   if (isNull) return null;
   // The whole string is decoded first and then turned back into bytes, and trimmedSize then
   // limits the byte count rather than the character count.
   byte[] b = stringToBytes(getString(-1,bex), null,bex);
   if (trimmedSize != -1 && b.length > trimmedSize)
   { byte[] temp = new byte[trimmedSize];
     System.arraycopy(b,0,temp,0, trimmedSize);
     b = temp;
   }
   return b;
}


@Override public short getShort(BaseExceptions bex) throws SQLException   
{
  if (isNull) return 0;
  try { return Short.parseShort(getString(-1,bex).trim()); }
  catch (SQLException ex) { throw ex; }
  catch (Exception ne)
  { SQLException sqe = bex.createException(6024);
    sqe.initCause(ne);
    throw sqe;
  }
}

@Override public int getInt(BaseExceptions bex) throws SQLException
{
    if (isNull) return 0;
    try { return Integer.parseInt(getString(-1,bex).trim()); }
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}

@Override public long getLong(BaseExceptions bex) throws SQLException
{
    if (isNull) return 0;
    try { return parseLongValue(getString(-1,bex).trim());}
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}

@Override public float getFloat(BaseExceptions bex) throws SQLException 
{
    if (isNull) return 0;
    try { return Float.parseFloat(getString(-1,bex).trim()); }
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}

@Override public double getDouble(BaseExceptions bex) throws SQLException
{
    if (isNull) return 0;
    // The untrimmed text goes to parseDoubleValue, unlike the text passed by the other numeric
    // getters.
    try { return parseDoubleValue(getString(-1,bex)); }
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}



@Override public Date getDate (int field,BaseExceptions bex) throws SQLException 
{
    if (isNull) return null;
    // Date.valueOf needs yyyy-[m]m-[d]d text; other forms throw IllegalArgumentException, which is
    // reported as error 6024.
    try { return Date.valueOf(getString(-1,bex).trim()); }
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}

@Override public Time getTime(int field, BaseExceptions bex) throws SQLException 
{
    if (isNull) return null;
    // Time.valueOf needs hh:mm:ss text; anything else becomes error 6024.
    try { return Time.valueOf(getString(-1,bex).trim());}
    catch (SQLException ex) { throw ex; }
    catch (Exception ne)
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ne);
      throw sqe;
    }
}



@Override public TimestampValue getTimestamp (int type, BaseExceptions bex) throws SQLException 
{
   if (isNull) return null;
   String temp = getString(-1,bex);
   // Type -9999 parses the trimmed text with parseDateTimeString. Any other type uses
   // parseWithConnection on the untrimmed text, where only NumberFormatException becomes error
   // 6024 and other exceptions propagate unchanged.
   if (type != -9999)
   {
     try { return TimestampValue.parseWithConnection(temp, connection); }
     catch (NumberFormatException ne)
     { SQLException sqe = bex.createException(6024);
       sqe.initCause(ne);
       throw sqe;
     }
   }
   else {
     try { return TimestampValue.parseDateTimeString(temp.trim()); }
     catch (SQLException ex) { throw ex; }
     catch (Exception ne)
     { SQLException sqe = bex.createException(6024);
       sqe.initCause(ne);
       throw sqe;
     }
   }
}

@Override public InputStream getBinaryStream(int field, BaseConnection conn, BaseExceptions bex, boolean scrollable) throws SQLException
{
    if (isNull) return null;
    try {
    ByteArrayInputStream in = 
        new ByteArrayInputStream (data, 0,dataLength);
    // The stream covers only the first dataLength bytes, and the converter produces the stream
    // returned to the caller.
    return converter.toInputStream(in);
    }
    catch (DataException ex) 
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ex);
      throw sqe;
    }
}


@Override public Reader getCharacterStream (int field, BaseConnection conn, BaseExceptions bex, boolean scrollable) throws SQLException
{
    if (isNull) return null;
    try {
    ByteArrayInputStream in = 
        new ByteArrayInputStream (data, 0,dataLength);
    // The converter reads characters from the raw bytes, so the text is never built as one String
    // here.
    return converter.toReader(in);
    }
    catch (DataException ex) 
    { SQLException sqe = bex.createException(6024);
      sqe.initCause(ex);
      throw sqe;
    }
}

@Override public Object getObject (int tclass, int psType, int pid,BaseConnection conn, BaseExceptions bex) throws SQLException 
{
   // tclass -999 returns a copy of the raw bytes so callers cannot alter the data.
   if (tclass == -999)
   { if (isNull) return null;
     byte[] b = new byte[dataLength];
     System.arraycopy(data,0,b,0,dataLength);
     return b;
   }
   else
     return super.getObject(tclass,psType,pid,conn,bex);
 }


}

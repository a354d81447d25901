/*
 * Stores a bit string as '0'/'1' characters and converts it to packed bytes or text, or to a
 * boolean or int when it is a single bit. The copy constructor duplicates the data, so copy()
 * returns an independent value.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.util.Encoding;

import java.sql.SQLException;

/**
 * Holds a bit string as ASCII '0'/'1' characters in data, one character per bit, dataLength of
 * them.
 */
public class BitValue extends BinaryValue
{
 private static String footprint="$Revision$";

public BitValue (PostgresConnection conn,int numBits) 
 {
    super(conn.baseConnection,151,numBits);
 }


/**
 * Sizes the new array to other's full capacity but copies only dataLength characters.
 */
public BitValue(BitValue other) 
{
    super (other.connection,151,other.data.length);
    dataLength = other.dataLength;
    if (dataLength > 0) System.arraycopy (other.data, 0, data, 0,dataLength);
    isNull = other.isNull;
}

@Override public BaseData copy() throws SQLException
{
  return new BitValue(this);
}



@Override public byte[] getBytes(int len, Encoding conv, BaseExceptions bex) throws SQLException
{
   if (isNull) return null;
   // The leading partial byte comes first, then whole bytes: "1011" packs to the single byte 11,
   // and "101100000001" packs to 0x0B and then 0x01.
   int rem  = dataLength & 7;
   int bLen = dataLength >> 3;
   if (rem > 0) bLen++;

   byte[] bits = new byte[bLen];
   int val = 0;
   int ix = 0;

   // the leading bits that do not fill a whole byte go into the first byte
   if (rem > 0)
   { for (int i = 0;i < rem; i++)
       val = (val << 1)+(data[i]-'0');
     bits[ix++] = (byte) val;
   }

   int bix = rem;
    while (ix < bLen)
    {
      val = 0;
      for (int i = 0;i < 8; i++)
       val = (val << 1) + (data[bix++]-'0');
      bits[ix++] = (byte) val;
    }
   return bits;
}



@Override public String getString(int trimmedSize, BaseExceptions bex) throws SQLException
{
    if (isNull) return null;
    // A negative trimmedSize such as -1 masks to Integer.MAX_VALUE and so returns every character.
    int maxLen = trimmedSize & 0x7fffffff;
    int len = maxLen < dataLength ? maxLen : dataLength;
    char[] buf = new char[len];
    for (int i = 0;i < len; i++) buf[i]= (char) data[i];
    return new String(buf,0,len);
}

@Override public boolean getBoolean(BaseExceptions bex) throws SQLException
{
    if (isNull) return false;
    // Only a one-bit string converts; any other length raises conversionError, and any character
    // other than '0' reads as true.
    if (dataLength != 1) throw conversionError(bex);
    return data[0] != '0';
}

@Override public int getInt(BaseExceptions bex) throws SQLException 
{
    if (isNull) return 0;
    if (dataLength != 1) throw conversionError(bex); 
    return data[0] ==  '0' ? 0 : 1;
}


}
